// Stand-in for the app's own backend, which can't be had here: a small HTTP server
// (com.sun.net.httpserver) that computes every answer from the files in data/ and from the request.
// Start it from the project's root: java stubs/backend/RingtoneBackend.java [port] (default 8089).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Loads the tab-separated rows of ringtones.tsv and notifications.tsv into memory once, at
 * construction, then serves two contexts: /api/ picks an endpoint by the rest of the path, merges
 * query and body form fields (body wins on a repeated name) and wraps each JSON payload under
 * "video-status-image", while /files/ returns files under data/files and answers 404 for any path
 * that normalizes outside it. Ringtone pages hold ten rows by list index, search matches title
 * substrings ignoring case, and download counting changes only the in-memory row, which api's
 * synchronization guards.
 */
public class RingtoneBackend {

    public static final int PAGE_SIZE = 10;

    private final Path data;
    private final List<String[]> ringtones = new ArrayList<>(); // id, title, downloads, path
    private final List<String[]> notifications = new ArrayList<>(); // id, date, msg, image, url

    public RingtoneBackend(Path data) throws IOException {
        this.data = data;
        for (String line : Files.readAllLines(data.resolve("ringtones.tsv"))) {
            ringtones.add(line.split("\t"));
        }
        for (String line : Files.readAllLines(data.resolve("notifications.tsv"))) {
            notifications.add(line.split("\t"));
        }
    }

    public static HttpServer start(int port, Path data) throws IOException {
        RingtoneBackend backend = new RingtoneBackend(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/", backend::api);
        server.createContext("/files/", backend::file);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port, Paths.get("stubs/backend/data"));
        System.out.println("Backend stand-in on http://localhost:" + port + "/api/");
    }

    private synchronized void api(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String payload;
        switch (endpoint) {
            case "get_All_ringtone": {
                int page = Integer.parseInt(params.getOrDefault("page", "0"));
                int from = Math.min(page * PAGE_SIZE, ringtones.size());
                payload = songs(ringtones.subList(from, Math.min(from + PAGE_SIZE, ringtones.size())));
                break;
            }
            case "get_search_ringtone": {
                String text = params.getOrDefault("search", "").toLowerCase(Locale.ROOT);
                List<String[]> found = new ArrayList<>();
                for (String[] ringtone : ringtones) {
                    if (ringtone[1].toLowerCase(Locale.ROOT).contains(text)) {
                        found.add(ringtone);
                    }
                }
                payload = songs(found);
                break;
            }
            case "ringtone_download_count": {
                String id = params.get("ringtone_id");
                String message = "No ringtone " + id;
                for (String[] ringtone : ringtones) {
                    if (ringtone[0].equals(id)) {
                        ringtone[2] = String.valueOf(Integer.parseInt(ringtone[2]) + 1);
                        message = "Download counted: " + ringtone[2];
                    }
                }
                payload = "{\"message\":" + quote(message) + "}";
                break;
            }
            case "get_All_notification": {
                StringBuilder out = new StringBuilder("[");
                for (String[] n : notifications) {
                    out.append(out.length() > 1 ? "," : "").append("{\"id\":").append(n[0]).append(",\"date\":").append(quote(n[1]))
                            .append(",\"msg\":").append(quote(n[2])).append(",\"image\":").append(quote(n[3]))
                            .append(",\"url\":").append(quote(n[4])).append("}");
                }
                payload = out.append("]").toString();
                break;
            }
            default:
                send(exchange, 404, "text/plain", ("No endpoint " + endpoint).getBytes(StandardCharsets.UTF_8));
                return;
        }
        send(exchange, 200, "application/json",
                ("{\"video-status-image\":" + payload + "}").getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        Path file = data.resolve("files").resolve(exchange.getRequestURI().getPath().substring("/files/".length())).normalize();
        if (!file.startsWith(data.resolve("files")) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, file.toString().endsWith(".png") ? "image/png" : "audio/wav", Files.readAllBytes(file));
    }

    private static String songs(List<String[]> list) {
        StringBuilder out = new StringBuilder("[");
        for (String[] s : list) {
            out.append(out.length() > 1 ? "," : "").append("{\"id\":").append(s[0]).append(",\"title\":").append(quote(s[1]))
                    .append(",\"downloads\":").append(s[2]).append(",\"path\":").append(quote(s[3])).append("}");
        }
        return out.append("]").toString();
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
