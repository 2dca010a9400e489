// Part of the stand-in for the messenger's servers: the face-masks catalogue and its file host.
// GET .../masks/list/<v|test><engine version>?... answers the list (JSON, with an ETag; 304 when
// If-None-Match matches); GET .../masks/files/<name>.zip serves the archives it builds, with
// "Range: bytes=N-" answered 206 + Content-Range, or 416 past the end.
package loopback;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class MasksService {

    static final String BASE_URL = "https://api.example/masks/files/";

    /** Archives by path: the engine model first, then one per mask. */
    final Map<String, byte[]> archives = new LinkedHashMap<String, byte[]>();
    /** CRC32 (hex) the list claims for each archive; a test may make one wrong. */
    final Map<String, String> claimedCrc = new LinkedHashMap<String, String>();
    /** Number of list requests seen, for tests. */
    public int listRequests;

    public MasksService() {
        putArchive("engine.zip", "model.bin", "engine model v1");
        addMask("smile");
        addMask("hat");
    }

    /** Adds a mask whose archive holds its mask.json. */
    public synchronized void addMask(String name) {
        putArchive(name + ".zip", "mask.json", "{\"name\":\"" + name + "\"}");
    }

    /** Takes the mask off the list. */
    public synchronized void removeMask(String name) {
        archives.remove(name + ".zip");
        claimedCrc.remove(name + ".zip");
    }

    /** Makes the list claim a wrong CRC32 for the mask's archive. */
    public synchronized void corruptCrc(String name) {
        claimedCrc.put(name + ".zip", "0");
    }

    private void putArchive(String path, String entry, String content) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        byte[] data = bytes.toByteArray();
        CRC32 crc = new CRC32();
        crc.update(data);
        archives.put(path, data);
        claimedCrc.put(path, Long.toHexString(crc.getValue()));
    }

    private JsonObject model(String path) {
        JsonObject model = new JsonObject();
        model.addProperty("path", path);
        model.addProperty("crc32", claimedCrc.get(path));
        CRC32 crc = new CRC32();
        crc.update(archives.get(path));
        model.addProperty("etag", Long.toHexString(crc.getValue()));
        return model;
    }

    synchronized String list() {
        JsonObject answer = new JsonObject();
        answer.addProperty("base_url", BASE_URL);
        answer.add("model", model("engine.zip"));
        JsonArray masks = new JsonArray();
        for (String path : archives.keySet()) {
            if (!path.equals("engine.zip")) {
                JsonObject mask = model(path);
                String name = path.substring(0, path.length() - 4);
                mask.addProperty("name", name);
                mask.addProperty("image", name + ".png");
                masks.add(mask);
            }
        }
        answer.add("masks", masks);
        return answer.toString();
    }

    /** Answers the request if it is for the masks catalogue or its files; false otherwise. */
    public boolean handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        if (path.startsWith("/masks/list/")) {
            String body;
            synchronized (this) {
                listRequests++;
                body = list();
            }
            String etag = "\"" + Integer.toHexString(body.hashCode()) + "\"";
            exchange.getResponseHeaders().set("Etag", etag);
            if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                send(exchange, 304, null, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                send(exchange, 200, bytes, bytes.length);
            }
            return true;
        }
        if (path.startsWith("/masks/files/")) {
            byte[] data;
            synchronized (this) {
                data = archives.get(path.substring("/masks/files/".length()));
            }
            if (data == null) {
                send(exchange, 404, null, -1);
                return true;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0;
            // Only the open-ended bytes=N- form moves the start. Any other Range value is served
            // from byte 0, yet still answered 206 with a Content-Range header, while HTTP also
            // defines bounded and suffix ranges that a file host serves as asked.
            if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
                from = Integer.parseInt(range.substring(6, range.length() - 1));
            }
            if (from >= data.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(exchange, 416, null, -1);
                return true;
            }
            byte[] part = java.util.Arrays.copyOfRange(data, from, data.length);
            if (range != null) {
                exchange.getResponseHeaders().set("Content-Range",
                        "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            }
            send(exchange, range != null ? 206 : 200, part, part.length);
            return true;
        }
        return false;
    }

    private static void send(HttpExchange exchange, int code, byte[] body, long length) throws IOException {
        exchange.sendResponseHeaders(code, length);
        OutputStream out = exchange.getResponseBody();
        if (body != null) {
            out.write(body);
        }
        out.close();
    }
}
