package com.rentalin.app.feature;

import static com.rentalin.app.feature.LiveViewTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.rentalin.app.PhoneTest;
import com.rentalin.app.R;
import com.rentalin.app.app.ApplicationData;
import com.rentalin.app.network.bean.DeviceInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** J11: the recorder makes an .MP4 in the device's folder that ffprobe reads. */
public class RecordTest extends PhoneTest {

    /** The app started (its splash puts ffmpeg in place), the live view of a device with audio on. */
    static PlayActivity liveView() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).create();
        PlayActivity play = (PlayActivity) launch(LiveViewTest.openLiveView(true));
        LiveViewTest.waitForFrame(play);
        idle(300);
        play.findViewById(R.id.recorder).performClick();
        idle(0);
        return play;
    }

    /** Records about 3 s from the started recording on; the finished MP4's streams as ffprobe reads them. */
    static String recordAndProbe(PlayActivity play, int shownIcon) throws Exception {
        assertEquals(play.getString(R.string.startRecord), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, play.findViewById(shownIcon == R.id.hasaudio ? R.id.noaudio : R.id.hasaudio).getVisibility());
        for (int i = 0; i < 34; i++) {
            idle(100);
        }
        idle(0);
        assertEquals("00:03", ((TextView) play.findViewById(R.id.record_time)).getText().toString());
        play.findViewById(R.id.recorder).performClick();
        assertEquals(play.getString(R.string.videoCreate), ShadowToast.getTextOfLatestToast());
        DeviceInfo device = (DeviceInfo) play.getIntent().getSerializableExtra("DeviceInfo");
        File folder = new File(ApplicationData.package_path + "/Picture/" + device.getFilePath());
        File mp4 = null;
        for (int i = 0; i < 200 && mp4 == null; i++) {
            idle(50);
            for (File f : folder.listFiles()) {
                if (f.getName().endsWith(".MP4") && !new File(folder, "temp").exists()) {
                    mp4 = f;
                }
            }
        }
        assertNotNull(mp4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(play.getString(R.string.endRecord), ShadowToast.getTextOfLatestToast());
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", mp4.getPath()).redirectErrorStream(true).start();
        String streams = new String(p.getInputStream().readAllBytes()).trim();
        assertEquals(0, p.waitFor());
        return streams;
    }

    @Test
    public void recorderMakesMp4WithSound() throws Exception {
        PlayActivity play = liveView();
        assertEquals("video\naudio", recordAndProbe(play, R.id.hasaudio));
    }

    @Test
    public void audioDeniedRecordsWithoutSoundAsTheDialogOffers() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        PlayActivity play = liveView();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(play.getString(R.string.permissionText), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("video", recordAndProbe(play, R.id.noaudio));
    }
}
