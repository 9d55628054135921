package com.norsavan.stubserver;

import com.dalsaria.update.util.DesCipher;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app store, message and update servers that can't be had here: one small HTTP
 * server on loopback, which the app reaches as its HTTP proxy (http.proxyHost/http.proxyPort), so
 * the URLs in the code stay. Every answer is computed from the request and the data files in
 * dataDir (catalogue.json, messages.json, update.json, files/), which are read on each request.
 */
public class StubServer {
    public static final String HOST = "http://api.appstore.example";
    private final File dataDir;
    private final HttpServer server;

    public StubServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** The server on the configured port (system property stub.port) with the data in stubs/server/data. */
    public static StubServer startDefault() throws IOException {
        StubServer s = new StubServer(new File(System.getProperty("stub.data", "stubs/server/data")),
                Integer.getInteger("stub.port", 18765));
        s.server.start();
        return s;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            if (path.equals("/dbapinew/tjyy_tools.php")) {
                send(ex, 200, recommend(query).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/dbapinew/update.php")) {
                send(ex, 200, update(query).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/flames/messages")) {
                send(ex, 200, Files.readAllBytes(new File(dataDir, "messages.json").toPath()));
            } else if (path.startsWith("/files/")) {
                file(ex, new File(new File(dataDir, "files"), new File(path).getName()));
            } else {
                send(ex, 404, new byte[0]);
            }
        } catch (Exception e) {
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The catalogue's apps, less the requesting package, with sizes, checksums and URLs of the files. */
    private JsonObject recommend(Map<String, String> query) throws Exception {
        JsonObject catalogue = read("catalogue.json");
        JsonArray list = new JsonArray();
        for (JsonElement e : catalogue.getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            if (app.get("packname").getAsString().equals(query.get("packagename"))) continue;
            JsonObject row = new JsonObject();
            for (String key : new String[]{"appid", "title", "packname", "banben", "appcode"}) {
                row.add(key, app.get(key));
            }
            File apk = new File(new File(dataDir, "files"), app.get("apk").getAsString());
            row.addProperty("appico", HOST + "/files/" + app.get("icon").getAsString());
            row.addProperty("url", HOST + "/files/" + (app.has("url") ? app.get("url").getAsString() : apk.getName()));
            row.addProperty("download_reurl", HOST + "/files/" + apk.getName());
            row.addProperty("download_reurl2", HOST + "/files/" + apk.getName());
            row.addProperty("content_length", apk.length());
            row.addProperty("md5v", md5(apk));
            list.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.add("isdisplay", catalogue.get("isdisplay"));
        answer.add("applist", list);
        return answer;
    }

    /** An encrypted ApkInfo when the data's version code is above the client's, else an empty body. */
    private String update(Map<String, String> query) throws Exception {
        JsonObject data = read("update.json");
        JsonObject app = data.getAsJsonObject(query.get("packagename"));
        int clientCode = Integer.parseInt(query.getOrDefault("vcode", "0"));
        if (app == null || app.get("versionCode").getAsInt() <= clientCode) {
            return "";
        }
        File apk = new File(new File(dataDir, "files"), app.get("apk").getAsString());
        JsonObject info = new JsonObject();
        for (String key : new String[]{"id", "version", "content", "forcedFlag", "marketFlag"}) {
            info.add(key, app.get(key));
        }
        info.addProperty("appid", query.get("packagename"));
        info.addProperty("apk_url", HOST + "/files/" + (app.has("url") ? app.get("url").getAsString() : apk.getName()));
        info.addProperty("reurl", HOST + "/files/" + apk.getName());
        info.addProperty("reurl2", HOST + "/files/" + apk.getName());
        info.addProperty("md5v", md5(apk));
        info.addProperty("content_length", apk.length());
        info.addProperty("size", String.format("%.2fMB", apk.length() / 1024f / 1024f));
        JsonObject market = data.getAsJsonObject("market");
        File marketApk = new File(new File(dataDir, "files"), market.get("apk").getAsString());
        JsonObject dalvino = new JsonObject();
        dalvino.add("appid", market.get("appid"));
        dalvino.addProperty("dbsc_downurl", HOST + "/files/" + marketApk.getName());
        dalvino.addProperty("reurl", HOST + "/files/" + marketApk.getName());
        dalvino.addProperty("reurl2", HOST + "/files/" + marketApk.getName());
        dalvino.addProperty("md5v", md5(marketApk));
        dalvino.addProperty("content_length", marketApk.length());
        info.add("dalvino", dalvino);
        return DesCipher.encrypt(info.toString());
    }

    /** A file, or the part a "Range: bytes=N-" asks for. */
    private void file(HttpExchange ex, File f) throws IOException {
        if (!f.isFile()) {
            send(ex, 404, new byte[0]);
            return;
        }
        long start = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            start = Long.parseLong(range.substring(6, range.indexOf('-')));
        }
        byte[] body = new byte[(int) (f.length() - start)];
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            in.seek(start);
            in.readFully(body);
        }
        ex.getResponseHeaders().add("Accept-Ranges", "bytes");
        if (start > 0) {
            ex.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + (f.length() - 1) + "/" + f.length());
        }
        send(ex, start > 0 ? 206 : 200, body);
    }

    private JsonObject read(String name) throws IOException {
        return new Gson().fromJson(new String(Files.readAllBytes(new File(dataDir, name).toPath()),
                StandardCharsets.UTF_8), JsonObject.class);
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String md5(File f) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
