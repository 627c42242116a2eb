/*
 * Holds an int version next to a version-number string, a download address and release text, all
 * read-only.
 */
package com.solnevan.carmanager.bean;

/**
 * The latest app version.
 */
public class VersionBean {
    private int version;
    private String appVersionUrl;
    private String appVersionNumber;
    private String content;

    public int getVersion() {
        return version;
    }

    public String getAppVersionUrl() {
        return appVersionUrl;
    }

    public String getAppVersionNumber() {
        return appVersionNumber;
    }

    public String getContent() {
        return content;
    }
}
