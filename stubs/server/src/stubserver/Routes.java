/* Part of the stub backend, the stand-in for the app's own server (see StubServer). */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The route table: a request's path (whatever its host) to its handler. Exact paths first, then
 * the longest registered prefix (for families of paths such as /img/NAME.png).
 */
public final class Routes {
    private final Map<String, Handler> exact = new LinkedHashMap<String, Handler>();
    private final List<String> prefixes = new ArrayList<String>();
    private final Map<String, Handler> prefixHandlers = new LinkedHashMap<String, Handler>();

    public synchronized Routes add(String path, Handler handler) {
        exact.put(path, handler);
        return this;
    }

    public synchronized Routes addPrefix(String prefix, Handler handler) {
        if (!prefixHandlers.containsKey(prefix)) {
            prefixes.add(prefix);
        }
        prefixHandlers.put(prefix, handler);
        return this;
    }

    /** The handler for a path, or null (the server then answers 404). */
    public synchronized Handler find(String path) {
        Handler handler = exact.get(path);
        if (handler != null) {
            return handler;
        }
        String best = null;
        for (String prefix : prefixes) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        return best == null ? null : prefixHandlers.get(best);
    }

    public synchronized List<String> paths() {
        List<String> all = new ArrayList<String>(exact.keySet());
        for (String prefix : prefixes) {
            all.add(prefix + "*");
        }
        return all;
    }
}
