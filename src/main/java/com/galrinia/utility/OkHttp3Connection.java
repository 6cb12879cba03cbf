/*
 * Posts a JSON body, with its origin possibly rewritten by Utility.serverUrl, on one shared
 * OkHttpClient, and reports the outcome through an OkHttp3RequestCallback. OkHttp runs the call on
 * its own thread. answer then posts onSuccess or onError to the main looper, so callers may touch
 * views directly.
 */
package com.galrinia.utility;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the app's JSON requests to the server and answers on the main thread.
 */
public class OkHttp3Connection {
    /**
     * A null body is sent as "{}".
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Shared by all requests so connections are pooled; a connect over 30 s or a read over 60 s
     * ends in onFailure.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public enum Request_type {
        POST
    }

    public interface OkHttp3RequestCallback {
        void onSuccess(String result);

        void onError(String error);
    }

    /**
     * type is only logged; every request is a POST.
     */
    public static void doOkHttp3Connection(String url, Request_type type, JSONObject body, final OkHttp3RequestCallback callback) {
        Utility.printLog("OkHttp3Connection " + type + " " + url);
        Request request = new Request.Builder()
                .url(Utility.serverUrl(url))
                .post(RequestBody.create(JSON, body == null ? "{}" : body.toString()))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // getMessage may be null, and String.valueOf turns that into "null", so answer
                // still takes the error path.
                answer(callback, null, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status is checked, so a failed call reports code and
                // server text, e.g. "404 " followed by the body.
                String result = response.body() == null ? "" : response.body().string();
                if (response.isSuccessful()) {
                    answer(callback, result, null);
                } else {
                    answer(callback, null, response.code() + " " + result);
                }
            }
        });
    }

    /**
     * A null error selects onSuccess, so every failure path above passes a non-null error string.
     */
    private static void answer(final OkHttp3RequestCallback callback, final String result, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(error);
                }
            }
        });
    }
}
