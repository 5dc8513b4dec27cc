/*
 * Last step of the add-device flow. While the screen is open, it polls the device once per second
 * with a UDP handshake on a Timer thread and recolours the connect button through myHandler. isOk
 * holds the outcome of the latest handshake, and a tap on the button is ignored until it is true.
 * A tap then saves a DeviceInfo built from the received extras, stops polling and closes the two
 * earlier screens through their static instances. Depending on AddDetailsActivity.type, it then
 * posts a device-list refresh or restarts at MainActivity, before posting a timer refresh and
 * finishing.
 */
package com.rentalin.app.feature.AddDevice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.rentalin.app.R;
import com.rentalin.app.Utils.UdpCommand;
import com.rentalin.app.Utils.Util;
import com.rentalin.app.app.ApplicationData;
import com.rentalin.app.app.Constants;
import com.rentalin.app.feature.MainActivity;
import com.rentalin.app.feature.SkipActivity;
import com.rentalin.app.fragment.BaseFragMentActivity;
import com.rentalin.app.network.bean.DeviceInfo;
import com.rentalin.app.network.event.RefreshDeviceDataEvent;
import com.rentalin.app.network.event.RefreshTimerEvent;
import com.rentalin.app.wight.MyDialoglx;

import java.util.Timer;
import java.util.TimerTask;

public class AddDeviceInfoConnectActivity extends BaseFragMentActivity {


    @InjectView(R.id.common_Left)
    TextView commonLeft;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.bg)
    RelativeLayout bg;
    @InjectView(R.id.img_addDevice)
    ImageView imgAddDevice;
    @InjectView(R.id.addbtRl)
    RelativeLayout addbtRl;
    @InjectView(R.id.noticeTv)
    TextView noticeTv;
    @InjectView(R.id.iconNotice)
    TextView iconNotice;
    @InjectView(R.id.noticeRl)
    RelativeLayout noticeRl;
    @InjectView(R.id.RlNext)
    TextView RlNext;

    /**
     * Created in onCreate and cancelled either by a successful save or by onDestroy. It is set to
     * null after cancel, which onDestroy checks.
     */
    private Timer timer;
    /**
     * Result of the most recent handshake, written by the callbacks or the catch block and read in
     * onClick. It starts false, so the button does nothing before the first success.
     */
    private boolean isOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(this, R.layout.activity_deviceinfo_connect);
        initView();
        initTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    private void initTimer() {
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try {
                    // Each tick starts one handshake. success and fail both route the colour
                    // change through myHandler rather than touching RlNext directly.
                    UdpCommand.send(UdpCommand.HANDSHAKE, new UdpCommand.Callback() {
                        @Override
                        public void success(String data) {
                            //连接成功   修改界面上的按钮背景色
                            isOk = true;
                            Message msg = Message.obtain(myHandler, 1);
                            myHandler.sendMessage(msg);
                        }

                        @Override
                        public void fail() {
                            //连接失败   修改界面上的按钮背景色
                            isOk = false;
                            Message msg = Message.obtain(myHandler, 2);
                            myHandler.sendMessage(msg);

                        }
                    });
                } catch (Exception e) {
                    //连接失败   修改界面上的按钮背景色
                    Log.i("code", "false");
                    // An exception from send counts the same as a failed handshake: isOk becomes
                    // false and message 2 is sent.
                    isOk = false;
                    Message msg = Message.obtain(myHandler, 2);
                    myHandler.sendMessage(msg);

                }
            }
        };

        // A delay of 0 runs the first handshake at once, then one runs every 1000 ms until cancel.
        timer.schedule(task, 0, 1000);//参数二  第一次启动延迟时间 参数三 执行频率

    }

    /**
     * Created while the activity is constructed, so it handles messages on that thread's looper.
     * what 1 sets the red background, 2 the gold one, and any other value is ignored.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    RlNext.setBackgroundResource(R.drawable.shape_corner_red_bg);
                    break;
                case 2:
                    RlNext.setBackgroundResource(R.drawable.shape_corner_gold_bg);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    private void initView() {

        iconNotice.setTypeface(iconfont);
        commonLeft.setTypeface(iconfont);

        // The button text is the connected string, two spaces, then the IconDownArr string; the
        // icon font is then applied to the whole text.
        RlNext.setText(getResources().getString(R.string.connected));
        RlNext.append("  " + getString(R.string.IconDownArr));
        RlNext.setTypeface(iconfont);

    }


    @OnClick({R.id.common_Left, R.id.noticeRl, R.id.RlNext})
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.common_Left:
                finish();
                break;

            case R.id.RlNext:

                // With no successful handshake yet, or a failed latest one, the tap does nothing.
                if (isOk == false)
                    return;

                final String deviceName = this.getIntent().getStringExtra("deviceName");
                int deviceType = getIntent().getIntExtra("deviceType", 0);
                // Password, note and audio are fixed values. The path is the camera URL constant,
                // and the type is the 1 to 3 code from AddDetailsActivity, or 0 if absent.
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.setName(deviceName);
                deviceInfo.setPath(Constants.CAMERA_URL);
                deviceInfo.setType(deviceType);
                deviceInfo.setPassword("test");
                deviceInfo.setNote("test");
                deviceInfo.setAudio(true);
                // The path is the device name, an underscore, then Util.nameofCurrent(), for
                // example "RentaLin Fit_" followed by that value.
                deviceInfo.setFilePath(deviceName+"_"+Util.nameofCurrent());
                try {
                    // Saving comes first: if it throws, the catch skips every step below, so the
                    // timer keeps polling and all screens stay open.
                    ApplicationData.dbManager.save(deviceInfo);
                    // Polling stops only after the device is stored.
                    timer.cancel();
                    timer = null;

                    // Both earlier screens are finished through their static instances, which
                    // their onCreate set when they were opened on the way here.
                    AddDeviceInfoActivity.instance.finish();
                    AddDetailsActivity.instance.finish();
                    // With type 0 the list is told to refresh. With 1, SkipActivity is closed and
                    // MainActivity is started with type 0. Any other value does neither.
                    if (AddDetailsActivity.type == 0) {
                        //发出数据改变信息
                        mBus.post(new RefreshDeviceDataEvent(1));
                    }else if (AddDetailsActivity.type == 1){
                        SkipActivity.instance.finish();
                        Intent intent=new Intent(getApplicationContext(),MainActivity.class);
                        intent.putExtra("type",0);
                        startActivity(intent);
                    }
                    // Posted on every successful save, whatever the type.
                    mBus.post(new RefreshTimerEvent(1));
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.noticeRl:

                MyDialoglx.showWarningDialog(mContext, getResources().getString(R.string.help), getResources().getString(R.string.addNotice), null).show();


                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is already null after a successful save; otherwise this stops the handshake
        // loop when the screen is left.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


}
