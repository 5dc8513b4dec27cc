/*
 * Binds the activity's single container field to the R.id.adddevice_container view found in the
 * given source, and reset clears it again so the activity stops holding that view.
 */
package com.rentalin.app.feature.BuyDevice;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.rentalin.app.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class BuyDeviceActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BuyDeviceActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.adddevice_container, "field 'adddeviceContainer'");
    target.adddeviceContainer = (LinearLayout) view;
  }

  public static void reset(BuyDeviceActivity target) {
    target.adddeviceContainer = null;
  }
}
