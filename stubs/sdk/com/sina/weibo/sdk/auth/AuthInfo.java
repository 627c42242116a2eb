// Stand-in for the Weibo SDK's AuthInfo (com.sina.weibo.sdk.auth): the app's Weibo registration.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    /** The stand-in's sign-in needs no registration, so nothing is kept. */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
