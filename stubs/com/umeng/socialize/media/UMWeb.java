/*
 * Stand-in for the Umeng share SDK's web page media: the page's url.
 */
package com.umeng.socialize.media;

public class UMWeb {
    public final String url;

    public UMWeb(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "web " + url;
    }
}
