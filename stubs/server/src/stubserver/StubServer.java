/* Stand-in for the app's own backend (its hosts can't be reached): one process answering the paths
 * the app calls, from state kept in memory and seeded from a data directory. The JVM running the
 * app reaches it through -Djdk.net.hosts.file=stubs/hosts (every host the app names -> 127.0.0.1)
 * and trusts its certificate through -Djavax.net.ssl.trustStore=stubs/server/stub.p12.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Start with {@link #start(File)} (or {@link #startWithShippedData()} on a fresh copy of
 * stubs/server/data), end with {@link #stop()}. Listens on 127.0.0.1, port 80 (property
 * stub.http.port) and 443 with the certificate of stubs/server/stub.p12 (stub.https.port,
 * stub.keystore; no https when the key store is missing). Requests are routed by path alone,
 * whatever the host; unknown paths answer 404. Property stub.log=true prints each request.
 */
public final class StubServer {
    /** Where the shipped data set lives, relative to the project root (property stub.data). */
    public static final String SHIPPED_DATA = "stubs/server/data";
    /** The key store with the server's key and self-signed certificate (also the app's trust store). */
    public static final String KEYSTORE = "stubs/server/stub.p12";
    public static final String KEYSTORE_PASSWORD = "stubpass";

    private final Store store;
    private final Routes routes = new Routes();
    private final boolean log = Boolean.getBoolean("stub.log");
    private File ownedCopy;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;

    private StubServer(Store store) {
        this.store = store;
        // Each area of the backend adds its paths here.
        NewsEndpoints.install(routes, store);
        InteractiveEndpoints.install(routes, store);
        NewsMoreEndpoints.install(routes, store);
        CommentEndpoints.install(routes, store); FavoriteEndpoints.install(routes, store); ShareEndpoints.install(routes, store);
        MediaEndpoints.install(routes, store);
        DiscoverEndpoints.install(routes, store);
        DiskEndpoints.install(routes, store);
        ImageEndpoints.install(routes, store);
        SocialEndpoints.install(routes, store);
        AccountEndpoints.install(routes, store);
    }

    public static StubServer start(File dataDir) throws IOException {
        return start(dataDir, Integer.getInteger("stub.http.port", 80),
                Integer.getInteger("stub.https.port", 443));
    }

    /** Starts on the given ports (0: a free port; -1: not at all). */
    public static StubServer start(File dataDir, int httpPort, int httpsPort) throws IOException {
        StubServer server = new StubServer(new Store(dataDir));
        server.listen(httpPort, httpsPort);
        return server;
    }

    /** Starts on a fresh temporary copy of the shipped data set (removed again by stop()). */
    public static StubServer startWithShippedData() throws IOException {
        File copy = copyShippedData();
        StubServer server = start(copy);
        server.ownedCopy = copy;
        return server;
    }

    public static File shippedDataDir() {
        return new File(System.getProperty("stub.data", SHIPPED_DATA));
    }

    /** A fresh temporary copy of the shipped data set, for a test to change or extend. */
    public static File copyShippedData() throws IOException {
        final Path from = shippedDataDir().toPath();
        if (!Files.isDirectory(from)) {
            throw new IOException("no data set at " + from.toAbsolutePath());
        }
        final Path to = Files.createTempDirectory("stub-data");
        Files.walkFileTree(from, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                Files.createDirectories(to.resolve(from.relativize(dir).toString()));
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.copy(file, to.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
                return FileVisitResult.CONTINUE;
            }
        });
        return to.toFile();
    }

    public Store store() {
        return store;
    }

    public Routes routes() {
        return routes;
    }

    public int httpPort() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    public int httpsPort() {
        return https == null ? -1 : https.getAddress().getPort();
    }

    private void listen(int httpPort, int httpsPort) throws IOException {
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "stub-server");
                thread.setDaemon(true);
                thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread t, Throwable e) {
                        System.err.println("[stub] " + t.getName() + ": " + e);
                        e.printStackTrace();
                    }
                });
                return thread;
            }
        });
        InetAddress loopback = InetAddress.getByName(System.getProperty("stub.address", "127.0.0.1"));
        HttpHandler dispatcher = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        };
        try {
            if (httpPort >= 0) {
                http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 50);
                http.createContext("/", dispatcher);
                http.setExecutor(executor);
                http.start();
            }
            File keystore = new File(System.getProperty("stub.keystore", KEYSTORE));
            if (httpsPort >= 0 && keystore.isFile()) {
                https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
                https.createContext("/", dispatcher);
                https.setExecutor(executor);
                https.start();
            } else if (httpsPort >= 0) {
                System.err.println("[stub] no key store at " + keystore.getAbsolutePath() + ": no https");
            }
        } catch (IOException e) {
            stop();
            throw e;
        }
    }

    private static SSLContext sslContext(File keystore) throws IOException {
        try {
            char[] password = KEYSTORE_PASSWORD.toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(keystore);
            try {
                store.load(in, password);
            } finally {
                in.close();
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("key store " + keystore + ": " + e, e);
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Response response;
        Request request = null;
        try {
            request = Request.from(exchange);
            Handler handler = routes.find(request.path());
            response = handler == null ? Response.notFound() : handler.handle(request);
        } catch (Throwable e) {
            e.printStackTrace();
            response = Response.text(500, String.valueOf(e));
        }
        if (log) {
            System.err.println("[stub] " + request + " -> " + response.status);
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            boolean noBody = "HEAD".equals(exchange.getRequestMethod()) || response.body.length == 0;
            exchange.sendResponseHeaders(response.status, noBody ? -1 : response.body.length);
            if (!noBody) {
                OutputStream out = exchange.getResponseBody();
                out.write(response.body);
                out.close();
            }
        } finally {
            exchange.close();
        }
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (https != null) {
            https.stop(0);
            https = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (ownedCopy != null) {
            deleteTree(ownedCopy.toPath());
            ownedCopy = null;
        }
    }

    private static void deleteTree(Path root) {
        try {
            Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                    Files.delete(file);
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult postVisitDirectory(Path dir, IOException e) throws IOException {
                    Files.delete(dir);
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            // a temporary copy; leave what could not be removed
        }
    }

    /** Standalone: java stubserver.StubServer [DATA_DIR] (default stubs/server/data); runs until killed. */
    public static void main(String[] args) throws IOException {
        if (System.getProperty("stub.log") == null) {
            System.setProperty("stub.log", "true");
        }
        File dataDir = args.length > 0 ? new File(args[0]) : shippedDataDir();
        StubServer server = start(dataDir);
        System.err.println("[stub] serving " + dataDir.getAbsolutePath() + " on 127.0.0.1 http:"
                + server.httpPort() + " https:" + server.httpsPort() + ", " + server.routes().paths().size()
                + " paths");
    }
}
