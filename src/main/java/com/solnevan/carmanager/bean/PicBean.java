/*
 * Mutable holder for one picture address string.
 */
package com.solnevan.carmanager.bean;

/**
 * A picture address.
 */
public class PicBean {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
