/*
 * Maps a key to a file inside one folder and makes the folder on demand.
 */
package ru.pelraro.instantmessanger.network;

import java.io.File;

/**
 * Files kept under one folder by key; the key is the file name.
 */
public class FileCache {
    private final File dir;

    public FileCache(File dir) {
        this.dir = dir;
    }

    /** The file for the key; its folder is made when missing. */
    public File getFile(String key) {
        // Checked on every call, so a folder deleted since the last call is made again.
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return new File(dir, key);
    }
}
