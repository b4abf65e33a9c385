/*
 * Handles the response to a push-token deregistration. On success it clears the stored
 * registration id and logs; on failure it only logs. Subclasses must supply the handling for a
 * closed session.
 */
package com.kakao;

import com.kakao.helper.Logger;
import com.kakao.http.HttpResponseHandler;

public abstract class PushDeregisterHttpResponseHandler extends HttpResponseHandler<Void> {
    @Override
    public abstract void onHttpSessionClosedFailure(APIErrorResult errorResult);

    @Override
    public void onHttpSuccess(Void result) {
        PushToken.clearRegistrationId();
        Logger.getInstance().d("pushToken deregistered");
    }

    @Override
    public void onHttpFailure(APIErrorResult apiErrorResult) {
        Logger.getInstance().d("PushDeregisterHttpResponseHandler : failure : " + apiErrorResult);
    }
}
