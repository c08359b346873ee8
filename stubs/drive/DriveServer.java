// Stand-in for Google Drive's v3 API, for runs and tests: an HTTP server on 127.0.0.1 serving the calls
// app.transfer.DriveUtils makes (files list with its two queries, get, get with alt=media, create, update with
// media by resumable upload, delete), files kept in memory, some of them in the trash. As Drive does, it refuses (401) a request that carries
// no bearer token. Point the app at url() (setting DRIVE_ROOT_URL).
package drive;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveServer {

    private static final Pattern CLAUSE = Pattern.compile("(\\w+)\\s*(!?=)\\s*'?([^']*?)'?|'([^']*)' in parents");

    private final HttpServer server;
    private final Map<String, JsonObject> files = new LinkedHashMap<>();
    private final Map<String, byte[]> contents = new HashMap<>();
    private int nextId;
    private String uploadRefusal;

    public DriveServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The root URL to give the Drive client. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** From now on, uploads are refused with 403 and this message. */
    public synchronized void refuseUploads(String message) {
        uploadRefusal = message;
    }

    /** Moves the files and folders with this name to the trash, as a user does in Drive. */
    public synchronized void trash(String name) {
        for (JsonObject file : files.values()) {
            if (file.get("name").getAsString().equals(name)) {
                file.addProperty("trashed", true);
            }
        }
    }

    /** The stored files that are not folders: "parent folder name/file name" to the content as text. */
    public synchronized Map<String, String> files() {
        Map<String, String> result = new LinkedHashMap<>();
        for (JsonObject file : files.values()) {
            if (!isFolder(file)) {
                JsonObject parent = files.get(file.getAsJsonArray("parents").get(0).getAsString());
                result.put(parent.get("name").getAsString() + "/" + file.get("name").getAsString(),
                        new String(contents.get(id(file)), StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String method = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        method = method != null ? method : exchange.getRequestMethod();
        String id = path.replaceFirst("^/(upload/)?drive/v3/files/?", "");
        JsonObject file = files.get(id);
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Any bearer value is taken, while Drive also checks that the token is valid and grants
        // the scope.
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            error(exchange, 401, "Request is missing a bearer token");
        } else if (path.equals("/drive/v3/files") && method.equals("GET")) {
            list(exchange, query);
        } else if (path.equals("/drive/v3/files") && method.equals("POST")) {
            JsonObject created = body(exchange);
            created.addProperty("kind", "drive#file");
            created.addProperty("id", "file" + ++nextId);
            created.addProperty("trashed", false);
            if (!created.has("mimeType")) {
                created.addProperty("mimeType", "application/octet-stream");
            }
            files.put(id(created), created);
            contents.put(id(created), new byte[0]);
            send(exchange, 200, created);
        } else if (file == null) {
            error(exchange, 404, "File not found: " + id);
        } else if (path.startsWith("/upload/") && uploadRefusal != null) {
            error(exchange, 403, uploadRefusal);
        } else if (path.startsWith("/upload/") && method.equals("PATCH")) {
            // A resumable upload: this first request carries the metadata; the content follows in one PUT to Location.
            file.asMap().putAll(body(exchange).asMap());
            exchange.getResponseHeaders().add("Location", url() + path.substring(1) + "?uploadType=resumable&upload_id=" + id);
            send(exchange, 200, null);
        } else if (path.startsWith("/upload/") && method.equals("PUT")) {
            contents.put(id, requestBody(exchange).readAllBytes());
            send(exchange, 200, file);
        } else if (method.equals("GET") && "media".equals(query.get("alt"))) {
            download(exchange, contents.get(id));
        } else if (method.equals("GET")) {
            // The whole stored object is returned whatever fields asks for, where Drive returns
            // only the asked fields or a few by default.
            send(exchange, 200, file);
        } else if (method.equals("DELETE")) {
            // A folder's children stay behind, while Drive deletes a folder's descendants with it.
            files.remove(id);
            contents.remove(id);
            send(exchange, 204, null);
        } else {
            error(exchange, 400, "Not served: " + method + " " + path);
        }
    }

    /** The files matching every clause of q ("and"-joined: field = 'value', field != 'value', field = value, 'id' in parents). */
    private void list(HttpExchange exchange, Map<String, String> query) throws IOException {
        JsonArray found = new JsonArray();
        for (JsonObject file : files.values()) {
            boolean matches = true;
            // A request without q or pageSize fails here, though Drive lists everything, 100 to a
            // page, without them; clauses with or, not, contains or parentheses get 400, though
            // Drive accepts them.
            for (String clause : query.get("q").split(" and ")) {
                Matcher m = CLAUSE.matcher(clause.trim());
                if (!m.matches()) {
                    error(exchange, 400, "Invalid query: " + clause);
                    return;
                }
                if (m.group(4) != null) {
                    matches &= file.getAsJsonArray("parents").contains(new JsonPrimitive(m.group(4)));
                } else {
                    JsonElement value = file.get(m.group(1));
                    matches &= (value != null && value.getAsString().equals(m.group(3))) == m.group(2).equals("=");
                }
            }
            // Results past pageSize are dropped and no nextPageToken is sent, so a client never
            // sees the rest, unlike Drive, which pages.
            if (matches && found.size() < Integer.parseInt(query.get("pageSize"))) {
                found.add(file);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("kind", "drive#fileList");
        result.add("files", found);
        send(exchange, 200, result);
    }

    /** The content, or the part the Range header asks for ("bytes=first-last"). */
    private void download(HttpExchange exchange, byte[] content) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int status = 200;
        if (range != null) {
            String[] bounds = range.replace("bytes=", "").split("-");
            // Only the first-last form is read, while Drive also serves open and suffix ranges;
            // with 10 bytes, bytes=4-99 sends bytes 4-9/10, six bytes, with status 206.
            int first = Integer.parseInt(bounds[0]);
            int last = Math.min(Integer.parseInt(bounds[1]), content.length - 1);
            exchange.getResponseHeaders().add("Content-Range", "bytes " + first + "-" + last + "/" + content.length);
            content = Arrays.copyOfRange(content, first, last + 1);
            status = 206;
        }
        exchange.sendResponseHeaders(status, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    private void error(HttpExchange exchange, int code, String message) throws IOException {
        // Drive's error body also holds an errors list with a domain and reason; only code and
        // message are sent here.
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject result = new JsonObject();
        result.add("error", error);
        send(exchange, code, result);
    }

    private static void send(HttpExchange exchange, int status, JsonObject json) throws IOException {
        byte[] body = json != null ? json.toString().getBytes(StandardCharsets.UTF_8) : new byte[0];
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, status == 204 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The request's body; the client gzips what it sends unless told not to. */
    private static InputStream requestBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        return "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding")) ? new GZIPInputStream(in) : in;
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        return JsonParser.parseReader(new InputStreamReader(requestBody(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static boolean isFolder(JsonObject file) {
        return "application/vnd.google-apps.folder".equals(file.get("mimeType").getAsString());
    }

    private static String id(JsonObject file) {
        return file.get("id").getAsString();
    }
}
