package com.cyvaro.Utils;

import cz.msebera.android.httpclient.Header;

/**
 * What APIUtil hands to AsyncResponse: the status code, headers and body of a response.
 */
public class AsyncHttpClientResponse {
    private final int statusCode;
    private final Header[] headers;
    private final byte[] responseBody;

    public AsyncHttpClientResponse(int statusCode, Header[] headers, byte[] responseBody) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.responseBody = responseBody;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Header[] getHeaders() {
        return headers;
    }

    public byte[] getResponseBody() {
        return responseBody;
    }
}
