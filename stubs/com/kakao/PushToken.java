/*
 * Stand-in for the Kakao Android SDK's push token store. The app keeps no registration id of its
 * own, so clearing it after a deregistration has nothing to remove.
 */
package com.kakao;

public class PushToken {
    public static void clearRegistrationId() {
    }
}
