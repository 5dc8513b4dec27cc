package com.rentalin.app.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentalin.app.PhoneTest;
import com.rentalin.app.R;
import com.rentalin.app.app.ApplicationData;
import com.rentalin.app.network.bean.DeviceInfo;
import com.torralio.mjpeg.MjpegSurfaceView;

import org.junit.Test;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** J9: live view from the device page, and its no-stream error. */
public class LiveViewTest extends PhoneTest {

    /** A device saved as J3 saves it, its page connected, video_rl tapped: the PlayActivity intent. */
    public static Intent openLiveView(boolean audio) throws Exception {
        camera();
        freshInstall();
        DeviceInfo device = new DeviceInfo();
        device.setName("RentaLin Fit");
        device.setFilePath("RentaLin Fit_live");
        device.setAudio(audio);
        ApplicationData.dbManager.save(device);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView state = (TextView) main.findViewById(R.id.WiFiStTv);
        for (int i = 0; i < 200 && !main.getString(R.string.connected).contentEquals(state.getText()); i++) {
            idle(50);
        }
        main.findViewById(R.id.video_rl).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Runs the main looper as ms of real time pass; the clock of the app's loopers follows. */
    public static void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(ms);
    }

    public static MjpegSurfaceView waitForFrame(Activity play) throws InterruptedException {
        MjpegSurfaceView view = (MjpegSurfaceView) play.findViewById(R.id.mjpegViewDefault);
        for (int i = 0; i < 200 && view.getBitmap() == null; i++) {
            idle(50);
        }
        return view;
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void touch(Activity activity, int action, float x, float y, long time) {
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    @Test
    public void connectedDeviceShowsStreamGuideRotateMirrorTurn() throws Exception {
        Intent intent = openLiveView(false);
        assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
        PlayActivity play = (PlayActivity) launch(intent);
        MjpegSurfaceView view = waitForFrame(play);
        assertEquals(camera().getFrameWidth(), view.getBitmap().getWidth());

        // first run: the guide's four steps, each closed by a tap
        View decor = play.getWindow().getDecorView();
        String[] steps = {play.getString(R.string.showGuideToast1), play.getString(R.string.showGuideToast2),
                play.getString(R.string.showGuideToast3), play.getString(R.string.showGuideToast4)};
        for (String step : steps) {
            assertTrue(step, shows(decor, step));
            long t = SystemClock.uptimeMillis();
            touch(play, MotionEvent.ACTION_DOWN, 10, 10, t);
            touch(play, MotionEvent.ACTION_UP, 10, 10, t);
            idle(0);
        }
        assertFalse(shows(decor, steps[3]));

        long t = SystemClock.uptimeMillis();
        touch(play, MotionEvent.ACTION_DOWN, 100, 200, t);
        touch(play, MotionEvent.ACTION_MOVE, 200, 200, t + 20);
        touch(play, MotionEvent.ACTION_UP, 300, 200, t + 40);
        assertEquals(90, (int) ReflectionHelpers.getField(view, "mRotation"));
        play.findViewById(R.id.reverse).performClick();
        assertTrue(view.getMirror());
        play.findViewById(R.id.reset).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());

        // the guide shows only once
        PlayActivity again = (PlayActivity) launch(intent);
        idle(0);
        assertFalse(shows(again.getWindow().getDecorView(), steps[0]));
    }

    @Test
    public void noStreamShowsErrorAndOkCloses() throws Exception {
        Intent intent = openLiveView(false);
        camera().stop();
        try {
            PlayActivity play = (PlayActivity) launch(intent);
            AlertDialog dialog = null;
            for (int i = 0; i < 300 && dialog == null; i++) {
                idle(50);
                dialog = ShadowAlertDialog.getLatestAlertDialog();
            }
            assertNotNull(dialog);
            assertEquals(play.getString(R.string.notConnectWiFiCamera),
                    shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(0);
            assertTrue(play.isFinishing());
        } finally {
            camera().start();
        }
    }
}
