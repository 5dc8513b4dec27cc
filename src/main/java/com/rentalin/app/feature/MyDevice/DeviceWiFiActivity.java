/*
 * Sends the phone's current Wi-Fi name or a new password to the device at CAMERA_URL. initView
 * fills the name field from the active connection. Tapping the name or password action validates
 * the input, shows the loading dialog and calls judgeWiFi, which checks over HTTP on a background
 * thread that the device answers. Success posts message 1 or 2 to mhandler, which writes the
 * command to the socket thread and starts a three-second timeout, and failure posts 3.
 */
package com.rentalin.app.feature.MyDevice;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.rentalin.app.R;
import com.rentalin.app.app.Constants;
import com.rentalin.app.app.SocThread;
import com.rentalin.app.fragment.BaseFragMentActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class DeviceWiFiActivity extends BaseFragMentActivity {
    @InjectView(R.id.common_Left)
    TextView commonLeft;
    @InjectView(R.id.common_title)
    TextView commonTitle;
    @InjectView(R.id.wifiName)
    EditText wifiName;
    @InjectView(R.id.SSidTv)
    TextView SSidTv;
    @InjectView(R.id.wifiPwd)
    EditText wifiPwd;
    @InjectView(R.id.pwdTv)
    TextView pwdTv;
    private SocThread socketThread;
    private static final String TAG = "DeviceResolutionActivity";
    private final String CAMERA_URL = Constants.CAMERA_URL;


    /**
     * Created with the activity on the main thread. what 1 sends the name as "sSSID <name>", 2
     * sends the password as "sPWD <pwd>", 3 reports no connection (obj is the camera's address, so
     * it passes the blank check and no password reaches the log), and 4 ends the wait with
     * success.
     */
    public Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.obj != null) {
                    String s = msg.obj.toString();
                    if (s.trim().length() <= 0) return;
                    // message 2 carries the Wi-Fi password, keep it out of the log
                    if (msg.what != 2) {
                        Log.d(TAG, s);
                    }
                    switch (msg.what) {
                        case 1:
                            // socketThread was started in onCreate, before any click can lead
                            // here; the name goes out with its prefix, so "HomeNet" becomes "sSSID
                            // HomeNet".
                            socketThread.Send("sSSID " + s);
                            check();
                            break;
                        case 2:
                            socketThread.Send("sPWD " + s);
                            check();
                            break;
                        case 3:
                            // The device did not answer as expected: the dialog closes and the
                            // screen stays open for another try.
                            loadingDialog.dismiss();
                            showToast(getResources().getString(R.string.connectToast));
                            break;
                        case 4:
                            loadingDialog.dismiss();
                            // Clearing the timer here keeps a pending timeout from finishing the
                            // activity again after the success toast; the null check covers
                            // onDestroy having cleared it.
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            showToast(getResources().getString(R.string.WiFiSuccess));
                            finish();
                            break;


                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Shared by every check call; tasks from repeated taps queue on this one timer until message 4
     * or onDestroy cancels it.
     */
    private Timer timer = new Timer();


    /**
     * This task leaves the timer running. It dismisses the dialog and finishes the activity only
     * if the dialog is still showing 3000 ms later, that is, when neither message 3 nor 4 has
     * closed it.
     */
    public void check() {

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    finish();
                }

            }
        };
        timer.schedule(task, 3000);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        try {
            setLayout(this, R.layout.activity_wifi);
            // startSocket runs before any click can reach judgeWiFi, and the handler it receives
            // already exists from the field initialiser; an exception in any step is only printed,
            // leaving the activity open.
            startSocket();
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startSocket() {
        socketThread = new SocThread(mhandler, mContext);
        socketThread.start();
    }


    private void initView() {
        commonTitle.setText("WiFi");
        commonLeft.setTypeface(iconfont);
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            // wifi没有打开，帮用户打开wifi
            wifiManager.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // getSSID wraps a readable name in double quotes, so the substring drops the first and
        // last character: "\"HomeNet\"" becomes HomeNet.
        String ssid = wifiInfo.getSSID();
        wifiName.setText(ssid.substring(1, ssid.length() - 1));
    }

    @OnClick({R.id.common_Left, R.id.SSidTv, R.id.pwdTv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_Left:
                finish();
                break;
            case R.id.SSidTv:
                // Input is trimmed before the empty check, so a name made only of spaces counts as
                // empty and no request starts.
                String WiFiName = wifiName.getText().toString().trim();
                if (TextUtils.isEmpty(WiFiName)) {
                    showToast(getResources().getString(R.string.emptyWiFiToast));
                    return;
                }
                loadingDialog.show();
                judgeWiFi(1, WiFiName);
                break;
            case R.id.pwdTv:
                String pwd = wifiPwd.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    showToast(getResources().getString(R.string.emptyPwdToast));
                    return;
                } else if (pwd.length() < 8) {
                    showToast(getResources().getString(R.string.lengthToast));
                    return;
                }

                loadingDialog.show();
                judgeWiFi(2, pwd);
                break;
        }
    }

    /**
     * The type, 1 or 2, comes back as the message's what when the device checks out, so
     * handleMessage decides which command to send; value travels in obj and becomes the command
     * argument.
     */
    public void judgeWiFi(final int type, final String value) {
        new Thread() {
            @Override
            public void run() {
                try {


                    HttpClient client = new DefaultHttpClient();

                    // Caps only the time to establish the connection at 2000 ms.
                    client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 2000);
                    HttpGet request = new HttpGet(CAMERA_URL);
                    HttpResponse response;

                    response = client.execute(request);
                    Log.i("code", response.getStatusLine().getStatusCode() + "");
                    // The response status was already received, so shutting the connection manager
                    // down here does not affect the status check below.
                    client.getConnectionManager().shutdown();
                    if (response.getStatusLine().getStatusCode() == 200) {
                        //再次验证url是否能正常连接上
                        Log.i("code_url", CAMERA_URL);
                        URL url = new URL(CAMERA_URL);
                        URLConnection conn = url.openConnection();
                        String contentType = conn.getContentType();
                        ((HttpURLConnection) conn).disconnect();
                        // A text/html content type is treated like no answer and yields message 3;
                        // any other type lets the original type and value through.
                        if (!contentType.startsWith("text/html")) {
                            Message msg = mhandler.obtainMessage();
                            msg.what = type;
                            msg.obj = value;
                            mhandler.sendMessage(msg);
                        } else {
                            Message msg = mhandler.obtainMessage();
                            msg.what = 3;
                            msg.obj = CAMERA_URL;
                            mhandler.sendMessage(msg);
                        }

                    } else {
                        Message msg = mhandler.obtainMessage();
                        msg.what = 3;
                        msg.obj = CAMERA_URL;
                        mhandler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    // Any exception in the request or the check ends the screen outright rather
                    // than posting message 3, so no failure toast is shown.
                    Log.d("sdfsdf", "error");
                    finish();
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels queued timeout tasks so none of them finishes an activity that is already
        // destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
