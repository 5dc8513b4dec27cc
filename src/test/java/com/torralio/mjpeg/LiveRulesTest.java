/*
 * Unit checks under Robolectric for the pieces behind the live view, photo and record jobs. They
 * cover the MJPEG part parser with 3-byte reads and a corrupt part, and DataInterity framing in
 * both directions through a collecting DataUnit. They also cover ByteMemory search, PlayActivity's
 * time format, VideoClass result codes before a frame and without storage, and ProcessInfo running
 * a command with large output.
 */
package com.torralio.mjpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.fenverio.tangram.base.DataUnit;
import com.fenverio.tangram.modules.DataInterity;
import com.fenverio.utils.ByteMemory;
import com.rentalin.app.PhoneTest;
import com.rentalin.app.feature.PlayActivity;
import com.rentalin.app.network.bean.DeviceInfo;
import com.rentalin.app.record.ProcessInfo;
import com.rentalin.app.record.VideoClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The rules the live view, photo and record jobs rest on. */
public class LiveRulesTest extends PhoneTest {

    /**
     * One multipart part: boundary line, headers, blank line, JPEG bytes and a closing CRLF.
     * ISO-8859-1 turns each header character into exactly one byte.
     */
    private static void part(ByteArrayOutputStream out, byte[] jpeg) throws IOException {
        out.write(("--boundarydonotcross\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length
                + "\r\n\r\n").getBytes("ISO-8859-1"));
        out.write(jpeg);
        out.write("\r\n".getBytes("ISO-8859-1"));
    }

    @Test
    public void mjpegPartsArrivingInPiecesAndABadPart() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        part(stream, jpeg.toByteArray());
        // This part begins with the JPEG start marker and then holds junk, so it is framed like an
        // image but cannot be decoded.
        part(stream, new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5, 6});
        part(stream, jpeg.toByteArray());
        MjpegInputStreamDefault in = new MjpegInputStreamDefault(
                new FilterInputStream(new ByteArrayInputStream(stream.toByteArray())) {
                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        // Capping every read at 3 bytes splits headers, lengths and bodies across
                        // reads.
                        return super.read(b, off, Math.min(len, 3)); // 3 bytes a read
                    }
                });
        assertEquals(64, in.readMjpegFrame().getWidth());
        try {
            assertNull(in.readMjpegFrame());
        } catch (RuntimeException hostDecoder) {
            // a phone's decoder gives null; the host's (legacy graphics) throws
        }
        // The third part still decodes (height 48), so the bad part did not throw the parser off
        // the stream.
        assertEquals(48, in.readMjpegFrame().getHeight());
        try {
            in.readMjpegFrame();
            throw new AssertionError("no end of stream");
        } catch (EOFException end) {
            // the reader ends here
        }
    }

    /** Collects, as text, what reaches it either way. */
    static class Collect extends DataUnit {
        String got = "";

        @Override
        public int send(byte[] data, int length) {
            // The "|" after each call shows where one send or recv ended and the next began.
            got += new String(data, 0, length) + "|";
            return 0;
        }

        @Override
        public int recv(byte[] data, int length) {
            // Recv is routed to send, so one collector can serve on either side.
            return send(data, length);
        }
    }

    @Test
    public void dataInterityFramesAndUnframesBodies() {
        DataInterity sender = new DataInterity();
        Collect wire = new Collect();
        sender.send2Send(wire);
        sender.send("one".getBytes(), 3);
        sender.send("second".getBytes(), 6);
        // Frame layout: "AAAA", a 4-byte little-endian length, "GGGG", the body, then "EEEE".
        // "one" gives 4+4+4+3+4 = 19 bytes.
        assertEquals("AAAA\3\0\0\0GGGGoneEEEE|AAAA\6\0\0\0GGGGsecondEEEE|", wire.got);

        DataInterity receiver = new DataInterity();
        Collect app = new Collect();
        receiver.recv2Recv(app);
        // The separators are removed and one noise byte is put in front.
        byte[] read = ("x" + wire.got.replace("|", "")).getBytes(); // noise, then both frames in one read
        receiver.recv(read, read.length);
        assertEquals("one|second|", app.got);

        DataInterity split = new DataInterity(); // the same bytes, 3 a read: frames wait for their rest
        Collect pieces = new Collect();
        split.recv2Recv(pieces);
        // The same bytes are fed 3 at a time, so each frame is completed across several recv
        // calls.
        for (int i = 0; i < read.length; i += 3) {
            byte[] piece = Arrays.copyOfRange(read, i, Math.min(i + 3, read.length));
            split.recv(piece, piece.length);
        }
        assertEquals("one|second|", pieces.got);

        // Five bytes "xEEab" are written in four calls.
        ByteMemory memory = ByteMemory.alloc(); // what those rest on, in reads of 1, 1, 1 and 2 bytes
        for (String chunk : new String[] {"x", "E", "E", "ab"}) {
            memory.write(chunk.getBytes(), 0, chunk.length());
        }
        // "ab\0" would need a sixth byte, so indexOf finds nothing and returns null.
        assertNull(memory.indexOf("ab\0".getBytes())); // not in the bytes never written
        // "x" is at offset 0, and 4 bytes on lands on "b" (x E E a b). Reading one byte there
        // gives "b".
        assertEquals("b", new String(memory.read(memory.ByteSizeAdd(memory.indexOf("x".getBytes()), 4), 1)));
    }

    @Test
    public void recordTimeReadsMinutesAndSeconds() {
        // get() only constructs the activity, and transTime is reached by reflection without any
        // lifecycle.
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).get();
        String shown = "";
        for (int ms : new int[] {0, 9999, 10000, 59999, 75000, 600000, 725000}) {
            shown += ReflectionHelpers.callInstanceMethod(play, "transTime", ClassParameter.from(int.class, ms)) + " ";
        }
        // Worked values: 9999 ms is 9 whole seconds, 00:09; 75000 ms is 75 s, 01:15; 725000 ms is
        // 725 s, 12 min 5 s, 12:05.
        assertEquals("00:00 00:09 00:10 00:59 01:15 10:00 12:05 ", shown);
    }

    @Test
    public void videoClassWaitsForAFrameAndNeedsStorage() {
        DeviceInfo device = new DeviceInfo();
        device.setFilePath("rules");
        VideoClass video = new VideoClass(false, device);
        // Before any frame, a screenshot gives 2 and a record start gives 5.
        assertEquals(2, video.GetScreenShot(null)); // no frame yet: wait
        assertEquals(5, video.RecordStart());
        video.FirsGetBm(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
        assertEquals(20, video.GetFrame());
        // With external storage removed, the same calls give 3 and 6, and no recording is running.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(3, video.GetScreenShot(null));
        assertEquals(6, video.RecordStart());
        assertEquals(false, video.record_status());
    }

    /** A command that writes more than a pipe holds (as ffmpeg does) runs to its end, and each call returns then. */
    @Test
    public void processInfoRunsALoudCommandToItsEnd() throws Exception {
        File done = new File(RuntimeEnvironment.getApplication().getCacheDir(), "done");
        // head writes 1,000,000 zero bytes to stdout. done is touched only after head has written
        // them all, so it exists only if that output was drained.
        String[] loud = {"sh", "-c", "head -c 1000000 /dev/zero && touch '" + done + "'"};
        ExecutorService caller = Executors.newSingleThreadExecutor();
        // Each call runs on an executor thread, so a hang becomes a failure after 20 s rather than
        // blocking the test.
        caller.submit(() -> {
            ProcessInfo.getInstance().processToVideo(loud);
            return null;
        }).get(20, TimeUnit.SECONDS);
        // delete() is true only if the file was made, and deleting it also clears the way for the
        // second check.
        assertTrue(done.delete());
        // processBuild takes a list of commands, and its result must be true.
        assertEquals(true, caller.submit(() -> ProcessInfo.getInstance()
                .processBuild(Collections.singletonList(loud))).get(20, TimeUnit.SECONDS));
        assertTrue(done.delete());
    }
}
