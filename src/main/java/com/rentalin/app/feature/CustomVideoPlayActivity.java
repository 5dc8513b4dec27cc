/*
 * Drives one VideoView with a hand-built control bar. onCreate wires the listeners and sets the
 * path; the prepared listener sizes the seek bar to the duration and starts playback, and
 * progressUpdater polls the position every second on the main-thread handler. The seek bar's range
 * is the video's length in milliseconds, so progress values go straight to seekTo and formatTime.
 * The dragging flag, shared by the seek listener and the updater, keeps polling from moving the
 * thumb during a drag. onDestroy removes the updater and stops playback.
 */
package com.rentalin.app.feature;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.rentalin.app.R;

import java.util.Locale;

/**
 * Plays the video at the extra "path" (a local file or a remote URL) in a VideoView, with the
 * extra "title" shown above a play/pause button, a seek bar and the elapsed and total times.
 */
public class CustomVideoPlayActivity extends Activity {

    private VideoView surfaceView;
    private ImageButton playPause;
    private SeekBar seekBar;
    private TextView timeCurrent;
    private TextView timeTotal;
    private TextView fileName;

    /**
     * Created with the activity on the main thread, so progressUpdater runs there and may change
     * views.
     */
    private Handler handler = new Handler();
    private boolean dragging;

    /**
     * Moves the seek bar and the elapsed time once a second while the activity lives.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // While the user drags, the thumb stays where the finger put it; otherwise it would
            // jump back to the playing position each second.
            if (!dragging) {
                int position = surfaceView.getCurrentPosition();
                seekBar.setProgress(position);
                timeCurrent.setText(formatTime(position));
            }
            // Reposts itself, so the loop keeps running until onDestroy removes it, also while
            // playback is paused.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoview);
        surfaceView = (VideoView) findViewById(R.id.surface_view);
        playPause = (ImageButton) findViewById(R.id.mediacontroller_play_pause);
        seekBar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
        timeCurrent = (TextView) findViewById(R.id.mediacontroller_time_current);
        timeTotal = (TextView) findViewById(R.id.mediacontroller_time_total);
        fileName = (TextView) findViewById(R.id.mediacontroller_file_name);

        String path = getIntent().getStringExtra("path");
        fileName.setText(getIntent().getStringExtra("title"));
        timeCurrent.setText(formatTime(0));
        timeTotal.setText(formatTime(0));

        surfaceView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                int duration = surfaceView.getDuration();
                // Progress is in milliseconds: a 90500 ms video gives a max of 90500 and a total
                // of 01:30.
                seekBar.setMax(duration);
                timeTotal.setText(formatTime(duration));
                surfaceView.start();
                playPause.setImageResource(R.drawable.mediacontroller_pause);
            }
        });
        surfaceView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playPause.setImageResource(R.drawable.mediacontroller_play);
                // Sets the bar and the elapsed time to the end, since the last poll may have
                // fallen short of it.
                seekBar.setProgress(seekBar.getMax());
                timeCurrent.setText(formatTime(seekBar.getMax()));
            }
        });
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (surfaceView.isPlaying()) {
                    surfaceView.pause();
                    playPause.setImageResource(R.drawable.mediacontroller_play);
                } else {
                    surfaceView.start();
                    playPause.setImageResource(R.drawable.mediacontroller_pause);
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only the label follows the drag; the video jumps once, on release, to the
                // thumb's final position.
                if (fromUser) {
                    timeCurrent.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                surfaceView.seekTo(bar.getProgress());
            }
        });
        surfaceView.setVideoPath(path);
        handler.post(progressUpdater);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing when the screen is left keeps the button icon in step with the player; the user
        // restarts playback with the button.
        if (surfaceView.isPlaying()) {
            surfaceView.pause();
            playPause.setImageResource(R.drawable.mediacontroller_play);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the self-reposting updater would keep running after the activity is gone.
        handler.removeCallbacks(progressUpdater);
        surfaceView.stopPlayback();
    }

    /**
     * Milliseconds as mm:ss, or h:mm:ss from one hour on.
     */
    private static String formatTime(int millis) {
        // Fractions of a second are dropped: 3725999 ms gives 3725 s, that is 1 h, 2 min, 5 s, so
        // "1:02:05"; 59999 ms gives "00:59".
        int totalSeconds = millis / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
