/*
 * Stand-in for the app's wallpaper server, used for local runs and tests only.
 * It is not the real server: it serves a small catalog read from a data folder
 * (catalog.tsv plus images/) over plain HTTP on the loopback interface, using
 * nothing but the JDK.
 *
 * Endpoints (GET):
 *   /api/latest            all wallpapers, newest (highest id) first
 *   /api/popular           all wallpapers, most viewed first
 *   /api/shuffle           all wallpapers in a fresh random order
 *   /api/categories        categories in cid order
 *   /api/category?cid=N    wallpapers of category N, newest first
 *   /images/wallpaper_<id>.png, /images/thumb_<id>.png   image bytes
 * JSON answers are {"HD_WALLPAPER":[...]} with every value as a string.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WallpaperServer {

    /** Name of the catalog file inside the data folder. */
    public static final String CATALOG_FILE = "catalog.tsv";
    /** Folder (inside the data folder) holding the image files named by the catalog. */
    public static final String IMAGES_DIR = "images";

    private static final Pattern IMAGE_NAME = Pattern.compile("(wallpaper|thumb)_(\\d+)\\.png");

    /** One catalog row. */
    private static final class Wallpaper {
        final long id;
        final int cid;
        final String categoryName;
        final long totalViews;
        final String imageFile;

        Wallpaper(long id, int cid, String categoryName, long totalViews, String imageFile) {
            this.id = id;
            this.cid = cid;
            this.categoryName = categoryName;
            this.totalViews = totalViews;
            this.imageFile = imageFile;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final File dataDir;

    private WallpaperServer(HttpServer http, ExecutorService executor, File dataDir) {
        this.http = http;
        this.executor = executor;
        this.dataDir = dataDir;
    }

    /** Starts serving {@code dataDir} on loopback; {@code port} 0 picks a free port. */
    public static WallpaperServer start(int port, File dataDir) throws IOException {
        File dir = dataDir.getAbsoluteFile();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "wallpaper-server");
            t.setDaemon(true);
            return t;
        });
        WallpaperServer server = new WallpaperServer(http, executor, dir);
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * Runs the server until killed. Port from system property {@code wallpaper.server}
     * (a URL, default http://localhost:8089); data folder from args[0], default stubs/wallpaper-server.
     */
    public static void main(String[] args) throws IOException, InterruptedException {
        int port = URI.create(System.getProperty("wallpaper.server", "http://localhost:8089")).getPort();
        File dir = new File(args.length > 0 ? args[0] : "stubs/wallpaper-server");
        WallpaperServer server = start(port, dir);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.baseUrl());
        System.out.flush();
        Thread.currentThread().join(); // serve until killed
    }

    // ---------------------------------------------------------------- requests

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                serveImage(ex, path.substring("/images/".length()));
                return;
            }
            List<Wallpaper> all = readCatalog(dataDir);
            switch (path) {
                case "/api/latest":
                    all.sort(newestFirst());
                    sendWallpapers(ex, all);
                    break;
                case "/api/popular":
                    all.sort(Comparator.comparingLong((Wallpaper w) -> w.totalViews).reversed()
                            .thenComparing(newestFirst()));
                    sendWallpapers(ex, all);
                    break;
                case "/api/shuffle":
                    Collections.shuffle(all);
                    sendWallpapers(ex, all);
                    break;
                case "/api/categories":
                    sendCategories(ex, all);
                    break;
                case "/api/category":
                    Integer cid = parseCid(ex.getRequestURI().getRawQuery());
                    List<Wallpaper> inCategory = new ArrayList<>();
                    for (Wallpaper w : all) {
                        if (cid != null && w.cid == cid) {
                            inCategory.add(w);
                        }
                    }
                    inCategory.sort(newestFirst());
                    sendWallpapers(ex, inCategory);
                    break;
                default:
                    sendText(ex, 404, "not found");
            }
        } finally {
            ex.close();
        }
    }

    private static Comparator<Wallpaper> newestFirst() {
        return Comparator.comparingLong((Wallpaper w) -> w.id).reversed();
    }

    private static Integer parseCid(String rawQuery) {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.matches("cid=\\d+")) {
                    return Integer.valueOf(pair.substring(4));
                }
            }
        }
        return null;
    }

    private void sendWallpapers(HttpExchange ex, List<Wallpaper> list) throws IOException {
        String base = baseUrl();
        List<Map<String, String>> items = new ArrayList<>();
        for (Wallpaper w : list) {
            Map<String, String> o = new LinkedHashMap<>();
            o.put("id", Long.toString(w.id));
            o.put("cid", Integer.toString(w.cid));
            o.put("wallpaper_image", base + "/images/wallpaper_" + w.id + ".png");
            o.put("wallpaper_image_thumb", base + "/images/thumb_" + w.id + ".png");
            o.put("category_name", w.categoryName);
            o.put("total_views", Long.toString(w.totalViews));
            items.add(o);
        }
        sendJson(ex, items);
    }

    private void sendCategories(HttpExchange ex, List<Wallpaper> all) throws IOException {
        // cid -> wallpapers of that category, in catalog order; TreeMap keeps cid order.
        Map<Integer, List<Wallpaper>> byCid = new TreeMap<>();
        for (Wallpaper w : all) {
            byCid.computeIfAbsent(w.cid, k -> new ArrayList<>()).add(w);
        }
        String base = baseUrl();
        List<Map<String, String>> items = new ArrayList<>();
        for (Map.Entry<Integer, List<Wallpaper>> e : byCid.entrySet()) {
            Wallpaper first = e.getValue().get(0);
            Map<String, String> o = new LinkedHashMap<>();
            o.put("cid", Integer.toString(e.getKey()));
            o.put("category_name", first.categoryName);
            o.put("category_image", base + "/images/wallpaper_" + first.id + ".png");
            o.put("category_image_thumb", base + "/images/thumb_" + first.id + ".png");
            o.put("total_wallpaper", Integer.toString(e.getValue().size()));
            items.add(o);
        }
        sendJson(ex, items);
    }

    private void serveImage(HttpExchange ex, String name) throws IOException {
        Matcher m = IMAGE_NAME.matcher(name);
        if (m.matches()) {
            long id = Long.parseLong(m.group(2));
            for (Wallpaper w : readCatalog(dataDir)) {
                if (w.id == id) {
                    File file = new File(new File(dataDir, IMAGES_DIR), w.imageFile);
                    send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
                    return;
                }
            }
        }
        sendText(ex, 404, "not found");
    }

    private static void sendJson(HttpExchange ex, List<Map<String, String>> items) throws IOException {
        StringBuilder sb = new StringBuilder("{\"HD_WALLPAPER\":[");
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('{');
            boolean firstField = true;
            for (Map.Entry<String, String> f : items.get(i).entrySet()) {
                if (!firstField) {
                    sb.append(',');
                }
                firstField = false;
                appendJsonString(sb, f.getKey());
                sb.append(':');
                appendJsonString(sb, f.getValue());
            }
            sb.append('}');
        }
        sb.append("]}");
        send(ex, 200, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void appendJsonString(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }

    private static void sendText(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, "text/plain; charset=utf-8", (text + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ---------------------------------------------------------------- catalog

    /**
     * Reads {@code catalog.tsv}: a header line, then one wallpaper per line with the tab-separated
     * columns id, cid, category_name, total_views, image. Read on every request, so edits to the
     * data folder show up without a restart.
     */
    private static List<Wallpaper> readCatalog(File dataDir) throws IOException {
        List<String> lines = Files.readAllLines(new File(dataDir, CATALOG_FILE).toPath(), StandardCharsets.UTF_8);
        List<Wallpaper> result = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) {
                continue;
            }
            String[] cells = line.split("\t");
            result.add(new Wallpaper(Long.parseLong(cells[0]), Integer.parseInt(cells[1]), cells[2],
                    Long.parseLong(cells[3]), cells[4]));
        }
        return result;
    }
}
