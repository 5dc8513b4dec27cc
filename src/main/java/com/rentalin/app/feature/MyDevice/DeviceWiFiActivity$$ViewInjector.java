/*
 * Looks up each required view in source by id and assigns the views to the target's six fields as
 * TextView or EditText. It attaches listeners to the back view and the two action views, and all
 * three forward to the target's onClick. reset nulls all six fields, and the two input fields
 * never get a listener.
 */
package com.rentalin.app.feature.MyDevice;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.rentalin.app.R;

public class DeviceWiFiActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.rentalin.app.feature.MyDevice.DeviceWiFiActivity target, Object source) {
    View view;
    // findRequiredView fails with this description in its message when the id is missing, so every
    // id bound here must exist under source.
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
    // The cast is unchecked until runtime: a view of another type under this id throws
    // ClassCastException here.
    target.wifiName = (EditText) finder.findRequiredView(source, R.id.wifiName, "field 'wifiName'");
    view = finder.findRequiredView(source, R.id.SSidTv, "field 'SSidTv' and method 'onClick'");
    target.SSidTv = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    target.wifiPwd = (EditText) finder.findRequiredView(source, R.id.wifiPwd, "field 'wifiPwd'");
    view = finder.findRequiredView(source, R.id.pwdTv, "field 'pwdTv' and method 'onClick'");
    target.pwdTv = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }
  public static void reset(com.rentalin.app.feature.MyDevice.DeviceWiFiActivity target) {
    target.commonLeft = null;
    target.commonTitle = null;
    target.wifiName = null;
    target.SSidTv = null;
    target.wifiPwd = null;
    target.pwdTv = null;
  }
}
