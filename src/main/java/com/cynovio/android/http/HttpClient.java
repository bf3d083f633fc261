package com.cynovio.android.http;

import java.io.IOException;

public final class HttpClient {
    /** Runs the request on the calling thread; every failure is an IOException. */
    public static <T extends BaseHttpResponse> T execute(HttpRequest request, Class<T> type) throws IOException {
        return LoggingHttpClient.execute(request, type);
    }

    private HttpClient() {
    }
}
