package com.rentalin.app.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.rentalin.app.R;
import com.rentalin.app.app.AndroidBus;
import com.rentalin.app.app.ApplicationData;
import com.rentalin.app.app.Session;
import com.rentalin.app.network.bean.DeviceInfo;
import com.rentalin.app.wight.LoadingDialog;

import java.util.List;

import org.xutils.x;

/**
 * Base of the app's screens: the icon font, the local session, a loading dialog and the event bus,
 * which is registered for the whole life of the screen.
 */
public class BaseFragMentActivity extends FragmentActivity {
    private static final int REQUEST_STORAGE = 1;

    public Typeface iconfont;
    public Context mContext;
    public AndroidBus mBus;
    public Session mSession;
    public LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
        mSession = new Session(this);
        loadingDialog = new LoadingDialog(this);
        mBus = ApplicationData.getInstance().mBus;
        mBus.register(this);
    }

    /**
     * Sets the layout, then binds the ButterKnife and the xUtils view fields of activity.
     */
    public void setLayout(Activity activity, int layoutResId) {
        activity.setContentView(layoutResId);
        ButterKnife.inject(activity);
        x.view().inject(activity);
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * True when the app may write to external storage. Otherwise it explains why and asks for the
     * permission, and returns false; the user repeats the action once it is granted.
     */
    public boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.permissionStorage))
                .setMessage(getString(R.string.permissionSaveText))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(BaseFragMentActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
        return false;
    }

    /**
     * The stored devices, or null when they cannot be read (for example before the table exists).
     */
    protected List<DeviceInfo> GetDeviceList() {
        List<DeviceInfo> deviceList = null;
        try {
            deviceList = ApplicationData.dbManager.findAll(DeviceInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (deviceList != null) {
            Log.d("deviceList", deviceList.toString());
        }
        return deviceList;
    }

    public void back() {
        finish();
    }

    /**
     * Starts the camera board. fBroad.init returns null and does nothing when the phone is not on
     * the camera's own access point.
     */
    public void initBoard() {
        ApplicationData.getInstance().getBroad().init(this, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBus.unregister(this);
    }
}
