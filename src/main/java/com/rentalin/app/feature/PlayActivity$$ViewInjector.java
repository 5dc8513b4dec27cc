/*
 * Binds each view field of PlayActivity to the view with the matching id, and sends clicks on six
 * of those views to PlayActivity.onClick. inject looks up every id in source through finder and
 * casts the result to the field's type. For each clickable view it also sets a listener. reset
 * sets all fourteen fields back to null, undoing inject field by field. inject has to run once the
 * layout holding these ids is in source.
 */
package com.rentalin.app.feature;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.rentalin.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class PlayActivity$$ViewInjector {
  /**
   * findRequiredView fails when an id is absent, and the quoted text names the field that was
   * being bound. target is final so that the anonymous listeners below can capture it.
   */
  public static void inject(ButterKnife.Finder finder, final PlayActivity target, Object source) {
    target.recordDot = (ImageView) finder.findRequiredView(source, R.id.record_dot, "field 'recordDot'");
    target.recordTime = (TextView) finder.findRequiredView(source, R.id.record_time, "field 'recordTime'");
    target.imgHasaudio = (ImageView) finder.findRequiredView(source, R.id.hasaudio, "field 'imgHasaudio'");
    target.imgNoaudio = (ImageView) finder.findRequiredView(source, R.id.noaudio, "field 'imgNoaudio'");
    target.recordWrap = (LinearLayout) finder.findRequiredView(source, R.id.record_wrap, "field 'recordWrap'");
    // One local is reused for each clickable id, because the same found view is both stored in a
    // field and given a listener.
    View view;
    view = finder.findRequiredView(source, R.id.recorder, "field 'recorder' and method 'onClick'");
    target.recorder = (ImageButton) view;
    // Each listener only forwards the clicked view. PlayActivity.onClick tells the six apart by
    // getId, so a new clickable id also needs a case there.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clickedView
        ) {
          target.onClick(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.photo, "field 'photo' and method 'onClick'");
    target.photo = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clickedView
        ) {
          target.onClick(clickedView);
        }
      });
    target.centerView = finder.findRequiredView(source, R.id.centerView, "field 'centerView'");
    view = finder.findRequiredView(source, R.id.pic, "field 'pic' and method 'onClick'");
    target.pic = (CircleImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clickedView
        ) {
          target.onClick(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.reset, "field 'reset' and method 'onClick'");
    target.reset = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clickedView
        ) {
          target.onClick(clickedView);
        }
      });
    target.btWrap = (RelativeLayout) finder.findRequiredView(source, R.id.bt_wrap, "field 'btWrap'");
    view = finder.findRequiredView(source, R.id.common_Left, "field 'commonLeft' and method 'onClick'");
    target.commonLeft = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clickedView
        ) {
          target.onClick(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.reverse, "field 'reverse' and method 'onClick'");
    target.reverse = (CircleImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clickedView
        ) {
          target.onClick(clickedView);
        }
      });
    target.relRo = (RelativeLayout) finder.findRequiredView(source, R.id.relRo, "field 'relRo'");
  }

  /**
   * Nulls exactly the fourteen fields that inject set, whether clickable or not. The click
   * listeners stay on the views themselves.
   */
  public static void reset(PlayActivity target) {
    target.recordDot = null;
    target.recordTime = null;
    target.imgHasaudio = null;
    target.imgNoaudio = null;
    target.recordWrap = null;
    target.recorder = null;
    target.photo = null;
    target.centerView = null;
    target.pic = null;
    target.reset = null;
    target.btWrap = null;
    target.commonLeft = null;
    target.reverse = null;
    target.relRo = null;
  }
}
