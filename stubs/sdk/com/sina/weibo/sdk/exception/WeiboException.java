// Stand-in for the Weibo SDK's WeiboException (com.sina.weibo.sdk.exception). The stand-in's sign-in
// does not fail, so it makes none.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
