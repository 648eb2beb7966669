/*
 * Sends requests through one shared OkHttpClient. get blocks the calling thread and turns a
 * network failure or bad URL into an empty body. postJsonAsync posts UTF-8 JSON and answers later
 * on OkHttp's callback thread, with null on failure.
 */
package com.brilavan.core.common.net;

import androidx.annotation.NonNull;

import com.brilavan.core.common.utils.LogUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {

    public static final String TAG = "HttpClient";
    public static final OkHttpClient client = new OkHttpClient();

    public interface HttpCallback {
        /**
         * @param response the server's answer, or null when the request failed
         */
        void onRequestFinish(HttpResponse response);
    }

    /**
     * Blocking GET. Never null: a failed request answers an empty body.
     */
    public HttpResponse get(String url) {
        // An HTTP error status still returns its body, since the status is not checked.
        // IllegalArgumentException from Request.Builder.url covers a malformed URL.
        // try-with-resources closes the response.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return new HttpResponse(response.body().string());
        } catch (IOException | IllegalArgumentException e) {
            LogUtil.e(TAG, "get " + url + " fail: " + e);
            return new HttpResponse("");
        }
    }

    public void postJsonAsync(String url, String body, final HttpCallback callback) {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(body, MediaType.get("application/json; charset=utf-8"))).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                LogUtil.e(TAG, "post " + url + " fail: " + e);
                // This and onResponse run on OkHttp's thread, so a callback touching views must
                // move to the main thread, for example with ThreadUtil.runOnUiThread.
                callback.onRequestFinish(null);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The body is read completely into a string before the callback, and the response
                // is closed after it.
                try (Response r = response) {
                    callback.onRequestFinish(new HttpResponse(r.body().string()));
                }
            }
        });
    }
}
