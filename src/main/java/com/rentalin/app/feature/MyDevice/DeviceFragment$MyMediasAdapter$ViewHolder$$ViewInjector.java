/*
 * Binds the thumbnail and media-type image views of one grid cell to a MyMediasAdapter.ViewHolder;
 * inject runs from the holder's constructor for each newly inflated cell, and reset sets both
 * fields back to null.
 */
package com.rentalin.app.feature.MyDevice;

import android.widget.ImageView;

import butterknife.ButterKnife;

import com.rentalin.app.R;

public class DeviceFragment$MyMediasAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.rentalin.app.feature.MyDevice.DeviceFragment.MyMediasAdapter.ViewHolder target, Object source) {
    target.imgMedias = (ImageView) finder.findRequiredView(source, R.id.imgMedias, "field 'imgMedias'");
    target.medaisType = (ImageView) finder.findRequiredView(source, R.id.medaisType, "field 'medaisType'");
  }

  public static void reset(com.rentalin.app.feature.MyDevice.DeviceFragment.MyMediasAdapter.ViewHolder target) {
    target.imgMedias = null;
    target.medaisType = null;
  }
}
