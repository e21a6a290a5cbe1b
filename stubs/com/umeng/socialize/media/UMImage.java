/*
 * Plain stand-in for the share/sign-in SDK's UMImage, written for this project from the app's calls: an
 * image to share, given by its URL.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String mUrl;

    public UMImage(Context context, String url) {
        mUrl = url;
    }
}
