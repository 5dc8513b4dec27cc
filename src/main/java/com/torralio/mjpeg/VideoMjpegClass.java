/*
 * Records a stream of bitmaps as video. A timer saves the current bitmap as numbered JPEGs into
 * folders temp0, temp1 and so on under devicePath. The program at mFFPath encodes each finished
 * folder into a numbered .avi segment, and every 30 s the segments are concatenated into one. On
 * stop, everything is joined into a timestamp-named .MP4, muxed with microphone AAC first when
 * hasAudio is set. State is shared across the timer threads through temp_name, j, t_pointer, bm,
 * frame and is_on; calls must go FirstGetBm, then RecordStart, then RecordEnd, while GetScreenShot
 * stores one JPEG on its own.
 */
package com.torralio.mjpeg;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;
import com.rentalin.app.record.ProcessInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoMjpegClass {
    /**
     * Status codes returned by GetScreenShot (1 to 3) and RecordStart (4 to 6).
     */
    private static final int Shot_Success = 1;
    private static final int Shot_Wait = 2;
    private static final int Shot_No_Card = 3;
    private static final int Record_Start = 4;
    private static final int Record_Wait = 5;
    private static final int Record_No_Card = 6;
    public static final String PICTYPE = ".jpg";
    public static final String VIDEOTYPE = ".MP4";
    public static final String VIDEOSTEPTYPE = ".avi";
    /**
     * Capture timer; it is created inside ThreadRecorder, so it stays null until that thread has
     * run, and RecordEnd needs it set.
     */
    public Timer cTimer;
    /**
     * Folder under temp/ that frames are currently written to; the digits after "temp" become the
     * segment's file number, so temp3 yields 3.avi.
     */
    public String temp_name = "temp0";
    /**
     * j is the number of the next folder; t_pointer is the next frame number within the current
     * folder, running 1 to 14 before the folder is handed off.
     */
    public int j = 1;
    public int t_pointer = 1;
    private boolean is_on_record = false;
    /**
     * Frames per second chosen from the bitmap width by setFrame; it sets both the capture period
     * and the encoding rate, and stays 0 until FirstGetBm runs.
     */
    private int frame;
    private Bitmap bm;
    private Timer timer_video;
    private Timer timer_com;
    private boolean hasAudio = false;
    private MediaRecorder mediaRecorder;
    private final String devicePath;
    private final String mFFPath;
    /**
     * Set false while ThreadStepToVideo merges segments; both the 30 s merge timer and RecordEnd's
     * combine task act only while it is true.
     */
    private boolean is_on;
    private ProcessInfo processInfo;


    /**
     * is_on starts true so the first scheduled merge can run.
     */
    public VideoMjpegClass(Boolean hasAudio, String devicePath, String mFFPath) {
        this.hasAudio = hasAudio;
        this.devicePath = devicePath;
        this.mFFPath= mFFPath;
        is_on = true;
        processInfo = ProcessInfo.getInstance();
    }

    /**
     * Must be called before RecordStart: it computes frame from this bitmap's width, and a frame
     * of 0 would make ThreadRecorder's 1000 / frame period divide by zero.
     */
    public void FirstGetBm(Bitmap bm) {
        this.bm = bm;
        setFrame();
    }

    public void setAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    /**
     * Replaces the bitmap that later ticks will save without recomputing frame, so a width change
     * keeps the old rate.
     */
    public void setBm(Bitmap bm) {
        this.bm = bm;
    }

    public int GetFrame() {
        return frame;
    }

    public boolean record_status() {
        return is_on_record;
    }

    /**
     * Writes the current bitmap as a quality-90 JPEG named by the current second into devicePath.
     * Returns Shot_No_Card if external storage is not mounted, Shot_Wait if there is no bitmap yet
     * or the write throws, and Shot_Success otherwise; a second shot within the same second
     * overwrites the first file.
     */
    public int GetScreenShot() {
        int state = Shot_Wait;

        boolean SDCardExist = (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED));

        if (SDCardExist) {
            if (null != bm) {
                try {
                    Log.e("Camera", "path=" + devicePath);
                    File dir = new File(devicePath);
                    if (!dir.exists())
                        dir.mkdirs();
                    File file = new File(devicePath, nameofCurrent()
                            + PICTYPE);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    FileOutputStream fileOut = new FileOutputStream(file);
                    try {
                        bm.compress(Bitmap.CompressFormat.JPEG, 90, fileOut);

                        fileOut.flush();
                    } finally {
                        fileOut.close();
                    }
                    state = Shot_Success;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            state = Shot_No_Card;
        }

        return state;

    }

    /**
     * Clears leftover temp and audio folders, starts frame capture, optionally records the
     * microphone to audio/temp.aac, and schedules a segment merge every 30 s starting 30 s in.
     * Returns Record_No_Card without mounted storage, Record_Wait with no bitmap, else
     * Record_Start.
     */
    public int RecordStart() {
        int state = Record_Wait;

        boolean SDCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        if (SDCardExist) {
            if (null != bm) {
                String tempFilePath = devicePath + "/temp/";
                String audioFilePath = devicePath + "/audio/";
                File temp = new File(tempFilePath);
                File audio = new File(audioFilePath);
                // deleteDir on a missing folder only returns false, so both are passed even when
                // just one exists.
                if (temp.exists() || audio.exists()) {
                    deleteDir(temp);
                    deleteDir(audio);
                }
                is_on_record = true;
                Thread recorderThread = new ThreadRecorder();
                if (hasAudio) {
                    try {
                        try {
                            mediaRecorder = new MediaRecorder();
                            mediaRecorder.stop();
                            mediaRecorder.reset();
                            mediaRecorder.release();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        // Audio goes as AAC in an MPEG-4 container to audio/temp.aac, the file
                        // ThreadComVideo later muxes with the joined video.
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                        File audioDir = new File(audioFilePath);
                        File aacFile = new File(audioFilePath + "temp.aac");
                        if (aacFile.exists()) {
                            aacFile.delete();
                        }
                        if (!audioDir.exists() || !audioDir.isDirectory()) {
                            audioDir.mkdirs();
                        }
                        mediaRecorder.setOutputFile(audioFilePath + "temp.aac");
                        mediaRecorder.prepare();
                        mediaRecorder.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The recorder may never have started, so its stop may throw; it is reset
                        // and released all the same, and this recording goes on without sound: no
                        // temp.aac comes to be muxed.
                        try {
                            mediaRecorder.stop();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        try {
                            mediaRecorder.reset();
                            mediaRecorder.release();
                            mediaRecorder = null;
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        hasAudio = false;
                    }
                }
                recorderThread.start();
                timer_video = new Timer();
                if (is_on_record)
                    timer_video.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (is_on) {
                                Thread threadStepToVideo = new ThreadStepToVideo();
                                threadStepToVideo.start();
                            }
                        }
                    }, 30000, 30000);
                state = Record_Start;
            } else {
                state = Record_Wait;
            }
        } else {
            state = Record_No_Card;
        }

        return state;

    }


    /**
     * True only when every character is a digit; ComparatorByDate1 uses it to tell numbered
     * segments from timestamp-named merges.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Builds the ffmpeg concat: input from every file in the segment folder, sorted by
     * ComparatorByDate1 and joined with '|', e.g. ".../0.avi|.../1.avi". The trailing '|' is cut,
     * so the folder must hold at least one file; with none, the substring end is -1 and it throws.
     */
    public String videoPath() {
        String path = "";
        String videoDir = devicePath + "temp/video/";
        File filePath = new File(videoDir);
        String[] fileName = filePath.list();
        Arrays.sort(fileName, new ComparatorByDate1());
        for (int dx = 0; dx < fileName.length; dx++) {
            path = path + videoDir + fileName[dx] + "|";
        }
        path = path.substring(0, path.length() - 1);
        Log.i("stepname com", path);
        return path;
    }


    /**
     * Deletes a file or a folder tree depth-first, since a folder must be empty before delete
     * succeeds; it stops at the first entry that cannot be removed and returns false.
     */
    protected static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean isSuccess = deleteDir(new File(dir, children[i]));
                if (!isSuccess) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Stops capture and merging, encodes the partly filled current folder, stops the audio
     * recorder, then waits to run the final combine. Requires RecordStart to have succeeded and
     * ThreadRecorder to have set cTimer, since both timers are cancelled without null checks.
     */
    public void RecordEnd() {
        cTimer.cancel();
        timer_video.cancel();
        // With t_pointer at 0, the first tick of a later recording meets 0 % 15 == 0, so it hands
        // off the folder named by temp_name and restarts naming at temp0 with j = 1.
        j = 0;
        t_pointer = 0;
        is_on_record = false;
        // The last folder usually holds fewer than 14 frames; it is encoded as a segment like the
        // others.
        ThreadToVideo threadToVideo = new ThreadToVideo(temp_name);
        threadToVideo.start();
        timer_com = new Timer();
        if (hasAudio) {
            try {
                mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        // Waits 1000 ms, then retries every 1500 ms until no step merge is running and the
        // conversion of the last folder has ended. It cancels itself after starting the final
        // combine.
        timer_com.schedule(new TimerTask() {
            @Override
            public void run() {
                if (is_on && !threadToVideo.isAlive()) {
                    new ThreadComVideo().start();
                    timer_com.cancel();
                }
            }
        }, 1000, 1500);

    }

    public void AbruptExit() {
        File temp = new File(devicePath + "/temp/");
        temp.exists();
    }


    /**
     * Wider bitmaps get fewer frames per second: 640 gives 20 fps, a 50 ms capture period, while
     * 2592 gives 1 fps, 1000 ms. Widths not listed get 5.
     */
    protected void setFrame() {
        switch (bm.getWidth()) {
            case 640:
                frame = 20;
                break;
            case 800:
                frame = 10;
                break;
            case 1024:
                frame = 8;
                break;
            case 1280:
                frame = 5;
                break;
            case 1600:
                frame = 4;
                break;
            case 2048:
                frame = 2;
                break;
            case 2592:
                frame = 1;
                break;
            default:
                frame = 5;

        }
    }

    /**
     * Timestamp with one-second resolution, used for the screenshot, merged-segment and final
     * video names.
     */
    public static String nameofCurrent() {
        Date day = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(day);
    }

    /**
     * Orders file names by the integer before the first dot, so 3.avi comes before 12.avi rather
     * than after it as text would. A name that is not all digits there, such as an earlier
     * timestamp-named merge, sorts ahead, so the merged file leads the next concat list. Any
     * exception, e.g. a name with no dot, counts as equal.
     */
    private class ComparatorByDate1 implements Comparator<String> {
        public int compare(String name1, String name2) {
            try {
                name1 = name1.substring(0, name1.indexOf("."));
                name2 = name2.substring(0, name2.indexOf("."));

                if (!isNumeric(name1)) {
                    return -1;
                } else if (!isNumeric(name2)) {
                    return 1;
                }
                int diff = Integer.parseInt(name1) - Integer.parseInt(name2);
                if (diff > 0) {
                    return 1;
                } else if (diff < 0) {
                    return -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * Concatenates all segments in temp/video/ by stream copy into one timestamp-named .avi in the
     * same folder, then deletes the inputs, so after each merge the folder holds one merged file
     * plus any newer segments.
     */
    public class ThreadStepToVideo extends Thread {
        @Override
        public void run() {
            // is_on stays false while the segments are merged, so the 30 s timer and RecordEnd's
            // combine task skip their work. It goes back to true when the merge ends, also when
            // the listing or the merge throws.
            is_on = false;
            try {
                String deviceDir = devicePath + "/";
                String concatList = "";
                String stepPath = deviceDir + "temp/video/";
                File filePath = new File(stepPath);
                String[] fileName = filePath.list();
                Arrays.sort(fileName, new ComparatorByDate1());
                for (int i = 0; i < fileName.length; i++) {
                    concatList = concatList + stepPath + fileName[i] + "|";
                }
                // Same precondition as videoPath: an empty folder makes this throw, and the catch
                // below still sets is_on back to true.
                concatList = concatList.substring(0, concatList.length() - 1);
                Log.i("stepname", concatList);
                String[] cmd = {mFFPath,
                        "-i", "concat:" + concatList,
                        "-vcodec", "copy",
                        stepPath + nameofCurrent() + VIDEOSTEPTYPE};
                List<String[]> processes = new ArrayList<>();
                processes.add(cmd);
                processInfo.processBuild(processes);
                // Only files from the listing taken above are deleted, so segments written
                // meanwhile stay for the next merge.
                for (int i = 0; i < fileName.length; i++) {
                    File file = new File(stepPath + fileName[i]);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                is_on = true;
            } catch (Exception e) {
                e.printStackTrace();
                is_on = true;
            }

        }
    }

    /**
     * Encodes one frame folder into a segment: temp/<t_name>/00001.jpg onward become
     * temp/video/<n>.avi at frame fps, where n is the digits after "temp".
     */
    public class ThreadToVideo extends Thread {
        private String t_name;

        public ThreadToVideo(String name) {
            t_name = name;
        }

        public void run() {
            File videoFile;
            String videoPath;
            String stepPath = devicePath + "/";
            videoPath = stepPath + "temp/video/";
            videoFile = new File(videoPath);
            // substring(4) drops "temp", so "temp12" gives 12; a name not shaped like that throws
            // here, before any file work.
            int folderNumber = Integer.parseInt(t_name.substring(4));

            if (!videoFile.exists() || !videoFile.isDirectory()) {
                videoFile.mkdirs();
            }
            try {
                // An IOException from starting chmod skips both the encoding and the frame cleanup
                // below.
                String chmod = "chmod 755 " + stepPath;
                Runtime.getRuntime().exec(chmod);
                String[] cmd = {mFFPath,
                        "-r", "" + frame,
                        "-i", stepPath + "temp/" + t_name + "/" + "%5d.jpg",
                        "-r", "" + frame, stepPath + "temp/video/" + folderNumber + VIDEOSTEPTYPE};
                try {
                    processInfo.processToVideo(cmd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // processToVideo returns when ffmpeg has finished, so source frames are removed
                // 2 s after encoding ends, never while ffmpeg still reads them.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        String framesDir = devicePath + "/temp/" + t_name + "/";
                        File file = new File(framesDir);
                        if (file.exists())
                            deleteDir(file);
                    }
                }, 2000);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Final combine: joins all segments into a timestamp-named .MP4 built from devicePath, muxing
     * in temp.aac when audio is on, then deletes the temp tree.
     */
    public class ThreadComVideo extends Thread {
        @Override
        public void run() {

            // Called outside the try, so an exception while listing segments ends this thread
            // before any combine or cleanup.
            String concatList = videoPath();
            try {

                if (hasAudio) {
                    String[] joinCmd = {mFFPath,
                            "-i", "concat:" + concatList,
                            "-vcodec", "copy",
                            devicePath + "audio/temp.avi"};
                    // This step reads the temp.avi joinCmd writes, so joinCmd must come first in
                    // the list. aac_adtstoasc rewrites ADTS AAC headers so the audio can go into
                    // MP4.
                    String[] muxCmd = {mFFPath,
                            "-i", devicePath + "audio/temp.avi",
                            "-i", devicePath + "audio/temp.aac",
                            "-vcodec", "copy", "-acodec", "copy",
                            "-bsf:a", "aac_adtstoasc",
                            devicePath + nameofCurrent() + VIDEOTYPE};
                    List<String[]> processes = new ArrayList<>();
                    processes.add(joinCmd);
                    processes.add(muxCmd);
                    processInfo.processBuild(processes);
                } else {
                    String[] joinCmd = {mFFPath,
                            "-i", "concat:" + concatList,
                            "-vcodec", "copy",
                            devicePath + nameofCurrent() + VIDEOTYPE};
                    List<String[]> processes = new ArrayList<>();
                    processes.add(joinCmd);
                    processInfo.processBuild(processes);
                }

                // Runs 1.8 s after processBuild returns; it removes frames, segments and anything
                // else under temp/, but not the audio folder.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        String stepPath = devicePath + "/temp/";
                        File temp = new File(stepPath);
                        deleteDir(temp);
                    }
                }, 1800);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Saves one frame: the bitmap held when this thread runs, not when it was created, goes to
     * temp/<t_name>/<five-digit number>.jpg as a quality-90 JPEG.
     */
    public class ThreadImage extends Thread {
        // The folder and frame number as they were when the timer started this thread; the timer
        // changes its own right after.
        private String t_name;
        private int t_number;

        public ThreadImage(String name, int number) {
            t_name = name;
            t_number = number;
        }

        @SuppressLint("NewApi")
        @Override
        public void run() {
            try {
                File file;
                String path = devicePath + "/temp/" + t_name + "/";
                file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                    file.setReadable(true);
                }
                // keep the last five digits of the zero-padded frame number
                StringBuilder stringBuilder = new StringBuilder("0000" + String.valueOf(t_number));
                // For example, 7 gives "00007"; 123 gives "0000123", reversed "3210000", cut to
                // "32100", reversed "00123". This matches the %5d pattern ThreadToVideo reads.
                stringBuilder = stringBuilder.reverse();
                stringBuilder.setLength(5);
                stringBuilder = stringBuilder.reverse();
                file = new File(path + stringBuilder.toString() + PICTYPE);
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream fileOut = new FileOutputStream(file);
                try {
                    bm.compress(Bitmap.CompressFormat.JPEG, 90, fileOut);

                    fileOut.flush();
                } finally {
                    fileOut.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Creates the capture timer and returns; the timer's own thread does the work, one tick every
     * 1000 / frame ms.
     */
    public class ThreadRecorder extends Thread {
        TimerTask cTimerTask;

        @Override
        public void run() {
            cTimerTask = new TimerTask() {
                public void run() {
                    // Frames 1 to 14 go to the current folder. On the tick where t_pointer has
                    // reached 15, the folder goes to ThreadToVideo, the next folder becomes
                    // temp<j>, and numbering restarts, so this same tick writes frame 1 there. At
                    // 5 fps that is one folder every 15 ticks, 3 s.
                    if (t_pointer % 15 == 0) {
                        Thread threadToVideo = new ThreadToVideo(temp_name);
                        threadToVideo.start();
                        temp_name = "temp" + String.valueOf(j);
                        j++;
                        t_pointer = 1;
                    }
                    // Each frame is written on its own thread, so a slow write does not hold up
                    // the next tick.
                    Thread threadImage = new VideoMjpegClass.ThreadImage(temp_name, t_pointer);
                    threadImage.start();
                    t_pointer++;
                }
            };
            cTimer = new Timer();
            // The period uses integer division, e.g. 8 fps gives 125 ms and 20 fps gives 50 ms.
            cTimer.schedule(cTimerTask, 0, 1000 / frame);
        }
    }
}
