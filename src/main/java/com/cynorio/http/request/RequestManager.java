/*
 * Each execute hands one request to a pooled worker thread and posts its parsed result, or
 * whatever it threw, to the main looper for the request's deliver; requests run independently, in
 * no set order.
 */
package com.cynorio.http.request;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs requests off the main thread and delivers their results on it. */
public class RequestManager {
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public <T> void execute(HttpRequest<T> request) {
        executor.execute(() -> {
            try {
                T response = request.execute();
                mainHandler.post(() -> request.deliver(response, null));
            } catch (Exception e) {
                mainHandler.post(() -> request.deliver(null, e));
            }
        });
    }
}
