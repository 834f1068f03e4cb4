// Stands in for the two weather services the app reads, which cannot be reached here: MSN weather
// (http://weather.service.msn.com/data.aspx, XML) and World Weather Online's free feed
// (http://free.worldweatheronline.com/feed/weather.ashx, JSON). Both request forms are answered from the
// observations in stubs/weather-observations.txt: the place is found by the name, zip code or coordinates
// searched for; MSN's answer is in the degree type asked (weadegreetype f or c) with day names in the
// culture asked, WWO's holds both units and num_of_days days. A place it does not know gets each
// service's own error answer: MSN an empty <weatherdata>, WWO its "Unable to find" error.
// Run: java stubs/server/WeatherServer.java [port]   (from the project folder; port 8766)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {
    private static final String[] COMPASS = { "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW" };

    /** One place of the observations file: its "place" fields, its "now" fields and a "day" line a day. */
    static final class Place {
        String[] place;
        String[] now;
        final List<String[]> days = new ArrayList<>();
    }

    private final HttpServer server;
    private final List<Place> places = new ArrayList<>();
    private final Map<String, String[]> skies = new HashMap<>();

    public WeatherServer(int port) throws IOException {
        Place place = null;
        for (String line : Files.readAllLines(Paths.get("stubs/weather-observations.txt"), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#"))
                continue;
            String kind = line.trim().split("\\s+", 2)[0];
            String[] fields = line.trim().substring(kind.length()).split("\\|");
            for (int i = 0; i < fields.length; i++)
                fields[i] = fields[i].trim();
            if (kind.equals("sky")) {
                skies.put(fields[0], fields);
            } else if (kind.equals("place")) {
                place = new Place();
                place.place = fields;
                places.add(place);
            } else if (kind.equals("now")) {
                place.now = fields;
            } else if (kind.equals("day")) {
                place.days.add(fields);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The place named (city, "city, region" or zip code) or the nearest within 50 km of "lat,lon"; else null. */
    Place find(String search) {
        if (search == null)
            return null;
        String wanted = search.trim().toLowerCase(Locale.ROOT);
        String[] coordinates = wanted.split(",");
        if (coordinates.length == 2 && coordinates[0].trim().matches("-?[0-9.]+") && coordinates[1].trim().matches("-?[0-9.]+")) {
            double lat = Double.parseDouble(coordinates[0]), lon = Double.parseDouble(coordinates[1]);
            Place nearest = null;
            double best = 50;
            for (Place place : places) {
                double km = distanceKm(lat, lon, Double.parseDouble(place.place[2]), Double.parseDouble(place.place[3]));
                if (km <= best) {
                    best = km;
                    nearest = place;
                }
            }
            return nearest;
        }
        for (Place place : places) {
            String name = place.place[0].toLowerCase(Locale.ROOT);
            if (wanted.equals(name) || wanted.equals(name.split(",")[0]) || wanted.equals(place.place[1].toLowerCase(Locale.ROOT)))
                return place;
        }
        return null;
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(pair.substring(0, eq).toLowerCase(Locale.ROOT), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        String type, body;
        if (path.equalsIgnoreCase("/data.aspx")) {
            type = "text/xml; charset=utf-8";
            body = msn(find(query.get("weasearchstr")), query.get("weadegreetype"), query.get("culture"));
        } else if (path.equals("/feed/weather.ashx") && (query.get("key") == null || query.get("key").isEmpty())) {
            code = 403;
            type = "text/html";
            body = "<h1>Developer Inactive</h1>";
        } else if (path.equals("/feed/weather.ashx")) {
            type = "application/json; charset=utf-8";
            body = wwo(find(query.get("q")), query.get("q"), query.get("num_of_days"));
        } else {
            code = 404;
            type = "text/plain";
            body = "Not Found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static LocalDateTime localNow(Place place) {
        return LocalDateTime.now(ZoneOffset.ofTotalSeconds((int) (Double.parseDouble(place.place[4]) * 3600)));
    }

    private static long fahrenheit(String celsius) {
        return Math.round(Double.parseDouble(celsius) * 9 / 5 + 32);
    }

    private static long celsius(String celsius) {
        return Math.round(Double.parseDouble(celsius));
    }

    private static long miles(String km) {
        return Math.round(Double.parseDouble(km) / 1.609344);
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    /** MSN's data.aspx answer: temperatures and wind in the degree type asked, day names in the culture asked. */
    String msn(Place place, String degreeType, String culture) {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<weatherdata>");
        if (place == null)
            return out.append("</weatherdata>\n").toString();
        boolean f = !"c".equalsIgnoreCase(degreeType);
        Locale locale = culture == null ? Locale.US : Locale.forLanguageTag(culture);
        LocalDateTime now = localNow(place);
        String[] c = place.now;
        long wind = f ? miles(c[4]) : celsius(c[4]);
        out.append("\n  <weather weatherlocationname=\"").append(xml(place.place[0])).append("\" zipcode=\"").append(xml(place.place[1]))
                .append("\" degreetype=\"").append(f ? "F" : "C").append("\" timezone=\"").append(place.place[4])
                .append("\" lat=\"").append(place.place[2]).append("\" long=\"").append(place.place[3]).append("\">\n");
        out.append("    <current temperature=\"").append(f ? fahrenheit(c[0]) : celsius(c[0]))
                .append("\" skycode=\"").append(skies.get(c[2])[1]).append("\" skytext=\"").append(xml(c[2]))
                .append("\" date=\"").append(now.toLocalDate()).append("\" observationtime=\"").append(now.toLocalTime().withNano(0))
                .append("\" observationpoint=\"").append(xml(place.place[0]))
                .append("\" feelslike=\"").append(f ? fahrenheit(c[1]) : celsius(c[1])).append("\" humidity=\"").append(c[3])
                .append("\" winddisplay=\"").append(wind).append(f ? " mph " : " kph ").append(c[5])
                .append("\" day=\"").append(now.getDayOfWeek().getDisplayName(TextStyle.FULL, locale))
                .append("\" shortday=\"").append(now.getDayOfWeek().getDisplayName(TextStyle.SHORT, locale))
                .append("\" windspeed=\"").append(wind).append("\" />\n");
        for (int i = 0; i < place.days.size(); i++) {
            String[] d = place.days.get(i);
            LocalDate date = now.toLocalDate().plusDays(i);
            out.append("    <forecast low=\"").append(f ? fahrenheit(d[0]) : celsius(d[0]))
                    .append("\" high=\"").append(f ? fahrenheit(d[1]) : celsius(d[1]))
                    .append("\" skycodeday=\"").append(skies.get(d[2])[1]).append("\" skytextday=\"").append(xml(d[2]))
                    .append("\" date=\"").append(date)
                    .append("\" day=\"").append(date.getDayOfWeek().getDisplayName(TextStyle.FULL, locale))
                    .append("\" shortday=\"").append(date.getDayOfWeek().getDisplayName(TextStyle.SHORT, locale))
                    .append("\" precip=\"").append(d[3]).append("\" />\n");
        }
        return out.append("  </weather>\n</weatherdata>\n").toString();
    }

    private static String value(String text) {
        return "[ {\"value\": \"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\" } ]";
    }

    /** World Weather Online's JSON answer: the current condition and num_of_days days (at most those observed). */
    String wwo(Place place, String search, String numOfDays) {
        if (place == null)
            return "{ \"data\": { \"error\": [ {\"msg\": \"Unable to find any matching weather location to the query submitted!\" } ] }}";
        int days = place.days.size();
        try {
            days = Math.max(1, Math.min(days, Integer.parseInt(numOfDays)));
        } catch (NumberFormatException e) {
            // all the days observed
        }
        LocalDateTime now = localNow(place);
        LocalDateTime utc = LocalDateTime.now(ZoneOffset.UTC);
        String[] c = place.now;
        String[] sky = skies.get(c[2]);
        int degree = 0;
        while (degree < COMPASS.length && !COMPASS[degree].equals(c[5]))
            degree++;
        boolean byCoordinates = !search.trim().toLowerCase(Locale.ROOT).equals(place.place[0].toLowerCase(Locale.ROOT))
                && search.trim().matches("-?[0-9.]+\\s*,\\s*-?[0-9.]+");
        StringBuilder out = new StringBuilder("{ \"data\": { \"current_condition\": [ {");
        out.append("\"humidity\": \"").append(c[3]).append("\", ")
                .append("\"observation_time\": \"").append(String.format(Locale.US, "%02d:%02d %s", (utc.getHour() + 11) % 12 + 1, utc.getMinute(), utc.getHour() < 12 ? "AM" : "PM")).append("\", ")
                .append("\"pressure\": \"").append(c[6]).append("\", ")
                .append("\"temp_C\": \"").append(celsius(c[0])).append("\", ")
                .append("\"temp_F\": \"").append(fahrenheit(c[0])).append("\", ")
                .append("\"visibility\": \"").append(c[7]).append("\", ")
                .append("\"weatherCode\": \"").append(sky[2]).append("\", ")
                .append("\"weatherDesc\": ").append(value(sky[3])).append(", ")
                .append("\"winddir16Point\": \"").append(c[5]).append("\", ")
                .append("\"winddirDegree\": \"").append(degree * 45 / 2).append("\", ")
                .append("\"windspeedKmph\": \"").append(celsius(c[4])).append("\", ")
                .append("\"windspeedMiles\": \"").append(miles(c[4])).append("\" } ], ");
        out.append("\"request\": [ {\"query\": \"").append(byCoordinates ? "Lat " + search.split(",")[0].trim() + " and Lon " + search.split(",")[1].trim() : place.place[0])
                .append("\", \"type\": \"").append(byCoordinates ? "LatLon" : "City").append("\" } ], \"weather\": [ ");
        for (int i = 0; i < days; i++) {
            String[] d = place.days.get(i);
            String[] daySky = skies.get(d[2]);
            out.append(i == 0 ? "{" : ", {")
                    .append("\"date\": \"").append(now.toLocalDate().plusDays(i)).append("\", ")
                    .append("\"tempMaxC\": \"").append(celsius(d[1])).append("\", ")
                    .append("\"tempMaxF\": \"").append(fahrenheit(d[1])).append("\", ")
                    .append("\"tempMinC\": \"").append(celsius(d[0])).append("\", ")
                    .append("\"tempMinF\": \"").append(fahrenheit(d[0])).append("\", ")
                    .append("\"weatherCode\": \"").append(daySky[2]).append("\", ")
                    .append("\"weatherDesc\": ").append(value(daySky[3])).append(" }");
        }
        return out.append(" ] }}").toString();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8766;
        new WeatherServer(port).start();
        System.out.println("Weather server (MSN weather and World Weather Online) on http://127.0.0.1:" + port);
    }
}
