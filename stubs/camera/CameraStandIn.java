/*
 * Stand-in for the WiFi inspection camera (the device the app reaches at Constants.CAMERA_IP).
 * A plain program of its own, bound to 127.0.0.1, that speaks the camera's side of
 * the camera's wire protocol:
 *   UDP 8000  : replies "OK" to every datagram; "sRESOLUTION WxH" sets the MJPEG frame size.
 *   TCP 8000  : (the app's SocThread) sends its firmware version on accept; "sSSID x" / "sPWD x"
 *               are stored and acknowledged; "sUPGRADE n" is acknowledged, then n raw bytes are
 *               read and kept, then acknowledged again.
 *   HTTP 8080 : any path is a multipart MJPEG stream of JPEG frames drawn and encoded here.
 *   TCP 8877  : the photo-button channel: "protov2:use:di" on accept, DataInterity-framed (or raw)
 *               protobuf both ways; connections that read GPIO14 get a notify per button press.
 *
 * Start: java stubs/camera/CameraStandIn.java [cmdPort [httpPort [buttonPort]]]
 * Then type "photo" (press the photo button), "version N", "status" or "quit" on stdin.
 * Plain JDK only (no protobuf library): the few messages it needs are read and written with the
 * small varint / length-delimited reader and writer below, using the field numbers of the app's
 * .proto (CameraBroadMessage: type=1, gpioctrl=2, cmd_param=3, datatime=4, wifichannel=5;
 * GPIOCtrl: param=1; GPIOParam: name=1, direct=2, defvalue=3, val=4).
 */

package camera;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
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
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class CameraStandIn {

    static {
        // Frames are drawn with java.awt; no display is needed or wanted.
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    public static final String HOST = "127.0.0.1";
    public static final int DEFAULT_CMD_PORT = 8000;
    public static final int DEFAULT_HTTP_PORT = 8080;
    public static final int DEFAULT_BUTTON_PORT = 8877;

    public static final String BOUNDARY = "boundarydonotcross";
    public static final String DI_MARKER = "protov2:use:di";
    public static final String PHOTO_GPIO = "GPIO14";

    // CameraBroadMessage.MsgType, in the numbering of the app's .proto.
    public static final int MSG_TYPE_DEVICE_INIT = 0;
    public static final int MSG_TYPE_SETUP_GPIOPARAM = 1;
    public static final int MSG_TYPE_READ_GPIO_PARAM = 2;
    public static final int MSG_TYPE_WIFI_CHANNEL = 3;
    public static final int MSG_TYPE_CUSTOM_CMD_REQ = 4;
    public static final int MSG_TYPE_CUSTOM_CMD_RESP = 5;
    private static final String[] MSG_TYPE_NAMES = {"DEVICE_INIT", "SETUP_GPIOPARAM",
            "READ_GPIO_PARAM", "WIFI_CHANNEL", "CUSTOM_CMD_REQ", "CUSTOM_CMD_RESP"};

    private static final byte[] DI_START = ascii("AAAA");
    private static final byte[] DI_LEN = ascii("GGGG");
    private static final byte[] DI_END = ascii("EEEE");
    /** The app's DataInterity needs a pause between frames it reads. */
    private static final long MIN_BUTTON_WRITE_GAP_MS = 100;
    private static final long FRAME_INTERVAL_MS = 100;
    private static final int MAX_FIRMWARE = 64 * 1024 * 1024;

    private final int requestedUdpPort;
    private final int requestedSocPort;
    private final int requestedHttpPort;
    private final int requestedButtonPort;

    private volatile int udpPort;
    private volatile int socPort;
    private volatile int httpPort;
    private volatile int buttonPort;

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

    /** All listeners on their usual ports (8000 UDP+TCP, 8080, 8877). */
    public CameraStandIn() {
        this(DEFAULT_CMD_PORT, DEFAULT_HTTP_PORT, DEFAULT_BUTTON_PORT);
    }

    /** cmdPort serves both the UDP commands and the SocThread TCP link, as on the camera. */
    public CameraStandIn(int cmdPort, int httpPort, int buttonPort) {
        this.requestedUdpPort = cmdPort;
        this.requestedSocPort = cmdPort;
        this.requestedHttpPort = httpPort;
        this.requestedButtonPort = buttonPort;
    }

    // ------------------------------------------------------------------------------ life cycle

    public synchronized CameraStandIn start() throws IOException {
        if (running) {
            return this;
        }
        InetAddress host = InetAddress.getByName(HOST);
        try {
            udpSocket = new DatagramSocket(null);
            udpSocket.setReuseAddress(true);
            udpSocket.bind(new InetSocketAddress(host, requestedUdpPort));
            openSockets.add(udpSocket);
            udpPort = udpSocket.getLocalPort();
            socServer = listen(host, requestedSocPort);
            socPort = socServer.getLocalPort();
            httpServer = listen(host, requestedHttpPort);
            httpPort = httpServer.getLocalPort();
            buttonServer = listen(host, requestedButtonPort);
            buttonPort = buttonServer.getLocalPort();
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
        log("listening on " + HOST + ": UDP " + udpPort + ", TCP " + socPort + " (commands), HTTP "
                + httpPort + " (MJPEG), TCP " + buttonPort + " (photo button)");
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

    public int getStreamClientCount() {
        synchronized (frameLock) {
            return streamClients;
        }
    }

    public String getVersion() {
        return version;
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
            String cmd = readCommand(s, in);
            if (cmd == null) {
                log(who + ": closed");
                return;
            }
            if (cmd.trim().length() == 0) {
                continue;
            }
            cmd = cmd.trim();
            if (cmd.startsWith("sUPGRADE")) {
                upgrade(who, cmd, s, in, out);
            } else {
                reply(out, command(cmd, who));
            }
        }
    }

    private void upgrade(String who, String cmd, Socket s, InputStream in, OutputStream out) throws IOException {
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
        s.setSoTimeout(0);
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

    /**
     * One command: up to "\n" (an "\r" before it is dropped), or whatever arrived when the sender
     * pauses for 300 ms without ending the line. null at end of stream.
     */
    private String readCommand(Socket s, InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        s.setSoTimeout(300);
        while (true) {
            int b;
            try {
                b = in.read();
            } catch (SocketTimeoutException e) {
                if (line.size() > 0) {
                    break;
                }
                if (!running) {
                    return null;
                }
                continue;
            }
            if (b < 0) {
                if (line.size() == 0) {
                    return null;
                }
                break;
            }
            if (b == '\n') {
                break;
            }
            line.write(b);
        }
        String cmd = new String(line.toByteArray(), StandardCharsets.UTF_8);
        if (cmd.endsWith("\r")) {
            cmd = cmd.substring(0, cmd.length() - 1);
        }
        return cmd;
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
        s.setSoTimeout(5000);
        String requestLine = readRequestHead(s.getInputStream());
        log(who + ": " + (requestLine == null ? "(no request line)" : requestLine));
        OutputStream out = s.getOutputStream();
        out.write(ascii("HTTP/1.0 200 OK\r\n"
                + "Content-Type: multipart/x-mixed-replace;boundary=" + BOUNDARY + "\r\n"
                + "Cache-Control: no-cache\r\n"
                + "Connection: close\r\n"
                + "\r\n"));
        out.flush();
        if (requestLine != null && requestLine.startsWith("HEAD ")) {
            return;
        }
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

    /** Reads up to the blank line that ends the request head; returns the request line. */
    private static String readRequestHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int last4 = 0;
        try {
            while (head.size() < 16384) {
                int b = in.read();
                if (b < 0) {
                    break;
                }
                head.write(b);
                last4 = last4 << 8 | b;
                if (last4 == 0x0D0A0D0A || (last4 & 0xFFFF) == 0x0A0A) {
                    break;
                }
            }
        } catch (SocketTimeoutException e) {
            // no complete head: stream anyway
        }
        String text = new String(head.toByteArray(), StandardCharsets.ISO_8859_1);
        int eol = text.indexOf('\n');
        String first = (eol < 0 ? text : text.substring(0, eol)).trim();
        return first.length() == 0 ? null : first;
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

    /** A test picture: shifting background, moving colour bars, a sweeping box and the frame number. */
    static BufferedImage drawFrame(long n, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((n % 200) / 200f, 0.45f, 0.35f));
        g.fillRect(0, 0, w, h);
        Color[] bars = {Color.WHITE, Color.YELLOW, Color.CYAN, Color.GREEN,
                Color.MAGENTA, Color.RED, Color.BLUE, Color.BLACK};
        int barW = Math.max(1, w / bars.length);
        int barTop = h * 2 / 3;
        int shift = (int) (n % bars.length);
        for (int i = 0; i < bars.length; i++) {
            g.setColor(bars[(i + shift) % bars.length]);
            g.fillRect(i * barW, barTop, barW, h - barTop);
        }
        int box = Math.max(8, h / 8);
        int travel = Math.max(1, w - box);
        long pos = (n * 12) % (2L * travel);
        int x = (int) (pos < travel ? pos : 2L * travel - pos);
        g.setColor(Color.ORANGE);
        g.fillRect(x, barTop - box - h / 20, box, box);
        try {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, h / 12)));
            g.drawString("frame " + n, w / 20, h / 6);
            g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, Math.max(8, h / 24)));
            g.drawString(w + "x" + h + "  " + new SimpleDateFormat("HH:mm:ss.S").format(new Date()),
                    w / 20, h / 6 + Math.max(10, h / 12));
        } catch (Throwable t) {
            // no usable font on this machine: the picture still changes
        }
        g.dispose();
        return img;
    }

    /** Baseline JFIF, no thumbnail, no EXIF. */
    static byte[] encodeJpeg(BufferedImage img) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(64 * 1024);
        ImageIO.setUseCache(false); // in memory: a temp file cache is gone once the JVM exits
        ImageOutputStream ios = ImageIO.createImageOutputStream(bos);
        try {
            writer.setOutput(ios);
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(0.8f);
            param.setProgressiveMode(ImageWriteParam.MODE_DISABLED);
            writer.write(null, new IIOImage(img, null, null), param);
        } finally {
            ios.close();
            writer.dispose();
        }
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
     * Splits what arrived into messages: DataInterity frames ("AAAA" | uint32 LE length | "GGGG" |
     * body | "EEEE"), completed across reads if need be; anything not starting with "AAAA" is
     * taken as one raw protobuf message (the app's mode before the marker).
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
                int bodyLen = (p[pos + 4] & 0xff) | (p[pos + 5] & 0xff) << 8
                        | (p[pos + 6] & 0xff) << 16 | (p[pos + 7] & 0xff) << 24;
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
                    message(who, c, body, "framed");
                }
                pos += 16 + bodyLen;
            } else {
                int next = indexOf(p, DI_START, pos + 1);
                int end = next < 0 ? p.length : next;
                message(who, c, Arrays.copyOfRange(p, pos, end), "raw");
                pos = end;
            }
        }
        c.pending.reset();
        c.pending.write(p, pos, p.length - pos);
    }

    private void message(String who, ButtonClient c, byte[] body, String how) {
        int type = -1;
        List<String> gpioNames = new ArrayList<String>();
        String cmdName = null;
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
                } else if (field == 3 && wire == 2) {
                    ProtoReader cmd = r.message();
                    while (cmd.more()) {
                        int ct = (int) cmd.varint();
                        if (ct >>> 3 == 1 && (ct & 7) == 2) {
                            cmdName = cmd.string();
                        } else {
                            cmd.skip(ct & 7);
                        }
                    }
                } else {
                    r.skip(wire);
                }
            }
        } catch (RuntimeException e) {
            log(who + ": " + how + " message of " + body.length + " bytes not readable, ignored");
            return;
        }
        String typeName = type >= 0 && type < MSG_TYPE_NAMES.length ? MSG_TYPE_NAMES[type] : String.valueOf(type);
        StringBuilder what = new StringBuilder(typeName);
        if (!gpioNames.isEmpty()) {
            what.append(' ').append(gpioNames);
        }
        if (cmdName != null) {
            what.append(" cmd ").append(cmdName);
        }
        if (type == MSG_TYPE_READ_GPIO_PARAM && gpioNames.contains(PHOTO_GPIO)) {
            boolean added = subscribers.add(c);
            log(who + ": " + how + " " + what + " (" + body.length + " B)"
                    + (added ? " -> subscribed to the photo button" : " (already subscribed)"));
        } else {
            log(who + ": " + how + " " + what + " (" + body.length + " B), no reply");
        }
    }

    /**
     * CameraBroadMessage{type: READ_GPIO_PARAM, gpioctrl{param[{name: "GPIO14", direct: 0,
     * defvalue: 0, val: 1}]}}: the button's state read as pressed.
     */
    static byte[] photoNotifyBody() {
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

    static byte[] diFrame(byte[] body) {
        ByteArrayOutputStream f = new ByteArrayOutputStream(16 + body.length);
        f.write(DI_START, 0, DI_START.length);
        f.write(body.length & 0xff);
        f.write(body.length >>> 8 & 0xff);
        f.write(body.length >>> 16 & 0xff);
        f.write(body.length >>> 24 & 0xff);
        f.write(DI_LEN, 0, DI_LEN.length);
        f.write(body, 0, body.length);
        f.write(DI_END, 0, DI_END.length);
        return f.toByteArray();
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

        ProtoWriter bytes(int field, byte[] value) {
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

    /** proto2 wire format reader for the fields above; throws on malformed input. */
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
            switch (wire) {
                case 0:
                    varint();
                    break;
                case 1:
                    advance(8);
                    break;
                case 2:
                    advance(length());
                    break;
                case 5:
                    advance(4);
                    break;
                default:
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

        private void advance(int n) {
            if (n > end - pos) {
                throw new IllegalArgumentException("truncated field");
            }
            pos += n;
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

    private static int indexOf(byte[] b, byte[] what, int from) {
        for (int i = from; i + what.length <= b.length; i++) {
            if (startsWith(b, i, what, what.length)) {
                return i;
            }
        }
        return -1;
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
        int cmdPort = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_CMD_PORT;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_HTTP_PORT;
        int buttonPort = args.length > 2 ? Integer.parseInt(args[2]) : DEFAULT_BUTTON_PORT;
        final CameraStandIn camera = new CameraStandIn(cmdPort, httpPort, buttonPort).start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                camera.stop();
            }
        });
        log("stdin commands: photo | version <n> | status | quit");
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = stdin.readLine()) != null) {
            line = line.trim();
            if (line.equals("photo")) {
                camera.pressPhotoButton();
            } else if (line.startsWith("version ")) {
                camera.setVersion(line.substring("version ".length()).trim());
                log("version now " + camera.getVersion());
            } else if (line.equals("status")) {
                byte[] fw = camera.getFirmware();
                log("version " + camera.getVersion() + ", stream " + camera.getResolution()
                        + " to " + camera.getStreamClientCount() + " client(s), SSID " + camera.getLastSsid()
                        + ", firmware " + (fw == null ? "none" : fw.length + " bytes")
                        + ", photo-button subscribers " + camera.getSubscriberCount());
            } else if (line.equals("quit") || line.equals("exit")) {
                System.exit(0);
            } else if (line.length() > 0) {
                log("unknown input '" + line + "' (photo | version <n> | status | quit)");
            }
        }
        // stdin closed (e.g. started in the background): keep serving until killed
        while (true) {
            Thread.sleep(Long.MAX_VALUE);
        }
    }
}
