/* Part of the stub backend, the stand-in for the app's own server (see StubServer). */
package stubserver;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The parts of a multipart/form-data request body (the app's uploads), binary-safe. */
final class Multipart {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Charset LATIN_1 = Charset.forName("ISO-8859-1");

    private Multipart() {
    }

    /** One part: its bytes, and its file name (null for a text field). */
    static final class Part {
        final String fileName;
        final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }

        String text() {
            return new String(data, UTF_8);
        }
    }

    /** The parts by field name, the first of a name kept (empty for any other body). */
    static Map<String, Part> parse(Request request) {
        Map<String, Part> parts = new LinkedHashMap<String, Part>();
        String type = request.header("Content-Type");
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/") || at < 0) {
            return parts;
        }
        String boundary = type.substring(at + "boundary=".length()).split(";")[0].replace("\"", "").trim();
        byte[] body = request.body();
        String text = new String(body, LATIN_1); // one char per byte, so offsets match the body's
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (text.startsWith("--", start)) {
                break;
            }
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = headersEnd < 0 ? -1 : text.indexOf("\r\n" + delimiter, headersEnd);
            if (next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, UTF_8);
            String name = attribute(headers, "name");
            if (name != null && !parts.containsKey(name)) {
                byte[] data = new byte[next - headersEnd - 4];
                System.arraycopy(body, headersEnd + 4, data, 0, data.length);
                parts.put(name, new Part(attribute(headers, "filename"), data));
            }
            pos = next + 2;
        }
        return parts;
    }

    /** A text field's value, "" when absent. */
    static String text(Map<String, Part> parts, String name) {
        Part part = parts.get(name);
        return part == null ? "" : part.text();
    }

    /** A part's bytes, null when absent. */
    static byte[] data(Map<String, Part> parts, String name) {
        Part part = parts.get(name);
        return part == null ? null : part.data;
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }
}
