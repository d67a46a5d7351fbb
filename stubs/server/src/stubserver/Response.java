/* Part of the stub backend, the stand-in for the app's own server (see StubServer). */
package stubserver;

import java.nio.charset.Charset;

/** One answer: status, content type and body. */
public final class Response {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    final int status;
    final String contentType;
    final byte[] body;

    public Response(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** A JSONObject, a JSONArray or JSON text, as application/json in UTF-8. */
    public static Response json(Object json) {
        return new Response(200, "application/json;charset=UTF-8", json.toString().getBytes(UTF_8));
    }

    public static Response text(int status, String text) {
        return new Response(status, "text/plain;charset=UTF-8", text.getBytes(UTF_8));
    }

    public static Response png(byte[] png) {
        return new Response(200, "image/png", png);
    }

    public static Response notFound() {
        return text(404, "not found");
    }

    public int status() {
        return status;
    }

    public String body() {
        return new String(body, UTF_8);
    }
}
