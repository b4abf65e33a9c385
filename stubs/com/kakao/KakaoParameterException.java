/*
 * Stand-in for the Kakao Android SDK's parameter exception: a request was built with a missing or
 * wrong parameter.
 */
package com.kakao;

public class KakaoParameterException extends Exception {
    private static final long serialVersionUID = 1L;

    public enum ERROR_CODE {
        CORE_PARAMETER_MISSING
    }

    private final ERROR_CODE code;

    public KakaoParameterException(ERROR_CODE code, String message) {
        super(message);
        this.code = code;
    }

    public ERROR_CODE getCode() {
        return code;
    }
}
