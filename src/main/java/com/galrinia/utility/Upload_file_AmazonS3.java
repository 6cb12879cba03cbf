/*
 * PUTs a local file's bytes as application/octet-stream to the S3 path bucket/key, with the origin
 * possibly swapped by Utility.serverUrl. It reports through Upload_CallBack, posted to the main
 * thread. The URL given to sucess is the one built before the rewrite, so it names the S3 host
 * even when the request went to another server. One instance is kept per process.
 */
package com.galrinia.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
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
 * Uploads a file to S3 with a plain unsigned PUT to https://s3.amazonaws.com/&lt;bucket&gt;/&lt;key&gt;
 * (through Utility.serverUrl) and answers on the main thread with that public URL. The Cognito
 * identity pool id is kept as given; no Cognito sign-in or request signing is done.
 */
public class Upload_file_AmazonS3 {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    /**
     * Its own client, with a 60 s write timeout covering the upload of the file body.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The first getInstance fixes the pool id; later calls return the same object whatever id or
     * context they pass.
     */
    private static Upload_file_AmazonS3 instance;

    private final String cognitoPoolId;

    public interface Upload_CallBack {
        void sucess(String url);

        void error(String errormsg);
    }

    private Upload_file_AmazonS3(String cognitoPoolId) {
        this.cognitoPoolId = cognitoPoolId;
    }

    public static Upload_file_AmazonS3 getInstance(Context context, String cognitoPoolId) {
        if (instance == null) {
            instance = new Upload_file_AmazonS3(cognitoPoolId);
        }
        return instance;
    }

    public void Upload_data(String bucketName, String key, File file, final Upload_CallBack callBack) {
        // For example, bucket "b" and key "p/x.jpg" give path /b/p/x.jpg on the S3 host, so
        // slashes in the key become folder levels.
        final String url = "https://s3.amazonaws.com/" + bucketName + "/" + key;
        Utility.printLog("Upload_file_AmazonS3 PUT " + url);
        Request request = new Request.Builder()
                .url(Utility.serverUrl(url))
                .put(RequestBody.create(OCTET_STREAM, file))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null message into "null", so answer still reports an
                // error.
                answer(callBack, null, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in both cases but only used in the error text, e.g. "403 "
                // followed by the server's XML.
                String body = response.body() == null ? "" : response.body().string();
                if (response.isSuccessful()) {
                    answer(callBack, url, null);
                } else {
                    answer(callBack, null, response.code() + " " + body);
                }
            }
        });
    }

    /**
     * A null error selects sucess with the prebuilt url; every failure above passes a non-null
     * message.
     */
    private static void answer(final Upload_CallBack callBack, final String url, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callBack.sucess(url);
                } else {
                    callBack.error(error);
                }
            }
        });
    }
}
