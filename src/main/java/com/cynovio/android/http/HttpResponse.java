/*
 * Status code, status message and body text of an HTTP reply.
 */
package com.cynovio.android.http;

public interface HttpResponse {
    int getCode();

    String getMessage();

    String getBody();
}
