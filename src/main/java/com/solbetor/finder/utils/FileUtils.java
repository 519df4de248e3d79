/*
 * Provides file helpers: recursive emptying of a directory, name matching within one directory,
 * and a check on the external storage state.
 */
package com.solbetor.finder.utils;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class FileUtils {

    /**
     * Deletes everything inside the directory, keeping the directory itself.
     */
    public static void cleanDirectory(File directory) {
        // listFiles returns null for a path that is not a directory or cannot be read, so nothing
        // happens then, or for a null directory.
        File[] files = directory != null ? directory.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Subdirectories are emptied first because File.delete fails on a directory that
                // still has entries.
                cleanDirectory(file);
            }
            if (!file.delete()) {
                // A failed delete is logged and the loop goes on with the next file.
                LogUtils.e("FileUtils", "Could not delete " + file.getAbsolutePath());
            }
        }
    }

    /**
     * The names of the files in the directory whose name contains the text.
     */
    public static List<String> getFileNamesInDirectoryWithName(File directory, String text) {
        List<String> names = new ArrayList<String>();
        String[] fileNames = directory != null ? directory.list() : null;
        if (fileNames != null) {
            for (String fileName : fileNames) {
                // A case-sensitive substring match on bare names, not paths, including
                // subdirectory names; "slide_12" matches both "slide_12_0" and "slide_123_0".
                if (fileName.contains(text)) {
                    names.add(fileName);
                }
            }
        }
        return names;
    }

    public static boolean isSDCardAvailable() {
        // Only MEDIA_MOUNTED counts; storage mounted read-only returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
