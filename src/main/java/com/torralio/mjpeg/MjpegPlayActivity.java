/*
 * Shows a live MJPEG stream from the URL passed in the Intent, and lets the user take snapshots,
 * record video and rotate the picture. At startup a watchdog timer polls the view's bitmap every
 * 100 ms; it hands the first frame to VideoMjpegClass, or it posts message 1 so the main-thread
 * handler shows an error dialog. Recording is toggled from one button: Recorder checks permissions
 * and calls RecordStart, then starts a 500 ms clock timer that posts message 2, plus a frame timer
 * that feeds the shown bitmap to videoClass. video_cancel stops both timers and ends the
 * recording, and onPause and onStop call it while a recording is running.
 */
package com.torralio.mjpeg;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalin.app.fragment.BaseFragMentActivity;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import rx.functions.Action1;

/**
 * 实时播放mjpeg视频流的界面
 * function
 * 1.预览
 * 2.录制 --录制时开启线程，定时将显示的bitmap传递给视频处理类以供拼帧
 * 3.拍照
 * 4.旋转 --每次旋转90度
 * 5.监视，超时未取得画面时弹框 --通过handler机制处理(不能在子线程中处理UI更新)
 *
 */
public class MjpegPlayActivity extends BaseFragMentActivity {

	private static final String TAG = MjpegPlayActivity.class.getSimpleName();

	MjpegSurfaceView mjpegView;

	private String path;
	private String FFpath;
	TextView recordTime;
	TextView commonLeft;
	//录制标记和音频标签
	ImageView recordDot;
	ImageView imgHasaudio;
	ImageView imgNoaudio;
	ImageButton recorder;
	ImageButton photo;
	ImageButton reset;
	CircleImageView pic;
	private LinearLayout record_wrap;

	/**
	 * Built in InitView from the Intent extras; every snapshot and recorded frame passes through
	 * it, and its record_status decides whether Recorder starts or stops.
	 */
	private VideoMjpegClass videoClass;

	private TimerTask recorderTask;
	/**
	 * Created only when RecordStart returns 4; video_cancel cancels it.
	 */
	public Timer recorderTimer;
	/**
	 * Created inside PushBtThread; video_cancel cancels it.
	 */
	public Timer Pbtimer;
	/**
	 * Startup watchdog; both the back key and onDestroy cancel it and set it to null.
	 */
	private Timer timer;
	// 音频
	private boolean hasAudio;
	// 记录录制时间
	int record_millis = 0;
	private String mUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置不锁屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_mjpegplay);
		InitView();
		addListener();

		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			int count = 0;

			@Override
			public void run() {
				// Ticks arrive every 100 ms, so reaching 99 means about 9.9 seconds without any
				// frame.
				count++;
				Message message = new Message();
				Bitmap picBitmap = mjpegView.getBitmap();
				if (picBitmap != null) {
					// The first non-null frame is handed over once, and cancelling from inside run
					// stops every later tick.
					videoClass.FirstGetBm(picBitmap);
					timer.cancel();
				}
				if (count == 99) {
					Log.e("Camera", "cancel");
					timer.cancel();
					message.what = 1;
					handler.sendMessage(message);
				}
			}
		};
		timer.schedule(timerTask, 0, 100);
	}

	/**
	 * A missing Intent leaves path, FFpath and mUrl null and hasAudio false; an exception here is
	 * only printed, so views after the failing step stay null.
	 */
	private void InitView() {
		try {
			Intent intent = getIntent();
			if (intent != null) {
				path = intent.getStringExtra("path");
				hasAudio = intent.getBooleanExtra("isAudio", false);
				FFpath = intent.getStringExtra("FFPath");
				mUrl = intent.getStringExtra("url");
			}

			// 初始化一个视频处理类
			videoClass = new VideoMjpegClass(hasAudio, path, FFpath);
			recordTime = (TextView) findViewById(R.id.record_time);

			commonLeft = (TextView) findViewById(R.id.common_Left);
			commonLeft.setTypeface(iconfont);

			recordDot = (ImageView) findViewById(R.id.record_dot);
			imgHasaudio = (ImageView) findViewById(R.id.hasaudio);
			imgNoaudio = (ImageView) findViewById(R.id.noaudio);
			recorder = (ImageButton) findViewById(R.id.recorder);
			photo = (ImageButton) findViewById(R.id.photo);
			reset = (ImageButton) findViewById(R.id.myreset);
			pic = (CircleImageView) findViewById(R.id.pic);
			record_wrap = (LinearLayout) findViewById(R.id.record_wrap);

			// 设置显示
			mjpegView = (MjpegSurfaceView) findViewById(R.id.mjpegViewDefault);
			// The stream opens asynchronously. An error is only logged, so the watchdog's dialog
			// is what the user sees when no frame arrives.
			Mjpeg.newInstance().open(mUrl).subscribe(new Action1<MjpegInputStreamDefault>() {
				@Override
				public void call(MjpegInputStreamDefault res) {
					mjpegView.setSource(res);
					mjpegView.setDisplayMode(DisplayMode.BEST_FIT);
					mjpegView.showFps(false);
					//背景颜色
					mjpegView._setOverlayBackgroundColor(0xFF000000);
				}
			}, new Action1<Throwable>() {
				@Override
				public void call(Throwable e) {
					Log.e(getClass().getSimpleName(), "mjpeg error", e);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initFFmpeg(String binaryPath, String ffmpegPath) {
		for (int i = 0; i < libraryAssets.length; i++) {
			try {
				InputStream assetsFile = getAssets().open(libraryAssets[i]);
				//将assets中的文件移动到目标路径
				FileMover fm = new FileMover(assetsFile,
						binaryPath + "/" + libraryAssets[i]);
				fm.moveIt();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			//执行权限修改，当前权限不修改，不能直接执行
			String command = "chmod 755 " + ffmpegPath;
			Log.i("zyl", "command = " + command);
			Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			Log.i("Splash", "chmod fail...");
			e.printStackTrace();
		}
	}

	private final String[] libraryAssets = { "ffmpeg" };

	private void addListener() {
		commonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		recorder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Recorder();
			}
		});
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int TakePhoto_RC = 0;
				// Uses whatever frame is on screen at tap time, which is null before the first
				// frame.
				videoClass.setBm(mjpegView.getBitmap());
				// 保存截图
				TakePhoto_RC = videoClass.GetScreenShot();
				// Code 1 reports success, code 3 reports that there is no SD card, and any other
				// code asks the user to wait.
				switch (TakePhoto_RC) {
					case 1:
						Toast.makeText(getApplicationContext(),
								R.string.saveSuccessful, Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(getApplicationContext(),
								R.string.savePicNoSdcard, Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(getApplicationContext(),
								R.string.wait, Toast.LENGTH_SHORT).show();
						break;
				}
			}
		});
		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mjpegView.rotate(90);
			}
		});
	}

	/**
	 * Recording writes frames to storage and, with audio on, records the microphone. A missing
	 * permission is asked for and false is returned; recording starts on the next tap once granted.
	 */
	private boolean checkRecordPermission() {
		String[] needed = hasAudio
				? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}
				: new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
		for (String permission : needed) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				// The whole list is requested even when only one permission is missing, with
				// request code 1.
				ActivityCompat.requestPermissions(this, needed, 1);
				return false;
			}
		}
		return true;
	}

	public void Recorder() {
		if (!checkRecordPermission()) {
			return;
		}

		// A tap starts recording when none is running and stops it otherwise.
		if (!videoClass.record_status()) {
			int RecordStart_RC = videoClass.RecordStart();
			switch (RecordStart_RC) {
				// Only code 4 starts the clock and frame timers; code 6 reports that there is no
				// SD card for video.
				case 4:
					recorder.setImageResource(R.mipmap.iconstop);
					// Reset so each recording's clock starts again from zero.
					record_millis = 0;
					record_wrap.setVisibility(View.VISIBLE);
					if (hasAudio) {
						imgHasaudio.setVisibility(View.VISIBLE);
						imgNoaudio.setVisibility(View.GONE);
					} else {
						imgHasaudio.setVisibility(View.GONE);
						imgNoaudio.setVisibility(View.VISIBLE);
					}
					Toast.makeText(getApplicationContext(),
							R.string.startRecord, Toast.LENGTH_SHORT).show();

					recorderTask = new TimerTask() {
						@Override
						public void run() {
							record_millis = record_millis + 500;
							Message message = new Message();
							message.what = 2;
							handler.sendMessage(message);
						}
					};

					recorderTimer = new Timer();
					// First tick after 500 ms: 500 ms shows as "00:00", and after 10 ticks 5000 ms
					// shows as "00:05".
					recorderTimer.schedule(recorderTask, 500, 500);

					//开启传递bitmap线程
					PushBtThread pt = new PushBtThread();
					// The thread only schedules Pbtimer and then ends; the frames are pushed by
					// the timer's own thread.
					pt.start();
					break;
				case 6:
					Toast.makeText(getApplicationContext(),
							R.string.saveVideoNoSdcard, Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(getApplicationContext(),
							R.string.wait, Toast.LENGTH_SHORT).show();
					break;
			}

		} else {
			recorder.setImageResource(R.mipmap.iconrecord);
			video_cancel();
			record_wrap.setVisibility(View.GONE);
			recordTime.setText("00:00");
			Toast.makeText(getApplicationContext(),
					R.string.videoCreate, Toast.LENGTH_SHORT).show();

			// 延时提示录制结束
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(),
							R.string.endRecord, Toast.LENGTH_SHORT).show();
				}
			}, 3500);
		}
	}

	// --------------------------------------------------------------------
	// ---内部类：传递bitmap线程----------------------------------------------
	public class PushBtThread extends Thread {
		@Override
		public void run() {
			Pbtimer = new Timer();
			final TimerTask task = new TimerTask() {
				@Override
				public void run() {
					videoClass.setBm(mjpegView.getBitmap());
				}
			};
			// The period is 1000 divided by the frame rate, using integer division: 25 fps gives
			// 40 ms, and 30 fps gives 33 ms. The first push comes after 100 ms.
			Pbtimer.schedule(task, 100, 1000 / videoClass.GetFrame());
		}
	}

	// -------------------------------------------------------------------

	public void video_cancel() {
		recorderTimer.cancel();
		Pbtimer.cancel();
		videoClass.RecordEnd();
	}

	// 监听返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The watchdog is cancelled before finishing, so it cannot post the error dialog after the
		// screen is gone; false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(timer != null){
				timer.cancel();
				timer = null;
			}
			finish();
		}
		return false;
	}


	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Runs on the main thread. Message 1 shows the connection error dialog, whose OK button
	 * finishes the activity. Message 2 updates the clock and flips the dot and the audio icon.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case 1:
					AlertDialog.Builder myBuilder = new AlertDialog.Builder(mContext)
							.setTitle(R.string.error)
							.setMessage(R.string.notConnectWiFiCamera);
					myBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).create();
					myBuilder.show();
					break;
				case 2:
					recordTime.setText(transTime(record_millis));
					// Flipping the icons on every 500 ms tick makes them blink: visible for one
					// tick, hidden for the next.
					if (recordDot.isShown()) {
						recordDot.setVisibility(View.INVISIBLE);
						if (hasAudio) {
							imgHasaudio.setVisibility(View.INVISIBLE);
						} else {
							imgNoaudio.setVisibility(View.INVISIBLE);
						}
					} else {
						recordDot.setVisibility(View.VISIBLE);
						if (hasAudio) {
							imgHasaudio.setVisibility(View.VISIBLE);
						} else {
							imgNoaudio.setVisibility(View.VISIBLE);
						}

					}

					break;
			}
			super.handleMessage(message);
		}
	};

	/**
	 * 将毫秒数转换为 mm:ss 格式
	 */
	private String transTime(int time) {
		if (time < 10000) {
			return "00:0" + time / 1000;
		} else if (time < 60000) {
			return "00:" + time / 1000;
		} else if (time < 600000) {
			int minute = time / 60000;
			int second = time - minute * 60 * 1000;
			if (second < 10000) {
				return "0" + minute + ":0" + second / 1000;
			} else {
				return "0" + minute + ":" + second / 1000;
			}
		} else {
			int minute = time / 60000;
			int second = time - minute * 60 * 1000;
			if (second < 10000) {
				return minute + ":0" + second / 1000;
			} else {
				return minute + ":" + second / 1000;
			}
		}
	}

	@Override
	public void onDestroy() {
		Log.e("Camera", "onDestroy");
		super.onDestroy();
		
		// A recording still running at destroy time ends through AbruptExit, not the RecordEnd
		// that video_cancel uses.
		if (videoClass.record_status()) {
			videoClass.AbruptExit();
		}
		
		if (timer !=  null){
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onPause() {
		Log.e("Camera", "onPause");
		super.onPause();
		

		// Recording stops whenever the screen leaves the foreground, and the screen shows it
		// stopped. onStop checks again, so after a pause it finds record_status already false.
		if (videoClass.record_status()) {
			video_cancel();
			recorder.setImageResource(R.mipmap.iconrecord);
			record_wrap.setVisibility(View.GONE);
			recordTime.setText("00:00");
		}	
	}

	@Override
	public void onStop() {
		Log.e("Camera", "onStop");
		super.onStop();
		// Stops a recording that onPause did not stop; the on-screen controls are not reset here.
		if (videoClass.record_status()) {
			video_cancel();
		}
	}
	
	
}
