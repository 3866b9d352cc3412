// Stand-in for the remote promoted-apps server (getad.php, updatedownloadcount.php and the app icons):
// a small local HTTP server on 127.0.0.1 that answers from a JSON data file and serves icons from icons/.
package adsservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class AdsService {
    private final HttpServer server;
    private final JSONArray apps;
    private final File iconsDir;
    private final Map<String, Integer> downloadCounts = new HashMap<>();
    private final Map<String, Integer> requestCounts = new HashMap<>();

    private AdsService(HttpServer server, JSONArray apps, File iconsDir) {
        this.server = server;
        this.apps = apps;
        this.iconsDir = iconsDir;
    }

    public static AdsService start(int port, File dataFile) throws IOException {
        JSONArray apps;
        try {
            String json = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
            apps = new JSONObject(json).getJSONArray("apps");
        } catch (JSONException e) {
            throw new IOException("Bad data file " + dataFile, e);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final AdsService service = new AdsService(server, apps,
                new File(dataFile.getAbsoluteFile().getParentFile(), "icons"));
        server.createContext("/getad.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                service.handleGetAd(exchange);
            }
        });
        server.createContext("/updatedownloadcount.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                service.handleDownloadCount(exchange);
            }
        });
        server.createContext("/icons/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                service.handleIcon(exchange);
            }
        });
        server.start();
        return service;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized int downloadCount(String packageName) {
        Integer count = downloadCounts.get(packageName);
        return count == null ? 0 : count;
    }

    public synchronized int requests(String path) {
        Integer count = requestCounts.get(path);
        return count == null ? 0 : count;
    }

    private synchronized void count(Map<String, Integer> counts, String key) {
        Integer count = counts.get(key);
        counts.put(key, count == null ? 1 : count + 1);
    }

    private void handleGetAd(HttpExchange exchange) throws IOException {
        count(requestCounts, "getad.php");
        if (!"POST".equals(exchange.getRequestMethod())) {
            sendEmpty(exchange, 405);
            return;
        }
        Map<String, String> form = readForm(exchange);
        String packageName = form.get("packagename");
        String adType = form.get("adtype");
        JSONObject answer = new JSONObject();
        try {
            JSONArray data = new JSONArray();
            if (packageName != null && adType != null) {
                for (int i = 0; i < apps.length(); i++) {
                    JSONObject app = apps.getJSONObject(i);
                    if (!app.getString("package_name").equals(packageName)
                            && hasAdType(app.getJSONArray("adtypes"), adType)) {
                        JSONObject item = new JSONObject();
                        item.put("app_name", app.getString("app_name"));
                        item.put("package_name", app.getString("package_name"));
                        item.put("app_icon", "http://127.0.0.1:" + server.getAddress().getPort()
                                + "/icons/" + app.getString("icon"));
                        data.put(item);
                    }
                }
            }
            if (data.length() == 0) {
                answer.put("success", 0);
            } else {
                answer.put("success", 1);
                answer.put("data", data);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        sendJson(exchange, answer.toString());
    }

    private static boolean hasAdType(JSONArray adTypes, String adType) {
        for (int i = 0; i < adTypes.length(); i++) {
            if (String.valueOf(adTypes.opt(i)).equals(adType.trim())) {
                return true;
            }
        }
        return false;
    }

    private void handleDownloadCount(HttpExchange exchange) throws IOException {
        count(requestCounts, "updatedownloadcount.php");
        if (!"POST".equals(exchange.getRequestMethod())) {
            sendEmpty(exchange, 405);
            return;
        }
        String packageName = readForm(exchange).get("packagename");
        if (packageName == null) {
            sendJson(exchange, "{\"success\":0}");
            return;
        }
        count(downloadCounts, packageName);
        sendJson(exchange, "{\"success\":1}");
    }

    private void handleIcon(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/icons/".length());
        File icon = new File(iconsDir, new File(name).getName());
        if (!icon.isFile()) {
            sendEmpty(exchange, 404);
            return;
        }
        byte[] body = Files.readAllBytes(icon.toPath());
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        send(exchange, 200, body);
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendEmpty(HttpExchange exchange, int status) throws IOException {
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
