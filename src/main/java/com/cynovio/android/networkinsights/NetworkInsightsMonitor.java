/*
 * Checks whether URLs can be reached. start copies the list and walks it on one new thread,
 * probing the URLs in order and passing each Result to the listener as soon as it is ready.
 * Listener calls therefore arrive off the UI thread, one per URL, in list order.
 */
package com.cynovio.android.networkinsights;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Probes each URL once with a GET, on a background thread, and reports its status and latency. A
 * URL that cannot be reached is reported with status -1.
 */
public class NetworkInsightsMonitor {
    /**
     * Used as both the connect timeout and the read timeout, so one unresponsive URL can hold the
     * thread for about ten seconds.
     */
    private static final int TIMEOUT_MILLIS = 5000;

    private final Listener listener;

    public interface Listener {
        void onResult(Result result);
    }

    public static class Result {
        private final String url;
        private final int statusCode;
        private final String statusMessage;
        private final long latency;

        Result(String url, int statusCode, String statusMessage, long latency) {
            this.url = url;
            this.statusCode = statusCode;
            this.statusMessage = statusMessage;
            this.latency = latency;
        }

        public String getUrl() {
            return url;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getStatusMessage() {
            return statusMessage;
        }

        /** Milliseconds until the status came back. */
        public long getLatency() {
            return latency;
        }
    }

    public NetworkInsightsMonitor(Context context, Listener listener) {
        this.listener = listener;
    }

    public void start(List<String> urls) {
        if (urls == null) {
            return;
        }
        // The copy means later changes to the caller's list do not affect the run; an empty list
        // starts a thread that reports nothing.
        final List<String> targets = new ArrayList<>(urls);
        new Thread(() -> {
            for (String url : targets) {
                listener.onResult(probe(url));
            }
        }).start();
    }

    private static Result probe(String url) {
        // Timing starts before the connection is opened, so the latency includes the connect as
        // well as the wait for the status line.
        long start = System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // getResponseCode sends the request, a GET by default, and blocks until the status
            // line arrives.
            int code = connection.getResponseCode();
            return new Result(url, code, connection.getResponseMessage(), System.currentTimeMillis() - start);
        } catch (IOException e) {
            // A failure becomes a Result with the exception text as its message, so the loop goes
            // on to the next URL.
            return new Result(url, -1, e.toString(), System.currentTimeMillis() - start);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
