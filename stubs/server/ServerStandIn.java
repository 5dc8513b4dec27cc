/*
 * Stand-in for the vendor's web server (Constants.SERVER, the system property server.url).
 * A small working HTTP server on 127.0.0.1 (com.sun.net.httpserver) that serves the data files in
 * the data/ folder beside this file:
 *   GET /?route=discovery/index -> data/discovery.json   (DiscoveryResponse: slides and list)
 *   GET /upgrade/latest.json    -> data/upgrade.json     (DownloadInfo: version and url)
 *   GET /store                  -> data/store.html       (the store page for the buy screens)
 *   GET /<path>                 -> data/<path>           (images, videos, firmware/fw.bin, ...)
 * In text files (.json, .html) "{base}" is replaced with this server's own address, so the
 * URLs inside point back at it. A Range of "bytes=N-" or "bytes=N-M" gets that part (206 /
 * Content-Range), which the firmware download uses to resume and video players use to seek.
 *
 * Start: java stubs/server/ServerStandIn.java   (port 8765, stubs/server/data)
 */

package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ServerStandIn {

    private static final String HOST = "127.0.0.1";
    private static final int DEFAULT_PORT = 8765;
    private static final String BASE_PLACEHOLDER = "{base}";

    /** Request paths that name a data file of another name. */
    private static final Map<String, String> ALIASES = new HashMap<String, String>();
    /** Content types by file extension; json and html are text files and get {base} filled in. */
    private static final Map<String, String> TYPES = new HashMap<String, String>();

    static {
        ALIASES.put("/upgrade/latest.json", "upgrade.json");
        ALIASES.put("/store", "store.html");

        TYPES.put("json", "application/json; charset=utf-8");
        TYPES.put("html", "text/html; charset=utf-8");
        TYPES.put("png", "image/png");
        TYPES.put("mp4", "video/mp4");
        TYPES.put("bin", "application/octet-stream");
    }

    private final int port;
    private final File dataDir;
    private HttpServer server;
    private ExecutorService executor;

    /** Port 8765, data folder found by {@link #defaultDataDir()}. */
    public ServerStandIn() {
        this(DEFAULT_PORT);
    }

    public ServerStandIn(int port) {
        this.port = port;
        this.dataDir = defaultDataDir().getAbsoluteFile();
    }

    /**
     * The data folder: stubs/server/data under the working directory (the project root), else
     * data/ under it (started from stubs/server).
     */
    private static File defaultDataDir() {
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
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 50);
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

    /** http://127.0.0.1:port, the value for -Dserver.url. */
    public String getBaseUrl() {
        return "http://" + HOST + ":" + port;
    }

    public File getDataDir() {
        return dataDir;
    }

    // ------------------------------------------------------------------------------ requests

    /** The data file, with {base} filled in if it is text, or the byte range of it asked for. */
    private void serve(HttpExchange ex) throws IOException {
        File file = resolve(ex.getRequestURI());
        Headers h = ex.getResponseHeaders();
        if (file == null || !file.isFile()) {
            h.set("Content-Type", "text/plain; charset=utf-8");
            send(ex, 404, ("not found: " + ex.getRequestURI() + "\n").getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = contentType(file.getName());
        byte[] body = Files.readAllBytes(file.toPath());
        if (type.startsWith("text/") || type.startsWith("application/json")) {
            String text = new String(body, StandardCharsets.UTF_8);
            body = text.replace(BASE_PLACEHOLDER, getBaseUrl()).getBytes(StandardCharsets.UTF_8);
        }
        h.set("Content-Type", type);
        h.set("Cache-Control", "no-cache");
        h.set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(ex, 200, body);
            return;
        }
        // "bytes=N-" or "bytes=N-M"
        String[] r = range.substring("bytes=".length()).split("-", -1);
        int total = body.length;
        int first = Integer.parseInt(r[0].trim());
        int last = r[1].trim().isEmpty() ? total - 1 : Math.min(Integer.parseInt(r[1].trim()), total - 1);
        if (first >= total || last < first) {
            h.set("Content-Range", "bytes */" + total);
            send(ex, 416, new byte[0]);
            return;
        }
        h.set("Content-Range", "bytes " + first + "-" + last + "/" + total);
        send(ex, 206, Arrays.copyOfRange(body, first, last + 1));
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

    private void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        String range = ex.getRequestHeaders().getFirst("Range");
        log(ex.getRequestMethod() + " " + ex.getRequestURI() + (range == null ? "" : " Range " + range)
                + " -> " + status + ", " + body.length + " bytes");
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static String contentType(String name) {
        String t = TYPES.get(extension(name));
        return t == null ? "application/octet-stream" : t;
    }

    private static synchronized void log(String s) {
        System.out.println("[server] " + s);
    }

    // ------------------------------------------------------------------------------ main

    public static void main(String[] args) throws Exception {
        final ServerStandIn s = new ServerStandIn().start();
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
