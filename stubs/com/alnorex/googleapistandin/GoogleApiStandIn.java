/*
 * Stand-in for Google's Drive v3 and YouTube Data v3 servers, which these machines cannot reach.
 * Plain Java on 127.0.0.1 only. It serves the calls the app makes: Drive files list (with the q
 * filters the app builds), get (metadata or alt=media), create (metadata only, or with content
 * sent multipart or resumable), update of name, starred, trashed and parents (addParents,
 * removeParents), delete; YouTube channels list (mine), the resumable videos insert and videos list
 * (processing always "succeeded"). Every call needs a bearer token, any non-empty one. Files are kept
 * for real in a folder: contents under drive/ and youtube/, metadata in drive.json and youtube.json.
 *
 * Run: java -cp target/classes:$(cat target/cp.txt) com.alnorex.googleapistandin.GoogleApiStandIn [folder [port]]
 * then start the app with the system property google.api.root=http://127.0.0.1:<port>/
 */
package com.alnorex.googleapistandin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

public class GoogleApiStandIn {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final HttpServer mServer;
    private final File mFolder;
    private final Map<String, JsonObject> mFiles;
    private final Map<String, JsonObject> mVideos;
    /** Resumable uploads under way, by session id: the metadata sent at initiation and the kind. */
    private final Map<String, JsonObject> mSessions = new HashMap<>();

    public GoogleApiStandIn(File folder, int port) throws IOException {
        mFolder = folder;
        new File(folder, "drive").mkdirs();
        new File(folder, "youtube").mkdirs();
        mFiles = load("drive.json");
        mVideos = load("youtube.json");
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
    }

    public static void main(String[] args) throws IOException {
        GoogleApiStandIn standIn = new GoogleApiStandIn(new File(args.length > 0 ? args[0] : "google-standin"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8090);
        System.out.println("Google API stand-in: google.api.root=" + standIn.rootUrl() + " folder " + standIn.mFolder.getAbsolutePath());
    }

    /** The value for the app's google.api.root setting. */
    public String rootUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The stored content of a Drive file or YouTube video. */
    public File contentOf(String id) {
        return new File(mFolder, (mVideos.containsKey(id) ? "youtube/" : "drive/") + id);
    }

    /** The Drive files' metadata (a copy), for looking at what the app left. */
    public synchronized List<JsonObject> driveFiles() {
        List<JsonObject> files = new ArrayList<>();
        for (JsonObject file : mFiles.values()) files.add(file.deepCopy());
        return files;
    }

    public synchronized List<JsonObject> videos() {
        return new ArrayList<>(mVideos.values());
    }

    private Map<String, JsonObject> load(String name) throws IOException {
        File file = new File(mFolder, name);
        if (!file.exists()) return new LinkedHashMap<>();
        return GSON.fromJson(Files.readString(file.toPath()), new TypeToken<LinkedHashMap<String, JsonObject>>() { }.getType());
    }

    private void save() throws IOException {
        Files.writeString(new File(mFolder, "drive.json").toPath(), GSON.toJson(mFiles));
        Files.writeString(new File(mFolder, "youtube.json").toPath(), GSON.toJson(mVideos));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            synchronized (this) {
                route(exchange);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a malformed query or a failure to write the store, becomes
            // 400 badRequest here, whereas Google's servers return other codes as well, such as
            // 5xx for errors on their side.
            reply(exchange, 400, error(400, "badRequest", String.valueOf(e.getMessage())));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        String method = override != null ? override : exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Any bearer token other than the literal "Bearer null" passes this check, unlike Google's
        // servers, which validate the token and answer 401 for one they did not issue.
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() < 8 || auth.equals("Bearer null")) {
            reply(exchange, 401, error(401, "authError", "Invalid Credentials"));
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = new GZIPInputStream(new java.io.ByteArrayInputStream(body)).readAllBytes();
        }
        String[] parts = path.substring(1).split("/");
        if (path.equals("/drive/v3/files")) {
            if (method.equals("POST")) {
                reply(exchange, 200, createFile(json(body), null, null));
            } else {
                // Every matching file is returned in one response with all of its stored metadata,
                // because pageSize, pageToken, orderBy and fields are ignored, while Drive pages
                // its results and returns only the fields asked for.
                JsonArray files = new JsonArray();
                for (JsonObject file : mFiles.values()) {
                    if (query.get("q") == null || new Query(query.get("q"), file).matches()) files.add(file);
                }
                JsonObject list = new JsonObject();
                list.addProperty("kind", "drive#fileList");
                list.add("files", files);
                reply(exchange, 200, list);
            }
        } else if (path.startsWith("/drive/v3/files/") && parts.length == 4) {
            JsonObject file = mFiles.get(parts[3]);
            if (file == null) {
                reply(exchange, 404, error(404, "notFound", "File not found: " + parts[3]));
            } else if (method.equals("DELETE")) {
                delete(parts[3]);
                save();
                reply(exchange, 204, null);
            } else if (method.equals("PATCH")) {
                reply(exchange, 200, update(file, json(body), query));
            } else if ("media".equals(query.get("alt"))) {
                exchange.getResponseHeaders().add("Content-Type", file.get("mimeType").getAsString());
                // The whole stored file is always sent with 200 and any Range header is ignored,
                // unlike Drive, which honours byte ranges on alt=media downloads with 206 Partial
                // Content.
                reply(exchange, 200, Files.readAllBytes(contentOf(parts[3]).toPath()));
            } else {
                reply(exchange, 200, file);
            }
        } else if (path.equals("/upload/drive/v3/files") || path.equals("/upload/youtube/v3/videos")) {
            String kind = path.contains("youtube") ? "youtube" : "drive";
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if ("resumable".equals(query.get("uploadType"))) {
                String session = UUID.randomUUID().toString();
                JsonObject pending = new JsonObject();
                pending.addProperty("kind", kind);
                pending.add("metadata", json(body));
                pending.addProperty("type", exchange.getRequestHeaders().getFirst("X-Upload-Content-Type"));
                mSessions.put(session, pending);
                new File(mFolder, session).delete();
                exchange.getResponseHeaders().add("Location", rootUrl() + "upload/session/" + session);
                reply(exchange, 200, null);
            } else if (contentType != null && contentType.startsWith("multipart/")) {
                byte[][] multipart = multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""));
                reply(exchange, 200, finish(kind, json(multipart[0]), new String(multipart[2]), multipart[1]));
            } else {
                reply(exchange, 200, finish(kind, new JsonObject(), contentType, body));
            }
        } else if (path.startsWith("/upload/session/") && mSessions.containsKey(parts[2])) {
            upload(exchange, parts[2], body);
        } else if (path.equals("/youtube/v3/channels")) {
            // The same fixed channel is returned whatever the token or parameters, whereas YouTube
            // returns the channel of the user who authorized the token.
            JsonObject channel = JsonParser.parseString("{\"kind\":\"youtube#channel\",\"id\":\"UClocal\","
                    + "\"contentDetails\":{\"relatedPlaylists\":{\"uploads\":\"UUlocal\"}}}").getAsJsonObject();
            JsonArray items = new JsonArray();
            items.add(channel);
            JsonObject list = new JsonObject();
            list.add("items", items);
            reply(exchange, 200, list);
        } else if (path.equals("/youtube/v3/videos")) {
            JsonArray items = new JsonArray();
            // Each stored video is returned in full whatever the part parameter names, whereas
            // YouTube returns only the parts requested.
            for (String id : query.getOrDefault("id", "").split(",")) {
                if (mVideos.containsKey(id)) items.add(mVideos.get(id));
            }
            JsonObject list = new JsonObject();
            list.add("items", items);
            reply(exchange, 200, list);
        } else {
            reply(exchange, 404, error(404, "notFound", "Not found: " + method + " " + path));
        }
    }

    /** One chunk of a resumable upload: 308 with the range kept so far, or the resource at the end. */
    private void upload(HttpExchange exchange, String session, byte[] body) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        File part = new File(mFolder, session);
        long start = 0;
        long total = -1;
        if (range != null && range.startsWith("bytes ")) {
            String[] spanAndTotal = range.substring(6).split("/");
            if (!spanAndTotal[0].equals("*")) start = Long.parseLong(spanAndTotal[0].split("-")[0]);
            if (!spanAndTotal[1].equals("*")) total = Long.parseLong(spanAndTotal[1]);
        }
        try (RandomAccessFile out = new RandomAccessFile(part, "rw")) {
            out.seek(start);
            out.write(body);
        }
        long received = part.length();
        if (total < 0 || received < total) {
            if (received > 0) exchange.getResponseHeaders().add("Range", "bytes=0-" + (received - 1));
            reply(exchange, 308, null);
            return;
        }
        JsonObject pending = mSessions.remove(session);
        byte[] content = Files.readAllBytes(part.toPath());
        part.delete();
        String type = pending.get("type").isJsonNull() ? null : pending.get("type").getAsString();
        reply(exchange, 200, finish(pending.get("kind").getAsString(), pending.getAsJsonObject("metadata"), type, content));
    }

    private JsonObject finish(String kind, JsonObject metadata, String contentType, byte[] content) throws IOException {
        if (kind.equals("drive")) return createFile(metadata, contentType, content);
        JsonObject video = metadata.deepCopy();
        String id = "v" + UUID.randomUUID().toString().replace("-", "").substring(0, 11);
        video.addProperty("kind", "youtube#video");
        video.addProperty("id", id);
        video.add("processingDetails", JsonParser.parseString("{\"processingStatus\":\"succeeded\"}"));
        Files.write(new File(mFolder, "youtube/" + id).toPath(), content);
        mVideos.put(id, video);
        save();
        return video;
    }

    private JsonObject createFile(JsonObject metadata, String contentType, byte[] content) throws IOException {
        JsonObject file = metadata.deepCopy();
        String id = "f" + UUID.randomUUID().toString().replace("-", "").substring(0, 15);
        String name = file.has("name") ? file.get("name").getAsString() : "Untitled";
        String mimeType = file.has("mimeType") ? file.get("mimeType").getAsString() : contentType;
        if (mimeType == null || mimeType.endsWith("octet-stream")) {
            // Like Drive, a generic content type is replaced by the one the name's extension gives.
            String guessed = URLConnection.guessContentTypeFromName(name);
            mimeType = guessed != null ? guessed : "application/octet-stream";
        }
        String now = now();
        file.addProperty("kind", "drive#file");
        file.addProperty("id", id);
        file.addProperty("name", name);
        file.addProperty("mimeType", mimeType);
        if (!file.has("parents")) file.add("parents", JsonParser.parseString("[\"root\"]"));
        file.addProperty("trashed", false);
        if (!file.has("starred")) file.addProperty("starred", false);
        file.addProperty("createdTime", now);
        file.addProperty("modifiedTime", now);
        boolean media = mimeType.startsWith("image") || mimeType.startsWith("video") || mimeType.endsWith("pdf");
        file.addProperty("hasThumbnail", media && content != null);
        // Both links lead to the raw content through alt=media, while in Drive webViewLink opens a
        // web page and thumbnailLink gives a small preview image.
        file.addProperty("webViewLink", rootUrl() + "drive/v3/files/" + id + "?alt=media");
        if (content != null) {
            Files.write(new File(mFolder, "drive/" + id).toPath(), content);
            file.addProperty("size", String.valueOf(content.length));
            file.addProperty("thumbnailLink", rootUrl() + "drive/v3/files/" + id + "?alt=media");
            if (media && !mimeType.endsWith("pdf")) {
                BufferedImage image = mimeType.startsWith("image") ? readImage(content) : null;
                JsonObject size = new JsonObject();
                size.addProperty("width", image != null ? image.getWidth() : 100);
                size.addProperty("height", image != null ? image.getHeight() : 100);
                file.add(mimeType.startsWith("image") ? "imageMediaMetadata" : "videoMediaMetadata", size);
            }
        }
        mFiles.put(id, file);
        save();
        return file;
    }

    private static BufferedImage readImage(byte[] content) {
        try {
            return ImageIO.read(new java.io.ByteArrayInputStream(content));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private JsonObject update(JsonObject file, JsonObject changes, Map<String, String> query) throws IOException {
        // Only these four fields are copied and any other key in the body is silently dropped,
        // unlike Drive's update, which accepts more writable fields.
        for (String field : new String[]{"name", "starred", "trashed", "description"}) {
            if (changes.has(field)) file.add(field, changes.get(field));
        }
        JsonArray parents = file.getAsJsonArray("parents");
        for (String removed : query.getOrDefault("removeParents", "").split(",")) {
            parents.remove(new com.google.gson.JsonPrimitive(removed));
        }
        for (String added : query.getOrDefault("addParents", "").split(",")) {
            if (!added.isEmpty() && !parents.contains(new com.google.gson.JsonPrimitive(added))) parents.add(added);
        }
        file.addProperty("modifiedTime", now());
        save();
        return file;
    }

    /** Deletes a file, and a folder with everything below it. */
    private void delete(String id) {
        mFiles.remove(id);
        contentOf(id).delete();
        for (JsonObject child : new ArrayList<>(mFiles.values())) {
            if (child.getAsJsonArray("parents").contains(new com.google.gson.JsonPrimitive(id))) {
                delete(child.get("id").getAsString());
            }
        }
    }

    /** A multipart/related body: { metadata JSON, content, content type }. */
    private static byte[][] multipart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String[] sections = text.split("--" + java.util.regex.Pattern.quote(boundary));
        byte[][] result = new byte[3][];
        result[2] = new byte[0];
        int index = 0;
        for (String section : sections) {
            int headerEnd = section.indexOf("\r\n\r\n");
            if (headerEnd < 0 || index > 1) continue;
            String headers = section.substring(0, headerEnd);
            String data = section.substring(headerEnd + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            result[index] = data.getBytes(StandardCharsets.ISO_8859_1);
            for (String header : headers.split("\r\n")) {
                if (index == 1 && header.toLowerCase(Locale.US).startsWith("content-type:")) {
                    result[2] = header.substring(13).trim().getBytes(StandardCharsets.ISO_8859_1);
                }
            }
            index++;
        }
        if (result[1] == null) result[1] = new byte[0];
        return result;
    }

    private static JsonObject json(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static JsonObject error(int code, String reason, String message) {
        JsonObject error = JsonParser.parseString("{\"error\":{\"errors\":[{\"domain\":\"global\"}]}}").getAsJsonObject();
        JsonObject inner = error.getAsJsonObject("error");
        inner.addProperty("code", code);
        inner.addProperty("message", message);
        inner.getAsJsonArray("errors").get(0).getAsJsonObject().addProperty("reason", reason);
        inner.getAsJsonArray("errors").get(0).getAsJsonObject().addProperty("message", message);
        return error;
    }

    private static void reply(HttpExchange exchange, int code, Object body) throws IOException {
        byte[] bytes = body == null ? new byte[0]
                : body instanceof byte[] ? (byte[]) body : GSON.toJson((JsonElement) body).getBytes(StandardCharsets.UTF_8);
        if (body instanceof JsonElement) exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The Drive query language as far as the app uses it: comparisons (=, !=) of name, mimeType,
     * trashed and starred, 'x' in parents, name/fullText contains 'x', joined by and, or, not and
     * parentheses.
     */
    private static class Query {
        private final List<String> mTokens = new ArrayList<>();
        private final JsonObject mFile;
        private int mPosition;

        Query(String text, JsonObject file) {
            mFile = file;
            int i = 0;
            while (i < text.length()) {
                char c = text.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '\'') {
                    StringBuilder literal = new StringBuilder("'");
                    for (i++; i < text.length() && text.charAt(i) != '\''; i++) {
                        if (text.charAt(i) == '\\') i++;
                        literal.append(text.charAt(i));
                    }
                    mTokens.add(literal.toString());
                    i++;
                } else if (c == '(' || c == ')' || c == '=') {
                    mTokens.add(String.valueOf(c));
                    i++;
                } else if (c == '!') {
                    mTokens.add("!=");
                    i += 2;
                } else {
                    int start = i;
                    while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_')) i++;
                    if (i == start) throw new IllegalArgumentException("Invalid query: " + text);
                    mTokens.add(text.substring(start, i));
                }
            }
        }

        boolean matches() {
            boolean result = or();
            if (mPosition != mTokens.size()) throw new IllegalArgumentException("Invalid query near " + mTokens.get(mPosition));
            return result;
        }

        private boolean or() {
            boolean result = and();
            while (accept("or")) result = and() | result;
            return result;
        }

        private boolean and() {
            boolean result = not();
            while (accept("and")) result = not() & result;
            return result;
        }

        private boolean not() {
            if (accept("not")) return !not();
            if (accept("(")) {
                boolean result = or();
                expect(")");
                return result;
            }
            String left = next();
            if (left.startsWith("'")) {
                expect("in");
                expect("parents");
                return mFile.getAsJsonArray("parents").contains(new com.google.gson.JsonPrimitive(left.substring(1)));
            }
            String operator = next();
            String right = next();
            String value = right.startsWith("'") ? right.substring(1) : right;
            // fullText is matched against the name only, and contains below is a case-insensitive
            // substring test, whereas Drive searches file content for fullText and matches name
            // contains on word prefixes.
            String field = left.equals("fullText") ? "name" : left;
            String actual = mFile.has(field) ? mFile.get(field).getAsString() : "";
            switch (operator) {
                case "contains":
                    return actual.toLowerCase(Locale.US).contains(value.toLowerCase(Locale.US));
                case "=":
                    return actual.equals(value);
                case "!=":
                    return !actual.equals(value);
                default:
                    throw new IllegalArgumentException("Invalid operator " + operator);
            }
        }

        private String next() {
            if (mPosition >= mTokens.size()) throw new IllegalArgumentException("Query ends early");
            return mTokens.get(mPosition++);
        }

        private boolean accept(String token) {
            if (mPosition < mTokens.size() && mTokens.get(mPosition).equals(token)) {
                mPosition++;
                return true;
            }
            return false;
        }

        private void expect(String token) {
            if (!accept(token)) throw new IllegalArgumentException("Expected " + token);
        }
    }
}
