/*
 * Hosts the buy-device screen: it sets the activity layout, places a BuyDeviceForAFragment in the
 * container on first creation, and finishes when that fragment calls back().
 */
package com.rentalin.app.feature.BuyDevice;

import android.os.Bundle;
import android.widget.LinearLayout;

import butterknife.InjectView;

import com.rentalin.app.R;
import com.rentalin.app.Utils.FragmentHelper;
import com.rentalin.app.fragment.BaseFragMentActivity;

public class BuyDeviceActivity extends BaseFragMentActivity {
    @InjectView(R.id.adddevice_container)
    LinearLayout adddeviceContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(BuyDeviceActivity.this, R.layout.activity_buydevice);
        // After recreation the fragment manager restores the earlier fragment itself, so adding
        // only when there is no saved state avoids a second copy in the container.
        if (savedInstanceState == null) {
           FragmentHelper.addFrament(BuyDeviceActivity.this,R.id.adddevice_container,new BuyDeviceForAFragment());
        }
    }


    @Override
    public void back() {
        finish();
    }


}
