package com.rentalin.app;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The phone's microphone, part of the phone as PhoneTest sets it up (registered for every run in
 * robolectric.properties). The host's MediaRecorder writes nothing; a phone's, set to MPEG_4 and
 * AAC, writes an AAC track in an MP4 file at stop. This one writes such a file, of silence as long
 * as the recording ran, with Debian's ffmpeg. As on a phone, stop() throws unless it is recording.
 */
@Implements(MediaRecorder.class)
public class PhoneMicrophone extends ShadowMediaRecorder {
    private long started;

    @Override
    @Implementation
    protected void start() {
        super.start();
        started = System.currentTimeMillis();
    }

    @Override
    @Implementation
    protected void stop() {
        if (getState() != STATE_RECORDING) {
            throw new IllegalStateException("stop called in state " + getState());
        }
        super.stop();
        String seconds = String.valueOf((System.currentTimeMillis() - started) / 1000.0);
        try {
            new ProcessBuilder("/usr/bin/ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono",
                    "-t", seconds, "-c:a", "aac", "-f", "mp4", getOutputPath()).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
