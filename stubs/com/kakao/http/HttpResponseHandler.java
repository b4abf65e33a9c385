/*
 * Stand-in for the Kakao Android SDK's response callbacks. They run on the main thread.
 */
package com.kakao.http;

import android.os.Handler;
import android.os.Looper;

import com.kakao.APIErrorResult;

public abstract class HttpResponseHandler<T> extends Handler {
    public HttpResponseHandler() {
        super(Looper.getMainLooper());
    }

    public abstract void onHttpSuccess(T result);

    public abstract void onHttpFailure(APIErrorResult errorResult);

    public abstract void onHttpSessionClosedFailure(APIErrorResult errorResult);
}
