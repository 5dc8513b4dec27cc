/*
 * Binds DeviceFragment's thirteen view fields to views looked up by id in the given source, and
 * hooks the settings icon, media panel and video panel to the fragment's one onClick, which then
 * branches on the clicked view's id. inject runs from ButterKnife.inject in the fragment's
 * onCreateView, and reset clears the same fields from ButterKnife.reset in onDestroyView, so the
 * fragment keeps no views once its layout is gone.
 */
package com.rentalin.app.feature.MyDevice;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.rentalin.app.R;

public class DeviceFragment$$ViewInjector {
  /**
   * Each lookup is required: the text passed with the id names the field, and the method where one
   * is wired, for the error ButterKnife reports if the layout lacks that view.
   */
  public static void inject(ButterKnife.Finder finder, final com.rentalin.app.feature.MyDevice.DeviceFragment target, Object source) {
    target.IconWiFi = (TextView) finder.findRequiredView(source, R.id.IconWiFi, "field 'IconWiFi'");
    target.WiFiStTv = (TextView) finder.findRequiredView(source, R.id.WiFiStTv, "field 'WiFiStTv'");
    View view;
    view = finder.findRequiredView(source, R.id.IconSetting, "field 'IconSetting' and method 'onClick'");
    target.IconSetting = (TextView) view;
    // The listener captures the final target and passes the clicked view straight on, so the
    // fragment tells the three views apart by getId.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    target.cameraPhotoIv = (ImageView) finder.findRequiredView(source, R.id.camera_photo_iv, "field 'cameraPhotoIv'");
    target.cameraPhotoHint = (ImageView) finder.findRequiredView(source, R.id.camera_photo_hint, "field 'cameraPhotoHint'");
    target.iconTv2 = (TextView) finder.findRequiredView(source, R.id.icon_tv2, "field 'iconTv2'");
    target.scoreTv = (TextView) finder.findRequiredView(source, R.id.score_tv, "field 'scoreTv'");
    target.nextTv2 = (TextView) finder.findRequiredView(source, R.id.next_tv2, "field 'nextTv2'");
    view = finder.findRequiredView(source, R.id.Rl_Medias, "field 'RlMedias' and method 'onClick'");
    target.RlMedias = (RelativeLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    target.deviceNameTV = (TextView) finder.findRequiredView(source, R.id.deviceName, "field 'deviceNameTV'");
    // center stays a plain View with no cast, so any view type under that id is accepted.
    target.center = finder.findRequiredView(source, R.id.center, "field 'center'");
    view = finder.findRequiredView(source, R.id.video_rl, "field 'videoRl' and method 'onClick'");
    target.videoRl = (RelativeLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    target.gridList = (GridView) finder.findRequiredView(source, R.id.gridList, "field 'gridList'");
  }

  public static void reset(com.rentalin.app.feature.MyDevice.DeviceFragment target) {
    target.IconWiFi = null;
    target.WiFiStTv = null;
    target.IconSetting = null;
    target.cameraPhotoIv = null;
    target.cameraPhotoHint = null;
    target.iconTv2 = null;
    target.scoreTv = null;
    target.nextTv2 = null;
    target.RlMedias = null;
    target.deviceNameTV = null;
    target.center = null;
    target.videoRl = null;
    target.gridList = null;
  }
}
