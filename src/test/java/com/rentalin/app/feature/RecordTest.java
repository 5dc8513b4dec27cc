/*
 * Drives recording end to end under Robolectric and judges each result with the host's ffprobe.
 * tapRecorder creates the splash, opens the live view, waits for a frame and clicks the recorder.
 * recordAndProbe then advances the looper about 3.4 s, checks the timer and toasts, stops, and
 * polls the output folder until a finished .MP4 appears. It returns ffprobe's stream list with the
 * exit code appended, so one equality checks both. The player-screen tests build their
 * MjpegPlayActivity intent by hand, and two of them add a pause or a slowed ffmpeg.
 */
package com.rentalin.app.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rentalin.app.PhoneTest;
import com.rentalin.app.R;
import com.rentalin.app.app.ApplicationData;
import com.rentalin.app.app.Constants;
import com.torralio.mjpeg.MjpegPlayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Recording, in the live view and in the library's player screen, makes an .MP4 that ffprobe reads. */
public class RecordTest extends PhoneTest {

    /** The app started (its splash puts ffmpeg in place), then the recorder tapped in the live view. */
    static PlayActivity tapRecorder() throws Exception {
        // Only create() is run on the splash, and its controller is dropped, so the splash goes no
        // further than onCreate.
        Robolectric.buildActivity(SplashActivity.class).create();
        PlayActivity play = (PlayActivity) launch(LiveViewTest.openLiveView(true));
        // The tap comes after a frame is shown: LiveRulesTest shows that VideoClass.RecordStart
        // answers 5 before its first frame.
        LiveViewTest.waitForFrame(play);
        play.findViewById(R.id.recorder).performClick();
        // Callers read the toast or dialog only after this idle.
        idle(0);
        return play;
    }

    /** About 3 s recorded, then stopped: the streams ffprobe reads in the .MP4 it makes in the folder. */
    static String recordAndProbe(Activity play, String folder) throws Exception {
        // The start toast is checked first, so a refused recording fails here rather than after
        // the wait.
        assertEquals(play.getString(R.string.startRecord), ShadowToast.getTextOfLatestToast());
        // 34 passes of 100 ms come to 3400 ms, and the last pass gives 0. transTime drops the part
        // second, so 3400 ms shows as 00:03.
        for (int i = 0; i < 35; i++) {
            idle(i < 34 ? 100 : 0);
        }
        assertEquals("00:03", ((TextView) play.findViewById(R.id.record_time)).getText().toString());
        play.findViewById(R.id.recorder).performClick();
        assertEquals(play.getString(R.string.videoCreate), ShadowToast.getTextOfLatestToast());
        // The output goes to package_path/Picture/<folder>; the callers pass "player" and the live
        // view's folder.
        File dir = new File(ApplicationData.package_path + "/Picture/" + folder);
        // The folder is polled at most 200 times, 50 ms apart, so about 10 s. The first look is
        // made before any idle, because idle(50) sits in the loop's update.
        for (int i = 0; i < 200; i++, idle(50)) {
            for (File f : dir.listFiles()) {
                if (f.getName().endsWith(".MP4") && !new File(dir, "temp").exists()) { // temp goes when done
                    // Runs the host's ffprobe, which prints one codec_type per stream with no
                    // header (csv=p=0). Error text is merged into the same output, so it shows up
                    // in a failed assertion.
                    Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
                            "-of", "csv=p=0", f.getPath()).redirectErrorStream(true).start();
                    // Example: a file with both streams and exit code 0 gives "video\naudio" + 0,
                    // that is "video\naudio0".
                    return new String(p.getInputStream().readAllBytes()).trim() + p.waitFor();
                }
            }
        }
        // Gives a readable value for assertEquals when no finished .MP4 shows up within the
        // polling time.
        return "no MP4";
    }

    @Test
    public void recorderMakesMp4WithSound() throws Exception {
        assertEquals("video\naudio0", recordAndProbe(tapRecorder(), "RentaLin Fit_live"));
    }

    @Test
    public void audioDeniedRecordsWithoutSoundAsTheDialogOffers() throws Exception {
        // With RECORD_AUDIO denied on the shadow application, the recorder tap shows the
        // permission dialog instead of recording at once.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        PlayActivity play = tapRecorder();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(play.getString(R.string.permissionText), shadowOf(dialog).getMessage().toString());
        // The positive button goes on without sound, so only a video stream is expected
        // afterwards.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("video0", recordAndProbe(play, "RentaLin Fit_live"));
    }

    /** The library's player screen, started with the stream's "url", takes a photo and records. */
    @Test
    public void urlStreamPhotoAndRecordThroughVideoMjpegClass() throws Exception {
        camera();
        Robolectric.buildActivity(SplashActivity.class).create();
        File folder = new File(ApplicationData.package_path + "/Picture/player/");
        // The activity gets everything through extras: the stream url, the output path with a
        // trailing slash, and the ffmpeg binary.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MjpegPlayActivity.class)
                .putExtra("url", Constants.CAMERA_URL).putExtra("path", folder.getPath() + "/")
                .putExtra("FFPath", ApplicationData.FFMPEGPATH);
        MjpegPlayActivity play = (MjpegPlayActivity) launch(intent);
        // The shown bitmap must be as wide as the width camera() reports, which ties the picture
        // to that stream.
        assertEquals(camera().getFrameWidth(), LiveViewTest.waitForFrame(play).getBitmap().getWidth());
        play.findViewById(R.id.photo).performClick();
        assertEquals(play.getString(R.string.saveSuccessful), ShadowToast.getTextOfLatestToast());
        play.findViewById(R.id.recorder).performClick();
        assertEquals("video0", recordAndProbe(play, "player"));
        // recordAndProbe has already waited for temp to go, so the two entries are the photo and
        // the .MP4.
        assertEquals(2, folder.list().length);
    }

    /** In the library's player screen a pause ends the recording (its video is made), and the screen, resumed, shows none running. */
    @Test
    public void playerPausedWhileRecordingShowsTheRecordingEnded() throws Exception {
        camera();
        Robolectric.buildActivity(SplashActivity.class).create();
        File folder = new File(ApplicationData.package_path + "/Picture/paused/");
        // start() gives back the controller, so the test can drive pause and resume itself.
        ActivityController<?> controller = start(new Intent(RuntimeEnvironment.getApplication(), MjpegPlayActivity.class)
                .putExtra("url", Constants.CAMERA_URL).putExtra("path", folder.getPath() + "/")
                .putExtra("FFPath", ApplicationData.FFMPEGPATH));
        Activity play = controller.get();
        LiveViewTest.waitForFrame(play);
        play.findViewById(R.id.recorder).performClick();
        idle(1000);
        // The pause comes about a second into the recording. The resume lets the test read the
        // recording UI again.
        controller.pause().resume();
        assertEquals(View.GONE, play.findViewById(R.id.record_wrap).getVisibility());
        // The wait succeeds only when the folder holds a single entry and it is an .MP4.
        assertEquals(true, waitUntil(() -> folder.list().length == 1 && folder.list()[0].endsWith(".MP4"), 15000));
    }

    /** The library's player screen on a phone slower than this host (each ffmpeg run 2.5 s longer): the video holds every folder's frames. */
    @Test
    public void slowConversionsStillGiveTheWholeRecording() throws Exception {
        camera();
        Robolectric.buildActivity(SplashActivity.class).create();
        File slow = new File(ApplicationData.package_path, "slowffmpeg");
        // A shell wrapper that sleeps 2.5 s and then execs the real ffmpeg with the same
        // arguments. Every conversion the activity starts is delayed this way.
        Files.write(slow.toPath(), ("#!/bin/sh\nsleep 2.5\nexec '" + ApplicationData.FFMPEGPATH + "' \"$@\"\n").getBytes());
        slow.setExecutable(true);
        File folder = new File(ApplicationData.package_path + "/Picture/slow/");
        Activity play = launch(new Intent(RuntimeEnvironment.getApplication(), MjpegPlayActivity.class)
                .putExtra("url", Constants.CAMERA_URL).putExtra("path", folder.getPath() + "/")
                .putExtra("FFPath", slow.getPath()));
        assertEquals(800, LiveViewTest.waitForFrame(play).getBitmap().getWidth()); // 10 frames a second, 14 a folder
        play.findViewById(R.id.recorder).performClick();
        // At 10 frames a second, 2.5 s gives about 25 frames. That is more than the 14 of one
        // folder, so the recording spans at least two folders.
        idle(2500);
        play.findViewById(R.id.recorder).performClick();
        // A one-element array lets the lambda keep the file it found.
        File[] mp4 = new File[1];
        assertTrue(waitUntil(() -> (mp4[0] = new File(folder, folder.list()[0])).getName().endsWith(".MP4")
                && !new File(folder, "temp").exists(), 40000));
        // -count_frames decodes the stream to fill nb_read_frames. This screen records video only,
        // so the output is a single number for parseInt.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-count_frames", "-show_entries", "stream=nb_read_frames",
                "-of", "csv=p=0", mp4[0].getPath()).redirectErrorStream(true).start();
        int frames = Integer.parseInt(new String(p.getInputStream().readAllBytes()).trim());
        assertTrue(frames + " frames", frames > 14); // more than the first folder
    }
}
