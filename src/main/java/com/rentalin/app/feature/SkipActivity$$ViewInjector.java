/*
 * Binds SkipActivity's three buttons and the linSkip panel. btAdd, btLook and btSkip each get a
 * click listener that forwards to SkipActivity.onClick, which switches on the view id. reset nulls
 * the four fields but leaves the listeners in place.
 */
package com.rentalin.app.feature;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.rentalin.app.R;

public class SkipActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SkipActivity target, Object source) {
    // One local holds each looked-up view, so the listener is set on the same view that was stored
    // in the field.
    View view;
    view = finder.findRequiredView(source, R.id.btAdd, "field 'btAdd' and method 'onClick'");
    target.btAdd = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btLook, "field 'btLook' and method 'onClick'");
    target.btLook = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btSkip, "field 'btSkip' and method 'onClick'");
    target.btSkip = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // linSkip gets only its field, which SkipActivity uses to hide or keep the panel.
    target.linSkip = (LinearLayout) finder.findRequiredView(source, R.id.linSkip, "field 'linSkip'");
  }

  public static void reset(SkipActivity target) {
    target.btAdd = null;
    target.btLook = null;
    target.btSkip = null;
    target.linSkip = null;
  }
}
