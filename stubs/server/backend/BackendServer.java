// Stand-in for the app's backend, written for tests and the local start: a small HTTP server on
// 127.0.0.1 answering the app's API from an in-memory store (see Store and Api).
// Run alone: java -cp <classes>:stubs/server:gson-2.8.9.jar backend.BackendServer [port]  (default 8080;
// stubs/server on the class path supplies backend/seed.json)
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** The whole in-memory state; lock on it when changing it while the server runs. */
    public final Store store = Store.load();
    private final Api api = new Api(store, this);
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on a free port of 127.0.0.1. */
    public static BackendServer start() { return start(0); }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last verification code sent to this phone (the SMS gateway is not rebuilt), or null. */
    public String lastCode(String phone) {
        synchronized (store) {
            return store.codes.get(phone);
        }
    }

    public static void main(String[] a) {
        BackendServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
        System.out.println("backend stand-in listening on " + s.baseUrl());
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getRawPath().replaceFirst("^/+", "");
            byte[] body = x.getRequestBody().readAllBytes();
            if (path.startsWith("files/")) {
                Store.Blob b;
                synchronized (store) {
                    b = store.files.get(path.substring(6));
                }
                if (b == null) send(x, 404, "text/plain", "not found".getBytes());
                else send(x, 200, b.type, b.bytes);
                return;
            }
            if (path.startsWith("img/")) { send(x, 200, "image/png", png(path)); return; }
            if (path.startsWith("page/")) { page(x, path.substring(5)); return; }
            if (!path.startsWith("api/")) { send(x, 404, "text/plain", "not found".getBytes()); return; }
            Api.Req r = new Api.Req();
            r.path = path.substring(4);
            boolean post = "POST".equals(x.getRequestMethod());
            if (post != Api.POSTS.contains(r.path)) {
                send(x, 405, "text/plain", "method not allowed".getBytes());
                return;
            }
            String tok = x.getRequestHeaders().getFirst("token");
            r.token = tok == null || tok.isEmpty() ? null : tok;
            Map<String, Object> out;
            try {
                query(x.getRequestURI().getRawQuery(), r.p);
                body(body, x.getRequestHeaders().getFirst("Content-Type"), r);
                Object data;
                synchronized (store) {
                    data = api.call(r);
                }
                out = Api.m("data", data, "code", "111111", "msg", "success");
            } catch (Api.Fail f) {
                if (f.code.equals("404")) { send(x, 404, "text/plain", "not found".getBytes()); return; }
                out = Api.m("code", f.code, "msg", f.getMessage());
            } catch (JsonParseException | IllegalStateException e) {
                out = Api.m("code", "000000", "msg", "bad request body");
            }
            send(x, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(x, 500, "text/plain", "server error".getBytes());
        } finally {
            x.close();
        }
    }

    private static void send(HttpExchange x, int status, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) x.getResponseBody().write(b);
    }

    private static void query(String q, Map<String, String> p) {
        if (q == null) return;
        for (String kv : q.split("&")) {
            int k = kv.indexOf('=');
            if (!kv.isEmpty()) p.put(dec(k < 0 ? kv : kv.substring(0, k)), k < 0 ? "" : dec(kv.substring(k + 1)));
        }
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    /** JSON object bodies become parameters; a plain-text or JSON-string body is the raw value; multipart gives the file. */
    private static void body(byte[] b, String type, Api.Req r) {
        if (type != null && type.toLowerCase().startsWith("multipart/")) { multipart(b, type, r); return; }
        String t = new String(b, StandardCharsets.UTF_8).trim();
        if (t.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(t).getAsJsonObject().entrySet())
                if (e.getValue().isJsonPrimitive()) r.p.put(e.getKey(), e.getValue().getAsString());
        } else r.raw = t.startsWith("\"") ? JsonParser.parseString(t).getAsString() : t;
    }

    private static void multipart(byte[] b, String type, Api.Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!bm.find()) return;
        byte[] sep = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int at = find(b, Arrays.copyOfRange(sep, 2, sep.length), 0);
        while (at >= 0) {
            int start = at + sep.length - 2;
            if (start + 2 > b.length || b[start] == '-') break;
            int headEnd = find(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = headEnd < 0 ? -1 : find(b, sep, headEnd + 4);
            if (end < 0) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, headEnd + 4, end);
            String name = attr(head, "name"), file = attr(head, "filename");
            if ("file".equals(name)) {
                r.file = data;
                r.fileName = file;
                r.fileType = guessType(file, data);
            } else if (name != null) r.p.put(name, new String(data, StandardCharsets.UTF_8));
            at = end + 2;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int find(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (b[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String guessType(String name, byte[] data) {
        String t = name == null ? null : URLConnection.guessContentTypeFromName(name);
        try {
            if (t == null) t = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(data));
        } catch (IOException ignored) { }
        return t == null ? "application/octet-stream" : t;
    }

    /** A web page for a banner whose link is a page on this server: page/<banner id>. */
    private void page(HttpExchange x, String id) throws IOException {
        Store.Banner b;
        synchronized (store) {
            b = store.banners.stream().filter(v -> v.id.equals(id)).findFirst().orElse(null);
        }
        if (b == null) { send(x, 404, "text/plain", "not found".getBytes()); return; }
        String name = b.name.replace("&", "&amp;").replace("<", "&lt;"), img = api.abs(b.image);
        String html = "<!doctype html><meta charset=utf-8><title>" + name + "</title><h1>" + name + "</h1>"
                + (img.isEmpty() ? "" : "<img style='max-width:100%' src='" + img + "'>");
        send(x, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A 16x16 PNG in one colour taken from the path, standing in for pictures. */
    static byte[] png(String key) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(key.hashCode() | 0x404040));
        g.fillRect(0, 0, 16, 16);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }
}
