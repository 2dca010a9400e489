// Part of the stand-in for the messenger's servers: the sticker store API and its image host.
// openstore/contentlist, openstore/shortlist, openstore/showcase list the packs it holds (the content list marks
// the default packs in_picker);
// store/freebuy and store/deletepurchase change an account's purchases (409 when already bought,
// 404 when unknown or not bought); stickers/<pack>/<id>[/preview]/<size>.png are PNGs it draws.
package loopback;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StoreService {

    static final String BASE_URL = "https://stickers.example/store";
    private static final Pattern STICKER = Pattern.compile("/store/stickers/(\\d+)/(\\d+|icon)(/preview)?/?(small|medium|large)?\\.png");

    final Map<Integer, String> packs = new LinkedHashMap<Integer, String>();
    final Map<Integer, Integer> stickerCounts = new HashMap<Integer, Integer>();
    /** Ids of the default packs, which are in every user's picker without a purchase. */
    public final Set<Integer> defaultPacks = new HashSet<Integer>();
    /** Pack ids bought, by account. */
    public final Map<String, Set<Integer>> purchases = new HashMap<String, Set<Integer>>();

    public synchronized void addPack(int id, String name, int stickers) {
        packs.put(id, name);
        stickerCounts.put(id, stickers);
    }

    String handle(MessengerServer.Call call) throws IOException {
        String path = call.path;
        Matcher sticker = STICKER.matcher(path);
        if (sticker.matches()) {
            return image(call, Integer.parseInt(sticker.group(1)), sticker.group(2), sticker.group(3) != null, sticker.group(4));
        }
        synchronized (this) {
            String aimId = call.param("aimid");
            Set<Integer> bought = aimId == null ? new HashSet<Integer>() : purchased(aimId);
            JsonObject answer = new JsonObject();
            answer.addProperty("status", 200);
            if (path.endsWith("/openstore/contentlist")) {
                JsonArray sets = new JsonArray();
                for (Integer id : packs.keySet()) {
                    JsonObject pack = item(id, bought);
                    pack.addProperty("in_picker", defaultPacks.contains(id));
                    pack.addProperty("sticker_picker_icon", BASE_URL + "/stickers/" + id + "/icon.png");
                    JsonArray content = new JsonArray();
                    for (int i = 1; i <= stickerCounts.get(id); i++) {
                        JsonObject s = new JsonObject();
                        s.addProperty("id", i);
                        JsonObject size = new JsonObject();
                        size.addProperty("w", 256);
                        size.addProperty("h", 256);
                        s.add("size", size);
                        content.add(s);
                    }
                    pack.add("content", content);
                    sets.add(pack);
                }
                JsonObject stickers = new JsonObject();
                stickers.add("sets", sets);
                answer.addProperty("base_url", BASE_URL);
                answer.add("stickers", stickers);
            } else if (path.endsWith("/openstore/shortlist")) {
                JsonObject data = new JsonObject();
                for (Map.Entry<Integer, String> pack : packs.entrySet()) {
                    data.addProperty(pack.getValue(), pack.getKey());
                }
                answer.add("data", data);
            } else if (path.endsWith("/openstore/showcase")) {
                JsonArray top = new JsonArray();
                for (Integer id : packs.keySet()) {
                    top.add(item(id, bought));
                }
                JsonObject data = new JsonObject();
                data.add("top", top);
                answer.add("data", data);
            } else if (path.endsWith("/store/freebuy") || path.endsWith("/store/deletepurchase")) {
                boolean buy = path.endsWith("/store/freebuy");
                String product = buy ? call.param("product") : call.param("product_id");
                Integer id = product == null ? null : Integer.valueOf(product.replace("pack", ""));
                int status = aimId == null || id == null || !packs.containsKey(id) ? 404
                        : buy ? (bought.add(id) ? 200 : 409)
                        : (bought.remove(id) ? 200 : 404);
                answer.addProperty("status", status);
            } else {
                return null;
            }
            return answer.toString();
        }
    }

    private Set<Integer> purchased(String aimId) {
        Set<Integer> set = purchases.get(aimId);
        if (set == null) {
            purchases.put(aimId, set = new HashSet<Integer>());
        }
        return set;
    }

    private JsonObject item(int id, Set<Integer> bought) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("store_id", "pack" + id);
        item.addProperty("name", packs.get(id));
        item.addProperty("purchased", bought.contains(id));
        return item;
    }

    private synchronized String image(MessengerServer.Call call, int pack, String sticker, boolean preview, String bucket) throws IOException {
        if (!packs.containsKey(pack) || (!sticker.equals("icon") && Integer.parseInt(sticker) > stickerCounts.get(pack))) {
            return null;
        }
        int side = "small".equals(bucket) ? 64 : "medium".equals(bucket) ? 128 : 256;
        int rgb = (pack * 0x5A3C91 + sticker.hashCode() * 0x1F7) & 0xFFFFFF;
        call.bytes = png(preview ? side / 2 : side, rgb);
        call.contentType = "image/png";
        return "";
    }

    /** A square PNG of one colour. */
    static byte[] png(int side, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < side; y++) {
                z.write(0);
                for (int x = 0; x < side; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(side);
        h.writeInt(side);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(data, "IHDR", header.toByteArray());
        chunk(data, "IDAT", raw.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(body.length);
        out.write(name);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        out.writeInt((int) crc.getValue());
    }
}
