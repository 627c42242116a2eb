/*
 * Sends every request as an asynchronous POST through one lazily created OkHttpClient. The static
 * form and string methods and the upload delegate all build a RequestBody and hand it to enqueue.
 * enqueue rewrites the URL with realUrl, calls onBefore on the caller's thread and queues the
 * call. OkHttp's worker thread then reads the body and posts onResponse or onError to the main
 * looper, each followed by onAfter. A non-2xx status is reported as an error carrying the status
 * code and message.
 */
package com.solnevan.carmanager.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.solnevan.carmanager.common.YLog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

/**
 * 网络请求：异步 POST（表单、字符串、文件上传），结果回到主线程。
 * 设置了系统属性 carmanager.server（如 http://127.0.0.1:8765）时，请求发往该地址加上原 URL 的路径和参数。
 */
public class OkHttpClientManager {

    /**
     * Also used as the content type of the raw string body, so a string POST is labelled
     * form-encoded UTF-8.
     */
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    private static OkHttpClientManager mInstance;

    private final OkHttpClient mOkHttpClient = new OkHttpClient();
    private final UploadDelegate mUploadDelegate = new UploadDelegate();

    private OkHttpClientManager() {
    }

    /**
     * synchronized so two threads calling it first never create two clients.
     */
    private static synchronized OkHttpClientManager getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpClientManager();
        }
        return mInstance;
    }

    public static UploadDelegate getUploadDelegate() {
        return getInstance().mUploadDelegate;
    }

    /** 表单 POST，值为 null 的参数不发送 */
    public static void postAsyn(String url, Map<String, String> params, ResultCallback<String> callback) {
        postAsyn(url, params, callback, null);
    }

    /**
     * A null map sends an empty form, and entries with a null key are dropped as well as those
     * with a null value. The tag is attached to the Request.
     */
    public static void postAsyn(String url, Map<String, String> params, ResultCallback<String> callback, Object tag) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
        }
        getInstance().enqueue(url, builder.build(), callback, tag);
    }

    /** 以给定字符串为请求体的 POST */
    public static void postAsyn(String url, String body, ResultCallback<String> callback) {
        postAsyn(url, body, callback, null);
    }

    public static void postAsyn(String url, String body, ResultCallback<String> callback, Object tag) {
        // A null body is sent as an empty string rather than failing.
        getInstance().enqueue(url, RequestBody.create(FORM, body == null ? "" : body), callback, tag);
    }

    /** 文件上传 */
    public class UploadDelegate {

        /** multipart 上传一个文件，fileKey 为表单字段名 */
        public void postAsyn(String url, String fileKey, File file, ResultCallback<String> callback, Object tag)
                throws IOException {
            // Throws before anything is queued, so no callback method runs for a missing file.
            if (file == null || !file.exists()) {
                throw new FileNotFoundException(String.valueOf(file));
            }
            // The MIME type is guessed from the extension, for example photo.jpg gives image/jpeg.
            // An unknown extension falls back to application/octet-stream.
            String mime = URLConnection.guessContentTypeFromName(file.getName());
            RequestBody fileBody = RequestBody.create(
                    MediaType.parse(mime == null ? "application/octet-stream" : mime), file);
            RequestBody body = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart(fileKey, file.getName(), fileBody)
                    .build();
            // Calls the enclosing singleton's enqueue, since UploadDelegate is an inner class of
            // it.
            enqueue(url, body, callback, tag);
        }
    }

    /** carmanager.server 设置时把请求（及图片加载）改发到该地址 */
    public static String realUrl(String url) {
        // Read on every call, so setting or clearing the property takes effect from the next
        // request.
        String server = System.getProperty("carmanager.server");
        HttpUrl httpUrl = HttpUrl.parse(url);
        // A URL that HttpUrl cannot parse is returned unchanged, as is any URL when the property
        // is absent or empty.
        if (server == null || server.length() == 0 || httpUrl == null) {
            return url;
        }
        // Drops one trailing slash because encodedPath always begins with one. A path /car/list
        // with query id=3 then becomes the server value followed by /car/list?id=3. The original
        // scheme, host, port and any fragment are discarded.
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        String query = httpUrl.encodedQuery();
        return server + httpUrl.encodedPath() + (query == null ? "" : "?" + query);
    }

    /**
     * callback must be non-null; onBefore runs synchronously on the calling thread before the call
     * is queued.
     */
    private void enqueue(String url, RequestBody body, final ResultCallback<String> callback, Object tag) {
        final Request request = new Request.Builder()
                .url(realUrl(url))
                .post(body)
                .tag(tag)
                .build();
        // The handler is bound to the main looper, so every callback method runs on the UI thread
        // whatever thread called enqueue.
        final Handler delivery = new Handler(Looper.getMainLooper());
        callback.onBefore(request);
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                sendFailed(delivery, request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The body is read before the status check, so an error response's body is
                    // consumed too. A read failure lands in the catch below as an ordinary
                    // failure.
                    String string = response.body().string();
                    if (response.isSuccessful()) {
                        sendSuccess(delivery, string, callback);
                    } else {
                        sendFailed(delivery, request,
                                new IOException("HTTP " + response.code() + " " + response.message()), callback);
                    }
                } catch (IOException e) {
                    sendFailed(delivery, request, e, callback);
                }
            }
        });
    }

    private static void sendFailed(Handler delivery, final Request request, final Exception e,
                                   final ResultCallback<String> callback) {
        // Logged on the worker thread before the callback is posted.
        YLog.e("OkHttpClientManager", request.urlString() + " " + e);
        delivery.post(new Runnable() {
            @Override
            public void run() {
                // onAfter follows onError here just as it follows onResponse on success, so one
                // onAfter covers both outcomes.
                callback.onError(request, e);
                callback.onAfter();
            }
        });
    }

    private static void sendSuccess(Handler delivery, final String response, final ResultCallback<String> callback) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(response);
                callback.onAfter();
            }
        });
    }

    /** 请求回调，均在主线程执行；onResponse 得到原始响应体 */
    public static abstract class ResultCallback<T> {

        /**
         * Optional hooks with empty defaults: onBefore runs before queuing, and onAfter runs last
         * on the main thread.
         */
        public void onBefore(Request request) {
        }

        public void onAfter() {
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}
