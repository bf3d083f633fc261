package com.cynovio.android.http;

/**
 * Status, message and body text of a reply. Subclasses are made by the clients through their
 * no-argument constructor.
 */
public class BaseHttpResponse implements HttpResponse {
    private int code;
    private String message;
    private String body;

    public BaseHttpResponse() {
    }

    void set(int code, String message, String body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getBody() {
        return body;
    }

    /** Any 2xx status. */
    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }
}
