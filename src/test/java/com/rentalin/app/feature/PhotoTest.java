package com.rentalin.app.feature;

import static com.rentalin.app.feature.LiveViewTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import com.rentalin.app.PhoneTest;
import com.rentalin.app.R;
import com.rentalin.app.app.ApplicationData;
import com.rentalin.app.network.bean.DeviceInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import de.hdodenhof.circleimageview.CircleImageView;

/** J10: the photo button and the camera's own photo button each save a JPEG in the device's folder. */
public class PhotoTest extends PhoneTest {

    @Test
    public void photoButtonsSaveJpegWithToastAndThumbnail() throws Exception {
        PlayActivity play = (PlayActivity) launch(LiveViewTest.openLiveView(false));
        LiveViewTest.waitForFrame(play);
        DeviceInfo device = (DeviceInfo) play.getIntent().getSerializableExtra("DeviceInfo");
        File folder = new File(ApplicationData.package_path + "/Picture/" + device.getFilePath());

        play.findViewById(R.id.photo).performClick();
        assertEquals(play.getString(R.string.saveSuccessful), ShadowToast.getTextOfLatestToast());
        assertEquals(1, folder.list().length);
        File jpeg = folder.listFiles()[0];
        assertTrue(jpeg.getName().endsWith(".jpg"));
        assertEquals(camera().getFrameWidth(), BitmapFactory.decodeFile(jpeg.getPath()).getWidth());
        CircleImageView pic = (CircleImageView) play.findViewById(R.id.pic);
        assertTrue(pic.getDrawable() instanceof BitmapDrawable);

        // the camera's button: a second photo (names go by the second)
        Thread.sleep(1100);
        for (int i = 0; i < 100 && camera().getSubscriberCount() == 0; i++) {
            idle(50);
        }
        ShadowToast.reset();
        camera().pressPhotoButton();
        for (int i = 0; i < 100 && folder.list().length < 2; i++) {
            idle(50);
        }
        assertEquals(2, folder.list().length);
        assertEquals(play.getString(R.string.saveSuccessful), ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        play.findViewById(R.id.photo).performClick();
        assertEquals(play.getString(R.string.savePicNoSdcard), ShadowToast.getTextOfLatestToast());
        assertEquals(2, folder.list().length);
    }
}
