/*
 * Stand-in for the Kakao Android SDK's push registration callbacks. The server answers a
 * registration with the number of days it stays valid; subclasses decide what a closed session means.
 */
package com.kakao;

import com.kakao.helper.Logger;
import com.kakao.http.HttpResponseHandler;

public abstract class PushRegisterHttpResponseHandler extends HttpResponseHandler<Integer> {
    @Override
    public abstract void onHttpSessionClosedFailure(APIErrorResult errorResult);

    @Override
    public void onHttpSuccess(Integer expiresInDays) {
        Logger.getInstance().d("pushToken registered for " + expiresInDays + " days");
    }

    @Override
    public void onHttpFailure(APIErrorResult apiErrorResult) {
        Logger.getInstance().d("PushRegisterHttpResponseHandler : failure : " + apiErrorResult);
    }
}
