/*
 * Stand-in for the app-list server (moreapps: catalog.php, apps.php) and the idea-picture server
 * (idea/<category>/1 (<n>).jpg), which can't be reached from here. Serves the two feeds from
 * feeds.json beside this file, answers logo URLs with a placeholder picture and makes each idea
 * picture as a solid-colour JPEG that changes with its number. Run on its own with
 *   mvn -q compile exec:java -Dexec.mainClass=server.StubServer -Dexec.arguments=8080
 * and point the app at it through the "app_list_server" and "picture_server" preferences.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {
    /** Pictures each idea category holds, numbered from 1. */
    private static final Map<String, Integer> CATEGORY_COUNTS = new HashMap<>();

    static {
        CATEGORY_COUNTS.put("love", 90);
        CATEGORY_COUNTS.put("English", 144);
        CATEGORY_COUNTS.put("hug", 144);
        CATEGORY_COUNTS.put("Hindi", 60);
    }

    private static final Pattern IDEA = Pattern.compile("/idea/([^/]+)/1 \\((\\d+)\\)\\.jpg");
    private static final Pattern LOGO = Pattern.compile("/moreapps/logo/([^/]+)\\.png");

    private final HttpServer server;
    private final JsonObject feeds;

    public StubServer(int port, String feedsFile) throws IOException {
        feeds = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(feedsFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Base address of this server, e.g. http://127.0.0.1:8080 */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/moreapps/") && feeds.has(path.substring("/moreapps/".length()))) {
                String json = feeds.get(path.substring("/moreapps/".length())).toString().replace("{base}", base());
                send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Matcher logo = LOGO.matcher(path);
            if (logo.matches()) {
                send(exchange, 200, "image/png", picture(new Color(Math.abs(logo.group(1).hashCode()) & 0xFFFFFF), "png"));
                return;
            }
            Matcher idea = IDEA.matcher(path);
            if (idea.matches()) {
                Integer count = CATEGORY_COUNTS.get(idea.group(1));
                int number = Integer.parseInt(idea.group(2));
                if (count != null && number >= 1 && number <= count) {
                    send(exchange, 200, "image/jpeg", picture(Color.getHSBColor((number * 37 % 360) / 360f, 0.7f, 0.9f), "jpg"));
                    return;
                }
            }
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static byte[] picture(Color color, String format) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer stub = new StubServer(port, args.length > 1 ? args[1] : "stubs/server/feeds.json");
        System.out.println("Stub server on " + stub.base() + " (Ctrl-C stops it)");
    }
}
