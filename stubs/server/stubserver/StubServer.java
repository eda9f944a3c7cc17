/*
 * Stand-in for the app's web server, and for the QQ profile and WeChat API services that its
 * sign-ins go through: a small HTTP server on loopback that answers each request from the files in
 * its data folders (stubs/server/data), whatever the host, reached as the app's hosts through the
 * JVM's HTTP proxy setting. A path is answered by the file at its longest leading part, so
 * wap/near/csdwpl/lat/1/lng/2 reads wap/near/csdwpl; the first folder that has it wins; no file
 * is a 404.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class StubServer {
    public static final File DATA = new File("stubs/server/data");

    private final HttpServer server;
    private final File[] folders;

    public StubServer(File... folders) throws IOException {
        this.folders = folders;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /** Points the JVM's HTTP proxy, which OkHttp and Glide honour, at this server. */
    public StubServer asProxy() {
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            while (in.read() != -1) {
                // the request body is not needed
            }
        }
        File file = find(exchange.getRequestURI().getPath());
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        String name = file.getName();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private File find(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        for (int n = parts.size(); n > 0; n--) {
            String leading = String.join("/", parts.subList(0, n));
            for (File folder : folders) {
                File file = new File(folder, leading);
                if (file.isFile()) {
                    return file;
                }
            }
        }
        return null;
    }
}
