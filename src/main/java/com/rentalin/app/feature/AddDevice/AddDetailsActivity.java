/*
 * First screen of the add-device flow: it shows three device choices and a buy entry, and a choice
 * opens AddDeviceInfoActivity with a display name and a numeric device type. It records itself in
 * a static field and reads a type extra so that AddDeviceInfoConnectActivity can later close it
 * and decide where to go after saving. init reads the bound views right after setLayout, so they
 * must be injected by then.
 */
package com.rentalin.app.feature.AddDevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.rentalin.app.R;
import com.rentalin.app.feature.BuyDevice.BuyDeviceActivity;
import com.rentalin.app.fragment.BaseFragMentActivity;

public class AddDetailsActivity extends BaseFragMentActivity {

    @InjectView(R.id.common_Left)
    TextView commonLeft;
    @InjectView(R.id.common_title)
    TextView commonTitle;
    @InjectView(R.id.common_right)
    TextView commonRight;
    @InjectView(R.id.deviceFitLin)
    LinearLayout deviceFitLin;
    @InjectView(R.id.deviceFlexibleLin)
    LinearLayout deviceFlexibleLin;
    @InjectView(R.id.deviceFocusLin)
    LinearLayout deviceFocusLin;
    @InjectView(R.id.buyLeftTv)
    TextView buyLeftTv;
    @InjectView(R.id.RlBuynow)
    RelativeLayout RlBuynow;

    /**
     * Set in onCreate. AddDeviceInfoConnectActivity calls finish on it after a device is saved, so
     * it must be set before that screen is reached.
     */
    public static AddDetailsActivity instance;
    // How this screen was opened: 0 refreshes the device list once a device is added, 1 opens MainActivity
    public static int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(this, R.layout.activity_adddetail);
        instance = this;
        // Read once here and kept in a static field, so each new launch overwrites the value for
        // the whole flow. A missing extra gives 0.
        type = getIntent().getIntExtra("type", 0);
        init();
    }

    private void init() {

        commonTitle.setText(R.string.addDevice);
        // iconfont comes from the base class, and these two views render their text in it.
        commonLeft.setTypeface(iconfont);
        buyLeftTv.setTypeface(iconfont);
    }

    @OnClick({R.id.common_Left, R.id.deviceFitLin, R.id.deviceFlexibleLin, R.id.deviceFocusLin, R.id.RlBuynow})
    public void onClick(View view) {
        // Each device row sends the same two extras. deviceType 1, 2 or 3 for Fit, Flexible and
        // Focus is carried unchanged through AddDeviceInfoActivity into the saved DeviceInfo.
        switch (view.getId()) {

            case R.id.common_Left:

                // The back button closes only this screen.
                finish();
                break;
            case R.id.deviceFitLin:
                Intent intent1 = new Intent(this, AddDeviceInfoActivity.class);
                intent1.putExtra("deviceName", "RentaLin Fit");
                intent1.putExtra("deviceType", 1);
                startActivity(intent1);
                break;
            case R.id.deviceFlexibleLin:
                Intent intent2 = new Intent(this, AddDeviceInfoActivity.class);
                intent2.putExtra("deviceName", "RentaLin Flexible");
                intent2.putExtra("deviceType", 2);
                startActivity(intent2);
                break;
            case R.id.deviceFocusLin:
                Intent intent = new Intent(this, AddDeviceInfoActivity.class);
                intent.putExtra("deviceName", "RentaLin Focus");
                intent.putExtra("deviceType", 3);
                startActivity(intent);
                break;
            // Buy opens a separate screen and leaves this one on the stack.
            case R.id.RlBuynow:
                startActivity(new Intent(this, BuyDeviceActivity.class));
                break;
        }
    }
}
