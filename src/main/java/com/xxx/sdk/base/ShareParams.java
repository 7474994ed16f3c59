/*
 * Share parameters holding a single link, set through setUrl.
 */
package com.xxx.sdk.base;

/**
 * What to share: a link.
 */
public class ShareParams {
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }
}
