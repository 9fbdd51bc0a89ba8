/*
 * Holds one GET request's server index and listener. RequestManager calls execute on a worker
 * thread and then deliver on the main thread, while subclasses supply only the path and the body
 * parser. updateServerIndex gives the index to try after a given one.
 */
package com.cynorio.http.request;

import com.cynorio.App;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** A GET request to server number index of the servers setting; RequestManager runs it. */
public abstract class HttpRequest<T> {
    public interface OnResponseListener<T> {
        void onResponse(T response);

        void onException(Exception e);
    }

    protected final App app;
    private final int index;
    /**
     * Volatile, so a listener set or cleared on another thread is seen by the thread that runs
     * deliver.
     */
    private volatile OnResponseListener<T> listener;

    protected HttpRequest(App app, int index) {
        this.app = app;
        this.index = index;
    }

    public void setOnResponseListener(OnResponseListener<T> listener) {
        this.listener = listener;
    }

    /** The index of the server after index, or -1 when none is left. */
    public int updateServerIndex(int index) {
        // With three servers, index 1 gives 2 and index 2 gives -1.
        return index + 1 < app.getPreferences().getServers().size() ? index + 1 : -1;
    }

    /** The path and query after the server's address. */
    protected abstract String getPath();

    protected abstract T parse(String body);

    T execute() throws IOException {
        List<String> servers = app.getPreferences().getServers();
        // The server list is read again here; an index past its end throws, and RequestManager
        // passes that exception to onException.
        HttpURLConnection connection = (HttpURLConnection) new URL(servers.get(index) + getPath()).openConnection();
        // Connect within 5 s and read within 15 s; a timeout surfaces as an IOException.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(15000);
        try {
            // Any status other than 200, even another 2xx, fails with its code as the message,
            // such as "HTTP 404".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            // Runs on success and on failure alike, releasing the connection.
            connection.disconnect();
        }
    }

    /** Hands the result to the listener set at this moment, if any. */
    void deliver(T response, Exception e) {
        // Read once, so the null check and the call use the same listener.
        OnResponseListener<T> current = listener;
        if (current == null) {
            // With no listener, the result or the error is dropped.
            return;
        }
        if (e != null) {
            current.onException(e);
        } else {
            current.onResponse(response);
        }
    }
}
