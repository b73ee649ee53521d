/*
 * Stand-in for the daily reading REST server, which can't be had here. It answers
 * GET /lc/public/rest-api/daily-lord/get/YYYY-MM-DD with {"data": {...}} from a readings file, a line
 * a date: the date, a tab, then that day's fields as a JSON object; date_at_dmy is computed from the
 * date. A date the file holds nothing for gets 404. The app reaches it through the JVM's own proxy
 * setting (http.proxyHost, http.proxyPort), so its requests arrive in absolute form.
 */
package restapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

public class ReadingsServer {
    public static final String PATH = "/lc/public/rest-api/daily-lord/get/";

    private final Map<String, String> readings = new HashMap<>();
    private final HttpServer server;

    /** Starts on a free loopback port and points the JVM's HTTP proxy setting at it. */
    public ReadingsServer(Path readingsFile) throws IOException {
        for (String line : Files.readAllLines(readingsFile, StandardCharsets.UTF_8)) {
            int tab = line.indexOf('\t');
            if (tab > 0) {
                readings.put(line.substring(0, tab), line.substring(tab + 1).trim());
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String date = path.startsWith(PATH) ? path.substring(PATH.length()) : "";
        String fields = "GET".equals(exchange.getRequestMethod()) ? readings.get(date) : null;
        int status = 404;
        String body = "{\"error\": \"no reading for this date\"}";
        if (fields != null) {
            String dmy = LocalDate.parse(date).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
            status = 200;
            body = "{\"data\": {\"date_at_dmy\": \"" + dmy + "\", " + fields.substring(1) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
