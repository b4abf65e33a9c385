/*
 * Stand-in for the Kakao Android SDK's API error: the request address and the server's error text.
 */
package com.kakao;

public class APIErrorResult {
    private final String requestURL;
    private final String errorMessage;

    public APIErrorResult(String requestURL, String errorMessage) {
        this.requestURL = requestURL;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "APIErrorResult{requestURL='" + requestURL + "', errorMessage='" + errorMessage + "'}";
    }
}
