package com.rentalin.app.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenverio.tangram.modules.TCPClient;
import com.fenverio.video.ftrsdk.CameraBroadCtrl;
import com.fenverio.video.ftrsdk.CameraBroadCtrlHelper;
import com.rentalin.app.PhoneTest;
import com.rentalin.app.Utils.UdpCommand;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The camera links: the UDP handshake rule, SocThread's reply codes and the photo-button channel's rules. */
public class CameraLinkTest extends PhoneTest {

    private static String handshake() {
        // A one-slot array lets the anonymous callback set the outcome; fail() leaves it at
        // "disconnected".
        final String[] result = {"disconnected"};
        UdpCommand.send(UdpCommand.HANDSHAKE, new UdpCommand.Callback() {
            @Override
            public void success(String reply) {
                result[0] = "connected " + reply;
            }

            @Override
            public void fail() {
            }
        });
        // This is read as soon as send returns, so a callback that came in after that would not be
        // counted.
        return result[0];
    }

    @Test
    public void handshakeIsConnectedOnReplyAndDisconnectedAfterTwoSilentSeconds() throws Exception {
        camera();
        assertEquals("connected OK", handshake());

        camera().stop();
        DatagramSocket silent = new DatagramSocket(Constants.CAMERA_PORT, InetAddress.getByName(Constants.CAMERA_IP));
        try {
            long start = System.currentTimeMillis();
            assertEquals("disconnected", handshake());
            // The handshake must wait about two seconds before giving up; 1900 leaves 100 ms of
            // slack.
            assertTrue(System.currentTimeMillis() - start >= 1900);
        } finally {
            silent.close();
            // Restarted so that the tests after this one find the camera up.
            camera().start();
        }
    }

    @Test
    public void socThreadMapsEachReplyToItsCode() throws Exception {
        // The first message carries the version, so 102 shows up as "0 102"; finally sets the
        // version back to 100.
        camera().setVersion("102");
        final List<String> got = new ArrayList<String>();
        // Each posted message is recorded as its what code and its obj, for example "4 OK".
        SocThread soc = new SocThread(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what + " " + msg.obj);
            }
        }, null);
        File firmware = File.createTempFile("firmware", ".bin");
        FileOutputStream out = new FileOutputStream(firmware);
        out.write(new byte[] {1, 2, 3, 4, 5});
        out.close();
        try {
            soc.start();
            awaitSize(got, 1);
            soc.Send("sSSID Lab");
            awaitSize(got, 2);
            soc.Send("sRESOLUTION 800x600");  // a reply nothing asked a code for: not posted
            // Gives the unposted reply time to arrive if it were posted, before the next steps
            // count on exactly three entries.
            Thread.sleep(500);
            // 5 is the firmware file's length in bytes; the camera's answer is posted with code 1.
            soc.Send("sUPGRADE 5");
            awaitSize(got, 3);
            soc.SendFirmware(firmware.getPath());
            awaitSize(got, 4);
            assertEquals("[0 102, 4 OK, 1 OK, 2 OK]", got.toString());
            assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, camera().getFirmware());
        } finally {
            soc.close();
            camera().setVersion("100");
            firmware.delete();
        }
    }

    /** On the photo-button channel a message without GPIO entries (a device-init reply) is passed over. */
    @Test
    public void photoButtonMessageWithoutGpioIsPassedOver() {
        CameraBroadCtrlHelper helper = new CameraBroadCtrlHelper(RuntimeEnvironment.getApplication());
        final int[] photos = {0};
        helper.setCameraBroadCtrlCallback(new CameraBroadCtrl.CameraBroadCtrlCallback() {
            @Override
            public int process(int type, int value1, int value2) {
                // Counts each call; the returned value is not checked.
                return photos[0]++;
            }
        });
        // Processed first, and it must not reach the callback, so the count ends at the single
        // GPIO message.
        helper.process(helper.DeviceInitBuf());
        helper.process(helper.GpioGetDo("GPIO14"));
        assertEquals(1, photos[0]);
    }

    /** A link that may not reconnect ends with its connection: a write then fails at once. */
    @Test
    public void linkWithoutReconnectEndsWithItsConnection() throws Exception {
        // Port 0 takes any free port on the loopback address, with a backlog of one.
        ServerSocket device = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        TCPClient link = new TCPClient("127.0.0.1", device.getLocalPort(), null);
        link.setReConnect(false);
        link.start();
        // The device accepts and hangs up at once, and its server socket is closed, so no second
        // connection could be taken.
        device.accept().close();
        device.close();
        // Gives the link time to see that the connection has closed.
        Thread.sleep(500);
        // The write runs on a daemon thread with a 3 s limit, so a blocked write fails the test as
        // a timeout instead of hanging the run.
        FutureTask<Integer> write = new FutureTask<Integer>(() -> link.write(new byte[] {1}, 1));
        Thread writer = new Thread(write);
        writer.setDaemon(true);
        writer.start();
        assertEquals(-1, (int) write.get(3, TimeUnit.SECONDS));
    }

    /**
     * Waits up to 3 s for the handler to have recorded size messages.
     */
    private static void awaitSize(List<String> list, int size) throws InterruptedException {
        waitUntil(() -> list.size() >= size, 3000);
    }
}
