package com.kakao;

import android.os.Bundle;

import org.json.JSONArray;

public class PhotoKakaoStoryPostParamBuilder extends BasicKakaoStoryPostParamBuilder {
    private String content;
    private final JSONArray imageURLs = new JSONArray();

    /**
     * Each URL is appended in array order, and duplicates are kept.
     */
    public PhotoKakaoStoryPostParamBuilder(String[] imageUrls) {
        for (String str : imageUrls) {
            this.imageURLs.put(str);
        }
    }

    @Override
    public Bundle build() throws KakaoParameterException {
        // At least one image URL is required. An empty constructor array fails here, before any
        // base parameters are built.
        if (this.imageURLs.length() == 0) {
            throw new KakaoParameterException(KakaoParameterException.ERROR_CODE.CORE_PARAMETER_MISSING, "addImageURL(String) is required.");
        }
        Bundle build = super.build();
        if (this.content != null) {
            build.putString("content", this.content);
        }
        if (this.imageURLs.length() != 0) {
            // All URLs go as one JSON array string, e.g. ["a.jpg","b.jpg"].
            build.putString("image_url_list", this.imageURLs.toString());
        }
        return build;
    }

    public PhotoKakaoStoryPostParamBuilder setContent(String content) {
        this.content = content;
        return this;
    }
}
