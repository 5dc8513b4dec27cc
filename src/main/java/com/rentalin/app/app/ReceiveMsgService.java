package com.rentalin.app.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Bound service that watches the network connection. While it runs it checks the active network
 * every CHECK_PERIOD ms and reports the state (true = connected) to the listener set with
 * setOnGetConnectState, on every check and from a timer thread; the listener decides what a change
 * means.
 */
public class ReceiveMsgService extends Service {
    private static final String TAG = "ReceiveMsgService";
    private static final long CHECK_PERIOD = 3000;

    private final MyBinder mBinder = new MyBinder();
    private Timer mTimer;
    private volatile GetConnectState onGetConnectState;

    public interface GetConnectState {
        void GetState(boolean state);
    }

    public class MyBinder extends Binder {
        public ReceiveMsgService getService() {
            return ReceiveMsgService.this;
        }
    }

    public void setOnGetConnectState(GetConnectState onGetConnectState) {
        this.onGetConnectState = onGetConnectState;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mTimer = new Timer(TAG);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                GetConnectState listener = onGetConnectState;
                if (listener != null) {
                    listener.GetState(isConnected());
                }
            }
        }, 0, CHECK_PERIOD);
    }

    private boolean isConnected() {
        try {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            Log.e(TAG, "network state not readable", e);
            return false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
