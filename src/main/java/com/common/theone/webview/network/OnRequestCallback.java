/*
 * Result callback for a request: success carries the response text, and failure carries nothing.
 */
package com.common.theone.webview.network;

public interface OnRequestCallback {

    void onSuccess(String data);

    void onError();
}
