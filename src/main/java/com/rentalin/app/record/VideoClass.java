/*
 * Saves stills and recordings built from the bitmap most recently handed in by setBm, all under a
 * per-device folder derived from DeviceInfo's file path. RecordStart starts a timer that writes
 * numbered JPEG frames into rotating temp folders. Each full folder is encoded by ffmpeg into a
 * numbered .avi, and a 30 s timer concatenates the finished segments. RecordEnd encodes the last
 * folder and joins everything into a time-named .MP4, adding the microphone track when audio
 * recording started. FirsGetBm must come first because it sets frame, the rate used by the capture
 * timer and by ffmpeg; the shared fields is_on, temp_name, j and t_pointer coordinate the timer
 * tasks and worker threads.
 */
package com.rentalin.app.record;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import com.rentalin.app.Utils.Util;
import com.rentalin.app.app.AndroidBus;
import com.rentalin.app.app.ApplicationData;
import com.rentalin.app.network.bean.DeviceInfo;
import com.rentalin.app.network.event.RefreshPicImgEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class VideoClass {

	private Bitmap bm;
	/**
	 * Gate for step merges: ThreadStepToVideo clears it while merging, and RecordEnd's combine
	 * waits until it is true again.
	 */
	private boolean is_on;
	/**
	 * Frames per second chosen by setFrame; the capture period is 1000 / frame ms.
	 */
	private int frame;
	Process ffmpegProcess = null;
	/**
	 * Folder that currently receives frames; it rolls over to temp plus j once 14 frames are in
	 * it.
	 */
	public String temp_name = "temp0";
	/**
	 * Number for the next folder name: after temp0 the roll-over gives temp1 and j becomes 2.
	 */
	public int j = 1;
	/**
	 * Number of the next frame within the current folder, starting at 1.
	 */
	public int t_pointer = 1;

	/**
	 * Return codes: 1 to 3 for GetScreenShot and 4 to 6 for RecordStart.
	 */
	private static final int Shot_Success = 1;
	private static final int Shot_Wait = 2;
	private static final int Shot_No_Card = 3;
	private static final int Record_Start = 4;
	private static final int Record_Wait = 5;
	private static final int Record_No_Card = 6;
	public Timer cTimer;

	private Timer timer_video;
	private Timer timer_com;
	private ProcessInfo processInfo;

	private boolean is_on_record = false;
	private MediaRecorder mediaRecorder;
	private boolean hasAudio = false;

	private final String devicePath;
	private final DeviceInfo deviceInfo;

	public VideoClass(Boolean hasAudio, DeviceInfo deviceInfo) {
		this.hasAudio = hasAudio;
		this.deviceInfo = deviceInfo;

		// Fixed per instance; stills, temp frames, audio and final videos all go below this
		// folder.
		devicePath = ApplicationData.package_path + "/Picture/" + this.deviceInfo.getFilePath() + "/";
		Log.d("devicePath", devicePath);
		is_on = true;
		processInfo = ProcessInfo.getInstance();
		if (hasAudio) {
			Log.e("hasAudio", "true");
		} else {
			Log.e("hasAudio", "false");
		}
	}

	/**
	 * Also sets frame from the bitmap's width, so it must run once before RecordStart; setBm later
	 * only swaps the bitmap.
	 */
	public void FirsGetBm(Bitmap bm) {
		this.bm = bm;
		setFrame();
	}

	public void setAudio(boolean hasAudio) {
		this.hasAudio = hasAudio;
	}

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
	 * Returns Shot_No_Card when external storage is not mounted. It returns Shot_Wait when no
	 * bitmap has arrived yet or when saving throws. On success the JPEG is written as a time-named
	 * file in devicePath, and the same bitmap is posted as a RefreshPicImgEvent.
	 */
	public int GetScreenShot(AndroidBus bus) {
		int result = Shot_Wait;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (bm != null) {
				try {
					Log.e("Camera", "path=" + devicePath);
					File file = new File(devicePath);
					if (!file.exists()) {
						file.mkdirs();
					}
					File f = new File(devicePath, Util.nameofCurrent() + ".jpg");
					if (!f.exists()) {
						f.createNewFile();
					}
					FileOutputStream fOut = new FileOutputStream(f);
					try {
						bm.compress(Bitmap.CompressFormat.JPEG, 90, fOut);

						bus.post(new RefreshPicImgEvent(bm));

						fOut.flush();
					} finally {
						fOut.close();
					}
					result = Shot_Success;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			result = Shot_No_Card;
		}
		return result;
	}

	/**
	 * Returns Record_No_Card without mounted storage and Record_Wait before any bitmap; otherwise
	 * it returns Record_Start once the capture thread and the 30 s merge timer are running.
	 */
	public int RecordStart() {

		int result = Record_Wait;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (bm != null) {

				String dirpath = devicePath + "/temp/";
				String audioPath = devicePath + "/audio/";
				File tempDir = new File(dirpath);
				File audioDir = new File(audioPath);
				// Leftover temp and audio folders from an earlier recording are cleared together;
				// deleteDir on a folder that is missing just returns false.
				if (tempDir.exists() || audioDir.exists()) {
					deleteDir(tempDir);
					deleteDir(audioDir);
				}
				is_on_record = true;
				ThreadRecorder trh = new ThreadRecorder();
				if (hasAudio) {
					try {

						try {
							mediaRecorder = new MediaRecorder();
							mediaRecorder.stop();
							mediaRecorder.reset();
							mediaRecorder.release();

						} catch (Throwable e) {
							e.printStackTrace();
						}
						// Microphone audio is recorded as AAC into audio/temp.aac, which
						// ThreadComVideo muxes with the joined video at the end.
						mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
						mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
						mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

						File audioFolder = new File(audioPath);
						File temp = new File(audioPath + "temp.aac");
						if (temp.exists()) {
							temp.delete();
						}
						if (!audioFolder.exists() || !audioFolder.isDirectory()) {
							audioFolder.mkdirs();
						}
						mediaRecorder.setOutputFile(audioPath + "temp.aac");
						mediaRecorder.prepare();
						mediaRecorder.start();

					} catch (Exception e1) {
						e1.printStackTrace();
						// The recorder may never have started, so its stop may throw; it is reset
						// and released all the same, and this recording goes on without sound: no
						// temp.aac comes to be muxed.
						try {
							mediaRecorder.stop();
						} catch (Throwable e) {
							e.printStackTrace();
						}
						try {
							mediaRecorder.reset();
							mediaRecorder.release();
							mediaRecorder = null;
						} catch (Throwable e) {
							e.printStackTrace();
						}
						hasAudio = false;
					}
				}
				trh.start();
				timer_video = new Timer();
				if (is_on_record) {
					// Every 30 seconds, merge the finished segments into one file
					timer_video.schedule(new TimerTask() {
						@Override
						public void run() {
							// is_on is false while a step merge runs, so merges never overlap. It
							// is set back when the merge ends, also when the merge throws.
							if (is_on) {
								ThreadStepToVideo tsv_id = new ThreadStepToVideo();
								tsv_id.start();
							}
						}
					}, 30000, 30000);
				}
				result = Record_Start;
			}
		} else {
			result = Record_No_Card;
		}
		return result;
	}

	/**
	 * The pattern also matches the empty string, so an empty stem counts as numeric here and then
	 * fails later in parseInt.
	 */
	public boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		if (!pattern.matcher(str).matches()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Lists temp/video, sorts the names with ComparatorByDate1 and joins the full paths with a bar
	 * for ffmpeg's concat protocol, e.g. dir/1.avi|dir/2.avi. An empty folder leaves an empty
	 * string, and the final substring then throws.
	 */
	public String videoPath() {
		String dirpath = devicePath + "temp/video/";
		File file = new File(dirpath);
		String[] dirs = file.list();
		Arrays.sort(dirs, new ComparatorByDate1());
		String stepname = "";
		for (int i = 0; i < dirs.length; i++) {
			stepname += dirpath + dirs[i] + "|";
		}
		stepname = stepname.substring(0, stepname.length() - 1);
		Log.i("stepname com", stepname);
		return stepname;
	}

	/**
	 * Deletes depth first and stops at the first child that fails. It also returns false for a
	 * path that does not exist, because delete then fails.
	 */
	protected static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Needs a preceding RecordStart, since it cancels the timers that RecordStart set up. It stops
	 * frame capture and step merges, then encodes the partly filled current folder. The microphone
	 * is stopped before the combine is scheduled, so temp.aac is finished before ThreadComVideo
	 * reads it.
	 */
	public void RecordEnd() {
		cTimer.cancel();
		timer_video.cancel();
		j = 0;
		t_pointer = 0;
		is_on_record = false;
		ThreadToVideo ttv = new ThreadToVideo(temp_name);
		ttv.start();
		timer_com = new Timer();
		if (hasAudio) {
			try {
				mediaRecorder.stop();
				mediaRecorder.reset();
				mediaRecorder.release();
				mediaRecorder = null;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		// The combine starts 1 s later and only when no step merge is running and the conversion
		// of the last folder (ttv above) has ended. It then cancels its own timer; otherwise it
		// retries every 1.5 s.
		timer_com.schedule(new TimerTask() {
			@Override
			public void run() {
				if (is_on && !ttv.isAlive()) {
					ThreadComVideo tcv = new ThreadComVideo();
					tcv.start();
					timer_com.cancel();
				}
			}
		}, 1000, 1500);

	}

	public void AbruptExit() {
		File file = new File(devicePath + "/temp/");
		file.exists();
	}

	/**
	 * Maps the frame width to frames per second, using 5 for any other width. For example, 640
	 * gives 20, so the capture timer fires every 1000 / 20 = 50 ms, and 2592 gives 1, once a
	 * second. Every listed rate divides 1000 evenly.
	 */
	protected void setFrame() {
		switch (bm.getWidth()) {
		case 2592:
			this.frame = 1;
			break;
		case 2048:
			this.frame = 2;
			break;
		case 1600:
			this.frame = 4;
			break;
		case 1280:
			this.frame = 5;
			break;
		case 1024:
			this.frame = 8;
			break;
		case 800:
			this.frame = 10;
			break;
		case 640:
			this.frame = 20;
			break;
		default:
			this.frame = 5;
			break;
		}
	}

	/**
	 * Schedules the capture task on cTimer from its own thread, starting at once and repeating
	 * every 1000 / frame ms.
	 */
	public class ThreadRecorder extends Thread {
		TimerTask cTimerTask;

		@Override
		public void run() {
			cTimerTask = new TimerTask() {
				@Override
				public void run() {
					// Every 15 frames, encode the current folder and start a new one
					if (t_pointer % 15 == 0) {
						// With t_pointer starting at 1, temp0 gets frames 00001 to 00014. On the
						// tick where t_pointer reaches 15, temp0 goes to ffmpeg, the name switches
						// to temp1 with j now 2, and that tick's frame is written as temp1/00001.
						// So each full folder holds 14 frames.
						ThreadToVideo ttv = new ThreadToVideo(temp_name);
						ttv.start();
						temp_name = "temp" + String.valueOf(j);
						j++;
						t_pointer = 1;
					}
					// Each frame is written on its own thread, so JPEG compression does not hold
					// up the next tick.
					ThreadImage ti = new ThreadImage(temp_name, t_pointer);
					ti.start();
					t_pointer++;
				}
			};
			cTimer = new Timer();
			cTimer.schedule(cTimerTask, 0, 1000 / frame);
		}
	}

	/**
	 * Orders file names by the number before the first dot, so 2.avi comes before 10.avi, unlike a
	 * string sort. A stem that is not all digits sorts first, and a name without a dot or a stem
	 * that parseInt rejects compares as equal.
	 */
	private class ComparatorByDate1 implements Comparator<String> {
		@Override
		public int compare(String name1, String name2) {
			try {
				String n1str = name1.substring(0, name1.indexOf("."));
				String n2str = name2.substring(0, name2.indexOf("."));
				if (!isNumeric(n1str))
					return -1;
				if (!isNumeric(n2str))
					return 1;
				int n1 = Integer.parseInt(n1str);
				int n2 = Integer.parseInt(n2str);
				if (n1 - n2 > 0)
					return 1;
				else if (n1 - n2 < 0)
					return -1;
				else
					return 0;

			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}
	}

	public class ThreadImage extends Thread {
		// The folder and frame number as they were when the timer started this thread; the timer
		// changes its own right after.
		private String t_name = null;
		private int t_number;

		public ThreadImage(String t_name, int t_number) {
			this.t_name = t_name;
			this.t_number = t_number;
		}

		@SuppressLint("NewApi")
		@Override
		public void run() {
			try {
				String dirpath = devicePath + "/temp/" + t_name + "/";
				File folder = new File(dirpath);
				if (!folder.exists()) {
					folder.mkdirs();
					folder.setReadable(true);
				}
				// Zero-pads to five digits by keeping the last five characters: 7 gives 00007, and
				// 12 gives 000012 and then 00012.
				String imageCount = "0000" + String.valueOf(t_number);
				int length = imageCount.length();
				imageCount = imageCount.substring(length - 5);
				File f = new File(dirpath + imageCount + ".jpg");
				if (!f.exists()) {
					f.createNewFile();
				}
				FileOutputStream fOut = new FileOutputStream(f);
				try {
					// Compresses whatever bm holds when this thread runs, which may already be a
					// newer bitmap than the one at the tick.
					bm.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
					fOut.flush();
				} finally {
					fOut.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class ThreadStepToVideo extends Thread {
		@Override
		public void run() {
			// Cleared first so the 30 s timer starts no second merge. It is set back when the
			// merge ends, also when the listing or the merge throws.
			is_on = false;
			try {
				String dirpath = devicePath + "/";
				dirpath = dirpath + "temp/video/";
				File file = new File(dirpath);
				String[] dirs = file.list();
				Arrays.sort(dirs, new ComparatorByDate1());
				String stepname = "";
				for (int i = 0; i < dirs.length; i++) {
					stepname += dirpath + dirs[i] + "|";
				}
				stepname = stepname.substring(0, stepname.length() - 1);
				Log.i("stepname", stepname);
				// Joins the sorted segments with ffmpeg's concat protocol and stream copy into a
				// time-named .avi in the same folder, then deletes the files it listed. The new
				// file stays and is listed again by the next merge or by the final combine.
				String[] stepCmd = { ApplicationData.FFMPEGPATH, "-i", "concat:" + stepname, "-vcodec", "copy",
						dirpath + Util.nameofCurrent() + ".avi" };
				List<String[]> listTemp = new ArrayList<String[]>();
				listTemp.add(stepCmd);
				processInfo.processBuild(listTemp);

				for (int i = 0; i < dirs.length; i++) {
					File file_t = new File(dirpath + dirs[i]);
					if (file_t.exists()) {
						file_t.delete();
					}
				}

				is_on = true;
			} catch (Exception e) {
				e.printStackTrace();
				is_on = true;
			}
		}
	}

	public class ThreadToVideo extends Thread {
		private String t_name = null;

		public ThreadToVideo(String t_name) {
			this.t_name = t_name;
		}

		@Override
		public void run() {

			String dirpath = devicePath + "/";
			File videoFolder = new File(dirpath + "temp/video/");
			// Folder names are temp plus a number, so temp12 gives 12 and the segment becomes
			// temp/video/12.avi; ComparatorByDate1 later sorts on that number.
			String tempNum = t_name.substring(4);
			int t_number = Integer.parseInt(tempNum);
			if (!videoFolder.exists() || !videoFolder.isDirectory()) {
				videoFolder.mkdirs();
			}
			try {
				String cmd = "chmod 755 " + dirpath;
				Runtime.getRuntime().exec(cmd);
				// The same rate is given for input and output, so each JPEG lasts 1 / frame s; 14
				// frames at 5 fps make a 2.8 s segment.
				String[] cmdArr = { ApplicationData.FFMPEGPATH, "-r", "" + frame, "-i", dirpath + "temp/" + t_name + "/%5d.jpg", "-r",
						"" + frame, dirpath + "temp/video/" + t_number + ".avi" };
				try {
					processInfo.processToVideo(cmdArr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// processToVideo returns when ffmpeg has finished, so the frame folder is removed
				// 2 s after encoding ends, never while ffmpeg still reads it.
				Timer timer_rmfolder = new Timer();
				timer_rmfolder.schedule(new TimerTask() {
					@Override
					public void run() {
						File file = new File(devicePath + "/temp/" + t_name + "/");
						if (file.exists()) {
							deleteDir(file);
						}
					}
				}, 2000);
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
	}

	public class ThreadComVideo extends Thread {
		@Override
		public void run() {
			// Called outside the try, so an empty segment folder ends this thread before any
			// ffmpeg run.
			String concatList = videoPath();
			try {

				// With audio, the segments are first joined by stream copy into audio/temp.avi and
				// then muxed with temp.aac, applying the aac_adtstoasc filter to the copied audio.
				// processBuild runs the two commands in order, so the mux starts only after the
				// join has exited.
				if (hasAudio) {
					String[] moveCmd = { ApplicationData.FFMPEGPATH, "-i", "concat:" + concatList, "-vcodec", "copy",
							devicePath + "audio/temp.avi" };
					String[] mergeCmd = { ApplicationData.FFMPEGPATH, "-i", devicePath + "audio/temp.avi", "-i",
							devicePath + "audio/temp.aac", "-vcodec", "copy", "-acodec", "copy", "-bsf:a", "aac_adtstoasc",
							devicePath + Util.nameofCurrent() + ".MP4" };
					List<String[]> listTemp = new ArrayList<String[]>();
					listTemp.add(moveCmd);
					listTemp.add(mergeCmd);
					processInfo.processBuild(listTemp);
				} else {
					// Without audio, the joined segments go straight into the time-named .MP4.
					String[] cmdArray = { ApplicationData.FFMPEGPATH, "-i", "concat:" + concatList, "-vcodec", "copy",
							devicePath + Util.nameofCurrent() + ".MP4" };
					List<String[]> listTemp = new ArrayList<String[]>();
					listTemp.add(cmdArray);
					processInfo.processBuild(listTemp);
				}
				Timer timer_rmfolder = new Timer();
				timer_rmfolder.schedule(new TimerTask() {
					@Override
					public void run() {
						// Removes the whole temp tree, segments and merged .avi files included;
						// the audio folder stays until the next RecordStart clears it.
						VideoClass.deleteDir(new File(devicePath + "/temp/"));
					}
				}, 1800);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
