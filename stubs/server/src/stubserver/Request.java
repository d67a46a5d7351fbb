/* Part of the stub backend, the stand-in for the app's own server (see StubServer). */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** One request: method, host, path, and the query and url-encoded form parameters merged. */
public final class Request {
    private final String method;
    private final String host;
    private final String path;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private final byte[] body;

    public Request(String method, String host, String path, Map<String, String> params,
                   Map<String, String> headers, byte[] body) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.params = params;
        this.headers = headers;
        this.body = body;
    }

    static Request from(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new LinkedHashMap<String, String>();
        for (Map.Entry<String, java.util.List<String>> e : exchange.getRequestHeaders().entrySet()) {
            if (!e.getValue().isEmpty()) {
                headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
        }
        String host = headers.containsKey("host") ? headers.get("host") : "";
        int colon = host.indexOf(':');
        if (colon >= 0) {
            host = host.substring(0, colon);
        }
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> params = new LinkedHashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = headers.containsKey("content-type") ? headers.get("content-type") : "";
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, "UTF-8"), params);
        }
        return new Request(exchange.getRequestMethod(), host, exchange.getRequestURI().getPath(),
                params, headers, body);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Adds name=value pairs of an url-encoded string; the first value of a name wins. */
    static void parseForm(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!into.containsKey(name)) {
                into.put(name, value);
            }
        }
    }

    public String method() {
        return method;
    }

    public String host() {
        return host;
    }

    public String path() {
        return path;
    }

    public Map<String, String> params() {
        return Collections.unmodifiableMap(params);
    }

    /** The parameter's value, or "" when absent. */
    public String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    /** The parameter as an int; the fallback when absent, empty or not a number. */
    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A request header (name in any case), or "". */
    public String header(String name) {
        String value = headers.get(name.toLowerCase());
        return value == null ? "" : value;
    }

    public byte[] body() {
        return body;
    }

    @Override
    public String toString() {
        return method + " " + host + path + (params.isEmpty() ? "" : " " + params);
    }
}
