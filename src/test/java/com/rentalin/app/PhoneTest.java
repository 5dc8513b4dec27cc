package com.rentalin.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import camera.CameraStandIn;
import server.ServerStandIn;

import com.rentalin.app.app.ApplicationData;
import com.rentalin.app.network.bean.DeviceInfo;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.xutils.ex.DbException;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The phone's part, which the host (Robolectric) lacks, set up as a phone has it: a security
 * provider named AndroidOpenSSL (handing on to Conscrypt), external storage mounted, and the
 * permissions granted as a user grants them. Tests and the start glue both run on it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {
    private static CameraStandIn camera;
    private static ServerStandIn server;

    /** The camera stand-in on 127.0.0.1, at the ports the app uses; one for the whole run. */
    public static synchronized CameraStandIn camera() throws IOException {
        if (camera == null) {
            camera = new CameraStandIn().start();
        }
        return camera;
    }

    /**
     * The server stand-in at the port the server.url setting names (pom.xml), running until the
     * test class ends: while it runs, each app start downloads the firmware it offers.
     */
    public static synchronized ServerStandIn server() throws IOException {
        if (server == null) {
            server = new ServerStandIn(URI.create(System.getProperty("server.url")).getPort());
        }
        return server.start();
    }

    /** Leaves the stand-ins as the next test class expects them: no server, the camera's own version. */
    @AfterClass
    public static synchronized void resetStandIns() {
        if (server != null) {
            server.stop();
        }
        if (camera != null) {
            camera.setVersion("100");
        }
    }

    @BeforeClass
    public static void addAndroidOpenSsl() {
        if (Security.getProvider("AndroidOpenSSL") == null) {
            Security.addProvider(new AndroidOpenSsl());
        }
    }

    @Before
    public void setUpPhone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void idleMainLooper() {
        idle();
    }

    /** Runs what is due on the main looper now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper as ms of real time pass; the host's clock follows, so delayed messages come due. */
    public static void idle(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper as real time passes until done holds or ms have passed; whether it holds. */
    public static boolean waitUntil(BooleanSupplier done, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle(50);
        }
        return done.getAsBoolean();
    }

    /** A fresh install with these devices saved (type 1, audio on, each in a folder of its name). */
    public static void saveDevices(String... names) throws Exception {
        freshInstall();
        for (String name : names) {
            DeviceInfo device = new DeviceInfo();
            device.setName(name);
            device.setType(1);
            device.setFilePath(name);
            device.setAudio(true);
            ApplicationData.dbManager.save(device);
        }
    }

    /**
     * Removes every saved device, as on a fresh install: the xUtils database lives at a fixed path
     * and outlives a test, so its table is dropped.
     */
    public static void freshInstall() throws DbException {
        ApplicationData.dbManager.dropTable(DeviceInfo.class);
    }

    /**
     * Runs the main looper until the app starts another activity, as real time passes (the host's
     * clock is moved along with it, so delayed messages come due).
     */
    public static Intent waitForStartedActivity(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            idle(50);
        }
        return null;
    }

    /** The texts of the shown TextViews under view, in tree order. */
    public static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Starts the activity an intent names, as the system does. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        return start(intent).get();
    }

    /** Starts the activity an intent names, as the system does; its controller plays the rest of its lifecycle. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup();
    }

    /**
     * The provider the app asks for by name; a phone has it, the host has Conscrypt, which the
     * host installs only as each test's application starts, so the lookup is made at use.
     */
    static class AndroidOpenSsl extends Provider {
        AndroidOpenSsl() {
            super("AndroidOpenSSL", 1.0, "hands on to Conscrypt");
            for (String protocol : new String[] {"TLS", "TLSv1", "TLSv1.1", "TLSv1.2", "TLSv1.3"}) {
                putService(new HandOn(this, "SSLContext", protocol));
            }
        }
    }

    static class HandOn extends Provider.Service {
        HandOn(Provider provider, String type, String algorithm) {
            super(provider, type, algorithm, HandOn.class.getName(), null, null);
        }

        @Override
        public Object newInstance(Object parameter) throws NoSuchAlgorithmException {
            return Security.getProvider("Conscrypt").getService(getType(), getAlgorithm()).newInstance(parameter);
        }
    }
}
