/*
 * Stateless static helpers: URL query encoding, an MD5-based file key, language tags taken from
 * the default locale, and loops that read a whole stream or reader into memory. Nothing is cached,
 * so the locale answers follow the current default at every call.
 */
package ru.pelraro.toolkit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/** Plain helpers shared by the protocol and the app: text, streams, locale. */
public class Util {
    /** Locale for case changes of ids and keys, independent of the user's language. */
    public static final Locale LOCALE = Locale.US;
    /**
     * The same object as LOCALE, under two more names.
     */
    public static final Locale DEFAULT_LOCALE = LOCALE;
    public static final Locale defaultLocale = LOCALE;

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** Percent-encodes a query value as RFC 3986 asks (space as %20, '~' left as is). */
    public static String encode(String value) {
        // A null value encodes to empty text instead of throwing.
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder writes a space as "+", leaves "*" alone and encodes "~" as %7E. The
            // replacements therefore turn "a b*~" into "a%20b%2A~". A literal "+" in the input was
            // already encoded as %2B, so only spaces are changed.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch cannot run.
            throw new AssertionError(e);
        }
    }

    /**
     * Unlike LOCALE, this follows the user's current default locale.
     */
    public static Locale getLocale() {
        return Locale.getDefault();
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** Language and region, such as "en-US"; the language alone when no region is set. */
    public static String getLanguageCode() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return isEmpty(country) ? locale.getLanguage() : locale.getLanguage() + '-' + country;
    }

    /** A host the app cannot use: none is set. */
    public static boolean isBlockedHost(String host) {
        // Both a null host and an empty one count as no host.
        return isEmpty(host);
    }

    /**
     * A short fixed-length key for a long text such as a URL (hex MD5), usable as a file name;
     * with keepExtension the text's extension is appended.
     */
    public static String shorten(String text, boolean keepExtension) {
        try {
            // Hashing the UTF-8 bytes gives the same key on every device; a null text throws here.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two lowercase hex digits, high nibble first. Masking with 0xF
                // undoes sign extension, so byte -1 gives "ff". The 16-byte digest makes 32
                // characters.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            if (keepExtension) {
                int dot = text.lastIndexOf('.');
                if (dot > text.lastIndexOf('/')) {
                    sb.append(text, dot, text.length());
                }
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Reads until the end of the stream; the stream is left open for the caller to close.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static String readFully(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[4096];
        int n;
        // Reads until the end of input; like readBytes, it leaves the reader open.
        while ((n = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, n);
        }
        return sb.toString();
    }
}
