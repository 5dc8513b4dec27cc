/*
 * Binds the three title-bar text views of a DiscoveryPicActivity from the given source and sends
 * clicks on the left and right views to the activity's single onClick, which tells them apart by
 * view id; reset sets the same three fields back to null.
 */
package com.rentalin.app.feature.Discovery;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.rentalin.app.R;

// Generated code from Butter Knife. Do not modify!
@SuppressWarnings("ALL")
public class DiscoveryPicActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.rentalin.app.feature.Discovery.DiscoveryPicActivity target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent, so all three ids
    // must exist in the activity's layout.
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
    view = finder.findRequiredView(source, R.id.common_right, "field 'commonRight' and method 'onClick'");
    target.commonRight = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  public static void reset(com.rentalin.app.feature.Discovery.DiscoveryPicActivity target) {
    target.commonLeft = null;
    target.commonTitle = null;
    target.commonRight = null;
  }
}
