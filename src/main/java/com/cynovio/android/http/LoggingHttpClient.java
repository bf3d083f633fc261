/*
 * Performs one blocking HTTP request with HttpURLConnection and fills a new response object made
 * from the given class. Failures are split by stage into three IOException subclasses.
 * ConnectionException covers opening and configuring the connection, TransmissionException covers
 * writing the body, and ResponseException covers reading the status and reply.
 */
package com.cynovio.android.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Runs an HTTP request on the calling thread and tells apart where it failed: connecting, sending
 * the body, or reading the reply.
 */
public final class LoggingHttpClient {

    /**
     * Each wrapper takes the cause's toString as its message and keeps the cause.
     */
    public static class ConnectionException extends IOException {
        ConnectionException(Throwable cause) {
            super(cause.toString(), cause);
        }
    }

    public static class TransmissionException extends IOException {
        TransmissionException(Throwable cause) {
            super(cause.toString(), cause);
        }
    }

    public static class ResponseException extends IOException {
        ResponseException(Throwable cause) {
            super(cause.toString(), cause);
        }
    }

    public static <T extends BaseHttpResponse> T execute(HttpRequest request, Class<T> type)
            throws ConnectionException, TransmissionException, ResponseException {
        T response;
        try {
            // Made first, so a class with no usable no-argument constructor fails with
            // IllegalArgumentException before any network work.
            response = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }

        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) request.getUrl().openConnection();
            connection.setConnectTimeout(request.getConnectTimeout());
            connection.setReadTimeout(request.getReadTimeout());
            // An unknown method makes setRequestMethod throw ProtocolException, an IOException, so
            // it surfaces as ConnectionException.
            connection.setRequestMethod(request.getMethod());
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Output is enabled only when there is a body; a null body sends nothing.
            connection.setDoOutput(request.getBody() != null);
            connection.connect();
        } catch (IOException e) {
            throw new ConnectionException(e);
        }

        try {
            String body = request.getBody();
            if (body != null) {
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            // Disconnects here because the reply block's finally, which disconnects otherwise, is
            // never reached.
            connection.disconnect();
            throw new TransmissionException(e);
        }

        try {
            int code = connection.getResponseCode();
            // Codes of 400 and up are read from the error stream, which may be null, giving a null
            // body. Example: a 404 with no error body returns a response with code 404, its
            // message and a null body rather than throwing.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            response.set(code, connection.getResponseMessage(), in == null ? null : readText(in));
            return response;
        } catch (IOException e) {
            throw new ResponseException(e);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reads to the end in 4096-byte chunks, closes the stream, and decodes the bytes as UTF-8.
     */
    private static String readText(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private LoggingHttpClient() {
    }
}
