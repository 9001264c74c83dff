/*
 * Sends HTTP requests to the backend. makeUrlConnection turns a path into an absolute URL through
 * UrlUtils and sets the timeouts; send then drives one request to completion. getString is a GET
 * with no body, and any failure comes back as an IOException rather than null.
 */
package com.zalralor.helpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Connections to the app's backend. Paths are resolved against the backend URL of config.json.
 */
public class HttpClient {

    public static final String TAG = HttpClient.class.getName();
    /**
     * In milliseconds, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 10000;
    private static final HttpClient instance = new HttpClient();

    public static HttpClient get() {
        return instance;
    }

    /**
     * An unconnected connection, or null when the URL can't be opened.
     */
    public URLConnection makeUrlConnection(String url) {
        try {
            URLConnection connection = new URL(UrlUtils.toAbsolute(url)).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            return connection;
        } catch (IOException e) {
            L.e(TAG, url, e);
            return null;
        }
    }

    public String getString(String url) throws IOException {
        return send("GET", url, null);
    }

    /**
     * Sends the body (if any) with the method and returns the response body; throws on a failed
     * connection or an error status.
     */
    public String send(String method, String url, String body) throws IOException {
        // The cast holds only for http and https URLs; any other scheme throws ClassCastException
        // here.
        HttpURLConnection connection = (HttpURLConnection) makeUrlConnection(url);
        if (connection == null) {
            throw new IOException(Strings.build("Can't open ", url));
        }
        try {
            connection.setRequestMethod(method);
            if (body != null) {
                // doOutput must be set before getOutputStream is called, or HttpURLConnection
                // refuses to give one.
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode completes the request. A code of 400 or above throws with the
            // method, path and code, for example GET /items: 404.
            if (connection.getResponseCode() >= 400) {
                throw new IOException(Strings.build(method, " ", url, ": ", connection.getResponseCode()));
            }
            return Utils.readText(connection.getInputStream());
        } finally {
            // Runs on every path, after the body is fully read or an exception is thrown.
            connection.disconnect();
        }
    }
}
