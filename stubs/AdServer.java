// A stand-in for the SDK's ad server (https://api.adserver.example), which can't be had here.
// Run: java stubs/AdServer.java [port] [folder]   (defaults 8089 and the current folder); listens on 127.0.0.1.
//   POST /sdkinfo/plugin  -> {"mediaId", "latestPluginVersion", "update"} from what the SDK sent
//   POST /sdk/exception   -> prints the report, answers {"status":"ok"}
//   GET  /files/NAME      -> the bytes of folder/NAME
// Both POSTs answer 400 when mediaId is missing or empty; anything else is 404.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {
    static final String LATEST_PLUGIN_VERSION = "1.1.0";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path folder = Paths.get(args.length > 1 ? args[1] : ".");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, folder);
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("AdServer on http://127.0.0.1:" + port + ", files from " + folder.toAbsolutePath());
    }

    static void handle(HttpExchange exchange, Path folder) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (method.equals("GET") && path.startsWith("/files/")) {
            Path file = folder.resolve(path.substring("/files/".length()));
            if (!Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
            return;
        }
        if (!method.equals("POST") || !(path.equals("/sdkinfo/plugin") || path.equals("/sdk/exception"))) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String mediaId = stringField(body, "mediaId");
        if (mediaId == null || mediaId.isEmpty()) {
            sendJson(exchange, 400, "{\"error\":\"mediaId is missing\"}");
            return;
        }
        if (path.equals("/sdk/exception")) {
            System.out.println("exception report: " + body);
            sendJson(exchange, 200, "{\"status\":\"ok\"}");
            return;
        }
        boolean update = !LATEST_PLUGIN_VERSION.equals(stringField(body, "pluginVersion"));
        sendJson(exchange, 200, "{\"mediaId\":\"" + mediaId + "\",\"latestPluginVersion\":\""
                + LATEST_PLUGIN_VERSION + "\",\"update\":" + update + "}");
    }

    /** The raw (still escaped) text of a string field, or null where the body has none. */
    static String stringField(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    static void sendJson(HttpExchange exchange, int code, String json) throws IOException {
        send(exchange, code, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
