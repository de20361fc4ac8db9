/* Stand-in for the Australia Post postcode search API (GET /api/postcode/search.xml, not available): a small HTTP server on localhost answering from the local localities.csv resource. */
package auspost.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers {@code GET /api/postcode/search.xml?q=&state=&excludePostBoxFlag=} with the header {@code AUTH-KEY}.
 * A four-digit q finds the localities of that postcode, any other q the localities whose names contain it
 * (ignoring case). state keeps only that state's localities; excludePostBoxFlag=true leaves out post office
 * boxes. The answer is {@code <localities><locality>...</locality>...</localities>} without whitespace between
 * elements. Any non-blank key is accepted, as there is no key register; a missing key gets 401.
 */
public class PostcodeServer {

    public static final String PATH = "/api/postcode/search.xml";

    private static final String POST_OFFICE_BOXES = "Post Office Boxes";

    private static final String[] FIELDS = {"category", "id", "latitude", "location", "longitude", "postcode", "state"};

    private final List<Map<String, String>> localities = load();

    /**
     * Starts the server on localhost; port 0 picks a free port (see {@code getAddress().getPort()}).
     */
    public static HttpServer start(int port) throws IOException {
        PostcodeServer stub = new PostcodeServer();
        // Binds only the loopback address, so unlike the public postcode service it cannot be
        // reached from other machines.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, stub::handle);
        server.start();
        return server;
    }

    /**
     * Usage: {@code PostcodeServer [port]} (default 8089).
     */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("AusPost postcode stand-in on http://localhost:" + server.getAddress().getPort() + PATH);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String key = exchange.getRequestHeaders().getFirst("AUTH-KEY");
            Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
            String q = params.getOrDefault("q", "").trim();
            if (!"GET".equals(exchange.getRequestMethod()) || !PATH.equals(exchange.getRequestURI().getPath())) {
                send(exchange, 404, error("Not found"));
            } else if (key == null || key.isBlank()) {
                send(exchange, 401, error("Missing AUTH-KEY header"));
            } else if (q.isEmpty()) {
                send(exchange, 400, error("Missing q parameter"));
            } else {
                send(exchange, 200, search(q, params.get("state"), "true".equalsIgnoreCase(params.get("excludePostBoxFlag"))));
            }
        }
    }

    private String search(String q, String state, boolean excludePostBoxes) {
        boolean postcode = q.matches("\\d{4}");
        String name = q.toUpperCase(Locale.ROOT);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><localities>");
        for (Map<String, String> l : localities) {
            if ((postcode ? l.get("postcode").equals(q) : l.get("location").contains(name))
                    && (state == null || state.isBlank() || l.get("state").equalsIgnoreCase(state.trim()))
                    && !(excludePostBoxes && POST_OFFICE_BOXES.equals(l.get("category")))) {
                xml.append("<locality>");
                for (String field : FIELDS) {
                    xml.append('<').append(field).append('>').append(escape(l.get(field))).append("</").append(field).append('>');
                }
                xml.append("</locality>");
            }
        }
        return xml.append("</localities>").toString();
    }

    private static String error(String message) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><error><errorMessage>" + escape(message) + "</errorMessage></error>";
    }

    private static void send(HttpExchange exchange, int status, String xml) throws IOException {
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.putIfAbsent(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static List<Map<String, String>> load() {
        List<Map<String, String>> rows = new ArrayList<>();
        try (InputStream in = PostcodeServer.class.getResourceAsStream("localities.csv");
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String[] header = null;
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split(",", -1);
                if (header == null) {
                    header = f;
                    continue;
                }
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < header.length; i++) {
                    row.put(header[i].trim(), i < f.length ? f[i].trim() : "");
                }
                rows.add(row);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read the localities", e);
        }
        return rows;
    }
}
