/*
 * Stand-in for the Kakao Android SDK's KakaoStory post parameter builder (the SDK is not served by
 * the registries reached here). Base of the post builders: the shared parameters of a story post.
 */
package com.kakao;

import android.os.Bundle;

public class BasicKakaoStoryPostParamBuilder {
    public Bundle build() throws KakaoParameterException {
        return new Bundle();
    }
}
