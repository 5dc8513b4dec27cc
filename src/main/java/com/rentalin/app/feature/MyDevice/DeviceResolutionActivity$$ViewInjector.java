/*
 * Looks up each required view in source by id, stores five of them as TextView fields on the
 * target activity, and routes clicks on the back view and the two option rows to the target's
 * single onClick, which tells them apart by view id. reset clears those five fields again, while
 * the listeners stay attached to their views.
 */
package com.rentalin.app.feature.MyDevice;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.rentalin.app.R;

public class DeviceResolutionActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.rentalin.app.feature.MyDevice.DeviceResolutionActivity target, Object source) {
    View view;
    // The description string is what the finder reports when the id is absent from source;
    // findRequiredView fails instead of returning null for a missing view.
    view = finder.findRequiredView(source, R.id.common_Left, "field 'commonLeft' and method 'onClick'");
    target.commonLeft = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    target.commonTitle = (TextView) finder.findRequiredView(source, R.id.common_title, "field 'commonTitle'");
    target.commonRight = (TextView) finder.findRequiredView(source, R.id.common_right, "field 'commonRight'");
    target.resolutionTv1 = (TextView) finder.findRequiredView(source, R.id.resolutionTv1, "field 'resolutionTv1'");
    target.resolutionTv2 = (TextView) finder.findRequiredView(source, R.id.resolutionTv2, "field 'resolutionTv2'");
    // The two rows get only a listener and no field, so reset has nothing of theirs to clear.
    view = finder.findRequiredView(source, R.id.Rl_1, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.Rl_2, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }
  public static void reset(com.rentalin.app.feature.MyDevice.DeviceResolutionActivity target) {
    target.commonLeft = null;
    target.commonTitle = null;
    target.commonRight = null;
    target.resolutionTv1 = null;
    target.resolutionTv2 = null;
  }
}
