/*
 * Shows one picture full-screen with zoom. onCreate reads the MediasInfo extra that PicActivity
 * sends, loads its bitmap with Util.getBigImgFromCache and wraps ivPhoto in a PhotoViewAttacher
 * whose tap listener closes the screen.
 */
package com.rentalin.app.feature;

import android.os.Bundle;
import android.view.View;

import butterknife.InjectView;

import com.rentalin.app.R;
import com.rentalin.app.Utils.Util;
import com.rentalin.app.fragment.BaseFragMentActivity;
import com.rentalin.app.network.bean.MediasInfo;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewActivity extends BaseFragMentActivity {


    @InjectView(R.id.iv_photo)
    PhotoView ivPhoto;

    private PhotoViewAttacher mAttacher;
    private MediasInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(this, R.layout.activity_photoview);

        info= (MediasInfo)  getIntent().getSerializableExtra("MediasInfo");
        ivPhoto.setImageBitmap( Util.getBigImgFromCache(info.filepath));
        // The attacher is built after the bitmap is set. It adds pinch zoom and reports taps to
        // PhotoTapListener.
        mAttacher = new PhotoViewAttacher(ivPhoto);
        mAttacher.setOnPhotoTapListener(new PhotoTapListener());
    }

    /**
     * A tap on the photo and a tap outside it both finish the activity and close the viewer.
     */
    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {
        @Override
        public void onPhotoTap(View view, float x, float y) {
            finish();
            return;
        }

        public void onOutsidePhotoTap() {
            finish();
            return;
        }
    }
}
