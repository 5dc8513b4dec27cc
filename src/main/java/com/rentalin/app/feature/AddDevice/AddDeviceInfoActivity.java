/*
 * Second step of the add-device flow: it shows guidance for the chosen device and offers a help
 * dialog. On next, it forwards the deviceName and deviceType extras it received from
 * AddDetailsActivity to AddDeviceInfoConnectActivity. The static instance lets that later screen
 * close this one after a save.
 */
package com.rentalin.app.feature.AddDevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.rentalin.app.R;
import com.rentalin.app.fragment.BaseFragMentActivity;
import com.rentalin.app.wight.MyDialoglx;

public class AddDeviceInfoActivity extends BaseFragMentActivity {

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
    @InjectView(R.id.tvBuy)
    TextView tvBuy;
    @InjectView(R.id.iconNext)
    TextView iconNext;


    /**
     * Set in onCreate. AddDeviceInfoConnectActivity finishes this screen through it once a device
     * is stored.
     */
    public static AddDeviceInfoActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(this, R.layout.activity_deviceinfo);
        instance = this;
        initView();

    }

    private void initView() {

        // The icon-font typeface makes these text views show their icon text.
        iconNext.setTypeface(iconfont);
        iconNotice.setTypeface(iconfont);
        commonLeft.setTypeface(iconfont);

    }

    @OnClick({R.id.common_Left, R.id.noticeRl, R.id.RlNext})
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.common_Left:
                finish();
                break;
            case R.id.noticeRl:

                 // The help text comes from the addNoticeAdd string; the connect screen shows
                 // addNotice instead.
                 MyDialoglx.showWarningDialog(mContext, getResources().getString(R.string.help), getResources().getString(R.string.addNoticeAdd), null).show();

                break;
            case R.id.RlNext:

                // Extras are passed on as read: a missing deviceType becomes 0 and a missing name
                // stays null.
                String deviceName = this.getIntent().getStringExtra("deviceName");
                int deviceType = getIntent().getIntExtra("deviceType",0);
                Intent intent=new Intent(this,AddDeviceInfoConnectActivity.class);
                intent.putExtra("deviceName",deviceName);
                intent.putExtra("deviceType",deviceType);
                startActivity(intent);

                break;
        }
    }


}
