/*
 * Stand-in for the Kakao Android SDK's HTTP helpers: the shared client, request addresses and form
 * parameters.
 */
package com.kakao.http;

import android.os.Bundle;

import com.kakao.helper.ServerProtocol;
import com.ning.http.client.AsyncHttpClient;

public class HttpRequestTask {
    public static final AsyncHttpClient ASYNC_HTTP_CLIENT = new AsyncHttpClient();

    public static String createBaseURL(String authority, String path) {
        return ServerProtocol.URL_SCHEME + "://" + authority + "/" + path;
    }

    public static void addParams(AsyncHttpClient.BoundRequestBuilder builder, Bundle params) {
        for (String key : params.keySet()) {
            String value = params.getString(key);
            if (value != null) {
                builder.addFormParam(key, value);
            }
        }
    }
}
