/*
 * Loads and stores bitmaps for display. saveBitmap writes a bitmap to its cache file through
 * writeFile, then shrinks it toward a view size that composeSize encodes and parseSize decodes.
 * readBitmap decodes such a cache file later. getImageThumbnail builds a cropped thumbnail from a
 * local image, decoding it at a reduced sample size. Every failure is logged and turned into null
 * or the unchanged bitmap, never thrown.
 */
package com.jalrodex.myaudience.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Image cache files and decoding.
 */
public class PicUtils {

    private static final String TAG = "PicUtils";

    private static final int JPEG_QUALITY = 90;

    /**
     * Encodes a view size as "WIDTHxHEIGHT" (0x0 before layout: no scaling).
     */
    public static String composeSize(int width, int height) {
        // Negative sizes are clamped, so composeSize(-1, 200) gives "0x200"; parseSize rejects any
        // zero part, and that means no scaling.
        return Math.max(width, 0) + "x" + Math.max(height, 0);
    }

    /**
     * Writes the bitmap to the cache file (creating its directory) and returns the bitmap to show:
     * a copy scaled down to cover the size when it is larger, else the bitmap itself. A failed
     * write is logged and does not stop the bitmap being returned. Null for a null bitmap.
     */
    public static Bitmap saveBitmap(Bitmap bitmap, String filePath, String size) {
        if (bitmap == null) {
            return null;
        }
        if (!TextUtils.isEmpty(filePath)) {
            // The full-size bitmap is written before any scaling, so the cache file keeps the
            // original resolution.
            writeFile(bitmap, new File(filePath));
        }
        int[] wh = parseSize(size);
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        if (wh == null || bw <= 0 || bh <= 0) {
            return bitmap;
        }
        // The larger of the two ratios keeps the scaled bitmap covering both sides: 800x600 with
        // size "200x100" gives max(0.25, 0.167) = 0.25, so 200x150.
        float ratio = Math.max((float) wh[0] / bw, (float) wh[1] / bh);
        // A ratio of 1 or more means the bitmap is already no larger than needed, so it is never
        // scaled up.
        if (ratio >= 1f) {
            return bitmap;
        }
        try {
            // Math.max(1, ...) keeps each side at least one pixel for very thin bitmaps.
            int w = Math.max(1, Math.round(bw * ratio));
            int h = Math.max(1, Math.round(bh * ratio));
            return Bitmap.createScaledBitmap(bitmap, w, h, true);
        } catch (Throwable t) {
            Logger.e(TAG, "scale failed", t);
            return bitmap;
        }
    }

    /**
     * Decodes a cached image file; null when it cannot be decoded.
     */
    public static Bitmap readBitmap(Resources res, File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap != null && res != null) {
                // Tags the bitmap with the screen's density, so drawing treats its pixels as
                // screen pixels.
                bitmap.setDensity(res.getDisplayMetrics().densityDpi);
            }
            return bitmap;
        } catch (Throwable t) {
            Logger.e(TAG, "read failed: " + file, t);
            return null;
        }
    }

    /**
     * A thumbnail of the local image, cropped to width x height; null for an empty or missing
     * path or an undecodable file.
     */
    public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
        if (TextUtils.isEmpty(imagePath) || !new File(imagePath).isFile()) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, without allocating pixels, to pick a
            // sample size.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            int sample = 1;
            if (width > 0 && height > 0 && options.outWidth > 0 && options.outHeight > 0) {
                // The sample is the largest power of two not above the smaller whole ratio. For
                // example, 4000x3000 into 300x300 gives min(13, 10) = 10, so sample 8 and a
                // 500x375 decode, which extractThumbnail then crops to 300x300.
                int ratio = Math.min(options.outWidth / width, options.outHeight / height);
                while (sample * 2 <= ratio) {
                    sample *= 2;
                }
            }
            // Fresh options drop inJustDecodeBounds so this pass decodes pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            if (bitmap == null || width <= 0 || height <= 0) {
                return bitmap;
            }
            return ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (Throwable t) {
            Logger.e(TAG, "thumbnail failed: " + imagePath, t);
            return null;
        }
    }

    private static int[] parseSize(String size) {
        if (TextUtils.isEmpty(size)) {
            return null;
        }
        int x = size.indexOf('x');
        // x <= 0 rejects both a missing separator and an empty width such as "x100".
        if (x <= 0) {
            return null;
        }
        try {
            int w = Integer.parseInt(size.substring(0, x).trim());
            int h = Integer.parseInt(size.substring(x + 1).trim());
            return (w > 0 && h > 0) ? new int[] { w, h } : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Writes through a temporary file and renames it, so readers never see a partial file.
     */
    private static void writeFile(Bitmap bitmap, File file) {
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        // The thread id keeps temporary names apart when two threads write the same cache path at
        // once.
        File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
        OutputStream out = null;
        try {
            String name = file.getName().toLowerCase();
            // The format follows the extension, and the quality value is ignored for PNG, which is
            // lossless.
            Bitmap.CompressFormat format = (name.endsWith(".png") || name.endsWith(".gif"))
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            out = new FileOutputStream(tmp);
            boolean ok = bitmap.compress(format, JPEG_QUALITY, out);
            out.close();
            out = null;
            // On a failed encode or rename the temporary file is removed, and any existing cache
            // file is left as it was.
            if (!ok || !tmp.renameTo(file)) {
                tmp.delete();
            }
        } catch (Throwable t) {
            Logger.e(TAG, "write failed: " + file, t);
            tmp.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
