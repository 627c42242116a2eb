// Stand-in for the QQ open SDK's UiError (com.tencent.tauth): why a QQ request failed. The stand-in's
// requests do not fail, so it makes none.
package com.tencent.tauth;

public class UiError {
}
