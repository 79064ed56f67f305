package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-in API server (see StandInServer): one request, its path segments and its
 * query/form parameters, and the ways to answer it.
 */
public final class Request {
    private final HttpExchange exchange;
    private final String[] segments;
    private final Map<String, String> params = new HashMap<>();

    Request(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        String path = exchange.getRequestURI().getRawPath();
        String[] raw = path.replaceAll("^/+", "").split("/");
        segments = new String[raw.length];
        for (int k = 0; k < raw.length; k++) segments[k] = URLDecoder.decode(raw[k], "UTF-8");
        parse(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private void parse(String query) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(k, v);
        }
    }

    /** Path segment n ("" when absent): for /calendar/101, segment(0) = "calendar", segment(1) = "101". */
    public String segment(int n) {
        return n < segments.length ? segments[n] : "";
    }

    /** Parameter value, or "" when absent. */
    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    /**
     * The API checks that the app key is sent (its value is never looked at); without it the
     * answer is 403. Returns false when it answered.
     */
    public boolean keyPresent() throws IOException {
        if (param("key").isEmpty()) {
            status(403, "key missing");
            return false;
        }
        return true;
    }

    public void json(Object value) throws IOException {
        send(200, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    public void status(int code, String message) throws IOException {
        send(code, "application/json; charset=utf-8",
                Json.write(Map.of("error", message)).getBytes(StandardCharsets.UTF_8));
    }

    public void send(int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
