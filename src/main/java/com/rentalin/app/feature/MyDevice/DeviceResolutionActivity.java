/*
 * Lets the user pick one of two resolutions, 800x600 or 1280x720, and marks the stored choice with
 * a checkmark. A tap on a row shows the loading dialog and calls judgeWiFi, which sends a
 * handshake on a background thread. Its callback posts message 1 or 2 to mhandler on success, or 3
 * on failure. Messages 1 and 2 send the resolution command, save the index in mSession and start a
 * three-second timeout that finishes the activity if the dialog is still up. Message 4 cancels
 * that timeout and finishes with a success toast, and the timer field is shared by check,
 * handleMessage, the timer task and onDestroy.
 */
package com.rentalin.app.feature.MyDevice;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.rentalin.app.R;
import com.rentalin.app.Utils.UdpCommand;
import com.rentalin.app.app.Constants;
import com.rentalin.app.app.SocThread;
import com.rentalin.app.fragment.BaseFragMentActivity;

import java.util.Timer;
import java.util.TimerTask;

public class DeviceResolutionActivity extends BaseFragMentActivity {
    @InjectView(R.id.common_Left)
    TextView commonLeft;
    @InjectView(R.id.common_title)
    TextView commonTitle;
    @InjectView(R.id.common_right)
    TextView commonRight;
    @InjectView(R.id.resolutionTv1)
    TextView resolutionTv1;
    @InjectView(R.id.resolutionTv2)
    TextView resolutionTv2;
    private boolean isOk;
    private SocThread socketThread;
    private static final String TAG = "DeviceResolutionActivity";
    private final String CAMERA_URL = Constants.CAMERA_URL;
    /**
     * Checkmark ids in row order: index 0 belongs to the 800x600 row and index 1 to the 1280x720
     * row, matching the values handleMessage passes to setResolution.
     */
    static int[] icons = {R.id.icon1, R.id.icon2};


    /**
     * Built on the activity's creating thread, so handleMessage runs there; a message whose obj is
     * null or only whitespace is dropped before the switch, whatever its what.
     */
    public Handler mhandler = new Handler() {
        @SuppressLint("LongLogTag")
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.obj != null) {
                    String s = msg.obj.toString();
                    if (s.trim().length() <= 0) return;
                    Log.d(TAG, s);
                    switch (msg.what) {
                        case 1:
                            // The command sent is this literal, not msg.obj; the stored index 0 is
                            // what setIcons reads on the next visit to mark the first row.
                            UdpCommand.adjustResolution("sRESOLUTION 800x600",mhandler);
                            mSession.setResolution(0);
                            check();
                            break;
                        case 2:
                            UdpCommand.adjustResolution("sRESOLUTION 1280x720",mhandler);
                            mSession.setResolution(1);
                            check();
                            break;
                        case 3:
                            // Failed handshake: the dialog closes and the activity stays open for
                            // another try; check was not called on this path, so no timeout is
                            // pending for it.
                            loadingDialog.dismiss();
                            showToast(getResources().getString(R.string.connectToast));
                            break;
                        case 4:
                            loadingDialog.dismiss();
                            // Cancelling here stops the pending timeout task from finishing the
                            // activity a second time; the null check covers a timer already
                            // cleared by the task or onDestroy.
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            showToast(getResources().getString(R.string.resolutionSuccess));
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
     * One Timer for the activity's lifetime; once cancelled and set to null it is not created
     * again.
     */
    private Timer timer = new Timer();


    /**
     * Schedules a one-shot task 3000 ms out on the timer's own thread. If the loading dialog is
     * still showing then, neither message 3 nor 4 has closed it, and the attempt counts as timed
     * out: the dialog closes and the activity finishes without a success toast.
     */
    public void check() {

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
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
            setLayout(this, R.layout.activity_resolution);
            // startSocket hands mhandler to SocThread; the field initialiser has already built the
            // handler before onCreate runs. An exception in any of these steps is only printed,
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
        commonTitle.setText(getResources().getString(R.string.resolution));
        commonLeft.setTypeface(iconfont);
        // Marks the stored choice. The value must be 0 or 1, or icons[selected] is out of range.
        setIcons(mSession.getResolution());

    }


    @OnClick({R.id.common_Left, R.id.Rl_1, R.id.Rl_2})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_Left:
                finish();
                break;

            // Example: tapping the first row passes type 1 and the 800x600 command; a good
            // handshake turns that into message 1, which stores index 0, so icons[0] is the
            // checkmark shown next time.
            case R.id.Rl_1:
                loadingDialog.show();
                judgeWiFi(1, "sRESOLUTION 800x600");
                break;
            case R.id.Rl_2:
                loadingDialog.show();
                judgeWiFi(2, "sRESOLUTION 1280x720");
                break;
        }
    }

    /**
     * Hides both checkmarks, then shows only the one at index selected.
     */
    private void setIcons(int selected) {
        // Every checkmark gets the iconfont typeface even while hidden, so the one made visible
        // afterwards already has it.
        for (int i = 0; i < icons.length; i++) {
            TextView iconView = (TextView) DeviceResolutionActivity.this.findViewById(icons[i]);
            iconView.setVisibility(View.GONE);
            iconView.setTypeface(iconfont);
        }
        ((TextView) findViewById(icons[selected])).setVisibility(View.VISIBLE);
    }

    /**
     * type must be 1 or 2 for handleMessage to act on it, and value only fills obj, since the
     * handler sends its own literal command. The handshake runs off the main thread, and its
     * results come back through mhandler.
     */
    public void judgeWiFi(final int type, final String value) {
        new Thread() {
            @Override
            public void run() {
                try {


                    UdpCommand.send(UdpCommand.HANDSHAKE, new UdpCommand.Callback() {
                            @Override
                            public void success(String ok) {
                                Message msg = mhandler.obtainMessage();
                                msg.what = type;
                                // The command string goes in obj so the blank check in
                                // handleMessage lets this message through; fail() does the same.
                                msg.obj = value;
                                mhandler.sendMessage(msg);
                            }

                            @Override
                            public void fail() {
                                Message msg = mhandler.obtainMessage();
                                msg.what = 3;
                                msg.obj = value;
                                mhandler.sendMessage(msg);
                            }
                        });


                } catch (Exception e) {
                    // An exception from send posts no message, so the activity is finished here
                    // instead of leaving the loading dialog up.
                    Log.d("sdfsdf", "error");
                    finish();
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling drops any pending timeout task so it cannot run after destruction; the null
        // check covers a timer already cleared by message 4 or the task.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
