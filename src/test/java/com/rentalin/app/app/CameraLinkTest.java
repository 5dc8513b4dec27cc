package com.rentalin.app.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rentalin.app.PhoneTest;
import com.rentalin.app.Utils.UdpCommand;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/** The camera links against the stand-in: the UDP handshake rule and SocThread's reply codes. */
public class CameraLinkTest extends PhoneTest {

    private static String handshake() {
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
            assertTrue(System.currentTimeMillis() - start >= 1900);
        } finally {
            silent.close();
            camera().start();
        }
    }

    @Test
    public void socThreadMapsEachReplyToItsCode() throws Exception {
        camera().setVersion("102");
        final List<String> got = new ArrayList<String>();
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
            Thread.sleep(500);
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

    private static void awaitSize(List<String> list, int size) throws InterruptedException {
        waitUntil(() -> list.size() >= size, 3000);
    }
}
