// Stand-in for the IPTV panel (which can't be had here): serves the catalogue JSON file and filters it for real; its /mtn/login always refuses.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class PanelServer {
    public static final int PORT = 5151;
    public static final String DEFAULT_CATALOGUE = "stubs/catalogue.json";

    private static final String LOGIN_REFUSED =
            "{\"status\":\"0\",\"expire\":\"0\",\"msg\":\"Subscription code refused\",\"token\":\"\"}";
    private static boolean started;

    private final JsonObject catalogue;

    private PanelServer(JsonObject catalogue) {
        this.catalogue = catalogue;
    }

    /** Starts the stand-in once per JVM; quietly does nothing if the port is already taken. */
    public static synchronized void ensureStarted() {
        if (started) {
            return;
        }
        String file = System.getProperty("panel.catalogue", DEFAULT_CATALOGUE);
        try {
            HttpServer server = create(file);
            // The dispatcher thread inherits daemon status from the thread that starts it.
            Thread starter = new Thread(server::start, "panel-standin-starter");
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (BindException e) {
            // Another stand-in is already listening: use that one.
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        started = true;
    }

    public static void main(String[] args) throws Exception {
        String file = args.length > 0 ? args[0] : DEFAULT_CATALOGUE;
        create(file).start();
        System.out.println("Panel stand-in listening on http://127.0.0.1:" + PORT + "/ (catalogue " + file + ")");
        Thread.currentThread().join();
    }

    private static HttpServer create(String file) throws IOException {
        String text = Files.readString(Paths.get(file), StandardCharsets.UTF_8);
        PanelServer panel = new PanelServer(JsonParser.parseString(text).getAsJsonObject());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", panel::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "panel-standin");
            t.setDaemon(true);
            return t;
        }));
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        // Past the sign-in, a request without a token is refused.
        boolean refused = !path.equals("/mtn/login") && q.getOrDefault("token", "").isEmpty();
        // Only the token's presence is checked, never its value, so any non-empty token, such as
        // the one the tests save, gets the catalogue.
        JsonElement answer = refused ? null : answer(path, q);
        int status = refused ? 401 : answer == null ? 404 : 200;
        String body = refused ? "{\"error\":\"no token\"}" : answer == null ? "{\"error\":\"not found\"}" : new Gson().toJson(answer);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer for a path and its parameters, or null when there is none (404). */
    private JsonElement answer(String path, Map<String, String> q) {
        if (path.equals("/mtn/login")) {
            return JsonParser.parseString(LOGIN_REFUSED); // never accepts, whatever it is sent
        }
        String action = q.getOrDefault("action", "");
        switch (path + "?" + action) {
            case "/mtn/live?categories":
                return list("live_categories");
            case "/tv/live?streams":
                return filter("channels", "category_id", q.get("category_id"));
            case "/tv/live?epg":
                return filter("epg", "channel_id", q.get("channel_id"));
            case "/api/movie?categories":
                return list("movie_categories");
            case "/api/movie?streams":
                return filter("movies", "category_id", q.get("category_id"));
            case "/api/serie?categories":
                return list("serie_categories");
            case "/api/serie?series":
                return filter("series", "category_id", q.get("category_id"));
            case "/iptv/serie?infos":
                JsonArray infos = filter("serie_infos", "serie_id", q.get("serie_id"));
                return infos.size() == 0 ? null : infos.get(0);
            case "/iptv/serie?episodes":
                return filter("episodes", "serie_id", q.get("serie_id"));
            default:
                return null;
        }
    }

    private JsonArray list(String key) {
        JsonElement array = catalogue.get(key);
        return array != null && array.isJsonArray() ? array.getAsJsonArray() : new JsonArray();
    }

    private JsonArray filter(String key, String field, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement item : list(key)) {
            JsonElement v = item.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                found.add(item);
            }
        }
        return found;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
