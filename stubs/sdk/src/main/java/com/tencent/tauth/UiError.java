// Stand-in for the Tencent QQ open SDK (com.tencent.tauth): the error given to IUiListener.onError.
package com.tencent.tauth;

public class UiError {
}
