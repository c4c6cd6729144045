/*
 * Works out, once per process when the class is first loaded, the image cache directory that other
 * code builds file names on, creating the folder if needed.
 */
package com.jalrodex.myaudience.biz.util;

import com.jalrodex.myaudience.util.app.BaseApplication;

import java.io.File;

/**
 * App-wide constants.
 */
public class Constant {

    /**
     * Directory of the temporary image cache, ending in "/": "img/" under the app's cache dir, or
     * under java.io.tmpdir when no application is running yet. Wiped at every app start.
     */
    public static final String FILE_TMP_IMG = initTmpImgDir();

    private static String initTmpImgDir() {
        File base = null;
        BaseApplication app = BaseApplication.getInstance();
        if (app != null) {
            // Any failure from getCacheDir is treated like having no application, and the path
            // falls back to the temp directory.
            try {
                base = app.getCacheDir();
            } catch (Exception e) {
                base = null;
            }
        }
        if (base == null) {
            base = new File(System.getProperty("java.io.tmpdir"), "myaudience");
        }
        File dir = new File(base, "img");
        dir.mkdirs();
        // The trailing separator lets callers append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }
}
