/*
 * Stand-in for the Kakao Android SDK's push token store: the device's push registration id, as
 * registered with the Kakao push server.
 */
package com.kakao;

public class PushToken {
    private static String registrationId;

    public static void clearRegistrationId() {
        registrationId = null;
    }
}
