package com.rentalin.app.app;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * Local settings of the app, kept in the preferences file "session" through HashStorage: the
 * live-view guide flag, the chosen stream resolution and the firmware download state.
 */
public class Session {
    private static final String KEY_FIRST = "first";
    private static final String KEY_RESOLUTION = "resolution";
    private static final String KEY_DOWN_INFO = "downInfo_";

    private final HashStorage mStorage;
    private final Gson mGson = new Gson();

    public Session(Context context) {
        mStorage = new HashStorage(context, "session");
    }

    /**
     * True until setFirst has stored a value, that is while the live-view guide has not been shown.
     */
    public boolean hasFirst() {
        return TextUtils.isEmpty(mStorage.getString(KEY_FIRST));
    }

    public void setFirst(String first) {
        mStorage.put(KEY_FIRST, first);
    }

    /**
     * 0 for 800x600 (also when nothing is stored), 1 for 1280x720.
     */
    public int getResolution() {
        return mStorage.getInt(KEY_RESOLUTION, 0);
    }

    public void setResolution(int resolution) {
        mStorage.put(KEY_RESOLUTION, resolution);
    }

    /**
     * The object last stored for this class, or null if none is stored.
     */
    public <T> T getDownInfo(Class<T> cls) {
        String json = mStorage.getString(KEY_DOWN_INFO + cls.getName());
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return mGson.fromJson(json, cls);
    }

    /**
     * Stores the object as JSON under its class name. Safe to call from any thread.
     */
    public <T> void setDownInfo(T info, Class<T> cls) {
        mStorage.put(KEY_DOWN_INFO + cls.getName(), mGson.toJson(info, cls));
    }
}
