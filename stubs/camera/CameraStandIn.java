/*
 * Stand-in for the WiFi inspection camera (the device the app reaches at Constants.CAMERA_IP).
 * A plain program of its own, bound to 127.0.0.1, that speaks the camera's side of
 * the camera's wire protocol:
 *   UDP 8000  : replies "OK" to every datagram; "sRESOLUTION WxH" sets the MJPEG frame size.
 *   TCP 8000  : (the app's SocThread) sends its firmware version on accept; "sSSID x" / "sPWD x"
 *               are stored and acknowledged; "sUPGRADE n" is acknowledged, then n raw bytes are
 *               read and kept, then acknowledged again.
 *   HTTP 8080 : any path is a multipart MJPEG stream of JPEG frames drawn and encoded here.
 *   TCP 8877  : the photo-button channel: "protov2:use:di" on accept, then DataInterity-framed
 *               protobuf both ways; connections that read GPIO14 get a notify per button press.
 *
 * Start: java stubs/camera/CameraStandIn.java, then type "photo" on stdin to press the photo button.
 * Plain JDK only (no protobuf library): the few messages it needs are read and written with the
 * small varint / length-delimited reader and writer below, using the field numbers of the app's
 * .proto (CameraBroadMessage: type=1, gpioctrl=2, cmd_param=3, datatime=4, wifichannel=5;
 * GPIOCtrl: param=1; GPIOParam: name=1, direct=2, defvalue=3, val=4).
 */

package camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

public class CameraStandIn {

    static {
        // Frames are drawn with java.awt; no display is needed or wanted.
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    private static final String HOST = "127.0.0.1";
    /** The app's fixed ports: UDP and TCP commands, the MJPEG stream, the photo button. */
    private static final int CMD_PORT = 8000;
    private static final int HTTP_PORT = 8080;
    private static final int BUTTON_PORT = 8877;

    private static final String BOUNDARY = "boundarydonotcross";
    private static final String DI_MARKER = "protov2:use:di";
    private static final String PHOTO_GPIO = "GPIO14";

    /** CameraBroadMessage.MsgType MSG_TYPE_READ_GPIO_PARAM in the app's .proto. */
    private static final int MSG_TYPE_READ_GPIO_PARAM = 2;

    private static final byte[] DI_START = ascii("AAAA");
    private static final byte[] DI_LEN = ascii("GGGG");
    private static final byte[] DI_END = ascii("EEEE");
    /** Writes on the photo-button channel are kept apart, so the marker and each frame reach the app in reads of their own. */
    private static final long MIN_BUTTON_WRITE_GAP_MS = 100;
    private static final long FRAME_INTERVAL_MS = 100;
    private static final int MAX_FIRMWARE = 64 * 1024 * 1024;

    private volatile boolean running;
    private volatile String version = "100";
    private volatile String ssid;
    private volatile String pwd;
    private volatile byte[] firmware;
    private volatile int width = 800;
    private volatile int height = 600;

    private DatagramSocket udpSocket;
    private ServerSocket socServer;
    private ServerSocket httpServer;
    private ServerSocket buttonServer;
    private final Set<Closeable> openSockets = Collections.synchronizedSet(new HashSet<Closeable>());
    private final Set<ButtonClient> subscribers = Collections.synchronizedSet(new LinkedHashSet<ButtonClient>());
    private final List<Thread> threads = Collections.synchronizedList(new ArrayList<Thread>());

    // The current MJPEG frame, shared by every stream client.
    private final Object frameLock = new Object();
    private byte[] frameJpeg;
    private long frameSeq;
    private int streamClients;

    // ------------------------------------------------------------------------------ life cycle

    /** Binds the app's fixed ports (8000 UDP+TCP, 8080, 8877) and serves them. */
    public synchronized CameraStandIn start() throws IOException {
        if (running) {
            return this;
        }
        InetAddress host = InetAddress.getByName(HOST);
        try {
            udpSocket = new DatagramSocket(null);
            udpSocket.setReuseAddress(true);
            udpSocket.bind(new InetSocketAddress(host, CMD_PORT));
            openSockets.add(udpSocket);
            socServer = listen(host, CMD_PORT);
            httpServer = listen(host, HTTP_PORT);
            buttonServer = listen(host, BUTTON_PORT);
        } catch (IOException e) {
            closeAll();
            throw e;
        }
        running = true;
        spawn("camera-udp", new Runnable() {
            @Override
            public void run() {
                udpLoop();
            }
        });
        spawn("camera-soc-accept", new Runnable() {
            @Override
            public void run() {
                acceptLoop(socServer, "soc");
            }
        });
        spawn("camera-http-accept", new Runnable() {
            @Override
            public void run() {
                acceptLoop(httpServer, "http");
            }
        });
        spawn("camera-button-accept", new Runnable() {
            @Override
            public void run() {
                acceptLoop(buttonServer, "button");
            }
        });
        spawn("camera-frames", new Runnable() {
            @Override
            public void run() {
                frameLoop();
            }
        });
        log("listening on " + HOST + ": UDP " + CMD_PORT + ", TCP " + CMD_PORT + " (commands), HTTP "
                + HTTP_PORT + " (MJPEG), TCP " + BUTTON_PORT + " (photo button)");
        return this;
    }

    public void stop() {
        List<Thread> toJoin;
        synchronized (this) {
            if (!running) {
                return;
            }
            running = false;
            closeAll();
            subscribers.clear();
            synchronized (frameLock) {
                frameLock.notifyAll();
            }
            toJoin = new ArrayList<Thread>(threads);
            threads.clear();
        }
        for (Thread t : toJoin) {
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        log("stopped");
    }

    private ServerSocket listen(InetAddress host, int port) throws IOException {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(host, port), 50);
        openSockets.add(s);
        return s;
    }

    private void closeAll() {
        List<Closeable> all;
        synchronized (openSockets) {
            all = new ArrayList<Closeable>(openSockets);
            openSockets.clear();
        }
        for (Closeable c : all) {
            closeQuietly(c);
        }
    }

    private void spawn(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        threads.add(t);
        t.start();
    }

    private void acceptLoop(ServerSocket server, final String kind) {
        while (running) {
            final Socket s;
            try {
                s = server.accept();
            } catch (IOException e) {
                if (running) {
                    log(kind + ": accept failed: " + e);
                }
                return;
            }
            openSockets.add(s);
            if (!running) {
                closeQuietly(s);
                return;
            }
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if ("soc".equals(kind)) {
                            serveSoc(s);
                        } else if ("http".equals(kind)) {
                            serveHttp(s);
                        } else {
                            serveButton(s);
                        }
                    } catch (IOException e) {
                        if (running) {
                            log(kind + " " + s.getRemoteSocketAddress() + ": " + e.getMessage());
                        }
                    } finally {
                        openSockets.remove(s);
                        closeQuietly(s);
                    }
                }
            }, "camera-" + kind + "-" + s.getPort());
            t.setDaemon(true);
            t.start();
        }
    }

    // ------------------------------------------------------------------------------ public API

    /** Sends the GPIO14 notify to every subscribed photo-button connection; returns how many got it. */
    public int pressPhotoButton() {
        byte[] frame = diFrame(photoNotifyBody());
        List<ButtonClient> targets;
        synchronized (subscribers) {
            targets = new ArrayList<ButtonClient>(subscribers);
        }
        int sent = 0;
        for (ButtonClient c : targets) {
            try {
                c.send(frame);
                sent++;
            } catch (IOException e) {
                subscribers.remove(c);
                closeQuietly(c.socket);
            }
        }
        log("photo button pressed: notify (" + frame.length + " B) sent to " + sent + " subscriber(s)");
        return sent;
    }

    public String getLastSsid() {
        return ssid;
    }

    public String getLastPwd() {
        return pwd;
    }

    /** The bytes of the last completed sUPGRADE, or null if none has completed. */
    public byte[] getFirmware() {
        byte[] f = firmware;
        return f == null ? null : f.clone();
    }

    public String getResolution() {
        return width + "x" + height;
    }

    public int getFrameWidth() {
        return width;
    }

    public int getSubscriberCount() {
        return subscribers.size();
    }

    /** The firmware version sent to each new TCP command connection. */
    public void setVersion(String version) {
        this.version = version;
    }

    // ------------------------------------------------------------------------------ commands

    /**
     * The camera's "s..." commands that carry a value. Returns the reply. Used by the UDP and the
     * TCP channel alike.
     */
    private String command(String cmd, String channel) {
        if (cmd.startsWith("sRESOLUTION")) {
            String arg = cmd.substring("sRESOLUTION".length()).trim();
            int x = arg.toLowerCase().indexOf('x');
            try {
                int w = Integer.parseInt(arg.substring(0, x).trim());
                int h = Integer.parseInt(arg.substring(x + 1).trim());
                if (w <= 0 || h <= 0 || w > 4096 || h > 4096) {
                    throw new NumberFormatException(arg);
                }
                width = w;
                height = h;
                log(channel + ": sRESOLUTION -> stream now " + w + "x" + h);
            } catch (RuntimeException e) {
                log(channel + ": sRESOLUTION with unreadable size '" + arg + "', kept " + getResolution());
            }
        } else if (cmd.startsWith("sSSID")) {
            ssid = valueOf(cmd, "sSSID");
            log(channel + ": sSSID '" + ssid + "'");
        } else if (cmd.startsWith("sPWD")) {
            pwd = valueOf(cmd, "sPWD");
            log(channel + ": sPWD (" + pwd.length() + " characters)");
        } else {
            log(channel + ": '" + cmd + "'");
        }
        return "OK";
    }

    private static String valueOf(String cmd, String name) {
        String v = cmd.substring(name.length());
        return v.startsWith(" ") ? v.substring(1) : v;
    }

    // ------------------------------------------------------------------------------ UDP 8000

    private void udpLoop() {
        byte[] buf = new byte[2048];
        while (running) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                udpSocket.receive(p);
                String cmd = new String(p.getData(), p.getOffset(), p.getLength(), StandardCharsets.ISO_8859_1);
                String reply = command(cmd.trim(), "udp " + p.getPort());
                byte[] r = ascii(reply);
                udpSocket.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
            } catch (IOException e) {
                if (running) {
                    log("udp: " + e);
                }
                if (udpSocket.isClosed()) {
                    return;
                }
            }
        }
    }

    // ------------------------------------------------------------------------------ TCP 8000

    private void serveSoc(Socket s) throws IOException {
        String who = "soc " + s.getPort();
        s.setTcpNoDelay(true);
        InputStream in = new BufferedInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        String v = version;
        log(who + ": connected, sent version " + v);
        reply(out, v);
        while (running) {
            String cmd = readLine(in);
            if (cmd == null) {
                log(who + ": closed");
                return;
            }
            if (cmd.length() == 0) {
                continue;
            }
            if (cmd.startsWith("sUPGRADE")) {
                upgrade(who, cmd, in, out);
            } else {
                reply(out, command(cmd, who));
            }
        }
    }

    private void upgrade(String who, String cmd, InputStream in, OutputStream out) throws IOException {
        long n;
        try {
            n = Long.parseLong(valueOf(cmd, "sUPGRADE").trim());
        } catch (NumberFormatException e) {
            n = -1;
        }
        if (n < 0 || n > MAX_FIRMWARE) {
            log(who + ": '" + cmd + "' has no usable length");
            reply(out, "ERROR");
            return;
        }
        log(who + ": sUPGRADE " + n + " -> OK, reading " + n + " bytes");
        reply(out, "OK");
        byte[] data = new byte[(int) n];
        int got = 0;
        while (got < data.length) {
            int r = in.read(data, got, data.length - got);
            if (r < 0) {
                throw new EOFException("upgrade cut off after " + got + " of " + n + " bytes");
            }
            got += r;
        }
        firmware = data;
        log(who + ": firmware received, " + got + " bytes -> OK");
        reply(out, "OK");
    }

    /** One line up to "\n", trimmed (so without its "\r"); null at end of stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                return null;
            }
            line.write(b);
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8).trim();
    }

    /** Each reply is one write of its own, with no line ending. */
    private static void reply(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    // ------------------------------------------------------------------------------ HTTP 8080

    private void serveHttp(Socket s) throws IOException {
        String who = "http " + s.getPort();
        s.setTcpNoDelay(true);
        InputStream in = new BufferedInputStream(s.getInputStream());
        log(who + ": " + readLine(in));
        String line;
        do {
            line = readLine(in);
        } while (line != null && line.length() > 0);
        OutputStream out = s.getOutputStream();
        out.write(ascii("HTTP/1.0 200 OK\r\n"
                + "Content-Type: multipart/x-mixed-replace;boundary=" + BOUNDARY + "\r\n"
                + "Cache-Control: no-cache\r\n"
                + "Connection: close\r\n"
                + "\r\n"));
        out.flush();
        long seen;
        synchronized (frameLock) {
            streamClients++;
            frameLock.notifyAll();
            seen = frameSeq; // a frame kept from before may have the size before the last sRESOLUTION
        }
        long sent = 0;
        try {
            while (running) {
                byte[] jpeg;
                synchronized (frameLock) {
                    while (running && frameSeq == seen) {
                        try {
                            frameLock.wait(1000);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    if (!running) {
                        return;
                    }
                    jpeg = frameJpeg;
                    seen = frameSeq;
                }
                byte[] head = ascii("--" + BOUNDARY + "\r\n"
                        + "Content-Type: image/jpeg\r\n"
                        + "Content-Length: " + jpeg.length + "\r\n"
                        + "\r\n");
                byte[] part = new byte[head.length + jpeg.length + 2];
                System.arraycopy(head, 0, part, 0, head.length);
                System.arraycopy(jpeg, 0, part, head.length, jpeg.length);
                part[part.length - 2] = '\r';
                part[part.length - 1] = '\n';
                out.write(part);
                out.flush();
                sent++;
            }
        } catch (SocketException e) {
            if (running) {
                log(who + ": client gone after " + sent + " frames");
            }
        } finally {
            synchronized (frameLock) {
                streamClients--;
            }
        }
    }

    private void frameLoop() {
        long n = 0;
        while (running) {
            synchronized (frameLock) {
                while (running && streamClients == 0) {
                    try {
                        frameLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            if (!running) {
                return;
            }
            long t0 = System.currentTimeMillis();
            byte[] jpeg;
            try {
                jpeg = encodeJpeg(drawFrame(n++, width, height));
            } catch (IOException e) {
                log("frames: JPEG encoding failed: " + e);
                return;
            }
            synchronized (frameLock) {
                frameJpeg = jpeg;
                frameSeq++;
                frameLock.notifyAll();
            }
            long rest = FRAME_INTERVAL_MS - (System.currentTimeMillis() - t0);
            if (rest > 0) {
                try {
                    Thread.sleep(rest);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** A plain picture whose colour changes with every frame. */
    private static BufferedImage drawFrame(long n, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((n % 50) / 50f, 0.6f, 0.8f));
        g.fillRect(0, 0, w, h);
        g.dispose();
        return img;
    }

    private static byte[] encodeJpeg(BufferedImage img) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(64 * 1024);
        ImageIO.setUseCache(false); // in memory: a temp file cache is gone once the JVM exits
        ImageIO.write(img, "jpg", bos);
        return bos.toByteArray();
    }

    // ------------------------------------------------------------------------------ TCP 8877

    private final class ButtonClient {
        final Socket socket;
        final OutputStream out;
        final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        long lastWrite;

        ButtonClient(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        /** One write per frame, at least MIN_BUTTON_WRITE_GAP_MS after the previous one. */
        synchronized void send(byte[] b) throws IOException {
            long wait = lastWrite + MIN_BUTTON_WRITE_GAP_MS - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            out.write(b);
            out.flush();
            lastWrite = System.currentTimeMillis();
        }
    }

    private void serveButton(Socket s) throws IOException {
        String who = "button " + s.getPort();
        s.setTcpNoDelay(true);
        ButtonClient c = new ButtonClient(s);
        c.send(ascii(DI_MARKER));
        log(who + ": connected, sent " + DI_MARKER);
        InputStream in = s.getInputStream();
        byte[] buf = new byte[4096];
        try {
            while (running) {
                int n = in.read(buf);
                if (n < 0) {
                    log(who + ": closed");
                    return;
                }
                buttonInput(who, c, buf, n);
            }
        } finally {
            subscribers.remove(c);
        }
    }

    /**
     * Splits what arrived into DataInterity frames ("AAAA" | uint32 LE length | "GGGG" | body |
     * "EEEE"), completed across reads if need be; input not starting with "AAAA" is dropped.
     */
    private void buttonInput(String who, ButtonClient c, byte[] data, int len) {
        c.pending.write(data, 0, len);
        byte[] p = c.pending.toByteArray();
        int pos = 0;
        while (pos < p.length) {
            int rest = p.length - pos;
            if (startsWith(p, pos, DI_START, Math.min(rest, DI_START.length))) {
                if (rest < 16) {
                    break;
                }
                int bodyLen = ByteBuffer.wrap(p, pos + 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                if (!startsWith(p, pos + 8, DI_LEN, DI_LEN.length) || bodyLen < 0 || bodyLen > 1 << 20) {
                    log(who + ": broken frame header, " + rest + " bytes dropped");
                    pos = p.length;
                    break;
                }
                if (rest < 16 + bodyLen) {
                    break;
                }
                byte[] body = Arrays.copyOfRange(p, pos + 12, pos + 12 + bodyLen);
                if (!startsWith(p, pos + 12 + bodyLen, DI_END, DI_END.length)) {
                    log(who + ": frame without end tag dropped");
                } else {
                    message(who, c, body);
                }
                pos += 16 + bodyLen;
            } else {
                log(who + ": no frame start, " + rest + " bytes dropped");
                pos = p.length;
            }
        }
        c.pending.reset();
        c.pending.write(p, pos, p.length - pos);
    }

    private void message(String who, ButtonClient c, byte[] body) {
        int type = -1;
        List<String> gpioNames = new ArrayList<String>();
        try {
            ProtoReader r = new ProtoReader(body, 0, body.length);
            while (r.more()) {
                int tag = (int) r.varint();
                int field = tag >>> 3;
                int wire = tag & 7;
                if (field == 1 && wire == 0) {
                    type = (int) r.varint();
                } else if (field == 2 && wire == 2) {
                    ProtoReader ctrl = r.message();
                    while (ctrl.more()) {
                        int t = (int) ctrl.varint();
                        if (t >>> 3 == 1 && (t & 7) == 2) {
                            ProtoReader param = ctrl.message();
                            while (param.more()) {
                                int pt = (int) param.varint();
                                if (pt >>> 3 == 1 && (pt & 7) == 2) {
                                    gpioNames.add(param.string());
                                } else {
                                    param.skip(pt & 7);
                                }
                            }
                        } else {
                            ctrl.skip(t & 7);
                        }
                    }
                } else {
                    r.skip(wire);
                }
            }
        } catch (RuntimeException e) {
            log(who + ": message of " + body.length + " bytes not readable, ignored");
            return;
        }
        String what = "type " + type + (gpioNames.isEmpty() ? "" : " " + gpioNames);
        if (type == MSG_TYPE_READ_GPIO_PARAM && gpioNames.contains(PHOTO_GPIO)) {
            boolean added = subscribers.add(c);
            log(who + ": " + what + " (" + body.length + " B)"
                    + (added ? " -> subscribed to the photo button" : " (already subscribed)"));
        } else {
            log(who + ": " + what + " (" + body.length + " B), no reply");
        }
    }

    /**
     * CameraBroadMessage{type: READ_GPIO_PARAM, gpioctrl{param[{name: "GPIO14", direct: 0,
     * defvalue: 0, val: 1}]}}: the button's state read as pressed.
     */
    private static byte[] photoNotifyBody() {
        ProtoWriter param = new ProtoWriter()
                .string(1, PHOTO_GPIO)
                .int32(2, 0)
                .int32(3, 0)
                .int32(4, 1);
        ProtoWriter ctrl = new ProtoWriter().message(1, param);
        return new ProtoWriter()
                .int32(1, MSG_TYPE_READ_GPIO_PARAM)
                .message(2, ctrl)
                .toByteArray();
    }

    private static byte[] diFrame(byte[] body) {
        return ByteBuffer.allocate(16 + body.length).order(ByteOrder.LITTLE_ENDIAN)
                .put(DI_START).putInt(body.length).put(DI_LEN).put(body).put(DI_END).array();
    }

    /** proto2 wire format writer: varint and length-delimited fields only. */
    static final class ProtoWriter {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        ProtoWriter int32(int field, int value) {
            varint(field << 3);
            varint(value); // negative int32 values take ten bytes, sign-extended
            return this;
        }

        ProtoWriter string(int field, String value) {
            return bytes(field, value.getBytes(StandardCharsets.UTF_8));
        }

        ProtoWriter message(int field, ProtoWriter value) {
            return bytes(field, value.toByteArray());
        }

        private ProtoWriter bytes(int field, byte[] value) {
            varint(field << 3 | 2);
            varint(value.length);
            out.write(value, 0, value.length);
            return this;
        }

        private void varint(long v) {
            while ((v & ~0x7FL) != 0) {
                out.write((int) (v & 0x7F) | 0x80);
                v >>>= 7;
            }
            out.write((int) v);
        }

        byte[] toByteArray() {
            return out.toByteArray();
        }
    }

    /**
     * proto2 wire format reader for the fields above (varint and length-delimited
     * only); throws on malformed input.
     */
    static final class ProtoReader {
        private final byte[] b;
        private int pos;
        private final int end;

        ProtoReader(byte[] b, int from, int to) {
            this.b = b;
            this.pos = from;
            this.end = to;
        }

        boolean more() {
            return pos < end;
        }

        long varint() {
            long v = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                if (pos >= end) {
                    throw new IllegalArgumentException("truncated varint");
                }
                int x = b[pos++] & 0xff;
                v |= (long) (x & 0x7f) << shift;
                if ((x & 0x80) == 0) {
                    return v;
                }
            }
            throw new IllegalArgumentException("varint too long");
        }

        ProtoReader message() {
            int len = length();
            ProtoReader r = new ProtoReader(b, pos, pos + len);
            pos += len;
            return r;
        }

        String string() {
            int len = length();
            String s = new String(b, pos, len, StandardCharsets.UTF_8);
            pos += len;
            return s;
        }

        void skip(int wire) {
            if (wire == 0) {
                varint();
            } else if (wire == 2) {
                pos += length();
            } else {
                throw new IllegalArgumentException("wire type " + wire);
            }
        }

        private int length() {
            long len = varint();
            if (len < 0 || len > end - pos) {
                throw new IllegalArgumentException("bad length " + len);
            }
            return (int) len;
        }
    }

    // ------------------------------------------------------------------------------ helpers

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static boolean startsWith(byte[] b, int at, byte[] prefix, int count) {
        if (at + count > b.length) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            if (b[at + i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    private static void closeQuietly(Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already gone
        }
    }

    private static synchronized void log(String s) {
        System.out.println("[camera] " + s);
    }

    // ------------------------------------------------------------------------------ main

    public static void main(String[] args) throws Exception {
        final CameraStandIn camera = new CameraStandIn().start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                camera.stop();
            }
        });
        log("type photo to press the photo button");
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = stdin.readLine()) != null) {
            if (line.trim().equals("photo")) {
                camera.pressPhotoButton();
            }
        }
        // stdin closed (e.g. started in the background): keep serving until killed
        while (true) {
            Thread.sleep(Long.MAX_VALUE);
        }
    }
}
