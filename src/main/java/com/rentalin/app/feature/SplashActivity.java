/*
 * Launch screen. onCreate stores the screen size in Util and starts a thread that waits three
 * seconds and posts message 0. Meanwhile it copies each asset in libraryAssets into
 * ApplicationData.package_path and marks the ffmpeg binary executable. The handler then routes to
 * SkipActivity or MainActivity. Because initFFmpeg runs on the main thread inside onCreate, the
 * routing message cannot be handled before the copy and chmod finish, even if the three seconds
 * pass first.
 */
package com.rentalin.app.feature;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import com.rentalin.app.R;
import com.rentalin.app.Utils.Util;
import com.rentalin.app.app.ApplicationData;
import com.rentalin.app.fragment.BaseFragMentActivity;
import com.rentalin.app.record.FileMover;

import java.io.IOException;
import java.io.InputStream;

public class SplashActivity extends BaseFragMentActivity {
    private SharedPreferences language_sp;
    private SharedPreferences setting_sp;
    /**
     * Asset names that initFFmpeg copies, each to package_path plus the same name.
     */
    private final String[] libraryAssets = {"ffmpeg"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(this, R.layout.activity_splash);
        new Util(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixel size of the default display, kept in static Util fields.
        Util.SCREENHEIGHT = dm.heightPixels;
        Util.SCREENWIDTH = dm.widthPixels;
        initView();
        delayThenRoute();
        initFFmpeg();
    }

    private void initFFmpeg() {
        //将ffmpeg从assets拷贝至package_path目录下
        int mLengthCount = libraryAssets.length;
        for (int i = 0; i < mLengthCount; i++) {
            InputStream stream = null;
            try {
                // Each asset is copied inside its own try, so a failed open or copy is printed and
                // the loop moves on to the next name.
                stream = this.getAssets().open(libraryAssets[i]);
                FileMover fileMove = new FileMover(stream, ApplicationData.package_path + "/" + libraryAssets[i]);
                fileMove.moveIt();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //更改ffmpeg文件权限为可执行
        String ffmpegPermision = "chmod 755 " + ApplicationData.FFMPEGPATH;
        // The command names ApplicationData.FFMPEGPATH, not the copy target built above, so the
        // two must point at the same file. exec does not wait for chmod or check its exit code,
        // and only a failure to start it is logged.
        try {
            Log.i("zyl", "command = " + ffmpegPermision);
            Runtime.getRuntime().exec(ffmpegPermision);
        } catch (IOException iox1) {
            Log.i("Splash", "chmod fail...");
            iox1.printStackTrace();
        }
    }

    private void initView() {

    }

    private void initData() {
        language_sp = getSharedPreferences("language_sp", MODE_PRIVATE);
        setting_sp = getSharedPreferences("setting", MODE_PRIVATE);

        String app_is_first = setting_sp.getString("app_is_first", "");
        String language = language_sp.getString("default_l_name", "");

        if (app_is_first.equals("")) {
            Log.e("Camera", "first");
            SharedPreferences.Editor editor_default_app = setting_sp.edit();
            editor_default_app.putString("app_is_first", "1");
            editor_default_app.commit();
        }

        if (language.equals("")) {
            language = ConvertLanguage(getResources().getConfiguration().locale.getLanguage());
            SharedPreferences.Editor editor_language = language_sp.edit();
            editor_language.putString("default_l_name", language);
            editor_language.commit();
        }
        Util.setLanguage(this, language);
    }

    /**
     * Maps a locale code to a display name: "zh" gives 简体中文, "de" gives Deutsch, and any other
     * code, such as "fr", gives English.
     */
    private String ConvertLanguage(String language) {
        Log.e("Camera", "language=" + language);
        if (language.equals("zh")) {
            return "简体中文";
        } else {
            if (language.equals("de")) {
                return "Deutsch";
            } else {
                return "English";
            }
        }
    }

    private void delayThenRoute() {
        // A separate thread does the sleeping so the main thread stays free. handler was created
        // on the main thread, so handleMessage runs there.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(3000);
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && !isFinishing()) {
                // With no device list the app goes to SkipActivity, otherwise to MainActivity.
                // Both branches finish the splash so Back does not return here. A splash already
                // left with Back starts neither.
                if (GetDeviceList() == null) {
                    Intent intent = new Intent(getApplicationContext(),
                            SkipActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(getApplicationContext(),
                            MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    };

}
