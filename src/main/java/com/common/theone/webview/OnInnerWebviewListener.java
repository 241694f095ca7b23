/*
 * Callbacks that the JavaScript bridge invokes for page requests. ComWebview's inner class
 * implements each one, and getKey is the only one that returns a value to the page.
 */
package com.common.theone.webview;

/**
 * ComWebviewJsInterface 把网页的调用交给它
 */
public interface OnInnerWebviewListener {

    void androidComponentHide(String data);

    void androidComponentShow(String data);

    void appBackPage(String data);

    void dialog(String url, String data);

    String getKey(String key);

    void setKey(String data);

    void jumpAndroidPage(String className, String data);

    void jumpWebView(String jumpUrl, String backUrl, int isReturn);

    void OnRequestSuccess(String functionName, String data);
}
