/*
 * Handles the response to a push-message send by logging either success or the API error.
 * Subclasses must supply the handling for a closed session, which stays abstract here.
 */
package com.kakao;

import com.kakao.helper.Logger;
import com.kakao.http.HttpResponseHandler;

public abstract class PushSendHttpResponseHandler extends HttpResponseHandler<Void> {
    @Override
    public abstract void onHttpSessionClosedFailure(APIErrorResult errorResult);

    @Override
    public void onHttpSuccess(Void result) {
        Logger.getInstance().d("success to send message");
    }

    @Override
    public void onHttpFailure(APIErrorResult apiErrorResult) {
        Logger.getInstance().d("PushSendHttpResponseHandler : failure : " + apiErrorResult);
    }
}
