// Stands in for the share server (https://share.example), which cannot be reached here. It answers
// POST /shared/request.json (JSON: deviceid, comment, image as base64 PNG, ts, tz, loc) as ShareTask
// reads it: {"shareid": ..., "shorturl": ...}. The posted image is kept (decoded, in memory and as
// <shareid>.png in the folder target/share-server) and GET of the short URL (/s/<shareid>) returns it.
// A request that is not a JSON object with a comment and a PNG image gets 400 with {"error": ...}.
// Run: java stubs/server/ShareServer.java [port]   (from the project folder; port 8768)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class ShareServer {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    /** One shared design: the request's fields (deviceid, comment, ts, tz, loc) and its image. */
    private static final class Share {
        final Map<String, Object> request;
        final byte[] png;

        Share(Map<String, Object> request, byte[] png) {
            request.remove("image");
            this.request = request;
            this.png = png;
        }
    }

    public final File folder = new File("target/share-server");
    private final Map<String, Share> shares = new LinkedHashMap<>();
    private final HttpServer server;

    public ShareServer(int port) throws IOException {
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/shared/request.json", this::request);
        server.createContext("/s/", this::image);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The share with this id, or null. */
    private synchronized Share share(String id) {
        return shares.get(id);
    }

    private void request(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            send(exchange, 405, "application/json", error("POST a share request"));
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Object parsed;
        try {
            parsed = new Json(body).value();
        } catch (RuntimeException e) {
            send(exchange, 400, "application/json", error("not JSON: " + e.getMessage()));
            return;
        }
        if (!(parsed instanceof Map)) {
            send(exchange, 400, "application/json", error("the request is not a JSON object"));
            return;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> request = (Map<String, Object>) parsed;
        for (String field : new String[] {"comment", "image"}) {
            if (!(request.get(field) instanceof String) || ((String) request.get(field)).isEmpty()) {
                send(exchange, 400, "application/json", error("missing " + field));
                return;
            }
        }
        byte[] png;
        try {
            png = Base64.getMimeDecoder().decode((String) request.get("image"));
        } catch (IllegalArgumentException e) {
            send(exchange, 400, "application/json", error("image is not base64"));
            return;
        }
        if (png.length <= PNG_SIGNATURE.length || !Arrays.equals(Arrays.copyOf(png, PNG_SIGNATURE.length), PNG_SIGNATURE)) {
            send(exchange, 400, "application/json", error("image is not a PNG"));
            return;
        }
        String id;
        synchronized (this) {
            id = Integer.toString(shares.size() + 1, 36) + Integer.toString(Math.floorMod(Arrays.hashCode(png), 46656), 36);
            shares.put(id, new Share(request, png));
        }
        Files.write(new File(folder, id + ".png").toPath(), png);
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null)
            host = "127.0.0.1:" + server.getAddress().getPort();
        send(exchange, 200, "application/json",
                "{\"shareid\":\"" + id + "\",\"shorturl\":\"http://" + host + "/s/" + id + "\"}");
    }

    private void image(HttpExchange exchange) throws IOException {
        Share share = share(exchange.getRequestURI().getPath().substring("/s/".length()));
        if (share == null) {
            send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/png", share.png);
    }

    private static byte[] error(String message) {
        return ("{\"error\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A small JSON reader: objects, arrays, strings, numbers, true, false, null. */
    static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            Object v = read();
            skip();
            if (i != s.length())
                throw new IllegalArgumentException("text after the value at " + i);
            return v;
        }

        private Object read() {
            skip();
            if (i >= s.length())
                throw new IllegalArgumentException("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                skip();
                if (peek('}'))
                    return map;
                do {
                    skip();
                    Object key = read();
                    if (!(key instanceof String))
                        throw new IllegalArgumentException("key expected at " + i);
                    skip();
                    expect(':');
                    map.put((String) key, read());
                    skip();
                } while (peek(','));
                expect('}');
                return map;
            }
            if (c == '[') {
                java.util.List<Object> list = new java.util.ArrayList<>();
                i++;
                skip();
                if (peek(']'))
                    return list;
                do {
                    list.add(read());
                    skip();
                } while (peek(','));
                expect(']');
                return list;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                i++;
                while (i < s.length() && s.charAt(i) != '"') {
                    char ch = s.charAt(i++);
                    if (ch == '\\') {
                        char e = s.charAt(i++);
                        switch (e) {
                            case 'n': b.append('\n'); break;
                            case 'r': b.append('\r'); break;
                            case 't': b.append('\t'); break;
                            case 'b': b.append('\b'); break;
                            case 'f': b.append('\f'); break;
                            case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                            default: b.append(e);
                        }
                    } else {
                        b.append(ch);
                    }
                }
                expect('"');
                return b.toString();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
                i++;
            if (start == i)
                throw new IllegalArgumentException("unexpected '" + c + "' at " + i);
            return Double.valueOf(s.substring(start, i));
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i)))
                i++;
        }

        private boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c))
                throw new IllegalArgumentException("'" + c + "' expected at " + i);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8768;
        ShareServer server = new ShareServer(port);
        server.start();
        System.out.println("Share server on http://127.0.0.1:" + port + "/shared/request.json, images in "
                + server.folder.getAbsolutePath());
    }
}
