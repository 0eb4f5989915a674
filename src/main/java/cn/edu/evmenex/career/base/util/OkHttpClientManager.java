/*
 * Sends HTTP GET, multipart upload and download calls through one shared OkHttp client and hands
 * each result to a StringCallback. Every public method builds a request with buildRequest and
 * passes it to enqueue, which runs it off the main thread. enqueue's filePath argument decides
 * whether the body comes back as text or is written to disk. Both success and failure reach the
 * caller through Handler posts on the main looper.
 */
package cn.edu.evmenex.career.base.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 异步网络请求，回调都在主线程执行
 */
public class OkHttpClientManager {

    /**
     * One client is shared by all calls, so they share its connection pool and settings.
     */
    private static final OkHttpClient mOkHttpClient = new OkHttpClient();

    public static void getAsyn(String url, StringCallback callback) {
        getAsyn(url, null, callback);
    }

    public static void getAsyn(String url, String cookie, StringCallback callback) {
        enqueue(buildRequest(url, cookie).build(), null, callback);
    }

    /**
     * 以multipart表单上传文件，文件放在fileKey字段下
     */
    public static void postAsyn(String url, String cookie, StringCallback callback, File file,
                                String fileKey) throws IOException {
        // The request has one form part named fileKey, with the file's name as filename and its
        // raw bytes sent as application/octet-stream.
        RequestBody body = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addFormDataPart(fileKey, file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        enqueue(buildRequest(url, cookie).post(body).build(), null, callback);
    }

    /**
     * 下载文件到filePath，成功后onResponse得到filePath
     */
    public static void downloadAsyn(String url, String filePath, StringCallback callback) {
        enqueue(buildRequest(url, null).build(), filePath, callback);
    }

    private static Request.Builder buildRequest(String url, String cookie) {
        Request.Builder builder = new Request.Builder().url(url);
        // isEmpty is true for both null and "", so the Cookie header is set only when there is a
        // value.
        if (!TextUtils.isEmpty(cookie)) {
            builder.header("Cookie", cookie);
        }
        return builder;
    }

    /**
     * filePath为null时回调响应内容，否则把响应内容存到filePath
     */
    private static void enqueue(Request request, final String filePath, final StringCallback callback) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                sendFailure(request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // A non-2xx status becomes an IOException here, so the catch below sends it to
                    // onFailure just like a network error.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    if (filePath == null) {
                        sendResponse(response.body().string(), callback);
                    } else {
                        InputStream is = response.body().byteStream();
                        // Opened without append, so an existing file at filePath is replaced;
                        // bytes are copied through a 2048-byte buffer until read returns -1.
                        FileOutputStream fos = new FileOutputStream(filePath);
                        byte[] buf = new byte[2048];
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        fos.close();
                        is.close();
                        // Runs only after the file is fully written and closed, so the callback
                        // can read it at once.
                        sendResponse(filePath, callback);
                    }
                } catch (IOException e) {
                    sendFailure(response.request(), e, callback);
                }
            }
        });
    }

    private static void sendFailure(final Request request, final IOException e, final StringCallback callback) {
        // OkHttp calls back on a worker thread; posting to the main looper makes onFailure and
        // onResponse run on the UI thread. callback must not be null.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(request, e);
            }
        });
    }

    private static void sendResponse(final String response, final StringCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(response);
            }
        });
    }

    public static abstract class StringCallback {
        public abstract void onFailure(Request request, IOException e);

        public abstract void onResponse(String response);
    }
}
