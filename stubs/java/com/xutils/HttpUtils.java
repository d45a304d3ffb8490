/*
 * Stand-in for xUtils' HttpUtils (outside code that can't be had here): a small working
 * replacement doing real HTTP over HttpURLConnection. send returns at once; the request runs on a
 * background thread and its callback is posted to the main Looper afterwards.
 */
package com.xutils;

import android.os.Handler;
import android.os.Looper;

import com.xutils.exception.HttpException;
import com.xutils.http.RequestParams;
import com.xutils.http.ResponseInfo;
import com.xutils.http.callback.RequestCallBack;
import com.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike xUtils, whose send returns an HttpHandler that can cancel the request, send here returns
 * nothing, so a started request always runs to its end; requests share a pool of daemon threads
 * and fail after 15 seconds without a connection or a read.
 */
public class HttpUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "xutils-http");
        t.setDaemon(true);
        return t;
    });

    private final String userAgent;

    public HttpUtils(String userAgent) {
        this.userAgent = userAgent;
    }

    /** Responses are never cached here, so the expiry has nothing to act on. */
    public void configCurrentHttpCacheExpiry(long expiry) {
    }

    @SuppressWarnings("unchecked")
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            HttpException error = null;
            String body = null;
            try {
                String query = params == null ? "" : params.toString();
                String full = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
                HttpURLConnection conn = (HttpURLConnection) new URL(full).openConnection();
                conn.setRequestMethod(method.name());
                conn.setRequestProperty("User-Agent", userAgent);
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                int code = conn.getResponseCode();
                InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (in != null) {
                    in.transferTo(out);
                    in.close();
                }
                body = out.toString("UTF-8");
                if (code < 200 || code >= 300) {
                    error = new HttpException("HTTP " + code);
                }
            } catch (Exception e) {
                error = new HttpException(e.toString());
            }
            final HttpException failure = error;
            final String result = body;
            main.post(() -> {
                if (callBack == null) {
                    return;
                }
                if (failure != null) {
                    callBack.onFailure(failure, failure.getMessage());
                } else {
                    callBack.onSuccess(new ResponseInfo<T>((T) result));
                }
            });
        });
    }
}
