// Stands in for the app's own server (BASE, ServiceUtil.getBaseUrl), which cannot be reached here.
// Its answers are a table of paths:
//   POST /svc/recastexassets (type, ver, appver, util): the catalog of one asset type, {"res": {"<type>": [...]}},
//        built from stubs/assets/catalog.json (each asset's catalog fields) and the asset's package folder
//        stubs/assets/<type>/<id>/ (its descriptor, the .json file there, in the form the app's loaders read);
//        "dl" names the package when it holds files to download, "preview" its preview image.
//   GET  /svc/assetdl?asset=<type>/<id>: the package's files as a flat zip; asset=<type>/<id>/<file>: that file.
//   POST /svc/dlassetstats: a download's statistics, recorded (see posts()) and appended to target/base-server-posts.txt.
//   POST /svc/rcaststats (JSON: id, the device's and widgets' details), /svc/errpost (JSON: id, condition, value, error),
//        /svc/rcastreg (deviceId, regId, rtype reg|unreg), /svc/receipt (id, deviceid): recorded the same way; each
//        answers 200 with an empty body (the app reads only the status), 400 when a field the service needs is missing.
//   A JSON body's top-level fields are read as the form's (objects and arrays as their JSON text).
// Run: java stubs/server/BaseServer.java [port]   (from the project folder; port 8765)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BaseServer {
    static final Path ASSETS = Paths.get("stubs/assets");
    static final Path POSTS = Paths.get("target/base-server-posts.txt");

    /** An answer: status, content type, body. */
    static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply text(int code, String text) {
            return new Reply(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    interface Handler {
        Reply answer(String method, String path, Map<String, String> params) throws IOException;
    }

    private final HttpServer server;
    private final Map<String, Handler> paths = new HashMap<>();
    private final List<String[]> posts = new ArrayList<>();

    public BaseServer(int port) throws IOException {
        paths.put("/svc/recastexassets", this::catalog);
        paths.put("/svc/assetdl", this::download);
        paths.put("/svc/dlassetstats", this::record);
        paths.put("/svc/rcaststats", (method, path, params) -> needs(params, "id") ? record(method, path, params) : Reply.text(400, "id missing"));
        paths.put("/svc/errpost", (method, path, params) -> needs(params, "id", "error") ? record(method, path, params) : Reply.text(400, "id or error missing"));
        paths.put("/svc/receipt", (method, path, params) -> needs(params, "id", "deviceid") ? record(method, path, params) : Reply.text(400, "id or deviceid missing"));
        paths.put("/svc/rcastreg", (method, path, params) -> needs(params, "deviceId", "regId") && params.getOrDefault("rtype", "").matches("reg|unreg")
                ? record(method, path, params) : Reply.text(400, "deviceId, regId or rtype missing"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The forms posted to the path, in the order they came. */
    public synchronized List<Map<String, String>> posts(String path) {
        List<Map<String, String>> found = new ArrayList<>();
        for (String[] post : posts) {
            if (post[0].equals(path))
                found.add(form(post[1]));
        }
        return found;
    }

    private static boolean needs(Map<String, String> params, String... fields) {
        for (String field : fields) {
            if (params.getOrDefault(field, "").isEmpty())
                return false;
        }
        return true;
    }

    private synchronized Reply record(String method, String path, Map<String, String> params) throws IOException {
        if (!method.equals("POST"))
            return Reply.text(405, "POST only");
        String raw = encode(params);
        posts.add(new String[] { path, raw });
        Files.createDirectories(POSTS.toAbsolutePath().getParent());
        Files.write(POSTS, (LocalDateTime.now() + " " + path + " " + raw + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return Reply.text(200, "");
    }

    private Reply catalog(String method, String path, Map<String, String> params) throws IOException {
        if (!method.equals("POST"))
            return Reply.text(405, "POST only");
        String type = params.get("type");
        if (type == null || type.isEmpty())
            return Reply.text(400, "type missing");
        List<Object> assets = new ArrayList<>();
        for (Object listed : (List<?>) Json.parse(read(ASSETS.resolve("catalog.json")))) {
            Map<String, Object> fields = new LinkedHashMap<>((Map<String, Object>) listed);
            if (!type.equals(fields.remove("type")))
                continue;
            String id = (String) fields.get("id");
            File folder = ASSETS.resolve(type).resolve(id).toFile();
            File[] files = folder.listFiles();
            if (files == null)
                continue;
            Map<String, Object> asset = new LinkedHashMap<>();
            boolean content = false;
            for (File file : files) {
                if (file.getName().endsWith(".json"))
                    asset.putAll((Map<String, Object>) Json.parse(read(file.toPath())));
                else if (!file.getName().equals(fields.get("preview")))
                    content = true;
            }
            asset.putAll(fields);
            String preview = (String) fields.get("preview");
            asset.put("preview", preview == null || preview.isEmpty() ? "" : type + "/" + id + "/" + preview);
            asset.put("dl", content ? type + "/" + id : "");
            assets.add(asset);
        }
        Map<String, Object> res = new LinkedHashMap<>();
        res.put(type, assets);
        return new Reply(200, "application/json", Json.write(Map.of("res", res)).getBytes(StandardCharsets.UTF_8));
    }

    private Reply download(String method, String path, Map<String, String> params) throws IOException {
        String asset = params.get("asset");
        if (asset == null || asset.isEmpty())
            return Reply.text(400, "asset missing");
        Path target = ASSETS.resolve(asset).normalize();
        if (!target.startsWith(ASSETS) || target.getNameCount() < 4 || !Files.exists(target))
            return Reply.text(404, "no such asset: " + asset);
        if (!Files.isDirectory(target))
            return new Reply(200, asset.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(target));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] files = target.toFile().listFiles();
            Arrays.sort(files);
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return new Reply(200, "application/zip", bytes.toByteArray());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (body.trim().startsWith("{")) {
            for (Map.Entry<String, Object> field : ((Map<String, Object>) Json.parse(body)).entrySet())
                params.put(field.getKey(), field.getValue() instanceof String ? (String) field.getValue() : Json.write(field.getValue()));
        } else {
            params.putAll(form(body));
        }
        Handler handler = paths.get(path);
        Reply reply;
        try {
            reply = handler == null ? Reply.text(404, "no such service: " + path) : handler.answer(method, path, params);
        } catch (Exception e) {
            reply = Reply.text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static Map<String, String> form(String raw) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=') < 0 ? pair.length() : pair.indexOf('=');
            form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(Math.min(eq + 1, pair.length())), StandardCharsets.UTF_8));
        }
        return form;
    }

    static String encode(Map<String, String> form) {
        StringBuilder raw = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet())
            raw.append(raw.length() == 0 ? "" : "&").append(java.net.URLEncoder.encode(field.getKey(), StandardCharsets.UTF_8))
                    .append('=').append(java.net.URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));
        return raw.toString();
    }

    static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    /** Just enough JSON: objects (LinkedHashMap), arrays (ArrayList), strings, true/false/null; numbers kept as written. */
    static final class Json {
        static final class Number {
            final String text;

            Number(String text) {
                this.text = text;
            }
        }

        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            return new Json(text).value();
        }

        private char next() {
            while (Character.isWhitespace(s.charAt(i)))
                i++;
            return s.charAt(i);
        }

        private Object value() {
            char c = next();
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                while (next() != '}') {
                    String key = (String) value();
                    next();
                    i++; // ':'
                    map.put(key, value());
                    if (next() == ',')
                        i++;
                }
                i++;
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                while (next() != ']') {
                    list.add(value());
                    if (next() == ',')
                        i++;
                }
                i++;
                return list;
            }
            if (c == '"') {
                StringBuilder out = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char d = s.charAt(i);
                    if (d == '\\') {
                        d = s.charAt(++i);
                        if (d == 'u') {
                            d = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else if ("bfnrt".indexOf(d) >= 0) {
                            d = "\b\f\n\r\t".charAt("bfnrt".indexOf(d));
                        }
                    }
                    out.append(d);
                }
                i++;
                return out.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0)
                i++;
            String word = s.substring(start, i);
            return word.equals("true") ? Boolean.TRUE : word.equals("false") ? Boolean.FALSE : word.equals("null") ? null : new Number(word);
        }

        static String write(Object value) {
            if (value instanceof Map) {
                StringBuilder out = new StringBuilder("{");
                for (Map.Entry<?, ?> field : ((Map<?, ?>) value).entrySet())
                    out.append(out.length() > 1 ? "," : "").append(write(field.getKey())).append(':').append(write(field.getValue()));
                return out.append('}').toString();
            }
            if (value instanceof List) {
                StringBuilder out = new StringBuilder("[");
                for (Object item : (List<?>) value)
                    out.append(out.length() > 1 ? "," : "").append(write(item));
                return out.append(']').toString();
            }
            if (value instanceof String) {
                StringBuilder out = new StringBuilder("\"");
                for (char c : ((String) value).toCharArray())
                    out.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                return out.append('"').toString();
            }
            return value instanceof Number ? ((Number) value).text : String.valueOf(value);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new BaseServer(port).start();
        System.out.println("BaseServer on http://127.0.0.1:" + port + " (assets in " + ASSETS + ", posts recorded in " + POSTS + ")");
    }
}
