package com.rentalin.app.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.os.Environment;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import camera.CameraStandIn;

import com.rentalin.app.PhoneTest;
import com.rentalin.app.R;
import com.rentalin.app.app.ApplicationData;
import com.rentalin.app.network.bean.DeviceInfo;
import com.torralio.mjpeg.MjpegSurfaceView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The live view that the device page's video_rl opens, and its photos. */
public class LiveViewTest extends PhoneTest {

    /** A saved device (audio as given), its page connected, video_rl tapped: the intent it starts. */
    static Intent openLiveView(boolean audio) throws Exception {
        camera();
        // Starts from empty app data, so the device below is the only one stored.
        freshInstall();
        DeviceInfo device = new DeviceInfo();
        device.setName("RentaLin Fit");
        // This path names the device's photo folder under Picture, which
        // photoButtonsSaveJpegToastAndThumbnail reads.
        device.setFilePath("RentaLin Fit_live");
        device.setAudio(audio);
        ApplicationData.dbManager.save(device);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView state = (TextView) main.findViewById(R.id.WiFiStTv);
        // Waits up to 10 s for the page's WiFi state to show the connected text.
        waitUntil(() -> main.getString(R.string.connected).contentEquals(state.getText()), 10000);
        main.findViewById(R.id.video_rl).performClick();
        // Returned without launching it, so a test can open it once or several times.
        return shadowOf(main).getNextStartedActivity();
    }

    static MjpegSurfaceView waitForFrame(Activity play) throws InterruptedException {
        MjpegSurfaceView view = (MjpegSurfaceView) play.findViewById(R.id.mjpegViewDefault);
        // The first decoded frame shows up as the view's bitmap; the extra 300 ms lets posted work
        // run after it.
        waitUntil(() -> view.getBitmap() != null, 10000);
        idle(300);
        return view;
    }

    static boolean guideShown(Activity play) {
        List<String> texts = new ArrayList<String>();
        collectTexts(play.getWindow().getDecorView(), texts);
        return texts.contains(play.getString(R.string.showGuideToast1)); // the first of its four steps
    }

    @Test
    public void streamGuideOnceFlingMirrorAndTurn() throws Exception {
        Intent intent = openLiveView(false);
        PlayActivity play = (PlayActivity) launch(intent);
        assertEquals(camera().getFrameWidth(), waitForFrame(play).getBitmap().getWidth());
        assertTrue(guideShown(play));

        // The same intent opened a second time: the guide must not show again.
        play = (PlayActivity) launch(intent);
        MjpegSurfaceView view = waitForFrame(play);
        assertEquals(false, guideShown(play));
        for (int i = 0; i < 3; i++) { // a fling to the right
            // Action 0 is DOWN, 2 is MOVE and 1 is UP; x goes 100, 200, 300 at 0, 20 and 40 ms
            // with y fixed at 200.
            play.dispatchTouchEvent(MotionEvent.obtain(0, 20 * i, i == 0 ? 0 : i == 1 ? 2 : 1, 100 * i + 100, 200, 0));
        }
        // One fling turns the image by 90 degrees, read from the view's private field.
        assertEquals(90, (int) ReflectionHelpers.getField(view, "mRotation"));
        play.findViewById(R.id.reverse).performClick();
        assertTrue(view.getMirror());
        play.findViewById(R.id.reset).performClick();
        // reset asks for landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
    }

    /**
     * Sent to the background, the live view lets go of the stream and the camera's photo button;
     * back in front it has both again, and after a double tap (a fresh layout) the stream still
     * shows. Left at once, it opens no stream later.
     */
    @Test
    public void backgroundLetsGoOfStreamAndPhotoButtonForegroundAndDoubleTapTakeThemBack() throws Exception {
        Intent intent = openLiveView(false);
        // This first live view is taken down right after it starts, and its view must not be
        // streaming later.
        ActivityController<? extends Activity> left = start(intent);
        MjpegSurfaceView leftView = (MjpegSurfaceView) left.get().findViewById(R.id.mjpegViewDefault);
        left.pause().stop().destroy();
        ActivityController<? extends Activity> live = start(intent);
        MjpegSurfaceView view = waitForFrame(live.get());
        CameraStandIn camera = camera();
        waitUntil(() -> camera.getSubscriberCount() > 0, 5000);
        live.pause().stop();
        // Stopping must bring the subscriber count to zero within 5 s.
        assertTrue(waitUntil(() -> camera.getSubscriberCount() == 0, 5000));
        assertFalse(view.isStreaming());
        assertFalse(leftView.isStreaming());

        // Back to the front through restart, start and resume.
        live.restart().start().resume();
        Bitmap shown = view.getBitmap();
        // This compares references: a new frame arrives as a new bitmap object.
        assertTrue(waitUntil(() -> view.getBitmap() != shown, 5000));
        assertTrue(waitUntil(() -> camera.getSubscriberCount() > 0, 5000));
        for (int i = 0; i < 2; i++) {
            // Two UP events at the same point and time make the double tap.
            live.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 300, 0));
        }
        // waitForFrame looks the view up again by id, because the double tap lays out the screen
        // afresh.
        assertTrue(waitForFrame(live.get()).getBitmap() != null);
    }

    @Test
    public void noStreamShowsErrorAndOkCloses() throws Exception {
        Intent intent = openLiveView(false);
        // Stopped after openLiveView, so the page had connected but the live view gets no stream.
        camera().stop();
        try {
            PlayActivity play = (PlayActivity) launch(intent);
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000); // about 10 s
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(play.getString(R.string.notConnectWiFiCamera), shadowOf(dialog).getMessage().toString());
            // OK closes the live view; idle(0) first runs the work the click posted.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(0);
            assertTrue(play.isFinishing());
        } finally {
            camera().start();
        }
    }

    /** The photo button and the camera's photo button each save a JPEG in the device's folder. */
    @Test
    public void photoButtonsSaveJpegToastAndThumbnail() throws Exception {
        PlayActivity play = (PlayActivity) launch(openLiveView(false));
        waitForFrame(play);
        // The device's photos go under package_path/Picture plus its file path.
        File folder = new File(ApplicationData.package_path + "/Picture/RentaLin Fit_live");
        play.findViewById(R.id.photo).performClick();
        assertEquals(play.getString(R.string.saveSuccessful), ShadowToast.getTextOfLatestToast());
        assertEquals(camera().getFrameWidth(), BitmapFactory.decodeFile(folder.listFiles()[0].getPath()).getWidth());
        assertTrue(((ImageView) play.findViewById(R.id.pic)).getDrawable() instanceof BitmapDrawable);

        Thread.sleep(1000); // names go by the second
        CameraStandIn camera = camera();
        waitUntil(() -> camera.getSubscriberCount() > 0, 5000);
        // Cleared so that the toast checked next comes from the camera button.
        ShadowToast.reset();
        camera().pressPhotoButton();
        // Two files: the first photo plus the one from the camera's button.
        waitUntil(() -> folder.list().length == 2, 5000);
        assertTrue(folder.list()[1].endsWith(".jpg"));
        assertEquals(play.getString(R.string.saveSuccessful), ShadowToast.getTextOfLatestToast());

        // With no external storage, the photo button only shows a toast and the folder keeps its
        // two files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        play.findViewById(R.id.photo).performClick();
        assertEquals(play.getString(R.string.savePicNoSdcard), ShadowToast.getTextOfLatestToast());
        assertEquals(2, folder.list().length);
    }
}
