package com.rentalin.app.feature.MyDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.rentalin.app.PhoneTest;
import com.rentalin.app.R;
import com.rentalin.app.app.ApplicationData;
import com.rentalin.app.app.Session;
import com.rentalin.app.feature.MainActivity;
import com.rentalin.app.network.DownloadListener;
import com.rentalin.app.network.DownloadManager;
import com.rentalin.app.network.HttpClintT;
import com.rentalin.app.network.bean.DeviceInfo;
import com.rentalin.app.network.bean.DownloadInfo;
import com.rentalin.app.wight.LoadingUpdateDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

/** J8: the app downloads the firmware at start; the settings dialog offers it to an older camera. */
public class FirmwareUpdateTest extends PhoneTest {
    private static final String LATEST = "当前固件为最新版本";

    /** Both stand-ins run before the app starts, so its start finds the server. */
    @BeforeClass
    public static void standIns() throws Exception {
        server();
        camera();
    }

    @Test
    public void downloadAtStartThenUpgradeOlderCamera() throws Exception {
        assertNotNull(HttpClintT.api);
        DownloadInfo info = awaitDownload();
        assertArrayEquals(served(), Files.readAllBytes(new File(info.getSavePath()).toPath()));

        camera().setVersion("100");
        openSettings();
        Dialog settings = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 3; i++) {
            Dialog confirm = awaitDialogAfter(settings);
            confirm.findViewById(R.id.btn_yes).performClick();
            settings = confirm;
        }
        Dialog loading = awaitDialogAfter(settings);
        assertTrue(loading instanceof LoadingUpdateDialog);
        for (int i = 0; i < 200 && loading.isShowing(); i++) {
            idleAndSleep();
        }
        assertFalse(loading.isShowing());
        assertArrayEquals(served(), camera().getFirmware());
    }

    @Test
    public void noOfferForSameVersionOrUnfinishedDownload() throws Exception {
        DownloadInfo info = awaitDownload();
        camera().setVersion("" + info.getVersion());
        Dialog settings = openSettings();
        assertEquals(LATEST, awaitToast(1));
        assertTrue(ShadowDialog.getLatestDialog() == settings);

        info.setStatus(DownloadManager.STATUS_START);
        new Session(RuntimeEnvironment.getApplication()).setDownInfo(info, DownloadInfo.class);
        camera().setVersion("100");
        settings = openSettings();
        assertEquals(LATEST, awaitToast(2));
        assertTrue(ShadowDialog.getLatestDialog() == settings);
    }

    @Test
    public void resumesPartialDownloadWithRange() throws Exception {
        DownloadInfo info = awaitDownload();
        RandomAccessFile file = new RandomAccessFile(info.getSavePath(), "rw");
        file.setLength(100000);
        file.close();
        info.setDownloadLength(100000);
        info.setStatus(DownloadManager.STATUS_STOP);
        Session session = new Session(RuntimeEnvironment.getApplication());
        new DownloadManager(info, session, new DownloadListener() {
            public void onStart() {
            }

            public void onProgress(long progress, long max) {
            }

            public void onStop() {
            }

            public void onSuccess(File f) {
            }

            public void onError(Throwable e) {
            }
        }).startDownload();
        info = awaitDownload();
        assertArrayEquals(served(), Files.readAllBytes(new File(info.getSavePath()).toPath()));
    }

    private static byte[] served() throws Exception {
        return Files.readAllBytes(new File(server().getDataDir(), "firmware/fw.bin").toPath());
    }

    private static void idleAndSleep() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }

    /** Waits for the download the app started to be stored as complete. */
    private static DownloadInfo awaitDownload() throws Exception {
        Session session = new Session(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 200; i++) {
            DownloadInfo info = session.getDownInfo(DownloadInfo.class);
            if (info != null && info.getStatus() == DownloadManager.STATUS_SUCCESS) {
                return info;
            }
            idleAndSleep();
        }
        throw new AssertionError("firmware not downloaded");
    }

    /** A saved device's page in a new MainActivity, its settings icon tapped; returns the dialog. */
    private static Dialog openSettings() throws Exception {
        freshInstall();
        DeviceInfo device = new DeviceInfo();
        device.setName("RentaLin Fit");
        ApplicationData.dbManager.save(device);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        DeviceFragment page = (DeviceFragment) BaseDeviceFragment.fragmentList.get(0);
        page.getView().findViewById(R.id.IconSetting).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog awaitDialogAfter(Dialog previous) throws InterruptedException {
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == previous; i++) {
            idleAndSleep();
        }
        return ShadowDialog.getLatestDialog();
    }

    private static String awaitToast(int count) throws InterruptedException {
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() < count; i++) {
            idleAndSleep();
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
