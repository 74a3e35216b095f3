package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

/**
 * Stand-in for the guide's content server: serves the files under stubs/content (media, RSS
 * feeds, KML routes, availability, messages, weather, the update summary) over HTTP on this
 * machine, and stands in for the map tile server: any /tiles/ path gets the plain tile
 * tiles/tile.png. The port is the setting contentServer.port (8089 unless given), which the guide's
 * URLs in the app's resources name; the folder is the setting contentServer.root. The setting
 * contentServer.delayMs (read at each request) holds every answer back that long, like a slow
 * network.
 */
public class ContentServer {
    public static final int PORT = Integer.getInteger("contentServer.port", 8089);
    private static final File ROOT = new File(System.getProperty("contentServer.root", "stubs/content"));

    private static HttpServer server;

    /** Starts the server once; later calls, and calls while the port already serves, do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        } catch (BindException alreadyServing) {
            // Robolectric loads this class again for each of its sandboxes: one of them serves.
            return;
        }
        server.createContext("/", ContentServer::serveFile);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static void serveFile(HttpExchange exchange) throws IOException {
        try {
            Thread.sleep(Long.getLong("contentServer.delayMs", 0));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        String path = exchange.getRequestURI().getPath();
        path = path.startsWith("/tiles/") ? "/tiles/tile.png" : path;
        File file = new File(ROOT, path).getCanonicalFile();
        boolean inside = file.getPath().startsWith(ROOT.getCanonicalPath());
        if (!inside || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String type = Files.probeContentType(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream body = exchange.getResponseBody()) {
            Files.copy(file.toPath(), body);
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("content server on http://localhost:" + PORT + "/ serving " + ROOT.getAbsolutePath());
    }
}
