/*
 * Binds the view with id iv_photo to PhotoViewActivity.ivPhoto. findRequiredView fails when the
 * layout lacks it, and reset clears the field again.
 */
package com.rentalin.app.feature;

import butterknife.ButterKnife;

import com.rentalin.app.R;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, PhotoViewActivity target, Object source) {
    target.ivPhoto = (PhotoView) finder.findRequiredView(source, R.id.iv_photo, "field 'ivPhoto'");
  }

  public static void reset(PhotoViewActivity target) {
    target.ivPhoto = null;
  }
}
