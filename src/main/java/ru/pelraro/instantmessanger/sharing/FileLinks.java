/*
 * Link formatting for shared files.
 */
package ru.pelraro.instantmessanger.sharing;

/**
 * Links to shared files, as they are put into a message's text.
 */
public final class FileLinks {
    private FileLinks() {
    }

    public enum Style {
        /** The file service's link over https. */
        IcqFileMailRuStyleSsl;

        public String buildUrl(String fileUrl) {
            if (fileUrl == null) {
                // A null link gives an empty string.
                return "";
            }
            return fileUrl.startsWith("http://") ? "https://" + fileUrl.substring("http://".length()) : fileUrl;
        }
    }
}
