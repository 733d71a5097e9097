/*
 * Stand-in for the Umeng share SDK's image media: the image's path or url.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public final String image;

    public UMImage(Context context, String image) {
        this.image = image;
    }

    @Override
    public String toString() {
        return "image " + image;
    }
}
