/*
 * Encodes request objects as form parameters and signs queries for one network. serialize walks
 * the fields by reflection and turns values into name=value pairs. signParams sorts a query and
 * signs it with HMAC-SHA256 under the network's session key, which is read from sessionInfo on
 * each call, so a new key is used at once. The encoding helpers are static and keep no state.
 */
package ru.pelraro.jproto.wim.protocol;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.toolkit.Util;
import ru.pelraro.toolkit.serialization.annotation.SerializedAlias;

/**
 * Turns a request's fields into form parameters and signs them (sig_sha256: base64 of
 * HMAC-SHA256 over "METHOD&enc(url)&enc(sorted query)" with the session key).
 */
public class RequestConfig {

    public enum HttpMethod {
        GET,
        POST
    }

    /**
     * Used only to read the session key when signing.
     */
    private final WimNetwork network;

    public RequestConfig(WimNetwork network) {
        this.network = network;
    }

    /**
     * Instance fields of the object and its superclasses, subclass first, as name=value pairs
     * joined by '&'. Transient fields, nulls and statics without an alias are left out; an alias
     * renames; booleans are 1/0; a collection is one comma-joined value, or one pair per element
     * when the alias says multiple/repeated; a wrapped object is its own (already encoded)
     * parameters as one value.
     */
    public String encodeParams(Object object) {
        return serialize(object, true);
    }

    /**
     * Gives the same result as encodeParams.
     */
    public String toQueryString(Object object) {
        return encodeParams(object);
    }

    /**
     * Gives the same result as encodeParams.
     */
    public String serialize(Object object) {
        return encodeParams(object);
    }

    /**
     * The encode flag is false only for wrapped values: the inner pairs stay raw, and the outer
     * call encodes the whole text once as one value. getDeclaredFields has no fixed order, so the
     * order of pairs is not stable; signParams sorts them before signing.
     */
    private static String serialize(Object object, boolean encode) {
        StringBuilder sb = new StringBuilder();
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                SerializedAlias alias = field.getAnnotation(SerializedAlias.class);
                // Transient fields such as ApiBasedRequest.methodPath are skipped; a static field
                // is sent only when it carries an alias.
                if (Modifier.isTransient(mod) || field.isSynthetic()
                        || (Modifier.isStatic(mod) && alias == null)) {
                    continue;
                }
                Object value;
                try {
                    // Needed because request fields are usually private.
                    field.setAccessible(true);
                    // A static field is read with no receiver.
                    value = field.get(Modifier.isStatic(mod) ? null : object);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (value == null) {
                    continue;
                }
                String name = alias != null && !alias.value().isEmpty() ? alias.value() : field.getName();
                List<String> values = new ArrayList<String>();
                if (alias != null && alias.wrap()) {
                    values.add(serialize(value, false));
                } else if (value instanceof Collection || value.getClass().isArray()) {
                    // Arrays are read as Object[]; a primitive array such as int[] fails this cast
                    // with ClassCastException.
                    Collection<?> items = value instanceof Collection ? (Collection<?>) value
                            : Arrays.asList((Object[]) value);
                    List<String> texts = new ArrayList<String>();
                    for (Object item : items) {
                        texts.add(format(item));
                    }
                    // Example: ids {1,2} gives "ids=1,2" by default, and "ids=1&ids=2" when the
                    // alias says multiple or repeated. An empty collection gives "ids=" by default
                    // and no pair at all with multiple.
                    if (alias != null && (alias.multiple() || alias.repeated())) {
                        values.addAll(texts);
                    } else {
                        values.add(join(texts, ","));
                    }
                } else {
                    values.add(format(value));
                }
                for (String v : values) {
                    // '&' goes only between pairs, so the result never starts or ends with one.
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(name).append('=').append(encode ? Util.encode(v) : v);
                }
            }
        }
        return sb.toString();
    }

    private static String format(Object value) {
        if (value instanceof Boolean) {
            // Booleans go out as 1 or 0, never true or false.
            return (Boolean) value ? "1" : "0";
        }
        // Any other value is sent as its toString text.
        return String.valueOf(value);
    }

    /**
     * Empty parts add nothing of their own, though the separator is still written when text came
     * before them.
     */
    private static String join(List<String> parts, String separator) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * The params sorted by name, with sig_sha256 appended, signed with the session key.
     */
    public String signParams(HttpMethod method, String url, String params) {
        // The whole "name=value" texts are sorted, so pairs sort by name and then by value. The
        // base is "METHOD&enc(url)&enc(sorted)", and sig_sha256 is added after signing, so it is
        // not part of the signed text.
        String sorted = sortQuery(params);
        String signature = sign(method.name() + '&' + Util.encode(url) + '&' + Util.encode(sorted),
                network.sessionInfo.sessionKey);
        return sorted + "&sig_sha256=" + Util.encode(signature);
    }

    public String signQuery(HttpMethod method, String url, String query) {
        return signParams(method, url, query);
    }

    public static String sortQuery(String query) {
        // split drops trailing empty pieces, and remove takes out one empty piece, such as the one
        // a leading '&' from signUrl leaves.
        List<String> pairs = new ArrayList<String>(Arrays.asList(query.split("&")));
        pairs.remove("");
        Collections.sort(pairs);
        return join(pairs, "&");
    }

    /**
     * Base64 of HMAC-SHA256 of base under key.
     */
    public String sign(String base, String key) {
        try {
            // A new Mac for each call, since a Mac instance keeps state between init and doFinal.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(String.valueOf(key).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return java.util.Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            // Turns the checked exceptions from the algorithm lookup and key setup into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
