/*
 * Runs a plain GET with HttpURLConnection and hands back the response stream only for a 200
 * status.
 */
package com.sollevia.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP helpers.
 */
public final class HttpUtils {

    private HttpUtils() {

    }

    /**
     * Returns the body of a GET on the URL, or null when the answer is not HTTP 200.
     */
    public static InputStream get(String url) throws IOException {

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // getResponseCode sends the request; connection failures surface here as IOException.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {

            connection.disconnect();
            return null;
        }
        // Closing the returned stream is left to the caller.
        return connection.getInputStream();
    }
}
