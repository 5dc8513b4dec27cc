/*
 * Follows the firmware from download to camera, against server() and camera(), which standIns
 * starts once before any test builds the app. At start the app downloads the firmware through
 * DownloadManager and records a DownloadInfo in Session; awaitDownload polls that record until its
 * status is STATUS_SUCCESS. openSettings then opens a device page's settings dialog. That dialog
 * either leads through confirmation dialogs to a LoadingUpdateDialog that sends the file to the
 * camera, or shows the LATEST toast and offers nothing. Other tests drive DownloadManager directly
 * to check resuming and failure handling.
 */
package com.rentalin.app.feature.MyDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.rentalin.app.PhoneTest;
import com.rentalin.app.R;
import com.rentalin.app.app.Session;
import com.rentalin.app.feature.MainActivity;
import com.rentalin.app.network.DownloadListener;
import com.rentalin.app.network.DownloadManager;
import com.rentalin.app.network.HttpClintT;
import com.rentalin.app.network.bean.DownloadInfo;
import com.rentalin.app.wight.LoadingUpdateDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;

import javax.net.ssl.SSLSocket;

/** The app downloads the firmware at start; the settings dialog offers it to an older camera. */
public class FirmwareUpdateTest extends PhoneTest {
    /**
     * Toast text expected when no update is offered; it is compared as is.
     */
    private static final String LATEST = "当前固件为最新版本";

    /** Both stand-ins run before the app starts, so its start finds the server. */
    @BeforeClass
    public static void standIns() throws Exception {
        server();
        camera();
    }

    @Test
    public void downloadAtStartThenUpgradeOlderCamera() throws Exception {
        // A non-null HttpClintT.api shows that the app built its HTTP client during start.
        assertNotNull(HttpClintT.api);
        // An unconnected socket from the factory that getTrustManager returns is enough to read
        // the enabled protocols.
        SSLSocket socket = (SSLSocket) HttpClintT.getTrustManager().createSocket();
        assertTrue(Arrays.asList(socket.getEnabledProtocols()).contains("TLSv1.3")); // not held to one old protocol
        DownloadInfo info = awaitDownload();
        // A byte-for-byte comparison with the file the server serves, read by served().
        assertArrayEquals(served(), Files.readAllBytes(new File(info.getSavePath()).toPath()));

        // The camera reports version "100", which this test treats as older than the downloaded
        // firmware.
        camera().setVersion("100");
        openSettings();
        Dialog settings = ShadowDialog.getLatestDialog();
        // Three confirmation dialogs follow one another. Each is found as the newest dialog after
        // the previous one, accepted, and then becomes the reference for the next wait.
        for (int i = 0; i < 3; i++) {
            Dialog confirm = awaitDialogAfter(settings);
            confirm.findViewById(R.id.btn_yes).performClick();
            settings = confirm;
        }
        Dialog loading = awaitDialogAfter(settings);
        assertTrue(loading instanceof LoadingUpdateDialog);
        // The loading dialog closes when the transfer ends, within 10 s; comparing getFirmware
        // with served() then confirms the camera received the whole file.
        waitUntil(() -> !loading.isShowing(), 10000);
        assertFalse(loading.isShowing());
        assertArrayEquals(served(), camera().getFirmware());
    }

    @Test
    public void noOfferForSameVersionOrUnfinishedDownload() throws Exception {
        DownloadInfo info = awaitDownload();
        // A camera already on the downloaded version gets no offer: a toast appears and the
        // settings dialog is still the latest dialog.
        camera().setVersion("" + info.getVersion());
        Dialog settings = openSettings();
        // awaitToast counts every toast shown in the test, so the second check waits for a count
        // of 2.
        assertEquals(LATEST, awaitToast(1));
        assertTrue(ShadowDialog.getLatestDialog() == settings);

        // The stored download is marked STATUS_START in Session, so the app sees it as unfinished
        // even though the file is complete; even an older camera then gets no offer.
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
        // The complete file is cut to 100000 bytes and recorded as stopped at that length; the
        // download must then continue and end with exactly the served bytes.
        file.setLength(100000);
        file.close();
        info.setDownloadLength(100000);
        info.setStatus(DownloadManager.STATUS_STOP);
        Session session = new Session(RuntimeEnvironment.getApplication());
        // The listener does nothing; completion is seen through the Session record that
        // awaitDownload polls.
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

    /** A download the server cuts short, and one whose old file can't be removed, end as errors. */
    @Test
    public void cutOrUnwritableDownloadIsAnError() throws Exception {
        // The app's own start-up download is awaited first, so it has finished before these
        // downloads run.
        awaitDownload();
        // Port 0 picks a free port, with a backlog of 1, on loopback only.
        ServerSocket cut = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            // Serves at most two connections, one per entry in saves. Each reads the request, then
            // sends headers promising 1000 bytes but only 10 body bytes before closing.
            for (int i = 0; i < 2; i++) {
                try (Socket s = cut.accept()) {
                    s.getInputStream().read(new byte[1024]);
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n0123456789".getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // A fresh temporary directory, so both save paths start from a known state.
        File folder = Files.createTempDirectory("download").toFile();
        File inTheWay = new File(folder, "firmware.bin"); // a folder with a file in it can't be deleted
        new File(inTheWay, "x").mkdirs();
        String[] saves = {new File(folder, "cut.bin").getPath(), inTheWay.getPath()};
        for (String save : saves) {
            DownloadInfo info = new DownloadInfo();
            // The url field is set by reflection to point at the local server's port.
            ReflectionHelpers.setField(info, "url", "http://127.0.0.1:" + cut.getLocalPort() + "/fw.bin");
            info.setSavePath(save);
            // A one-element array lets the anonymous listener append to it; every success and
            // error is recorded, so "error " means exactly one error and no success.
            final String[] got = {""};
            new DownloadManager(info, new Session(RuntimeEnvironment.getApplication()), new DownloadListener() {
                public void onStart() {
                }

                public void onProgress(long progress, long max) {
                }

                public void onStop() {
                }

                public void onSuccess(File f) {
                    got[0] += "success ";
                }

                public void onError(Throwable e) {
                    got[0] += "error ";
                }
            }).startDownload();
            // Polls up to 5 s for the status to leave STATUS_START; save is the assertion message,
            // naming the path that failed.
            waitUntil(() -> info.getStatus() != DownloadManager.STATUS_START, 5000);
            assertEquals(save, "error ", got[0]);
            assertEquals(DownloadManager.STATUS_ERROR, info.getStatus());
        }
        // Closing makes a still-waiting accept throw, which ends the serving thread through its
        // catch.
        cut.close();
    }

    private static byte[] served() throws Exception {
        // The expected bytes are the file under firmware/fw.bin in the server's data directory.
        return Files.readAllBytes(new File(server().getDataDir(), "firmware/fw.bin").toPath());
    }

    /** Waits for the download the app started to be stored as complete. */
    private static DownloadInfo awaitDownload() throws Exception {
        Session session = new Session(RuntimeEnvironment.getApplication());
        // getDownInfo is read twice because the first read may be null; the wait is bounded at 10
        // s and the message names the failure.
        assertTrue("firmware downloaded", waitUntil(() -> session.getDownInfo(DownloadInfo.class) != null
                && session.getDownInfo(DownloadInfo.class).getStatus() == DownloadManager.STATUS_SUCCESS, 10000));
        return session.getDownInfo(DownloadInfo.class);
    }

    /** A saved device's page in a new MainActivity, its settings icon tapped; returns the dialog. */
    private static Dialog openSettings() throws Exception {
        saveDevices("RentaLin Fit");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        // idle() lets the pages attach before fragmentList is read.
        idle();
        DeviceFragment page = (DeviceFragment) BaseDeviceFragment.fragmentList.get(0);
        page.getView().findViewById(R.id.IconSetting).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog awaitDialogAfter(Dialog previous) throws InterruptedException {
        // Compares by identity, so any newer dialog ends the wait; after 5 s the latest dialog is
        // returned even if it is still previous.
        waitUntil(() -> ShadowDialog.getLatestDialog() != previous, 5000);
        return ShadowDialog.getLatestDialog();
    }

    private static String awaitToast(int count) throws InterruptedException {
        // Uses >= because earlier toasts stay counted.
        waitUntil(() -> ShadowToast.shownToastCount() >= count, 5000);
        return ShadowToast.getTextOfLatestToast();
    }
}
