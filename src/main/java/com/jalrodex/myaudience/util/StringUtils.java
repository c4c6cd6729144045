/*
 * Resolves names and file paths for images. getNameFromPath reduces a URL or path to its last
 * segment. getImagePath turns a file or content Uri into a readable path. It first asks MediaStore
 * for the DATA column and, when that path is empty or gone, streams the content into a private
 * cache file instead.
 */
package com.jalrodex.myaudience.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * String and path helpers.
 */
public class StringUtils {

    /**
     * The file-name part of a URL or path (query and fragment dropped), never containing "/".
     * A path without a name part gives a name made from its hash.
     */
    public static String getNameFromPath(String path) {
        if (path == null) {
            return "";
        }
        String name = path;
        int cut = name.indexOf('?');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        cut = name.indexOf('#');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        // The later of '/' and '\\' wins, so both separators work; with neither, -1 + 1 = 0 keeps
        // the whole string.
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (name.length() == 0) {
            name = Integer.toHexString(path.hashCode());
        }
        return name;
    }

    /**
     * The file-system path of an image Uri: the path of a file Uri, or the MediaStore DATA column of
     * a content Uri. A content Uri without a DATA path is copied into the cache dir and that copy's
     * path is returned. Null when the image cannot be reached.
     */
    public static String getImagePath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme is treated as a plain file path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        String path = queryDataColumn(context, uri);
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            return path;
        }
        String copy = copyToCache(context, uri);
        // When copying fails, the DATA path is still returned even if it is empty or missing, and
        // null when there was none.
        return copy != null ? copy : path;
    }

    private static String queryDataColumn(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] projection = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // getColumnIndex gives -1 when the provider has no DATA column.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            Logger.e("StringUtils", "query image path failed: " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        InputStream in = null;
        OutputStream out = null;
        File file = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            File dir = new File(context.getCacheDir(), "picked");
            dir.mkdirs();
            // Each call makes a new timestamped file, so repeated picks of one Uri leave separate
            // copies.
            file = new File(dir, "img_" + System.currentTimeMillis() + ".jpg");
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Closing inside the try lets a failed flush reach the catch, which deletes the
            // partial file. Clearing out stops the finally from closing it twice.
            out.close();
            out = null;
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger.e("StringUtils", "copy image failed: " + uri, e);
            if (file != null) {
                file.delete();
            }
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
