/*
 * Computes the CRC32 checksum of a file's whole contents by streaming it through an 8 KiB buffer.
 */
package com.cyrevia.mobile.masks;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * CRC32 of a whole file.
 */
public class Crc32Calculator {

    public long calculate(File file) throws IOException {
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[8192];
        InputStream in = new FileInputStream(file);
        try {
            int read;
            // read returns -1 at the end of the file, and a short last chunk is fed only for the
            // bytes actually read; an empty file never updates the checksum and so gives 0.
            while ((read = in.read(buffer)) != -1) {
                crc.update(buffer, 0, read);
            }
        } finally {
            // The stream is closed in finally, so it is released even when a read throws.
            in.close();
        }
        // The 32-bit checksum is returned as an unsigned value in a long, from 0 to 0xFFFFFFFF.
        return crc.getValue();
    }
}
