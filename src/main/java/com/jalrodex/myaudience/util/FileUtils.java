/*
 * Deletes a path depth first, children before their directory, and judges success by whether
 * anything still exists there afterwards rather than by each delete call's result.
 */
package com.jalrodex.myaudience.util;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * Deletes a file, or a directory with everything in it. A missing path counts as deleted.
     *
     * @param path file or directory path, may be null
     * @return true when nothing is left at the path
     */
    public static boolean delete(String path) {
        // Null and empty paths count as failures.
        if (path == null || path.length() == 0) {
            return false;
        }
        try {
            File file = new File(path);
            deleteRecursively(file);
            return !file.exists();
        } catch (Exception e) {
            Logger.e("FileUtils", "delete failed: " + path, e);
            return false;
        }
    }

    private static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error; that directory's contents are then skipped.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        file.delete();
    }
}
