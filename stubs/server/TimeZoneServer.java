// Stands in for Google's time zone service (https://maps.googleapis.com/maps/api/timezone/xml),
// which cannot be reached here. It answers GET /maps/api/timezone/xml?location=LAT,LON&timestamp=T
// in Google's XML form: the zone is found from the coordinates in stubs/timezones.txt (zones with
// their bounds), else the nautical zone of the longitude; the offsets are the zone's at the timestamp.
// Bad requests get INVALID_REQUEST, as the real service answers them.
// Run: java stubs/server/TimeZoneServer.java [port]   (from the project folder; port 8767)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class TimeZoneServer {
    private final HttpServer server;
    private final List<String[]> zones = new ArrayList<>();

    public TimeZoneServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/timezones.txt"), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#"))
                zones.add(line.trim().split("\\s+"));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/maps/api/timezone/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The zone whose box holds the point, else the nautical zone of the longitude. */
    String zoneAt(double lat, double lon) {
        for (String[] zone : zones) {
            if (lat >= Double.parseDouble(zone[1]) && lat <= Double.parseDouble(zone[2])
                    && lon >= Double.parseDouble(zone[3]) && lon <= Double.parseDouble(zone[4]))
                return zone[0];
        }
        long hours = Math.round(lon / 15);
        return hours == 0 ? "Etc/GMT" : "Etc/GMT" + (hours > 0 ? "-" : "+") + Math.abs(hours);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        int code = 200;
        if (!exchange.getRequestURI().getPath().equals("/maps/api/timezone/xml")) {
            code = 404;
            body = "Not Found";
        } else {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            body = answer(query.get("location"), query.get("timestamp"));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", code == 200 ? "application/xml; charset=UTF-8" : "text/plain");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String location, String timestamp) {
        if (location == null)
            return error("Invalid request. Missing the 'location' parameter.");
        if (timestamp == null)
            return error("Invalid request. Missing the 'timestamp' parameter.");
        double lat, lon, seconds;
        try {
            String[] parts = location.split(",");
            lat = Double.parseDouble(parts[0].trim());
            lon = Double.parseDouble(parts[1].trim());
            seconds = Double.parseDouble(timestamp);
        } catch (RuntimeException e) {
            return error("Invalid request. Invalid 'location' or 'timestamp' parameter.");
        }
        if (outOfRange(lat, lon))
            return error("Invalid request. Invalid 'location' parameter.");
        TimeZone zone = TimeZone.getTimeZone(zoneAt(lat, lon));
        long millis = (long) (seconds * 1000);
        int dst = zone.getOffset(millis) - zone.getRawOffset();
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<TimeZoneResponse>\n <status>OK</status>\n"
                + " <raw_offset>" + String.format(Locale.US, "%.7f", zone.getRawOffset() / 1000.0) + "</raw_offset>\n"
                + " <dst_offset>" + String.format(Locale.US, "%.7f", dst / 1000.0) + "</dst_offset>\n"
                + " <time_zone_id>" + zone.getID() + "</time_zone_id>\n"
                + " <time_zone_name>" + zone.getDisplayName(dst != 0, TimeZone.LONG, Locale.US) + "</time_zone_name>\n"
                + "</TimeZoneResponse>\n";
    }

    private static boolean outOfRange(double lat, double lon) {
        return Double.isNaN(lat) || Double.isNaN(lon) || Math.abs(lat) > 90 || Math.abs(lon) > 180;
    }

    private static String error(String message) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<TimeZoneResponse>\n <status>INVALID_REQUEST</status>\n"
                + " <error_message>" + message + "</error_message>\n</TimeZoneResponse>\n";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8767;
        new TimeZoneServer(port).start();
        System.out.println("Time zone server (Google's time zone service) on http://127.0.0.1:" + port);
    }
}
