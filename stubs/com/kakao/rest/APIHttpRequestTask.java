/*
 * Stand-in for the Kakao Android SDK's API request task: sends a request with the session's token
 * and hands the parsed answer to its handler on the main thread.
 */
package com.kakao.rest;

import com.kakao.APIErrorResult;
import com.kakao.http.HttpRequestTask;
import com.kakao.http.HttpResponseHandler;
import com.ning.http.client.AsyncCompletionHandler;
import com.ning.http.client.AsyncHttpClient;
import com.ning.http.client.Request;
import com.ning.http.client.Response;

public class APIHttpRequestTask<T> {
    /** The Kakao session's access token, set by a Kakao login; null while no session is open. */
    public static String accessToken;

    private final Request request;
    private final HttpResponseHandler<T> handler;
    private final Class<T> returnType;

    public APIHttpRequestTask(Request request, HttpResponseHandler<T> handler, Class<T> returnType) {
        this.request = request;
        this.handler = handler;
        this.returnType = returnType;
    }

    public static void addTokenHeader(AsyncHttpClient.BoundRequestBuilder builder) {
        builder.addHeader("Authorization", "Bearer " + accessToken);
    }

    /** Runs the task when a session is open, else tells the handler that the session is closed. */
    public static void checkSessionAndExecute(final APIHttpRequestTask<?> task, final HttpResponseHandler<?> handler) {
        if (accessToken == null || accessToken.isEmpty()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handler.onHttpSessionClosedFailure(new APIErrorResult(task.request.getUrl(), "session is closed"));
                }
            });
            return;
        }
        task.execute();
    }

    void execute() {
        HttpRequestTask.ASYNC_HTTP_CLIENT.executeRequest(request, new AsyncCompletionHandler<Void>() {
            @Override
            public Void onCompleted(Response response) throws Exception {
                final String body = response.getResponseBody("UTF-8");
                final int status = response.getStatusCode();
                if (status == 200) {
                    final T result = parse(body);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onHttpSuccess(result);
                        }
                    });
                }
                else {
                    fail(status == 401, body);
                }
                return null;
            }

            @Override
            public void onThrowable(Throwable t) {
                fail(false, String.valueOf(t.getMessage()));
            }
        });
    }

    private void fail(final boolean sessionClosed, final String message) {
        final APIErrorResult error = new APIErrorResult(request.getUrl(), message);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (sessionClosed) {
                    handler.onHttpSessionClosedFailure(error);
                }
                else {
                    handler.onHttpFailure(error);
                }
            }
        });
    }

    private T parse(String body) {
        if (returnType == Integer.class) {
            return returnType.cast(Integer.valueOf(body.trim()));
        }
        if (returnType == String.class) {
            return returnType.cast(body);
        }
        return null;
    }
}
