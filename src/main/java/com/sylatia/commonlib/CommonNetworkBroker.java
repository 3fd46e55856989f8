/*
 * getEnvironment goes through GenericPersistenceManager, so that manager must be initialised, and
 * initInstance called, before any send, or the calls fail on null. The base URL is fixed when a
 * request is queued, not when the worker reaches it. The worker is a daemon thread, so pending
 * requests never keep the JVM running. Each response is classed by status into one CallbackNetwork
 * method, which is then posted to the main looper.
 */
package com.sylatia.commonlib;

import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton that sends HTTP requests to the current environment's server, one at a time on a
 * background thread, and reports each result on the main thread.
 */
public class CommonNetworkBroker {

    private static CommonNetworkBroker INSTANCE;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "CommonNetworkBroker");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Only the first call creates the broker; the application argument is not kept.
     */
    public static void initInstance(Application application) {
        if (INSTANCE == null) {
            INSTANCE = new CommonNetworkBroker();
        }
    }

    public static CommonNetworkBroker getInstance() {
        return INSTANCE;
    }

    /**
     * The environment persisted by GenericPersistenceManager, PRODUCTION when none is.
     */
    public Environment getEnvironment() {
        return GenericPersistenceManager.getInstance().getEnvironment();
    }

    /**
     * GET of the environment's base URL + path, with params, when given, added to the query.
     */
    public void sendGet(String path, Map<String, String> params, CallbackNetwork callback) {
        StringBuilder query = new StringBuilder(path);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // The first pair opens the query with '?' and later ones use '&'; a path already
                // holding '?' gets '&' from the start. Keys and values pass through Uri.encode, so
                // {q: "a b"} on "/x" gives "/x?q=a%20b".
                query.append(query.indexOf("?") < 0 ? '?' : '&').append(Uri.encode(param.getKey()))
                        .append('=').append(Uri.encode(param.getValue()));
            }
        }
        send("GET", query.toString(), null, callback);
    }

    /**
     * POST of a JSON body to the environment's base URL + path.
     */
    public void sendPost(String path, String json, CallbackNetwork callback) {
        send("POST", path, json, callback);
    }

    private void send(String method, String path, String json, CallbackNetwork callback) {
        // Resolved on the caller's thread. A null base URL becomes the text "null" before the
        // path, which new URL rejects with a MalformedURLException, an IOException, so
        // networkFailure is reported.
        String url = getEnvironment().getBaseUrl() + path;
        mExecutor.execute(() -> {
            Runnable result;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                if (json != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(json.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = connection.getResponseCode();
                String reason = connection.getResponseMessage();
                // The body is read only for 2xx. 401 and 403 are tested before the 5xx range, and
                // anything else, such as 404, goes to failure with status and reason phrase.
                if (status >= 200 && status < 300) {
                    String body = read(connection.getInputStream());
                    result = () -> callback.success(body);
                } else if (status == 401 || status == 403) {
                    result = callback::authFailure;
                } else if (status >= 500) {
                    result = callback::serverFailure;
                } else {
                    result = () -> callback.failure(status, reason);
                }
                connection.disconnect();
            } catch (IOException e) {
                result = callback::networkFailure;
            }
            // Only the callback moves to the main thread; the request and body reading stay on the
            // worker. An exception other than IOException ends the task with no callback.
            new Handler(Looper.getMainLooper()).post(result);
        });
    }

    /**
     * Closes the stream and decodes everything as UTF-8, whatever charset the response declares.
     */
    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int count; (count = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * The current time in UTC, formatted with the given SimpleDateFormat pattern.
     */
    public static String getUTCTimestamp(String pattern) {
        // A new formatter per call, as SimpleDateFormat is not thread-safe; Locale.US keeps digits
        // and names independent of the device locale.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
