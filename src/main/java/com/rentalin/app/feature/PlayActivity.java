/*
 * Shows a live MJPEG camera stream and lets the user take snapshots, record video, and rotate,
 * mirror and zoom the picture. InitView builds the layout and a VideoClass from the DeviceInfo in
 * the launching intent. onStart waits 500 ms, then startPlaying opens the stream into mjpegView
 * and polls until a first frame arrives or an error dialog fires. Photo and record actions copy
 * frames from mjpegView into videoClass; they come from the buttons or from the camera's own key
 * through CameraBroadCtrl. Recording timers reach the screen through handler, and onPause and
 * onStop end any recording and release the camera link and stream, which onResume and onStart open
 * again.
 */
package com.rentalin.app.feature;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import com.blog.www.guideview.Guide;
import com.blog.www.guideview.GuideBuilder;
import com.fenverio.video.ftrsdk.CameraBroadCtrl;
import com.torralio.mjpeg.DisplayMode;
import com.torralio.mjpeg.Mjpeg;
import com.torralio.mjpeg.MjpegInputStreamDefault;
import com.torralio.mjpeg.MjpegSurfaceView;
import com.rentalin.app.R;
import com.rentalin.app.Utils.Util;
import com.rentalin.app.app.Constants;
import com.rentalin.app.app.Session;
import com.rentalin.app.feature.component.MutiComponent;
import com.rentalin.app.fragment.BaseFragMentActivity;
import com.rentalin.app.network.bean.DeviceInfo;
import com.rentalin.app.network.event.RefreshPicImgEvent;
import com.rentalin.app.record.VideoClass;
import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Three Timer fields (timer, recorderTimer and Pbtimer) run their tasks on background threads.
 * Anything those tasks change on screen goes through runOnUiThread or handler.
 */
public class PlayActivity extends BaseFragMentActivity {
    private static final String TAG="PlayActivity";
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        InitView();
    }

    /**
     * firClick, secClick and count hold ACTION_UP times and the tap count for the double-tap check
     * in onTouchEvent.
     */
    private long firClick, secClick;
    private int count;
    @InjectView(R.id.pic)
    CircleImageView pic;
    @InjectView(R.id.reverse)
    CircleImageView reverse;
    @InjectView(R.id.reset)
    ImageButton reset;
    @InjectView(R.id.bt_wrap)
    RelativeLayout btWrap;
    @InjectView(R.id.centerView)
    View centerView;
    @InjectView(R.id.common_Left)
    TextView commonLeft;
    @InjectView(R.id.relRo)
    RelativeLayout relRo;
    SharedPreferences camera_list;
    int height;
    int width;
    private PowerManager.WakeLock mWakeLock;
    private GestureDetector detector;
    private VideoClass videoClass;
    @InjectView(R.id.record_dot)
    ImageView recordDot;
    @InjectView(R.id.record_time)
    TextView recordTime;
    @InjectView(R.id.noaudio)
    ImageView imgNoaudio;
    @InjectView(R.id.hasaudio)
    ImageView imgHasaudio;
    @InjectView(R.id.recorder)
    ImageButton recorder;
    @InjectView(R.id.photo)
    ImageButton photo;
    @InjectView(R.id.record_wrap)
    LinearLayout recordWrap;
    LinearLayout record_wrap;
    Process ffmpegProcess = null;
    private String url, cameraUrl;
    public static final String INTENT_EXTRA_URL = "INTENT_EXTRA_URL";
    public static final String INTENT_EXTRA_NAME = "INTENT_EXTRA_NAME";
    /**
     * Net fling rotation in degrees. Because it moves in steps of 90 and wraps at 360 or -360, it
     * stays between -270 and 270.
     */
    private int rotateNum;
    private MjpegSurfaceView mjpegView;
    private RelativeLayout relativeLayout;
    private FrameLayout frameLayout;
    private boolean isFrist;
    /**
     * Runs from onCreate and again on a double tap, so every step must tolerate repeating. The
     * layout is set anew, a new GestureDetector and VideoClass replace the old ones, and rotateNum
     * returns to 0.
     */
    private void InitView() {

        // The injected fields such as pic and commonLeft are used right below, so they must be
        // bound by the time setLayout returns.
        setLayout(this, R.layout.activity_play);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
        Session session = new Session(mContext);
        if (session.hasFirst() == true) {
            // pic.post defers the guide until after InitView and the rest of this startup have
            // returned, so the chain of highlights starts on a built screen.
            pic.post(new Runnable() {
                @Override
                public void run() {
                    showGuideView();
                }
            });
            session.setFirst("1");

        }
        detector = new GestureDetector(PlayActivity.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling counts only when it is faster than 200 px/s on either axis. Moving more
                // than 100 px right or down then turns the picture +90, and more than 100 px left
                // or up turns it -90. The right/down test comes first, so dx=150, dy=-150 turns
                // +90. Four right flings take rotateNum to 90, 180, 270, 360, and the wrap sets it
                // back to 0.
                if (Math.abs(velocityX) > 200 || Math.abs(velocityY) > 200) {
                    if (e2.getX(0) - e1.getX(0) > 100 || e2.getY(0) - e1.getY(0) > 100) {
                        mjpegView.rotate(90);
                        rotateNum += 90;
                    } else if (e2.getX(0) - e1.getX(0) < -100 || e2.getY(0) - e1.getY(0) < -100) {
                        mjpegView.rotate(-90);
                        rotateNum -= 90;
                    }
                    if (rotateNum >= 360 || rotateNum <= -360) {
                        rotateNum = 0;
                    }
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });

        camera_list = getSharedPreferences("cameras_list", MODE_PRIVATE);
        rotateNum = 0;
        commonLeft.setTypeface(iconfont);
        record_wrap = (LinearLayout) findViewById(R.id.record_wrap);
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);

        relativeLayout.getBackground().setAlpha(210);//0~255透明度值
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);


        // Moves the overlay relativeLayout above the other children of frameLayout, so it draws on
        // top of them.
        frameLayout.bringChildToFront(relativeLayout);

        if (getIntent() != null) {
            // The launching intent must carry a DeviceInfo under "DeviceInfo"; its path and audio
            // flag set cameraUrl and hasAudio, and the new VideoClass is built from them.
            // mjpegView is also looked up only here, so every later use of it assumes this branch
            // ran.
            deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("DeviceInfo");
            String language = getIntent().getStringExtra("language");
            Log.d(TAG, "InitView: " + language);
            Log.d(TAG, "InitView: " + deviceInfo.toString());
            cameraUrl = deviceInfo.getPath();
            hasAudio = deviceInfo.isAudio();
            videoClass = new VideoClass(hasAudio, deviceInfo);
            mjpegView = (MjpegSurfaceView) findViewById(R.id.mjpegViewDefault);
            Util.setLanguage(PlayActivity.this, language);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        initBoard();
        // Playback starts 500 ms after onStart. The Timer fires on a background thread, so
        // startPlaying is posted back to the UI thread, where mjpegView is touched. It is kept in
        // timer, so onStop can cancel a start that is still waiting.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                PlayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startPlaying();
                    }
                });


            }
        }, 500);

    }

    private Timer timer;
    private Subscription subscription;
    /**
     * Opens the stream into mjpegView and starts a poll that waits for its first frame. The poll
     * replaces timer, so onStop, onKeyDown and a double tap cancel it through the same field that
     * held the delayed start.
     */
    private void startPlaying() {
        timer = new Timer();
        TimerTask task = new TimerTask() {
            // count belongs to each task, so every startPlaying call gets its own 99-tick limit.
            int count = 0;
            @Override
            public void run() {
                count++;
                Message message = new Message();
                Bitmap bitmap = mjpegView.getBitmap();
                // The first non-null frame goes to videoClass.FirsGetBm and stops the poll.
                if (bitmap != null) {
                    videoClass.FirsGetBm(bitmap);
                    timer.cancel();

                }

                // Ticks run at 0, 100, 200 ms and so on, so the 99th comes at about 9.8 s. With no
                // frame by then, what=2 goes to handler, which shows the not-connected dialog on
                // the UI thread and finishes the activity on OK.
                if (count == 99) {
                    Log.e("Camera", "cancel");
                    timer.cancel();
                    message.what=2;
                    handler.sendMessage(message);
                }

            }
        };
        timer.schedule(task, 0, 100);
        // The stream opens from Constants.CAMERA_URL. subscription is kept so that onStop can
        // unsubscribe from it.
        subscription = Mjpeg.newInstance()
                .open(Constants.CAMERA_URL)
                .subscribe(new Action1<MjpegInputStreamDefault>() {
                    @Override

                    public void call(MjpegInputStreamDefault misd) {
                        // Each opened input stream becomes mjpegView's source, scaled to fit, with
                        // no FPS readout and an opaque black overlay background.
                        mjpegView.setSource(misd);
                        mjpegView.setDisplayMode(DisplayMode.BEST_FIT);
                        mjpegView.showFps(false);
                        mjpegView._setOverlayBackgroundColor(0xff000000);

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // Nothing else here reacts to a failed open; the error dialog comes only
                        // from the poll's 99-tick limit.
                        Log.e(getClass().getSimpleName(), "mjpeg error", e);

                    }
                });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calling deinit before create makes every resume start from a fresh CameraBroadCtrl.
        // Photo-key notifications are then switched on and routed to mCameraBroadCtrlCallback, and
        // onPause releases them again.
        CameraBroadCtrl.deinit();
        CameraBroadCtrl.create(this, Constants.CAMERA_IP);
        CameraBroadCtrl.getInstance().TakePhotoNotifyStart();
        CameraBroadCtrl.getInstance().setMsgCallback(mCameraBroadCtrlCallback);
    }

    /**
     * Returns 0 for every dataType, and only type 1 acts. Its work touches mjpegView and shows
     * Toasts, so it is posted with runOnUiThread rather than run in the callback's own thread.
     */
    private CameraBroadCtrl.CameraBroadCtrlCallback mCameraBroadCtrlCallback = new CameraBroadCtrl.CameraBroadCtrlCallback() {
        @Override
        public int process(int dataType, int dataLen, int flag) {
            switch (dataType) {
                case 1:  //接收拍照键的消息

                    Log.d("camera", "click");
                    PlayActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Same snapshot path as the photo button: the current frame is handed
                            // to videoClass, and GetScreenShot's result picks the toast. 1 means
                            // saved, 3 means no SD card, and any other value shows the wait toast.
                            // default sits between the cases, but each branch breaks, so 3 still
                            // gets its own toast.
                            videoClass.setBm(mjpegView.getBitmap());
                            int screenShot_state = videoClass.GetScreenShot(mBus);
                            switch (screenShot_state) {
                                case 1:
                                    Toast.makeText(getApplicationContext(), R.string.saveSuccessful, Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    Toast.makeText(getApplicationContext(), R.string.wait, Toast.LENGTH_SHORT).show();
                                    break;
                                case 3:
                                    Toast.makeText(getApplicationContext(), R.string.savePicNoSdcard, Toast.LENGTH_SHORT).show();
                                    break;
                            }


                        }
                    });


                    break;
            }
            return 0;
        }
    };


    /**
     * Applies the language saved under default_l_name in the language_sp preferences, passing an
     * empty string when none is saved.
     */
    private void initLanguage() {
        SharedPreferences preferences = getSharedPreferences("language_sp", MODE_PRIVATE);
        String language = preferences.getString("default_l_name", "");
        Util.setLanguage(PlayActivity.this, language);


    }

    /**
     * Single handler for the six clickable views bound by PlayActivity$$ViewInjector, told apart
     * by id.
     */
    @OnClick({R.id.common_Left, R.id.photo, R.id.recorder, R.id.reset, R.id.pic, R.id.reverse})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_Left:
                finish();
                break;
            case R.id.photo:
                videoClass.setBm(mjpegView.getBitmap());
                int screenShot_state = videoClass.GetScreenShot(mBus);

                // Same result mapping as in mCameraBroadCtrlCallback: 1 saved, 3 no SD card,
                // anything else wait.
                switch (screenShot_state) {
                    case 1:
                        Toast.makeText(getApplicationContext(), R.string.saveSuccessful, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(getApplicationContext(), R.string.wait, Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(getApplicationContext(), R.string.savePicNoSdcard, Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
            case R.id.recorder:
                //判断是否开启录像权限

                if (!videoClass.record_status()) {

                    // With recording off, RecordFunction runs here only once audio permission is
                    // granted. If permission is denied, checkAudioPermission has already shown its
                    // dialog, and that dialog's buttons decide what follows.
                    if (!checkAudioPermission()) {
                        return;
                    }

                    RecordFunction();

                } else {
                    // Stop path, also reached from a double tap in onTouchEvent. The videoCreate
                    // toast shows at once and endRecord 3.5 s later; new Handler() is made here on
                    // the UI thread, so the delayed toast runs there too.
                    recorder.setImageResource(R.mipmap.iconrecord);
                    video_cancel();
                    record_wrap.setVisibility(View.GONE);
                    recordTime.setText("00:00");
                    Toast.makeText(getApplicationContext(), R.string.videoCreate, Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), R.string.endRecord, Toast.LENGTH_SHORT).show();

                        }
                    }, 3500);


                }
                break;
            case R.id.reset:
                // Toggles orientation. Any state other than portrait, undefined included, switches
                // to portrait.
                if (isScreenOriatationPortrait(mContext) == true) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                }
                break;
            case R.id.pic:
                // Broadcasts the refreshDate action before finishing, so any receiver registered
                // for that action hears it.
                Intent intent = new Intent("com.shinetechzhenghzhou.rentalin_android.refreshDate");
                sendBroadcast(intent);
                finish();
                break;
            case R.id.reverse:

                // Mirroring follows mjpegView's own flag, and the icon is set to match:
                // reverselight while mirrored, reverse otherwise.
                if (mjpegView.getMirror()) {
                    mjpegView.PhotoMirror(false);
                    reverse.setImageResource(R.mipmap.reverse);

                } else {

                    reverse.setImageResource(R.mipmap.reverselight);
                    mjpegView.PhotoMirror(true);

                }
                break;
        }
    }

    public static boolean isScreenOriatationPortrait(Context context) {
        // True only for ORIENTATION_PORTRAIT; landscape, square and undefined all give false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public boolean checkAudioPermission() {

        // Checks RECORD_AUDIO without requesting it. Granted returns true. Denied shows a dialog
        // and returns false: the R.string.ok button opens this app's settings page and finishes
        // the activity, and the R.string.cancel button records without sound.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.permission));
            builder.setMessage(getString(R.string.permissionText));
            builder.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    simpleSetting(PlayActivity.this);
                    finish();


                }
            });
            builder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // Audio is switched off in both hasAudio and videoClass before RecordFunction
                    // runs, so the panel shows the no-audio icon.
                    hasAudio = false;
                    videoClass.setAudio(false);
                    RecordFunction();
                }
            });
            builder.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * 简单粗暴的定位到系统应用权限管理页
     */
    public static void simpleSetting(Context context) {

        Intent intent = new Intent();
        try {
            // FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity. API 9
            // and up use the app-details action with a package URI. API 8 and below name the
            // settings class directly and pass the package as an extra.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (android.os.Build.VERSION.SDK_INT >= 9) {
                Log.e("SettingsJump", "APPLICATION_DETAILS_SETTINGS");
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= 8) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("SettingsJump", e.getLocalizedMessage());
            context.startActivity(new Intent(Settings.ACTION_SETTINGS));
            //找不到匹配的页面时,跳转到设置主页

        }

    }


    public void RecordFunction() {

        // RecordStart's result picks the branch: 4 means started, 6 means no SD card for video,
        // and any other value shows the wait toast.
        switch (videoClass.RecordStart()) {

            default:
                Toast.makeText(getApplicationContext(), R.string.wait, Toast.LENGTH_SHORT).show();
                break;
            case 4:
                recorder.setImageResource(R.mipmap.iconstop);
                // record_millis restarts at 0, and the shown audio icon matches hasAudio;
                // handler's what=3 later blinks that same icon.
                record_millis = 0;
                record_wrap.setVisibility(View.VISIBLE);
                if (hasAudio) {
                    imgHasaudio.setVisibility(View.VISIBLE);
                    imgNoaudio.setVisibility(View.GONE);
                } else {
                    imgHasaudio.setVisibility(View.GONE);
                    imgNoaudio.setVisibility(View.VISIBLE);
                }

                Toast.makeText(getApplicationContext(), R.string.startRecord, Toast.LENGTH_SHORT).show();
                // Every 500 ms this adds 500 to record_millis and sends what=3. The handler then
                // redraws the time and flips the dot, so the dot blinks on a 1 s cycle.
                recorderTask = new TimerTask() {
                    public void run() {
                        record_millis += 500;
                        Message message = new Message();
                        message.what = 3;
                        handler.sendMessage(message);
                    }
                };
                recorderTimer = new Timer();
                recorderTimer.schedule(recorderTask, 500, 500);
                // PushBtThread keeps feeding frames into videoClass for as long as Pbtimer runs.
                new PushBtThread().start();
                break;
            case 6:
                Toast.makeText(getApplicationContext(), R.string.saveVideoNoSdcard, Toast.LENGTH_SHORT).show();
                break;

        }
    }

    @Subscribe
    public void refreshImg(RefreshPicImgEvent refreshPicImgEvent) {
        pic.setImageBitmap(refreshPicImgEvent.info);

    }

    public class PushBtThread extends Thread {
        @Override

        public void run() {
            Pbtimer = new Timer();
            // The thread only creates Pbtimer and then ends; frames are copied on the timer's own
            // thread. The first copy comes after 100 ms, then one every 1000 / GetFrame() ms, for
            // example 40 ms at 25. GetFrame must be from 1 to 1000: 0 divides by zero, and above
            // 1000 the integer period is 0, which Timer.schedule rejects.
            Pbtimer.schedule(new TimerTask() {
                public void run() {
                    videoClass.setBm(mjpegView.getBitmap());

                }
            }, 100, 1000 / videoClass.GetFrame());
        }


    }

    private float length;
    private double ndegree;
    public Timer Pbtimer;
    /**
     * Grows by 500 on each recorderTask tick and is formatted by transTime. RecordFunction resets
     * it when a recording starts.
     */
    int record_millis = 0;
    private DeviceInfo deviceInfo;
    private int degree;
    private boolean hasAudio;
    private TimerTask recorderTask;
    public Timer recorderTimer;

    /**
     * Stops further frame copies and time ticks, then calls RecordEnd. It needs a recording begun
     * by RecordFunction, which created both timers.
     */
    public void video_cancel() {
        recorderTimer.cancel();
        Pbtimer.cancel();
        videoClass.RecordEnd();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back cancels the frame poll, or a start still waiting, before finishing. No key ever
        // reaches super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (timer != null) {
                timer.cancel();
                timer = null;

            }
            finish();
            return false;
        }
        return false;
    }

    /**
     * needPinchBaseline stays true until the first two-finger move after a pointer lifts. At that
     * move, prelength takes the finger spacing that later moves are compared with.
     */
    private boolean needPinchBaseline = true;
    private float prelength;
    private double predegree;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches detector first, so flings rotate the picture whatever else the touch
        // does.
        detector.onTouchEvent(event);
        // Two ACTION_UP events within 1000 ms count as a double tap and rerun InitView. The
        // counter clears after every second tap, fast or not. InitView makes a new layout and a
        // new VideoClass, so a running recording is first stopped as its button does, and the
        // new picture is given the stream again.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            count++;
            if (count == 1) {
                firClick = System.currentTimeMillis();
            } else if (count == 2) {
                secClick = System.currentTimeMillis();
                if (secClick - firClick < 1000) {
                    //双击事件
                    if (videoClass.record_status()) {
                        onClick(recorder);
                    }
                    if (timer != null) {
                        timer.cancel();
                    }
                    InitView();
                    startPlaying();
                }
                count = 0;
                firClick = 0;
                secClick = 0;
            }

        }
        // getAction() keeps a pointer index above the low byte, so ACTION_POINTER_UP + 256 is a
        // pointer-up for index 1. Either form marks a lifted finger and asks for a new baseline.
        if (event.getAction() == MotionEvent.ACTION_POINTER_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP + 256) {
            needPinchBaseline = true;
        }
        if (event.getPointerCount() >= 2 && event.getAction() == MotionEvent.ACTION_MOVE) {

            if (needPinchBaseline) {
                prelength = spacing(event);
                predegree = atan(event);
                needPinchBaseline = false;
            }

            length = spacing(event);
            ndegree = atan(event);
            // The rate compares the current spacing with the baseline, not with the last move, and
            // is sent on every move. A 200 px baseline and 250 px now gives 50/250*0.1+1 = 1.02,
            // and 160 px gives -40/160*0.1+1 = 0.975. Equal spacing sends nothing.
            if (length - prelength != 0) {
                float rate = (length - prelength) / length * 0.1F + 1;
                Log.d("scalerate", "" + (length - prelength) / length * 0.1F);
                mjpegView.setScalerate(rate);
            }

        }
        return false;
    }

    /**
     * Straight-line distance between pointers 0 and 1; for example (0,0) and (30,40) give 50.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Angle in degrees between the horizontal and the line through pointers 0 and 1, from 0 to 90;
     * the absolute slope drops direction. Equal X returns 90 directly, which also covers two
     * pointers at the same point. dx=10, dy=10 gives 45.
     */
    private double atan(MotionEvent event) {
        if (event.getX(0) == event.getX(1)) {
            return 90;
        } else {
            double c;
            c = Math.abs((event.getY(0) - event.getY(1)) / (event.getX(0) - event.getX(1)));
            return Math.atan(c) * 180 / Math.PI;
        }


    }


    /**
     * Created with the activity on the UI thread, so timer threads send here to change the screen:
     * what=2 comes from the first-frame poll and what=3 from recorderTask.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    AlertDialog.Builder builder = new AlertDialog.Builder(PlayActivity.this).setTitle(R.string.error).setMessage(R.string.notConnectWiFiCamera);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create();
                    builder.show();
                    break;
                case 3:
                    recordTime.setText(transTime(record_millis));
                    // isShown is true only while the dot and all its ancestors are visible. Each
                    // 500 ms tick therefore flips the dot together with whichever audio icon
                    // matches hasAudio, giving a 1 s blink.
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
            super.handleMessage(msg);
        }

        ;
    };

    @Override
    public void onDestroy() {

        Log.e("Camera", "onDestroy");
        super.onDestroy();
        // A recording still on at this point ends through AbruptExit rather than RecordEnd.
        if (videoClass.record_status()) {
            videoClass.AbruptExit();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onPause() {

        Log.e("Camera", "onPause");
        super.onPause();
        // Any recording ends as soon as the activity leaves the foreground, and the record button
        // and panel show it ended. onStop repeats the check.
        if (videoClass.record_status()) {
            recorder.setImageResource(R.mipmap.iconrecord);
            video_cancel();
            record_wrap.setVisibility(View.GONE);
            recordTime.setText("00:00");
        }
        // The camera's photo button is let go while the screen is away; onResume takes it again.
        CameraBroadCtrl.deinit();
    }

    @Override
    public void onStop() {

        Log.e("Camera", "onStop");
        super.onStop();

        if (videoClass.record_status()) {
            video_cancel();
        }
        // The stream, its frame poll and a start still waiting end here; onStart opens them again.
        if (timer != null) {
            timer.cancel();
        }
        if (subscription != null) {
            subscription.unsubscribe();
        }
        mjpegView.stopPlayback();
    }


    /**
     * Formats elapsed milliseconds as minutes:seconds and drops any part below a second. 7500
     * gives 00:07 and 45000 gives 00:45. 125000 gives minute 2 with 5000 left, so 02:05. From ten
     * minutes on there is no leading zero, so 754000 gives 12:34.
     */
    private String transTime(int millis) {


        if (millis < 10000) {
            return "00:" + "0" + millis / 1000;
        } else if (millis < 60000) {
            return "00:" + millis / 1000;

        } else if (millis < 60000 * 10) {
            int minute = millis / 60000;
            int second = millis - minute * 60 * 1000;
            if (second < 10000) {
                return "0" + minute + ":" + "0" + second / 1000;
            } else {
                return "0" + minute + ":" + second / 1000;
            }

        } else {
            int minute = millis / 60000;
            int second = millis - minute * 60 * 1000;
            if (second < 10000) {
                return minute + ":" + "0" + second / 1000;
            } else {
                return minute + ":" + second / 1000;
            }

        }

    }

    public void showGuideView() {

        // First of four chained guide overlays, on pic, recorder, photo and reset in that order.
        // Each one shows its showGuideToast text with iconfont at alpha 150, and its onDismiss
        // opens the next step.
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(pic)
                .setAlpha(150)
                .setHighTargetGraphStyle(1)
                .setOverlayTarget(false)
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                showGuideView2();
            }
        });
        MutiComponent component = new MutiComponent(getResources().getString(R.string.showGuideToast1), iconfont);
        builder.addComponent(component);
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(false);
        guide.show(this);

    }

    public void showGuideView2() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(recorder)
                .setAlpha(150)
                .setHighTargetGraphStyle(1)
                .setOverlayTarget(false)
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {

                showGuideView3();
            }
        });
        MutiComponent component = new MutiComponent(getResources().getString(R.string.showGuideToast2), iconfont);
        builder.addComponent(component);
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(false);
        guide.show(this);

    }

    public void showGuideView3() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(photo)
                .setAlpha(150)
                .setHighTargetGraphStyle(1)
                .setOverlayTarget(false)
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                showGuideView4();
            }
        });
        MutiComponent component = new MutiComponent(getResources().getString(R.string.showGuideToast3), iconfont);
        builder.addComponent(component);
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(false);
        guide.show(this);
    }
    public void showGuideView4() {
        GuideBuilder builder = new GuideBuilder();
        // Last step of the chain. The reset highlight gets corners of 20, and its onDismiss starts
        // nothing further.
        builder.setTargetView(reset)
                .setAlpha(150)
                .setHighTargetGraphStyle(1)
                .setHighTargetCorner(20)
                .setOverlayTarget(false)
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {

            }
        });
        MutiComponent component = new MutiComponent(getResources().getString(R.string.showGuideToast4), iconfont);
        builder.addComponent(component);
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(false);
        guide.show(this);
    }
    private boolean isZh() {
        // True when the configured locale's language code ends in "zh", as the code for Chinese
        // does.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        Log.d("language", language);
        if (language.endsWith("zh")) {
            return true;
        }
        return false;
    }
}
