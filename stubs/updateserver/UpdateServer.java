// Small working stand-in for the app's update server (a server of its maker's that can't be had
// here). It answers GET /version?packageName=... from a releases file, one release a line:
// packageName<TAB>version<TAB>apk file beside the releases file<TAB>description; the last line of
// a package wins. GET /files/NAME serves those APK files.
// Start: java -cp target/classes updateserver.UpdateServer RELEASES_FILE [PORT]
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class UpdateServer {

    private UpdateServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        start(new File(args[0]), port);
        System.out.println("update server on http://localhost:" + port + "/");
    }

    /**
     * Listens on loopback only.
     */
    public static HttpServer start(File releases, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/version", exchange -> answerVersion(exchange, releases));
        server.createContext("/files/", exchange -> {
            File apk = new File(releases.getAbsoluteFile().getParentFile(),
                    new File(exchange.getRequestURI().getPath()).getName());
            if (apk.isFile()) {
                send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static void answerVersion(HttpExchange exchange, File releases) throws IOException {
        String packageName = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals("packageName")) {
                packageName = URLDecoder.decode(kv[1], "UTF-8");
            }
        }
        String[] release = null;
        for (String line : Files.readAllLines(releases.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t", 4);
            if (fields.length == 4 && fields[0].equals(packageName)) {
                release = fields;
            }
        }
        String json;
        if (release == null) {
            json = "{\"code\":0,\"message\":\"no release\"}";
        } else {
            String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/" + release[2];
            json = "{\"code\":1,\"message\":\"ok\",\"data\":{\"packageName\":" + quote(release[0])
                    + ",\"version\":" + quote(release[1]) + ",\"url\":" + quote(url)
                    + ",\"description\":" + quote(release[3]) + "}}";
        }
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
