/*
 * Sends GET requests and form-encoded POST requests over HttpURLConnection and returns the status
 * code, status message and UTF-8 body as an HttpResponse. Each request first makes sure a
 * process-wide CookieManager is the default cookie handler, so cookies received are sent again on
 * later requests. Failures never throw: an IOException becomes a 503 response that carries the
 * exception message and empty content.
 */
package com.calvezo.app.api.util;

import com.calvezo.app.api.API;
import com.calvezo.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class HttpClient {
    private static final String TAG = Log.makeLogTag(HttpClient.class);
    /**
     * Used for both the connect timeout and the read timeout, 15 seconds each.
     */
    private static final int TIMEOUT_MS = 15000;

    private HttpClient() {
    }

    public static HttpResponse get(String url) {
        return request(url, null);
    }

    public static HttpResponse post(String url, String body) {
        // A null body still sends a POST, with an empty body, because request() treats only a null
        // body as a GET.
        return request(url, body == null ? "" : body);
    }

    private static synchronized void installCookieManager() {
        // Installs a manager only when the default is not already a CookieManager, so the cookie
        // store set up by the first request is kept. The method is synchronized so that concurrent
        // first requests install only one.
        if (!(CookieHandler.getDefault() instanceof CookieManager)) {
            CookieHandler.setDefault(new CookieManager());
        }
    }

    private static HttpResponse request(String url, String body) {
        installCookieManager();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("User-Agent", API.getUserAgent());
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // For 4xx and 5xx codes the body is read from the error stream, which can be null, and
            // read() turns a null stream into empty content.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResponse(code, connection.getResponseMessage(), read(in));
        } catch (IOException e) {
            Log.w(TAG, "Request failed: " + e.getMessage());
            return new HttpResponse(HttpURLConnection.HTTP_UNAVAILABLE, e.getMessage(), "");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
