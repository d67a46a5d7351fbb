/* Part of the stub backend, the stand-in for the app's own server (see StubServer). */
package stubserver;

/** Answers one request to a path of the route table. */
public interface Handler {
    Response handle(Request request) throws Exception;
}
