// Stand-in for the Weibo SDK's Oauth2AccessToken (com.sina.weibo.sdk.auth): a Weibo sign-in's token.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

/**
 * A token is valid only while non-empty and unexpired; a missing or non-numeric expires_in leaves
 * expiresTime 0, so such a token is never valid.
 */
public class Oauth2AccessToken {
    private final String token;
    private final long expiresTime;

    private Oauth2AccessToken(String token, long expiresTime) {
        this.token = token;
        this.expiresTime = expiresTime;
    }

    /** Reads "access_token" and "expires_in" (seconds, as text); null for no bundle. */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        if (values == null) {
            return null;
        }
        long expiresTime = 0;
        String expiresIn = values.getString("expires_in");
        if (expiresIn != null) {
            try {
                expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
            } catch (NumberFormatException e) {
                expiresTime = 0;
            }
        }
        return new Oauth2AccessToken(values.getString("access_token"), expiresTime);
    }

    public boolean isSessionValid() {
        return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
    }

    public String getToken() {
        return token;
    }
}
