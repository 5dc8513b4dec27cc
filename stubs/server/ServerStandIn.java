/*
 * Stand-in for the vendor's web server (Constants.SERVER, the system property server.url).
 * A small working HTTP server on 127.0.0.1 (com.sun.net.httpserver) that serves the data files in
 * the data/ folder beside this file:
 *   GET /?route=discovery/index -> data/discovery.json   (DiscoveryResponse: slides and list)
 *   GET /upgrade/latest.json    -> data/upgrade.json     (DownloadInfo: version and url)
 *   GET /store                  -> data/store.html       (the store page for the buy screens)
 *   GET /<path>                 -> data/<path>           (images, videos, firmware/fw.bin, ...)
 * In text files (.json, .html, ...) "{base}" is replaced with this server's own address, so the
 * URLs inside point back at it. Files are served with Range support (206 / Content-Range), which
 * the firmware download uses to resume and video players use to seek.
 *
 * Start: java stubs/server/ServerStandIn.java [port [dataDir]]   (default 8765, stubs/server/data)
 */

package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ServerStandIn {

    public static final String HOST = "127.0.0.1";
    public static final int DEFAULT_PORT = 8765;
    public static final String BASE_PLACEHOLDER = "{base}";

    /** Request paths that name a data file of another name. */
    private static final Map<String, String> ALIASES = new HashMap<String, String>();
    /** Content types by file extension; the first group are text files and get {base} filled in. */
    private static final Map<String, String> TYPES = new HashMap<String, String>();

    static {
        ALIASES.put("/upgrade/latest.json", "upgrade.json");
        ALIASES.put("/store", "store.html");

        TYPES.put("json", "application/json; charset=utf-8");
        TYPES.put("html", "text/html; charset=utf-8");
        TYPES.put("htm", "text/html; charset=utf-8");
        TYPES.put("css", "text/css; charset=utf-8");
        TYPES.put("js", "application/javascript; charset=utf-8");
        TYPES.put("txt", "text/plain; charset=utf-8");
        TYPES.put("png", "image/png");
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("jpeg", "image/jpeg");
        TYPES.put("gif", "image/gif");
        TYPES.put("mp4", "video/mp4");
        TYPES.put("bin", "application/octet-stream");
    }

    private final int requestedPort;
    private final File dataDir;
    private HttpServer server;
    private ExecutorService executor;
    private volatile int port;

    /** Default port 8765, data folder found by {@link #defaultDataDir()}. */
    public ServerStandIn() {
        this(DEFAULT_PORT);
    }

    public ServerStandIn(int port) {
        this(port, defaultDataDir());
    }

    /** Port 0 picks a free port; read it back with getPort() after start(). */
    public ServerStandIn(int port, File dataDir) {
        this.requestedPort = port;
        this.dataDir = dataDir.getAbsoluteFile();
    }

    /**
     * The data folder: the system property stub.server.data if set, else stubs/server/data under
     * the working directory (the project root), else data/ under it (started from stubs/server).
     */
    public static File defaultDataDir() {
        String prop = System.getProperty("stub.server.data");
        if (prop != null && prop.length() > 0) {
            return new File(prop);
        }
        File fromRoot = new File("stubs/server/data");
        if (fromRoot.isDirectory()) {
            return fromRoot;
        }
        return new File("data");
    }

    public synchronized ServerStandIn start() throws IOException {
        if (server != null) {
            return this;
        }
        if (!dataDir.isDirectory()) {
            throw new IOException("no data folder at " + dataDir);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), requestedPort), 50);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            private int n;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r, "server-stand-in-" + (++n));
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (IOException e) {
                    log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + ": " + e.getMessage());
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        port = server.getAddress().getPort();
        log("serving " + dataDir + " at " + getBaseUrl());
        return this;
    }

    public synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
        log("stopped");
    }

    public int getPort() {
        return port;
    }

    /** http://127.0.0.1:port, the value for -Dserver.url. */
    public String getBaseUrl() {
        return "http://" + HOST + ":" + port;
    }

    public File getDataDir() {
        return dataDir;
    }

    // ------------------------------------------------------------------------------ requests

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        URI uri = ex.getRequestURI();
        boolean head = "HEAD".equals(method);
        if (!head && !"GET".equals(method)) {
            finish(ex, 405, "method not allowed\n", null);
            return;
        }
        File file = resolve(uri);
        if (file == null || !file.isFile()) {
            finish(ex, 404, "not found: " + uri + "\n", null);
            return;
        }
        String type = contentType(file.getName());
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        h.set("Cache-Control", "no-cache");
        if (isText(file.getName())) {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            byte[] body = text.replace(BASE_PLACEHOLDER, getBaseUrl()).getBytes(StandardCharsets.UTF_8);
            send(ex, 200, body, head, file);
        } else {
            sendFile(ex, file, head);
        }
    }

    /** The data file a request names, or null if it names none (or leaves the data folder). */
    private File resolve(URI uri) throws IOException {
        String path = uri.getPath() == null ? "/" : uri.getPath();
        String name;
        String route = queryParam(uri.getRawQuery(), "route");
        if (route != null && ("/".equals(path) || "".equals(path))) {
            // ?route=discovery/index -> discovery.json
            String first = route.split("/")[0];
            if (first.length() == 0) {
                return null;
            }
            name = first + ".json";
        } else if (ALIASES.containsKey(path)) {
            name = ALIASES.get(path);
        } else if ("/".equals(path) || "".equals(path)) {
            name = "index.html";
        } else {
            name = path.substring(1);
        }
        File f = new File(dataDir, name).getCanonicalFile();
        String root = dataDir.getCanonicalPath() + File.separator;
        if (!f.getPath().startsWith(root)) {
            return null;
        }
        return f;
    }

    private static String queryParam(String rawQuery, String key) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals(URLDecoder.decode(k, StandardCharsets.UTF_8))) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private void send(HttpExchange ex, int status, byte[] body, boolean head, File file) throws IOException {
        ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.flush();
        }
        log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status + ", "
                + (file == null ? "" : file.getName() + ", ") + body.length + " bytes");
    }

    private void finish(HttpExchange ex, int status, String text, File file) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        send(ex, status, text.getBytes(StandardCharsets.UTF_8), "HEAD".equals(ex.getRequestMethod()), file);
    }

    /** Whole file (200) or one byte range of it (206); an unsatisfiable range gives 416. */
    private void sendFile(HttpExchange ex, File file, boolean head) throws IOException {
        long total = file.length();
        long start = 0;
        long end = total - 1;
        int status = 200;
        Headers h = ex.getResponseHeaders();
        h.set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null) {
            long[] r = parseRange(range, total);
            if (r == null) {
                // not a single byte range: the whole file
                log("ignoring Range '" + range + "'");
            } else if (r.length == 0) {
                h.set("Content-Range", "bytes */" + total);
                h.set("Content-Length", "0");
                ex.sendResponseHeaders(416, -1);
                log(ex.getRequestMethod() + " " + ex.getRequestURI() + " Range " + range + " -> 416 (file "
                        + total + " bytes)");
                return;
            } else {
                start = r[0];
                end = r[1];
                status = 206;
                h.set("Content-Range", "bytes " + start + "-" + end + "/" + total);
            }
        }
        long length = end - start + 1;
        h.set("Content-Length", String.valueOf(length));
        ex.sendResponseHeaders(status, head ? -1 : (length == 0 ? -1 : length));
        long sent = 0;
        if (!head && length > 0) {
            OutputStream out = ex.getResponseBody();
            InputStream in = openAt(file, start);
            try {
                byte[] buf = new byte[64 * 1024];
                while (sent < length) {
                    int n = in.read(buf, 0, (int) Math.min(buf.length, length - sent));
                    if (n < 0) {
                        break;
                    }
                    out.write(buf, 0, n);
                    sent += n;
                }
                out.flush();
            } finally {
                in.close();
            }
        }
        log(ex.getRequestMethod() + " " + ex.getRequestURI() + (range == null ? "" : " Range " + range)
                + " -> " + status + ", " + file.getName() + ", " + (head ? "headers only" : sent + " bytes")
                + (status == 206 ? " (" + start + "-" + end + "/" + total + ")" : ""));
    }

    private static InputStream openAt(File file, long start) throws IOException {
        if (start == 0) {
            return new FileInputStream(file);
        }
        final RandomAccessFile raf = new RandomAccessFile(file, "r");
        raf.seek(start);
        return new InputStream() {
            @Override
            public int read() throws IOException {
                return raf.read();
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return raf.read(b, off, len);
            }

            @Override
            public void close() throws IOException {
                raf.close();
            }
        };
    }

    /**
     * "bytes=a-b", "bytes=a-" or "bytes=-n" against a file of total bytes: {first, last}; an empty
     * array if it cannot be satisfied; null if it is no single byte range.
     */
    static long[] parseRange(String header, long total) {
        String v = header.trim();
        if (!v.toLowerCase(Locale.ROOT).startsWith("bytes=")) {
            return null;
        }
        v = v.substring("bytes=".length()).trim();
        if (v.indexOf(',') >= 0) {
            return null;
        }
        int dash = v.indexOf('-');
        if (dash < 0) {
            return null;
        }
        String a = v.substring(0, dash).trim();
        String b = v.substring(dash + 1).trim();
        try {
            long first;
            long last;
            if (a.length() == 0) {
                if (b.length() == 0) {
                    return null;
                }
                long suffix = Long.parseLong(b);
                if (suffix <= 0 || total == 0) {
                    return new long[0];
                }
                first = Math.max(0, total - suffix);
                last = total - 1;
            } else {
                first = Long.parseLong(a);
                last = b.length() == 0 ? total - 1 : Math.min(Long.parseLong(b), total - 1);
                if (first >= total || last < first) {
                    return new long[0];
                }
            }
            return new long[]{first, last};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static String contentType(String name) {
        String t = TYPES.get(extension(name));
        return t == null ? "application/octet-stream" : t;
    }

    private static boolean isText(String name) {
        String t = contentType(name);
        return t.startsWith("text/") || t.startsWith("application/json") || t.startsWith("application/javascript");
    }

    private static synchronized void log(String s) {
        System.out.println("[server] " + s);
    }

    // ------------------------------------------------------------------------------ main

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File data = args.length > 1 ? new File(args[1]) : defaultDataDir();
        final ServerStandIn s = new ServerStandIn(port, data).start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                s.stop();
            }
        });
        log("run the app with -Dserver.url=" + s.getBaseUrl());
        while (true) {
            Thread.sleep(Long.MAX_VALUE);
        }
    }
}
