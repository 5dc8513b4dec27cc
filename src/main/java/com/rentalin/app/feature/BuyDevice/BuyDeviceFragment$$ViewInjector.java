/*
 * Fills BuyDeviceFragment's five view fields from the inflated layout, and clears them on reset.
 * inject looks up each required id in source, casts the view to the field's declared type and
 * stores it. reset nulls the same fields, and the fragment's handler checks for that so that late
 * probe results change nothing.
 */
package com.rentalin.app.feature.BuyDevice;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.rentalin.app.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class BuyDeviceFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BuyDeviceFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.common_Left, "field 'commonLeft' and method 'onClick'");
    target.commonLeft = (TextView) view;
    // commonLeft is both stored and given a listener that sends each tap to the fragment's
    // no-argument onClick, whichever view was clicked.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick();
        }
      });
    view = finder.findRequiredView(source, R.id.common_title, "field 'commonTitle'");
    target.commonTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.common_right, "field 'commonRight'");
    target.commonRight = (TextView) view;
    view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
    target.webView = (WebView) view;
    view = finder.findRequiredView(source, R.id.linTap, "field 'linTap'");
    target.linTap = (LinearLayout) view;
  }

  public static void reset(BuyDeviceFragment target) {
    target.commonLeft = null;
    target.commonTitle = null;
    target.commonRight = null;
    target.webView = null;
    target.linTap = null;
  }
}
