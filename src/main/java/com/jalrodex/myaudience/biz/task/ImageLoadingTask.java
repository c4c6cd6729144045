/*
 * Produces a bitmap for an attachment path. It reads a cached copy under Constant.FILE_TMP_IMG
 * when one exists, and otherwise downloads the image and saves it there. doInBackground takes the
 * path and an optional size and passes them to the static getBitmap, which other code can also
 * call with its own client. The returned Pair carries the request's path and size, so a receiver
 * can match each bitmap to what it asked for.
 */
package com.jalrodex.myaudience.biz.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.jalrodex.myaudience.biz.util.Constant;
import com.jalrodex.myaudience.util.HttpUtils;
import com.jalrodex.myaudience.util.Logger;
import com.jalrodex.myaudience.util.Pair;
import com.jalrodex.myaudience.util.PicUtils;
import com.jalrodex.myaudience.util.StringUtils;
import com.jalrodex.myaudience.util.http.AndroidHttpClient;
import com.jalrodex.myaudience.util.task.BaseDataAsyncTask;

import java.io.File;

public class ImageLoadingTask extends BaseDataAsyncTask<String, Void, Pair<String[], Bitmap>> {
    private static final String TAG = "ImageLoadingTask";
    /**
     * Static, so the value from the most recent four-argument constructor applies to every
     * instance and to direct getBitmap calls. The three-argument constructor leaves it unchanged.
     */
    private static boolean mIsHead=false;
    public ImageLoadingTask(Context context, int taskId, DataAsyncCallback callback,boolean isHead) {
        super(context, taskId, callback);
        mIsHead = isHead;
    }
    public ImageLoadingTask(Context context, int taskId, DataAsyncCallback callback) {
        super(context, taskId, callback);
    }
    
    
    @Override
    protected Pair<String[], Bitmap> doInBackground(String... params) {
        String path = params[0];
        String size = null;
        if (params.length > 1) {
            size = params[1];
        }
        try {
            return getBitmap(mContext, getHttpClient(), path, size, true);
        } finally {
            closeHttpClient();
        }
    }

    public static Pair<String[], Bitmap> getBitmap(Context context, AndroidHttpClient httpClient, String path, String size,
            boolean needReturn) {
        String[] ret = { path, size };
        Bitmap bitmap = null;
        try {
            if (!TextUtils.isEmpty(path)) {
                File file = getLocalFile(path);
                if (file == null) {
                    if (mIsHead) {
                        bitmap = HttpUtils.getHttpBitmapResult(httpClient, "http://www.app-host.example/uch/attachment/" + path, null, null,
                                "GET", null, context.getResources());
                    }else {
                        bitmap = HttpUtils.getHttpBitmapResult(httpClient, "http://www.app-host.example/uch/attachment/" + path, null, null,
                                "GET", null, context.getResources());
                    }
                    
                    // The size is passed on to PicUtils.saveBitmap. When it returns a different
                    // bitmap, the downloaded one is recycled to free its pixels and the returned
                    // one becomes the result.
                    Bitmap saveBitmap = PicUtils.saveBitmap(bitmap, Constant.FILE_TMP_IMG
                            + StringUtils.getNameFromPath(path), size);
                    if (bitmap != null && saveBitmap != bitmap) {
                        bitmap.recycle();
                    }
                    bitmap = saveBitmap;
                } else {
                    bitmap = PicUtils.readBitmap(context.getResources(), file);
                    // A file that fails to decode is deleted, so the next call downloads it again.
                    if (bitmap == null) {
                        file.delete();
                    }
                    // With needReturn false, a cache hit only checks that the file decodes: the
                    // bitmap is freed and null is returned. needReturn has no effect on the
                    // download path.
                    if (!needReturn && bitmap != null) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "doInBackground error!!!", e);
            bitmap = null;
        }
        return Pair.create(ret, bitmap);
    }

    private static File getLocalFile(String url) {
        File file = new File(Constant.FILE_TMP_IMG + StringUtils.getNameFromPath(url));
        if (!file.exists()) {
            file = null;
        }
        return file;
    }

}
