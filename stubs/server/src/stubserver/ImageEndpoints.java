/* Part of the stub backend, the stand-in for the app's own server (see StubServer). */
package stubserver;

import java.io.File;
import java.nio.file.Files;

/**
 * Pictures at /img/NAME.png on any host: the data directory's img/NAME.png when it exists, else a
 * solid-colour PNG (colour from NAME, size from the w and h parameters, 360x240 by default).
 */
final class ImageEndpoints {
    private ImageEndpoints() {
    }

    static void install(Routes routes, final Store store) {
        routes.addPrefix("/img/", request -> {
            String name = request.path().substring("/img/".length());
            if (!name.matches("[A-Za-z0-9_-]+\\.png")) {
                return Response.notFound();
            }
            File file = new File(new File(store.dataDir(), "img"), name);
            if (file.isFile()) {
                return Response.png(Files.readAllBytes(file.toPath()));
            }
            int width = Math.max(1, Math.min(2000, request.intParam("w", 360)));
            int height = Math.max(1, Math.min(2000, request.intParam("h", 240)));
            return Response.png(Png.solid(width, height, Png.colourFor(name)));
        });
    }
}
