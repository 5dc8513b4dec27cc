/*
 * Hosts a left sliding menu with eight rows and a frame that shows one of seven content fragments
 * at a time. onCreate calls initView, which builds the menu, starts a repeating UDP handshake when
 * devices exist, and creates or recovers the fragments; it then registers a refresh broadcast
 * receiver and stores a language display name. Menu taps reach DoClick, which resets every row's
 * colours with setcolor, highlights the chosen row and calls showFragment to hide the other
 * fragments and show or add the target. Handshake results go out on mBus as wi‑fi status events (1
 * success, 2 failure), and onDestroy stops the timer, then unbinds and unregisters.
 */
package com.rentalin.app.feature;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.rentalin.app.R;
import com.rentalin.app.Utils.FragmentHelper;
import com.rentalin.app.Utils.UdpCommand;
import com.rentalin.app.Utils.Util;
import com.rentalin.app.app.ReceiveMsgService;
import com.rentalin.app.feature.BuyDevice.BuyDeviceFragment;
import com.rentalin.app.feature.Discovery.DiscoveryFragment;
import com.rentalin.app.feature.Medias.MyMediasFragment;
import com.rentalin.app.feature.MyDevice.BaseDeviceFragment;
import com.rentalin.app.fragment.BaseFragMentActivity;
import com.rentalin.app.fragment.BaseFragment;
import com.rentalin.app.network.bean.DeviceInfo;
import com.rentalin.app.network.event.RefreshDeviceEvent;
import com.rentalin.app.network.event.RefreshDeviceWiFiStatusEvent;
import com.rentalin.app.network.event.RefreshTimerEvent;
import com.rentalin.app.wight.CustomDialog;
import com.rentalin.app.wight.DialogListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ViewInject;

public class MainActivity extends BaseFragMentActivity {
    /**
     * Set true only when DoClick handles the Discovery row; any other row click leaves it false.
     */
    public boolean isShow;

    private SlidingMenu slidingMenu;

    private SharedPreferences language_sp;

    /**
     * Holds the most recently created instance; refreshDateReceiver reaches the media screen
     * through it.
     */
    public static MainActivity mainInstance;

    /**
     * Menu row views, filled by initSlideView. They stay null until initSlideMenu has run, so
     * anything that colours them must come after it.
     */
    private TextView icontv1, icontv2, icontv3, icontv4, icontv5, icontv6, icontv7, icontv8;
    private RelativeLayout RlMyDevice, RlMyMedias, RlDiscovery, RlUserGuide,
            RlFAQ, RlFeedBack, RlAboutUs, RlBuyDevice;
    private TextView TVMyDevice, TvMyMedias, TvDiscovery, TvUserGuide,
            TvFAQ, TvFeedBack, TvAboutUs, TvBuyDevice;

    @ViewInject(R.id.frame)
    private FrameLayout frame;

    /**
     * The seven content fragments in a fixed order; showFragment hides every member that is
     * already added.
     */
    private ArrayList<BaseFragment> fragmentList;
    private BaseFragment baseDeviceFragment, buyDeviceFragment, faqFragment, myMedaisFragment, aboutFragment, discoveryFragment, guideFragment;
    private String currenName;

    private DialogListener setLanguageListener, feedbackListener;

    private CustomDialog setLanguageDialog, addFeedbackDialog;
    /**
     * Null means no handshake is scheduled; timerStart checks this so it never schedules a second
     * timer.
     */
    private Timer timer = null;
    /**
     * Written from the timer thread after each handshake: true after a success, false after a
     * failure or exception.
     */
    public boolean isOk;
    private static final String TAG = "MainActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The layout is set before initView so the frame container exists when the first
            // fragment is added.
            setLayout(this, R.layout.activity_main);

            mainInstance = this;

            // Chooses the first screen in initFragment: 0 shows devices, 1 shows discovery, and
            // any other value shows no fragment.
            type = getIntent().getIntExtra("type", 0);

            initView();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.shinetechzhenghzhou.rentalin_android.refreshDate");
            // Paired with unregisterReceiver in unbind, which runs from onDestroy.
            registerReceiver(refreshDateReceiver, intentFilter);
            initLanguage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the system locale's language code, turns it into a display name and writes it under
     * "default_l_name", replacing whatever was stored there on each creation.
     */
    private void initLanguage() {
        SharedPreferences default_l = getSharedPreferences("language_sp", MODE_PRIVATE);
        default_l.getString("default_l_name", "");
        String lan = getResources().getConfiguration().locale.getLanguage();
        String cuLanguage = ConvertLanguage(lan);
        SharedPreferences.Editor editor = default_l.edit();
        editor.putString("default_l_name", cuLanguage);
        // commit writes synchronously, so the value is stored before onCreate continues.
        editor.commit();

    }
    /**
     * Maps a two-letter code to the name saved in preferences: "zh" gives the simplified Chinese
     * name, "de" gives "Deutsch", and any other code, such as "fr", gives "English".
     */
    private String ConvertLanguage(String language) {
        Log.e("Camera", "language=" + language);
        if (language.equals("zh")) {
            return "简体中文";
        } else if (language.equals("de")) {
            return "Deutsch";
        } else {
            return "English";
        }
    }

    ReceiveMsgService receiveMsgService;
    /**
     * Starts true, so a first report of true sends no message; only a change of state reaches the
     * handler.
     */
    private boolean conncetState = true;

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; the result arrives in
     * serviceConnection.
     */
    private void bind() {
        Intent intent = new Intent(this, ReceiveMsgService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be the service's MyBinder, which only holds for a service in the
            // same process.
            receiveMsgService = ((ReceiveMsgService.MyBinder) service).getService();
            receiveMsgService
                    .setOnGetConnectState(new ReceiveMsgService.GetConnectState() {
                        @Override
                        public void GetState(boolean sate) {
                            try {
                                // Only transitions are forwarded: true to false sends message 2,
                                // and false to true sends message 1.
                                if (conncetState != sate) {
                                    conncetState = sate;
                                    if (conncetState) {
                                        handler.sendEmptyMessage(1);
                                    } else {
                                        handler.sendEmptyMessage(2);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i("touchEvent====", "main----");
        return super.onTouchEvent(event);
    }

    private void unbind() {
        // receiveMsgService is non-null only after onServiceConnected, so the service is unbound
        // only if a connection was made.
        if (receiveMsgService != null) {
            unbindService(serviceConnection);
            Log.i("mylog", "执行unbind()");
        }
        // onCreate must have reached registerReceiver, because unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        unregisterReceiver(refreshDateReceiver);

    }

    /**
     * Created with the no-argument constructor during construction on the main thread, so its
     * messages run there; it only logs the connection state.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.d("MainActivity", "handleMessage:ture");
                    break;
                case 2:
                    Log.d("MainActivity", "handleMessage:false");
                    break;
            }
        }
    };

    /**
     * The order matters: initSlideMenu creates the menu and looks up its views, and initFragment
     * then colours those views for the first screen.
     */
    private void initView() {
        Log.i("======", "initview");
        addListener();
        initSlideMenu();

        // With no devices the handshake is not started here; a later RefreshTimerEvent can start
        // it through refreshTimer.
        List<DeviceInfo> devices = GetDeviceList();
        if (devices != null && devices.size() > 0) {
            timerStart();
        }
        initFragment();

    }

    /**
     * Schedules the HANDSHAKE command at once and then every 5000 ms on the Timer's own thread,
     * for example at 0 s, 5 s and 10 s. Success sets isOk and posts status 1; a failure callback
     * or a thrown exception clears it and posts status 2. Calls made while a timer exists do
     * nothing.
     */
    public void timerStart(){
        if(timer==null) {
            timer = new Timer();
            final TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        UdpCommand.send(UdpCommand.HANDSHAKE, new UdpCommand.Callback() {
                            @Override
                            public void success(String response) {
                                isOk = true;
                                mBus.post(new RefreshDeviceWiFiStatusEvent(1));
                            }

                            @Override
                            public void fail() {
                                isOk = false;
                                mBus.post(new RefreshDeviceWiFiStatusEvent(2));
                            }
                        });
                    } catch (Exception e) {
                        Log.i("code", "false");
                        isOk = false;
                        MainActivity.this.mBus.post(new RefreshDeviceWiFiStatusEvent(2));
                    }
                }
            };
            timer.schedule(timerTask, 0, 5000);
        }
    }
    /**
     * Otto calls this when a RefreshTimerEvent is posted; because timerStart is guarded, an
     * already running handshake is left as it is.
     */
    @Subscribe
    public void refreshTimer(RefreshTimerEvent event){
        timerStart();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared after cancel so that a later timerStart would build a fresh Timer,
        // since a cancelled Timer cannot schedule again.
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        unbind();
    }

    private int type;

    /**
     * Reuses any fragment of each class that findFragment returns, and creates a new one only when
     * it returns null. Each is then appended to fragmentList in a fixed order before the screen
     * named by type is shown.
     */
    private void initFragment() {
        if (fragmentList == null) {
            fragmentList = new ArrayList<BaseFragment>();
        }

        baseDeviceFragment = (BaseFragment) FragmentHelper.findFragment(this, BaseDeviceFragment.class);
        if (baseDeviceFragment == null) {
            baseDeviceFragment = new BaseDeviceFragment();
        }
        myMedaisFragment = (BaseFragment) FragmentHelper.findFragment(this, MyMediasFragment.class);
        if (myMedaisFragment == null) {
            myMedaisFragment = new MyMediasFragment();
        }

        faqFragment = (BaseFragment) FragmentHelper.findFragment(this, FaqFragment.class);
        if (faqFragment == null) {
            faqFragment = new FaqFragment();
        }

        buyDeviceFragment = (BaseFragment) FragmentHelper.findFragment(this, BuyDeviceFragment.class);
        if (buyDeviceFragment == null) {
            buyDeviceFragment = new BuyDeviceFragment();
        }
        aboutFragment = (BaseFragment) FragmentHelper.findFragment(this, AboutFragment.class);
        if (aboutFragment == null) {
            aboutFragment = new AboutFragment();
        }
        discoveryFragment = (BaseFragment) FragmentHelper.findFragment(this, DiscoveryFragment.class);
        if (discoveryFragment == null) {
            discoveryFragment = new DiscoveryFragment();
        }
        guideFragment = (BaseFragment) FragmentHelper.findFragment(this, GuideFragment.class);
        if (guideFragment == null) {
            guideFragment = new GuideFragment();
        }


        fragmentList.add(baseDeviceFragment);
        fragmentList.add(myMedaisFragment);
        fragmentList.add(faqFragment);
        fragmentList.add(buyDeviceFragment);

        fragmentList.add(aboutFragment);
        fragmentList.add(discoveryFragment);
        fragmentList.add(guideFragment);


        baseDeviceFragment.setPositon(0);



        // This highlights the same rows that DoClick would for the device or discovery item, but
        // setcolor is not called first because every row still has its default colours.
        if (type == 0) {
            showFragment(baseDeviceFragment);
            icontv1.setTextColor(getResources().getColor(R.color.white));
            TVMyDevice.setTextColor(getResources().getColor(R.color.white));
            RlMyDevice.setBackgroundColor(getResources().getColor(R.color.c_red));
        } else if (type == 1) {

            showFragment(discoveryFragment);
            icontv3.setTextColor(getResources().getColor(R.color.white));
            TvDiscovery.setTextColor(getResources().getColor(R.color.white));
            RlDiscovery.setBackgroundColor(getResources().getColor(R.color.c_red));
        }
    }

    /**
     * When the refresh action arrives, it switches to the media screen at position 0 and posts a
     * device refresh event on mBus.
     */
    BroadcastReceiver refreshDateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.shinetechzhenghzhou.rentalin_android.refreshDate".equals(intent.getAction())) {
                MainActivity.mainInstance.showMedias(0);
                mBus.post(new RefreshDeviceEvent(0));
            }
        }
    };


    /**
     * Gives other code the device screen at a chosen position, with the same highlighting as a
     * menu tap, and closes the menu.
     */
    public void showDevice(int index) {
        setcolor();

        icontv1.setTextColor(getResources().getColor(R.color.white));
        TVMyDevice.setTextColor(getResources().getColor(R.color.white));
        RlMyDevice.setBackgroundColor(getResources().getColor(R.color.c_red));
        baseDeviceFragment.setPositon(index);
        showFragment(baseDeviceFragment);

        closeMenu();
    }

    /**
     * Media counterpart of showDevice: it resets the colours, highlights the media row, sets the
     * position, shows the fragment and closes the menu.
     */
    public void showMedias(int index) {
        setcolor();

        icontv2.setTextColor(getResources().getColor(R.color.white));
        TvMyMedias.setTextColor(getResources().getColor(R.color.white));
        RlMyMedias.setBackgroundColor(getResources().getColor(R.color.c_red));
        myMedaisFragment.setPositon(index);
        showFragment(myMedaisFragment);

        closeMenu();
    }

    /**
     * Hides every added fragment in the list, the target included, and then shows the target if it
     * is already added or adds it to the frame otherwise. For example, the first FAQ tap adds
     * FaqFragment, and later taps only show it again, so each instance is added once.
     */
    private void showFragment(BaseFragment fragment) {
        for (Fragment item : fragmentList) {
            if (item.isAdded()) {
                FragmentHelper.hideFragment(this, item);
            }
        }
        if (fragment.isAdded()) {
            FragmentHelper.showFragment(this, fragment);
        } else {
            FragmentHelper.addFrament(this, R.id.frame, fragment);
        }

    }

    /**
     * The three arrays are parallel: index i in icons, Relats and Tvs refers to the same menu row,
     * so setcolor depends on all three having the same length and order.
     */
    int[] icons = new int[]{R.id.icontv1, R.id.icontv2, R.id.icontv3, R.id.icontv4,
            R.id.icontv5, R.id.icontv6, R.id.icontv7, R.id.icontv8};
    int[] Relats = new int[]{R.id.RlMyDevice, R.id.RlMyMedias, R.id.RlDiscovery, R.id.RlUserGuide,
            R.id.RlFAQ, R.id.RlFeedBack, R.id.RlAboutUs, R.id.RlBuyDevice};
    int[] Tvs = new int[]{R.id.TvMyDevice, R.id.TvMyMedias, R.id.TvDiscovery, R.id.TvUserGuide,
            R.id.TvFAQ, R.id.TvFeedBack, R.id.TvAboutUs, R.id.TvBuyDevice};


    /**
     * Gives all eight rows the default text and background colours; callers then highlight a
     * single row.
     */
    private void setcolor() {
        for (int i = 0; i < icons.length; i++) {
            TextView icontv = (TextView) slidingMenu.findViewById(icons[i]);
            icontv.setTextColor(getResources().getColor(R.color.text_1));
            TextView Tv = (TextView) slidingMenu.findViewById(Tvs[i]);
            Tv.setTextColor(getResources().getColor(R.color.text_1));
            RelativeLayout rl = (RelativeLayout) slidingMenu.findViewById(Relats[i]);
            rl.setBackgroundColor(getResources().getColor(R.color.background));
        }
    }

    /**
     * Attaches a left-side menu to the activity and sets its width to two thirds of the screen
     * width, multiplying before the integer division (1080 gives 720). A tap on the menu container
     * closes it when open, and the menu starts closed.
     */
    private void initSlideMenu() {

        Log.i("======", "initSlideMenu");
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(2);
        slidingMenu.setBehindWidth(Util.SCREENWIDTH * 2 / 3);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this, 1);
        slidingMenu.setMenu(R.layout.slidemenu);
        slidingMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slidingMenu.isMenuShowing()) {
                    slidingMenu.toggle(true);
                }
            }
        });
        closeMenu();
        initSlideView();
    }

    /**
     * Looks the row views up inside the inflated menu layout, so it must run after setMenu, and
     * gives every icon view the iconfont typeface.
     */
    private void initSlideView() {
        icontv1 = (TextView) slidingMenu.findViewById(R.id.icontv1);
        icontv2 = (TextView) slidingMenu.findViewById(R.id.icontv2);
        icontv3 = (TextView) slidingMenu.findViewById(R.id.icontv3);
        icontv4 = (TextView) slidingMenu.findViewById(R.id.icontv4);
        icontv5 = (TextView) slidingMenu.findViewById(R.id.icontv5);
        icontv6 = (TextView) slidingMenu.findViewById(R.id.icontv6);
        icontv7 = (TextView) slidingMenu.findViewById(R.id.icontv7);
        icontv8 = (TextView) slidingMenu.findViewById(R.id.icontv8);

        RlMyDevice = (RelativeLayout) slidingMenu.findViewById(R.id.RlMyDevice);
        RlMyMedias = (RelativeLayout) slidingMenu.findViewById(R.id.RlMyMedias);
        RlDiscovery = (RelativeLayout) slidingMenu.findViewById(R.id.RlDiscovery);
        RlUserGuide = (RelativeLayout) slidingMenu.findViewById(R.id.RlUserGuide);
        RlFAQ = (RelativeLayout) slidingMenu.findViewById(R.id.RlFAQ);
        RlFeedBack = (RelativeLayout) slidingMenu.findViewById(R.id.RlFeedBack);
        RlAboutUs = (RelativeLayout) slidingMenu.findViewById(R.id.RlAboutUs);
        RlBuyDevice = (RelativeLayout) slidingMenu.findViewById(R.id.RlBuyDevice);

        TVMyDevice = (TextView) slidingMenu.findViewById(R.id.TvMyDevice);
        TvMyMedias = (TextView) slidingMenu.findViewById(R.id.TvMyMedias);
        TvDiscovery = (TextView) slidingMenu.findViewById(R.id.TvDiscovery);
        TvUserGuide = (TextView) slidingMenu.findViewById(R.id.TvUserGuide);
        TvFAQ = (TextView) slidingMenu.findViewById(R.id.TvFAQ);
        TvFeedBack = (TextView) slidingMenu.findViewById(R.id.TvFeedBack);
        TvAboutUs = (TextView) slidingMenu.findViewById(R.id.TvAboutUs);
        TvBuyDevice = (TextView) slidingMenu.findViewById(R.id.TvBuyDevice);
        icontv1.setTypeface(iconfont);
        icontv2.setTypeface(iconfont);
        icontv3.setTypeface(iconfont);
        icontv4.setTypeface(iconfont);
        icontv5.setTypeface(iconfont);
        icontv6.setTypeface(iconfont);
        icontv7.setTypeface(iconfont);
        icontv8.setTypeface(iconfont);
    }

    /**
     * Handles the tapped menu row. Feedback skips setcolor, so the current highlight stays, and it
     * opens the mail chooser without changing the fragment or closing the menu. Every other row
     * resets the colours, highlights itself and shows its fragment; the device and media rows also
     * reset their position to 0.
     */
    public void DoClick(View V) {
        isShow = false;
        if (V.getId() != R.id.RlFeedBack) {
            setcolor();
        }
        switch (V.getId()) {
            case R.id.RlMyDevice:
                icontv1.setTextColor(getResources().getColor(R.color.white));
                TVMyDevice.setTextColor(getResources().getColor(R.color.white));
                RlMyDevice.setBackgroundColor(getResources().getColor(R.color.c_red));
                baseDeviceFragment.setPositon(0);
                showFragment(baseDeviceFragment);

                closeMenu();
                break;
            case R.id.RlMyMedias:
                icontv2.setTextColor(getResources().getColor(R.color.white));
                TvMyMedias.setTextColor(getResources().getColor(R.color.white));
                RlMyMedias.setBackgroundColor(getResources().getColor(R.color.c_red));
                myMedaisFragment.setPositon(0);
                showFragment(myMedaisFragment);

                closeMenu();

                break;
            case R.id.RlDiscovery:
                isShow = true;
                icontv3.setTextColor(getResources().getColor(R.color.white));
                TvDiscovery.setTextColor(getResources().getColor(R.color.white));
                RlDiscovery.setBackgroundColor(getResources().getColor(R.color.c_red));
                showFragment(discoveryFragment);
                closeMenu();

                break;
            case R.id.RlUserGuide:

                icontv4.setTextColor(getResources().getColor(R.color.white));
                TvUserGuide.setTextColor(getResources().getColor(R.color.white));
                RlUserGuide.setBackgroundColor(getResources().getColor(R.color.c_red));
                showFragment(guideFragment);
                closeMenu();

                break;
            case R.id.RlFAQ:
                icontv5.setTextColor(getResources().getColor(R.color.white));
                TvFAQ.setTextColor(getResources().getColor(R.color.white));
                RlFAQ.setBackgroundColor(getResources().getColor(R.color.c_red));
                showFragment(faqFragment);
                closeMenu();

                break;
            case R.id.RlFeedBack:
                feedback();

                break;
            case R.id.RlAboutUs:
                icontv7.setTextColor(getResources().getColor(R.color.white));
                TvAboutUs.setTextColor(getResources().getColor(R.color.white));
                RlAboutUs.setBackgroundColor(getResources().getColor(R.color.c_red));
                showFragment(aboutFragment);

                closeMenu();

                break;
            case R.id.RlBuyDevice:
                icontv8.setTextColor(getResources().getColor(R.color.white));
                TvBuyDevice.setTextColor(getResources().getColor(R.color.white));
                RlBuyDevice.setBackgroundColor(getResources().getColor(R.color.c_red));
                showFragment(buyDeviceFragment);
                closeMenu();

                break;
            default:
                break;
        }
    }

    /**
     * The message/rfc822 type makes the chooser offer mail apps. The subject has the form
     * "Feedback-[app name version]-[Android release]-[model]"; if building it throws, the mail is
     * still sent without a subject.
     */
    public void feedback() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        try {
            i.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Feedback-["
                            + getString(R.string.app_name)
                            + " "
                            + Util.getVersionName(this
                            .getApplicationContext()) + "]-["
                            + "Android " + android.os.Build.VERSION.RELEASE
                            + "]-[" + android.os.Build.MODEL + "]");
        } catch (Exception e) {
            e.printStackTrace();
        }

        int requestCode = 1;
        startActivityForResult(
                Intent.createChooser(i, getResources().getString(R.string.feedbackSend)), requestCode);
    }

    /**
     * Loads the language preferences used by setLanguageListener and creates the two dialog
     * listeners.
     */
    private void addListener() {
        language_sp = getSharedPreferences("language_sp", MODE_PRIVATE);

        feedbackListener = new DialogListener() {

            @Override
            public void showDialog(Object object) {
                String body = (String) object;
                // An empty body shows a toast and sends nothing; a null body takes the else branch
                // and is sent as null text.
                if (body != null && body.equals("")) {
                    showToast("feedback_empty");
                } else {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                    try {
                        i.putExtra(
                                Intent.EXTRA_SUBJECT,
                                "Feedback-["
                                        + getString(R.string.app_name)
                                        + " "
                                        + Util.getVersionName(MainActivity.this
                                        .getApplicationContext()) + "]-["
                                        + "Android " + android.os.Build.VERSION.RELEASE
                                        + "]-[" + android.os.Build.MODEL + "]");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    i.putExtra(Intent.EXTRA_TEXT, body);
                    int requestCode = 1;
                    startActivityForResult(
                            Intent.createChooser(i, getResources().getString(R.string.feedbackSend)), requestCode);
                }

            }

        };

        setLanguageListener = new DialogListener() {

            @Override
            public void showDialog(Object object) {
                // Expects "key,name", for example "de,Deutsch", which stores key "de" and name
                // "Deutsch". A string without a comma makes language_l[1] throw
                // ArrayIndexOutOfBoundsException.
                String language = (String) object;
                String[] language_l = language.split(",");
                SharedPreferences.Editor editor = language_sp.edit();
                editor.putString("default_l_key", language_l[0]);
                editor.putString("default_l_name", language_l[1]);
                editor.commit();
                slidingMenu.removeAllViews();
                Log.e("language", "language=" + language_l[0] + ";" + language_l[1]);
                // Restarts this activity with its own intent, with no animation and marked with
                // is_from_language, and then finishes the current one so every view is rebuilt.
                Intent intent = getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("is_from_language", 1);
                startActivity(intent);
                finish();
            }

        };
    }

    /**
     * Does nothing when the menu has not been created yet or is already closed.
     */
    public void closeMenu() {
        if (slidingMenu != null && slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        }
    }

    public void showMenu() {
        if (slidingMenu != null && !slidingMenu.isMenuShowing()) {
            slidingMenu.showMenu(true);
        }
    }

    /**
     * Time of the last back press that showed the exit toast; 0 means the first press always shows
     * the toast.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i("===========", "================");
            long time = System.currentTimeMillis();
            // Only a second press within 2000 ms exits. Presses at 10000 and 11500 ms (1500 ms
            // apart) exit, while presses at 10000 and 12500 ms show the toast again and reset
            // exitTime.
            if (time - exitTime >= 2000) {

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.exitToast),
                        Toast.LENGTH_LONG).show();
                exitTime = time;
            } else {
                finish();
                // Ends the whole process after finishing this activity.
                System.exit(0);

            }
            // Returning true consumes the back key, so the default back handling never finishes
            // the activity by itself.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
