/*
 * Stand-in for the Kakao Android SDK's server constants. The API host is the stub server's Kakao
 * part (stubserver.SocialStub), which answers the push calls.
 */
package com.kakao.helper;

public class ServerProtocol {
    public static final String URL_SCHEME = "http";
    public static final String API_AUTHORITY = "localhost:18080/kakao";
}
