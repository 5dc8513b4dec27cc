/*
 * Binds PicActivity's header and download TextViews from the layout. commonLeft, commonRight and
 * downLoadTV also get click listeners that forward to PicActivity.onClick, which tells them apart
 * by view id, while commonTitle only has its field set. reset nulls the four fields but leaves the
 * listeners on the views.
 */
package com.rentalin.app.feature;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.rentalin.app.R;

public class PicActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PicActivity target, Object source) {
    // One local holds each looked-up view, so each listener goes on the same view that was just
    // stored in the field.
    View view;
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
    view = finder.findRequiredView(source, R.id.downLoadTV, "field 'downLoadTV' and method 'onClick'");
    target.downLoadTV = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  public static void reset(PicActivity target) {
    target.commonLeft = null;
    target.commonTitle = null;
    target.commonRight = null;
    target.downLoadTV = null;
  }
}
