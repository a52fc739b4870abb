/*
 * Callback through which each APIUtil request delivers its single AsyncHttpClientResponse result.
 */
package com.cyvaro.Utils;

public interface AsyncResponse {
    void processFinish(Object output);
}
