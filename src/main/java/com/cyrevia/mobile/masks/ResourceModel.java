/*
 * One archive entry of the masks list, with package-private fields that Gson fills from the JSON
 * keys path, etag and crc32, and read-only getters for outside code.
 */
package com.cyrevia.mobile.masks;

/**
 * A downloadable archive of the masks list: its path under the answer's base_url, the etag of its
 * version and the CRC32 of the archive in hex.
 */
public class ResourceModel {
    String path;
    String etag;
    String crc32;

    public String getPath() {
        return path;
    }

    public String getEtag() {
        return etag;
    }

    public String getCrc32() {
        return crc32;
    }
}
