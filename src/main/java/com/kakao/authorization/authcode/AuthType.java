/*
 * Lists three login routes, each with a fixed number from 0 to 2. valueOf(int) maps a number back
 * to its constant.
 */
package com.kakao.authorization.authcode;

public enum AuthType {
    KAKAO_TALK(0),
    KAKAO_STORY(1),
    KAKAO_ACCOUNT(2);
    
    private final int number;

    private AuthType(int number) {
        this.number = number;
    }

    public int getNumber() {
        return this.number;
    }

    /**
     * Returns null for any number outside 0 to 2, for example valueOf(3), so callers must check
     * the result. This overloads the enum's built-in valueOf(String) and does not replace it.
     */
    public static AuthType valueOf(int number) {
        if (number == KAKAO_TALK.getNumber()) {
            return KAKAO_TALK;
        }
        if (number == KAKAO_STORY.getNumber()) {
            return KAKAO_STORY;
        }
        if (number == KAKAO_ACCOUNT.getNumber()) {
            return KAKAO_ACCOUNT;
        }
        return null;
    }
}
