/*
 * Empties the app's cache directory through one shared instance, deleting each entry,
 * subdirectories included, while keeping the directory itself.
 */
package com.wellebex.common.utils;

import com.wellebex.common.config.HsConfiguration;

import java.io.File;

/**
 * The app's cached files.
 */
public class FileUtils {
    private static final FileUtils INSTANCE = new FileUtils();

    public static FileUtils getInstance() {
        return INSTANCE;
    }

    /** Deletes the cached files. */
    public void clearCache() {
        File[] files = HsConfiguration.getInstance().getContext().getCacheDir().listFiles();
        // listFiles gives null when the directory cannot be read.
        if (files != null) {
            for (File file : files) {
                Tool.deleteFile(file);
            }
        }
    }
}
