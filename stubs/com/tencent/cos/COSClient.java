// Stand-in for Tencent COS v4's COSClient: uploads a file by one HTTP PUT over OkHttp.
package com.tencent.cos;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.PutObjectResult;

import java.net.URLConnection;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Upload contract (the backend stand-in answers it):
 * <pre>
 * PUT {endPoint}/{appId}/{bucket}/{cosPath}   endPoint = COSConfig.setEndPoint (the app passes CosParamBean.region),
 *                                             an absolute base URL; cosPath's leading "/" is dropped
 * Authorization: {sign}                       the app passes CosParamBean.uploadSign
 * Content-Type: guessed from the file name, else application/octet-stream; body: the file's bytes
 * </pre>
 * Any 2xx answer is a success: {@code source_url} is that same URL (no query), where a GET must serve
 * the bytes back. Otherwise onFailed, with {@code msg} "HTTP {code} {body}" or the I/O error.
 * The request's listener is called on the main thread.
 */
public class COSClient {
    private static final OkHttpClient HTTP = new OkHttpClient();
    private final String appId;
    private final COSConfig config;

    public COSClient(Context context, String appId, COSConfig config, String persistenceId) {
        this.appId = appId;
        this.config = config;
    }

    /** Uploads on the calling thread, which must not be the main one. */
    public PutObjectResult putObject(PutObjectRequest request) {
        PutObjectResult result = new PutObjectResult();
        try {
            HttpUrl url = HttpUrl.get(config.endPoint).newBuilder().addPathSegment(appId)
                    .addPathSegment(request.bucket).addPathSegments(request.cosPath.replaceFirst("^/+", "")).build();
            String type = URLConnection.guessContentTypeFromName(request.file.getName());
            Request put = new Request.Builder().url(url).header("Authorization", request.sign)
                    .put(RequestBody.create(request.file, MediaType.get(type != null ? type : "application/octet-stream"))).build();
            try (Response response = HTTP.newCall(put).execute()) {
                if (response.isSuccessful()) result.source_url = url.toString();
                else result.msg = "HTTP " + response.code() + " " + response.body().string();
            }
        } catch (Exception e) {
            result.msg = e.toString();
        }
        if (request.listener != null) new Handler(Looper.getMainLooper()).post(() -> {
            if (result.source_url != null) request.listener.onSuccess(request, result);
            else request.listener.onFailed(request, result);
        });
        return result;
    }

    public void putObjectAsyn(PutObjectRequest request) {
        new Thread(() -> putObject(request)).start();
    }
}
