// Stand-in for VolleyPlus, which no registry here serves: just the members the app calls.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Sends each request over HTTP on its own threads and answers on the main looper. */
public class RequestQueue {
    private final ExecutorService executor = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "volley");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Requests added after stop() are never sent. */
    public <T> Request<T> add(Request<T> request) {
        if (executor.isShutdown())
            return request;
        executor.execute(() -> {
            VolleyError error = null;
            for (int attempt = 0; attempt <= request.getRetryPolicy().getMaxRetries(); attempt++) {
                try {
                    String body = perform(request, request.getRetryPolicy().getTimeoutMs(attempt));
                    mainHandler.post(() -> request.deliverResponse(body));
                    return;
                } catch (VolleyError e) {
                    error = e;
                    break;
                } catch (IOException e) {
                    error = new VolleyError(e.toString(), e);
                }
            }
            VolleyError failure = error;
            mainHandler.post(() -> request.deliverError(failure));
        });
        return request;
    }

    /** Stops the queue's threads: requests still waiting are never sent. */
    public void stop() {
        executor.shutdownNow();
    }

    private static String perform(Request<?> request, int timeoutMs) throws IOException, VolleyError {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl().replace(" ", "%20")).openConnection();
        try {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            // Here shouldCache only switches the connection's own HTTP cache, unlike Volley, which
            // keeps its own disk cache of responses and answers repeated requests from it.
            connection.setUseCaches(request.shouldCache());
            connection.setRequestMethod(request.getMethod() == Request.Method.POST ? "POST" : "GET");
            int status = connection.getResponseCode();
            // Volley reports such a status as a VolleyError subclass that carries the response,
            // whereas this stub gives a plain VolleyError with only a message.
            if (status < 200 || status > 299)
                throw new VolleyError("Unexpected response code " + status + " for " + request.getUrl());
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; )
                    out.write(buffer, 0, n);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
