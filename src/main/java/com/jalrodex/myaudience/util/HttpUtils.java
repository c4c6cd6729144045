/*
 * Builds Apache HTTP requests, runs them on a caller-supplied AndroidHttpClient, and turns the
 * response into a string, JSON value or bitmap. Every public helper goes through doHttpExecute,
 * which calls buildRequest, and the typed helpers then pass the response through okEntity so only
 * a 200 body is read. Failures of any kind are logged and turned into null, so callers check for
 * null instead of catching. The JSON helpers also fail at once when a given context reports no
 * network.
 */
package com.jalrodex.myaudience.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalrodex.myaudience.util.http.AndroidHttpClient;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * HTTP requests through AndroidHttpClient. GET puts the params in the query string, POST sends
 * them as a form-urlencoded body; headers are added as given.
 */
public class HttpUtils {

    private static final String TAG = "HttpUtils";

    private static final String USER_AGENT = "MyAudience/1.0 (Linux; Android)";

    /**
     * Charset of the helpers that take none.
     */
    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * A new client for one task; the caller closes it. The context may be null.
     */
    public static AndroidHttpClient getAndroidHttpClient(Context context) {
        return AndroidHttpClient.newInstance(USER_AGENT);
    }

    /**
     * Executes the request and returns the response as received: every header kept, the entity
     * unread, any status code. Null when the request cannot be built or sent.
     */
    public static HttpResponse doHttpExecute(AndroidHttpClient client, String url,
            List<NameValuePair> params, Header[] headers, String method, String charset) {
        try {
            // Building can throw for an unsupported charset or a malformed url; both end in the
            // catch below.
            HttpRequestBase request = buildRequest(url, params, headers, method, charset);
            // The entity is left unread here; whoever uses this result directly reads or consumes
            // it.
            return client.execute(request);
        } catch (Exception e) {
            Logger.e(TAG, "doHttpExecute failed: " + url, e);
        } catch (LinkageError e) {
            // android-all's older copies of some org.apache.http classes can surface here
            // (e.g. on a connect timeout); treated as a failed request.
            Logger.e(TAG, "doHttpExecute failed: " + url, e);
        }
        return null;
    }

    /**
     * The body of a 200 response decoded with the charset (unless the response names its own);
     * null otherwise.
     */
    public static String getHttpStringResult(AndroidHttpClient client, String url,
            List<NameValuePair> params, Header[] headers, String method, String charset) {
        HttpResponse response = doHttpExecute(client, url, params, headers, method, charset);
        // A null response and a non-200 status both end here as null.
        HttpEntity entity = okEntity(response);
        if (entity == null) {
            return null;
        }
        try {
            // Reading the body to a string also consumes the entity; a null charset falls back to
            // UTF-8.
            return EntityUtils.toString(entity, charset == null ? DEFAULT_CHARSET : charset);
        } catch (Exception e) {
            Logger.e(TAG, "read body failed: " + url, e);
            return null;
        }
    }

    /**
     * The body parsed as a JSON object; null on any failure.
     */
    public static JSONObject getHttpJSONObjectResult(AndroidHttpClient client, String url,
            List<NameValuePair> params, String method) {
        // Always UTF-8 and no extra headers.
        String body = getHttpStringResult(client, url, params, null, method, DEFAULT_CHARSET);
        if (body == null) {
            return null;
        }
        try {
            // A body that is valid JSON but not an object, such as an array, fails here and gives
            // null.
            return new JSONObject(body);
        } catch (Exception e) {
            Logger.e(TAG, "not a JSON object: " + url, e);
            return null;
        }
    }

    /**
     * As above; with a context, a missing network fails at once.
     */
    public static JSONObject getHttpJSONObjectResult(AndroidHttpClient client, String url,
            List<NameValuePair> params, String method, Context context) {
        // Without a context the network check is skipped and the request is simply tried.
        if (context != null && !NetUtils.isAvailable(context)) {
            return null;
        }
        return getHttpJSONObjectResult(client, url, params, method);
    }

    /**
     * The body parsed as a JSON array; null on any failure. With a context, a missing network fails
     * at once.
     */
    public static JSONArray getHttpJSONArrayResult(AndroidHttpClient client, String url,
            List<NameValuePair> params, String method, Context context) {
        if (context != null && !NetUtils.isAvailable(context)) {
            return null;
        }
        // Same request path as the object form, with the body parsed as an array.
        String body = getHttpStringResult(client, url, params, null, method, DEFAULT_CHARSET);
        if (body == null) {
            return null;
        }
        try {
            return new JSONArray(body);
        } catch (Exception e) {
            Logger.e(TAG, "not a JSON array: " + url, e);
            return null;
        }
    }

    /**
     * Downloads and decodes an image (marked with the screen density of res when given); null on
     * a failed request, a non-200 status or undecodable data.
     */
    public static Bitmap getHttpBitmapResult(AndroidHttpClient client, String url,
            List<NameValuePair> params, Header[] headers, String method, String charset,
            Resources res) {
        // The charset only affects how params are encoded in the request; the image bytes are
        // never decoded as text.
        HttpResponse response = doHttpExecute(client, url, params, headers, method,
                charset == null ? DEFAULT_CHARSET : charset);
        HttpEntity entity = okEntity(response);
        if (entity == null) {
            return null;
        }
        try {
            byte[] data = EntityUtils.toByteArray(entity);
            // An empty body gives null before decoding is tried.
            if (data == null || data.length == 0) {
                return null;
            }
            // decodeByteArray returns null for data it cannot decode, and that null is passed on.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null && res != null) {
                // Tags the bitmap with the display's dpi so density-aware drawing treats its
                // pixels as that screen's pixels.
                bitmap.setDensity(res.getDisplayMetrics().densityDpi);
            }
            return bitmap;
        } catch (Exception e) {
            Logger.e(TAG, "image download failed: " + url, e);
        } catch (OutOfMemoryError e) {
            Logger.e(TAG, "image too large: " + url, e);
        }
        return null;
    }

    /**
     * The entity of a 200 response; any other response is drained and gives null.
     */
    private static HttpEntity okEntity(HttpResponse response) {
        if (response == null) {
            return null;
        }
        HttpEntity entity = response.getEntity();
        // Non-200 bodies are drained so the connection is not left holding unread data; a failure
        // while draining is ignored since null is returned anyway.
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            try {
                EntityUtils.consume(entity);
            } catch (Exception ignored) {
            }
            return null;
        }
        return entity;
    }

    private static HttpRequestBase buildRequest(String url, List<NameValuePair> params,
            Header[] headers, String method, String charset) throws UnsupportedEncodingException {
        String cs = charset == null ? DEFAULT_CHARSET : charset;
        HttpRequestBase request;
        // Only POST, in any letter case, sends a body; every other method, null included, becomes
        // a GET.
        if ("POST".equalsIgnoreCase(method)) {
            HttpPost post = new HttpPost(url);
            // A null params list sends no body; an empty list sends an empty form.
            if (params != null) {
                post.setEntity(new UrlEncodedFormEntity(params, cs));
            }
            request = post;
        } else {
            String fullUrl = url;
            if (params != null && !params.isEmpty()) {
                // Params are appended to any existing query: "/p?a=1" with b=2 becomes
                // "/p?a=1&b=2", and "/p" becomes "/p?b=2".
                fullUrl += (url.indexOf('?') >= 0 ? "&" : "?") + URLEncodedUtils.format(params, cs);
            }
            request = new HttpGet(fullUrl);
        }
        if (headers != null) {
            for (Header header : headers) {
                if (header != null) {
                    // addHeader appends, so a name given twice is sent twice; null entries are
                    // skipped.
                    request.addHeader(header);
                }
            }
        }
        return request;
    }
}
