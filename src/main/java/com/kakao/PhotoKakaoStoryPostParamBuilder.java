/*
 * Builds the parameters for a photo story post. The image URLs passed to the constructor are
 * gathered into a JSON array. build() adds the optional content text and that array, as one
 * string, to the parameters the base builder makes.
 */
package com.kakao;

import android.os.Bundle;

import org.json.JSONArray;

public class PhotoKakaoStoryPostParamBuilder extends BasicKakaoStoryPostParamBuilder {
    private String content;
    private final JSONArray imageURLs = new JSONArray();

    public PhotoKakaoStoryPostParamBuilder(String[] imageUrls) {
        for (String imageUrl : imageUrls) {
            this.imageURLs.put(imageUrl);
        }
    }

    @Override
    public Bundle build() throws KakaoParameterException {
        // An empty constructor array ends up here, so build fails before any base parameters are
        // made.
        if (this.imageURLs.length() == 0) {
            throw new KakaoParameterException(KakaoParameterException.ERROR_CODE.CORE_PARAMETER_MISSING, "addImageURL(String) is required.");
        }
        Bundle params = super.build();
        if (this.content != null) {
            params.putString("content", this.content);
        }
        if (this.imageURLs.length() != 0) {
            // The whole list goes out as one JSON text value, for example ["a.jpg","b.jpg"] for
            // two URLs.
            params.putString("image_url_list", this.imageURLs.toString());
        }
        return params;
    }

    public PhotoKakaoStoryPostParamBuilder setContent(String content) {
        this.content = content;
        return this;
    }
}
