/*
 * Issues the push API's POST requests: register a device token, deregister one device, a
 * deregister call that sends no parameters, and send a message to a device. Each method fills a
 * Bundle of parameters and prepares a POST to a path under the API authority. It then attaches the
 * access-token header and the parameters. Finally it hands the built request, together with the
 * caller's handler, to APIHttpRequestTask.checkSessionAndExecute. Each method returns nothing, so
 * any outcome reaches the caller only through that handler.
 */
package com.kakao;

import android.os.Bundle;

import com.kakao.helper.ServerProtocol;
import com.kakao.http.HttpRequestTask;
import com.kakao.rest.APIHttpRequestTask;
import com.ning.http.client.AsyncHttpClient;

public class PushService {
    public static void registerPushToken(PushRegisterHttpResponseHandler pushRegisterHttpResponseHandler, String pushToken, String deviceId) {
        Bundle params = new Bundle();
        params.putString("device_id", deviceId);
        // The push type is fixed to "gcm", and deregisterPushToken sends the same value. The token
        // is paired with the caller's device id.
        params.putString("push_type", "gcm");
        params.putString("push_token", pushToken);

        String url = HttpRequestTask.createBaseURL(ServerProtocol.API_AUTHORITY, "v1/push/register");
        AsyncHttpClient.BoundRequestBuilder builder = HttpRequestTask.ASYNC_HTTP_CLIENT.preparePost(url);
        APIHttpRequestTask.addTokenHeader(builder);
        HttpRequestTask.addParams(builder, params);

        // Registration reads its response as Integer, while the three other requests expect no
        // body (Void).
        APIHttpRequestTask.checkSessionAndExecute(
                new APIHttpRequestTask<Integer>(builder.build(), pushRegisterHttpResponseHandler, Integer.class),
                pushRegisterHttpResponseHandler);
    }

    /**
     * Names a single device by its id, and the push type must match what registration used.
     */
    public static void deregisterPushToken(PushDeregisterHttpResponseHandler pushDeregisterHttpResponseHandler,String deviceID) {
        Bundle params = new Bundle();
        params.putString("device_id", deviceID);
        params.putString("push_type", "gcm");

        String url = HttpRequestTask.createBaseURL(ServerProtocol.API_AUTHORITY, "v1/push/deregister");
        AsyncHttpClient.BoundRequestBuilder builder = HttpRequestTask.ASYNC_HTTP_CLIENT.preparePost(url);
        APIHttpRequestTask.addTokenHeader(builder);
        HttpRequestTask.addParams(builder, params);

        APIHttpRequestTask.checkSessionAndExecute(
                        new APIHttpRequestTask<Void>(builder.build(), pushDeregisterHttpResponseHandler, Void.class),
                        pushDeregisterHttpResponseHandler
                                              );
    }

    /**
     * Posts to the same deregister path as deregisterPushToken but with an empty Bundle, so
     * neither device_id nor push_type is sent.
     */
    public static void deregisterPushTokenAll(PushDeregisterHttpResponseHandler pushDeregisterHttpResponseHandler) {
        Bundle params = new Bundle();

        String url = HttpRequestTask.createBaseURL(ServerProtocol.API_AUTHORITY, "v1/push/deregister");
        AsyncHttpClient.BoundRequestBuilder builder = HttpRequestTask.ASYNC_HTTP_CLIENT.preparePost(url);
        APIHttpRequestTask.addTokenHeader(builder);
        HttpRequestTask.addParams(builder, params);

        APIHttpRequestTask.checkSessionAndExecute(
                        new APIHttpRequestTask<Void>(builder.build(), pushDeregisterHttpResponseHandler, Void.class),
                        pushDeregisterHttpResponseHandler
                                              );
    }

    /**
     * Sends the message text and the target device id, with no push_type, unlike register and
     * deregister. The success result is expected to be empty.
     */
    public static void sendPushMessage(PushSendHttpResponseHandler pushSendHttpResponseHandler, String pushMessage,
                                       String deviceID) {
        Bundle params = new Bundle();
        params.putString("device_id", deviceID);
        params.putString("push_message", pushMessage);

        String url = HttpRequestTask.createBaseURL(ServerProtocol.API_AUTHORITY, "v1/push/send");
        AsyncHttpClient.BoundRequestBuilder builder = HttpRequestTask.ASYNC_HTTP_CLIENT.preparePost(url);
        APIHttpRequestTask.addTokenHeader(builder);
        HttpRequestTask.addParams(builder, params);

        APIHttpRequestTask.checkSessionAndExecute(
                new APIHttpRequestTask<Void>(builder.build(), pushSendHttpResponseHandler, Void.class),
                pushSendHttpResponseHandler);
    }
}
