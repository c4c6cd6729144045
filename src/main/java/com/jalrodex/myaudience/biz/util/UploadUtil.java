/*
 * Builds the whole multipart body by hand. buildHead writes the text fields and the file part's
 * header, the file is streamed after it in 8 KB chunks, and a fixed closing boundary ends the
 * body. One shared instance holds the listener, but every uploadFile call starts its own daemon
 * thread and copies the listener at that moment, so several uploads may run at once and each
 * reports to the listener set when it began. All reports are Handler posts to the main looper; the
 * worker thread never calls the listener directly. sRequestTime is overwritten by whichever upload
 * ends last.
 */
package com.jalrodex.myaudience.biz.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalrodex.myaudience.util.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads one file plus form fields as a multipart/form-data POST on a background thread. The
 * listener hears, on the main thread: initUpload(file size), onUploadProcess(bytes of the file
 * sent so far), then onUploadDone(code, message). For a reply, code is the HTTP status and
 * message the reply body; when no reply is had (missing file, network error) code is -1 and
 * message is a JSON object {"code":"-1","message":...}. HttpURLConnection honours the JVM's
 * proxy settings (http.proxyHost/http.proxyPort, https.proxyHost/https.proxyPort).
 */
public class UploadUtil {

    private static final String TAG = "UploadUtil";

    private static final String LINE_END = "\r\n";

    private static final String PREFIX = "--";

    /**
     * Used both for connecting and for each read of the reply.
     */
    private static final int TIMEOUT_MS = 60 * 1000;

    /**
     * Also sets the step of the progress reports: there is one report per chunk read from the
     * file, so a 100 KB file gives at least 13.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Response code reported when no reply was had.
     */
    private static final int UPLOAD_FAILED = -1;

    public interface OnUploadProcessListener {
        /**
         * The upload ended.
         *
         * @param responseCode HTTP status, or UPLOAD_FAILED (-1)
         * @param message      reply body, or a JSON error object
         */
        void onUploadDone(int responseCode, String message);

        /**
         * @param uploadSize bytes of the file sent so far
         */
        void onUploadProcess(int uploadSize);

        /**
         * @param fileSize bytes of the file to send
         */
        void initUpload(int fileSize);
    }

    /**
     * Created lazily in getInstance while holding the class lock.
     */
    private static UploadUtil sInstance;

    /**
     * Duration of the last finished upload, in milliseconds.
     */
    private static volatile long sRequestTime;

    /**
     * Volatile, so a listener set on one thread is seen by an uploadFile call made on another.
     */
    private volatile OnUploadProcessListener mListener;

    private UploadUtil() {
    }

    public static synchronized UploadUtil getInstance() {
        if (sInstance == null) {
            sInstance = new UploadUtil();
        }
        return sInstance;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener listener) {
        mListener = listener;
    }

    /**
     * Duration of the last finished upload, in whole seconds.
     */
    public static int getRequestTime() {
        // Integer division truncates, so 1999 ms reads as 1.
        return (int) (sRequestTime / 1000);
    }

    /**
     * Starts the upload and returns at once.
     *
     * @param filePath   local file to send
     * @param fileKey    form name of the file part
     * @param requestUrl absolute http URL
     * @param params     extra text fields, may be null
     */
    public void uploadFile(final String filePath, final String fileKey, final String requestUrl,
            final Map<String, String> params) {
        // Taken once: changing the listener later does not redirect this upload's callbacks.
        final OnUploadProcessListener listener = mListener;
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                doUpload(handler, listener, filePath, fileKey, requestUrl, params);
            }
        }, "UploadUtil");
        // Marked daemon, so it does not hold the JVM open at exit.
        thread.setDaemon(true);
        thread.start();
    }

    private void doUpload(Handler handler, OnUploadProcessListener listener, String filePath,
            String fileKey, String requestUrl, Map<String, String> params) {
        // Timed from here, so the duration includes building the body and reading the reply.
        long start = System.currentTimeMillis();
        File file = TextUtils.isEmpty(filePath) ? null : new File(filePath);
        // A null or empty path, a directory or a missing file ends here with -1 before any
        // connection is opened, and sRequestTime is not updated in this case.
        if (file == null || !file.isFile()) {
            notifyDone(handler, listener, UPLOAD_FAILED,
                    errorMessage("file not found: " + filePath));
            return;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            // 32 hex characters from a random UUID, so the boundary is very unlikely to appear
            // inside the file data.
            String boundary = UUID.randomUUID().toString().replace("-", "");
            byte[] head = buildHead(boundary, fileKey, file.getName(), params);
            // The closing boundary is CRLF, "--", the boundary, "--", CRLF, which is 40 bytes for
            // a 32-character boundary; its leading CRLF ends the file's data.
            byte[] tail = (LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8");
            long fileSize = file.length();

            conn = (HttpURLConnection) new URL(requestUrl).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // Redirects are not followed, so a 3xx reply is reported as its own status with
            // whatever body it has.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Fixed length: bytes leave as they are written, so progress follows the network.
            conn.setFixedLengthStreamingMode(head.length + fileSize + tail.length);

            // Reported before the stream opens, so the listener learns the total before any
            // progress.
            notifyInit(handler, listener, (int) fileSize);
            OutputStream out = conn.getOutputStream();
            out.write(head);
            in = new FileInputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            int sent = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                sent += count;
                notifyProcess(handler, listener, sent);
            }
            out.write(tail);
            out.flush();
            // The request has to be fully written, to exactly the length given above, before
            // getResponseCode reads the reply.
            out.close();

            int code = conn.getResponseCode();
            // Statuses from 400 up deliver their body through the error stream, which can be null;
            // readAll then gives an empty message.
            InputStream body = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String reply = readAll(body, charsetOf(conn.getContentType()));
            sRequestTime = System.currentTimeMillis() - start;
            notifyDone(handler, listener, code, reply);
        } catch (Exception e) {
            Logger.e(TAG, "upload failed: " + requestUrl, e);
            sRequestTime = System.currentTimeMillis() - start;
            notifyDone(handler, listener, UPLOAD_FAILED,
                    errorMessage(String.valueOf(e.getMessage())));
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Text fields come first, each as its own part, followed by the file part's headers up to the
     * blank line before the file bytes. With params {uid=7} the head starts with "--" and the
     * boundary, then the Content-Disposition line for uid, the text/plain line, an empty line and
     * "7", each ending in CRLF.
     */
    private static byte[] buildHead(String boundary, String fileKey, String fileName,
            Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(PREFIX).append(boundary).append(LINE_END);
                sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
                        .append("\"").append(LINE_END);
                sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
                sb.append(LINE_END);
                // A null value is sent as an empty field rather than skipped.
                sb.append(entry.getValue() == null ? "" : entry.getValue()).append(LINE_END);
            }
        }
        // Guessed from the file name's extension, for example image/jpeg for photo.jpg; unknown
        // names are sent as application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(fileName);
        sb.append(PREFIX).append(boundary).append(LINE_END);
        sb.append("Content-Disposition: form-data; name=\"").append(fileKey)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_END);
        sb.append("Content-Type: ").append(type == null ? "application/octet-stream" : type)
                .append(LINE_END);
        sb.append(LINE_END);
        // Encoded as UTF-8 so non-ASCII field values and file names survive; the fixed streaming
        // length counts these bytes, not the string's characters.
        return sb.toString().getBytes("UTF-8");
    }

    /**
     * Takes the charset parameter of the reply's Content-Type, for example utf-8 from text/html;
     * charset="utf-8", and falls back to UTF-8.
     */
    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    // Eight is the length of "charset="; quotes around the value are removed.
                    return part.substring(8).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }

    /**
     * Closes the stream it is given, also when reading fails.
     */
    private static String readAll(InputStream in, String charset) throws Exception {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toString(charset);
        } finally {
            in.close();
        }
    }

    /**
     * Puts the code in as the string "-1"; if building the JSON fails, a fixed object without a
     * message is returned.
     */
    private static String errorMessage(String message) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", String.valueOf(UPLOAD_FAILED));
            json.put("message", message);
            return json.toString();
        } catch (Exception e) {
            return "{\"code\":\"-1\"}";
        }
    }

    private void notifyInit(Handler handler, final OnUploadProcessListener listener,
            final int fileSize) {
        // With no listener the upload still runs; only the reports are dropped.
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.initUpload(fileSize);
            }
        });
    }

    private void notifyProcess(Handler handler, final OnUploadProcessListener listener,
            final int uploadSize) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onUploadProcess(uploadSize);
            }
        });
    }

    private void notifyDone(Handler handler, final OnUploadProcessListener listener, final int code,
            final String message) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onUploadDone(code, message);
            }
        });
    }
}
