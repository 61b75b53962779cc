package com.alvatix.youli.server;

import com.alvatix.youli.utils.AESUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend: a loopback HTTP server answering /ApiV2/Interface/<Name> the way the
 * client expects (content decoded and answers encrypted with the app's own AESUtil), one handler per
 * endpoint, over the in-memory Store seeded from stubs/server/data.json. Uploaded files are served back
 * under /upload/<name>. Run alone: StubServer <port>.
 */
public class StubServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public final Store store;
    final Map<String, Handler> handlers = new HashMap<String, Handler>();
    final File uploads;
    HttpServer http;
    /** Endpoints whose next call fails as a broken network would (HTTP 500); a test's own call adds them. */
    public final Set<String> failNext = ConcurrentHashMap.newKeySet();

    public StubServer(File seed) throws IOException {
        store = new Store(seed);
        uploads = Files.createTempDirectory("youli-upload").toFile();
        AccountHandlers.register(this);
        ShopHandlers.register(this);
        PayHandlers.register(this);
        MallHandlers.register(this);
        OrderHandlers.register(this);
        MeHandlers.register(this);
        MoneyHandlers.register(this);
        VoucherHandlers.register(this);
        PartnerHandlers.register(this);
    }

    public void on(String name, Handler handler) {
        handlers.put(name, handler);
    }

    /** Starts on loopback (port 0 = any free port) and returns the base address, e.g. http://127.0.0.1:8401. */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/ApiV2/Interface/", this::api);
        http.createContext("/upload/", this::upload);
        http.createContext("/page/", this::page);
        http.start();
        return base();
    }

    public void stop() {
        http.stop(0);
    }

    /** This server's address, e.g. http://127.0.0.1:8401. */
    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The URL an uploaded file is served under. */
    String serve(String name, byte[] bytes) throws IOException {
        String file = System.nanoTime() + "_" + name.replaceAll("[^A-Za-z0-9._]", "");
        Files.write(new File(uploads, file).toPath(), bytes);
        return base() + "/upload/" + file;
    }

    private void upload(HttpExchange ex) throws IOException {
        File f = new File(uploads, new File(ex.getRequestURI().getPath()).getName());
        byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
        send(ex, f.isFile() ? 200 : 404, body);
    }

    /** The text pages of the seed (agreement, rules, about) as plain HTML. */
    private void page(HttpExchange ex) throws IOException {
        JsonElement text = store.object("pages").get(new File(ex.getRequestURI().getPath()).getName());
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        send(ex, text == null ? 404 : 200, text == null ? new byte[0]
                : ("<html><body><p>" + text.getAsString() + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private void api(HttpExchange ex) throws IOException {
        String name = new File(ex.getRequestURI().getPath()).getName();
        if (failNext.remove(name)) {
            send(ex, 500, new byte[0]);
            return;
        }
        Map<String, String> form = new HashMap<String, String>();
        Map<String, String> files = new HashMap<String, String>();
        parseQuery(ex.getRequestURI().getRawQuery(), form);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type, form, files, this);
        } else {
            parseQuery(new String(body, StandardCharsets.UTF_8), form);
        }
        JsonObject out = new JsonObject();
        Handler handler = handlers.get(name);
        try {
            if (handler == null) {
                throw new Refusal("接口不存在：" + name);
            }
            String content = form.get("content");
            JsonObject fields = content == null || content.isEmpty() ? new JsonObject()
                    : JsonParser.parseString(AESUtil.decrypt(content.getBytes(StandardCharsets.UTF_8))).getAsJsonObject();
            Object result;
            synchronized (store) {
                result = handler.handle(new Request(name, fields, form, files, store));
            }
            out.addProperty("status", 0);
            if (result instanceof Reply) {
                out.add("result", GSON.toJsonTree(((Reply) result).result));
                for (Map.Entry<String, Object> e : ((Reply) result).extra.entrySet()) {
                    out.add(e.getKey(), GSON.toJsonTree(e.getValue()));
                }
            } else {
                out.add("result", result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result));
            }
        } catch (Refusal r) {
            out.addProperty("status", r.status);
            out.addProperty("result", r.getMessage());
        }
        String json = GSON.toJson(out);
        // image uploads are answered in plain JSON, as the client parses them
        String text = "UploadTheImages".equals(name) ? json : AESUtil.encrypt(json);
        send(ex, 200, text.getBytes(StandardCharsets.UTF_8));
    }

    static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8401;
        String base = new StubServer(new File(System.getProperty("youli.data", "stubs/server/data.json"))).start(port);
        System.out.println("server stand-in at " + base + " (run the app with -Dyouli.server=" + base + ")");
    }
}
