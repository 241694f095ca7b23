/*
 * WebView that enables JavaScript and passes page calls through ComWebviewJsInterface to its inner
 * listener, which acts on the host view tree. Work that touches views is posted to the view's
 * thread with post(): hiding or showing views by resource name, going back, opening a dialog that
 * holds another ComWebview, and calling back into the page. Key-value pairs sent by the page
 * persist in a private SharedPreferences file. Navigation starts activities and adds
 * FLAG_ACTIVITY_NEW_TASK when the context is not an Activity.
 */
package com.common.theone.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.common.theone.webview.activity.SDKHtmlActivity;
import com.common.theone.webview.interfaces.ComWebviewJsInterface;

import java.util.Map;

/**
 * SDK 的网页容器：开启 JavaScript，并以 {@link #JS_NAME} 向网页提供 ComWebviewJsInterface
 */
public class ComWebview extends WebView {

    /**
     * Name the page uses to reach the bridge, e.g. window.theoneSdk.
     */
    public static final String JS_NAME = "theoneSdk";

    private static final String KEY_PREFS = "theone_webview_keys";

    public ComWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
        // Each instance, including those built for dialogs, gets its own interface object and
        // listener, bound to itself.
        addJavascriptInterface(new ComWebviewJsInterface(new InnerWebviewListener()), JS_NAME);
    }

    private SharedPreferences getKeyPreferences() {
        return getContext().getSharedPreferences(KEY_PREFS, Context.MODE_PRIVATE);
    }

    private void startPage(Intent intent) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
        // context, such as an application context.
        if (!(getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(intent);
    }

    /**
     * 按资源 id 名称显示或隐藏当前页面中的组件
     */
    private void setComponentVisibility(String idName, int visibility) {
        post(() -> {
            // getIdentifier returns 0 when the host package has no id of that name, e.g.
            // "btn_close" resolves to R.id.btn_close. The search starts at the root view, so any
            // view in the same window can be reached; unknown names are ignored.
            int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
            View view = id == 0 ? null : getRootView().findViewById(id);
            if (view != null) {
                view.setVisibility(visibility);
            }
        });
    }

    private class InnerWebviewListener implements OnInnerWebviewListener {

        @Override
        public void androidComponentHide(String data) {
            setComponentVisibility(data, View.GONE);
        }

        @Override
        public void androidComponentShow(String data) {
            setComponentVisibility(data, View.VISIBLE);
        }

        /**
         * Goes back in page history when possible; otherwise finishes the hosting Activity, and
         * does nothing when the context is not an Activity.
         */
        @Override
        public void appBackPage(String data) {
            post(() -> {
                if (canGoBack()) {
                    goBack();
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            });
        }

        @Override
        public void dialog(String url, String data) {
            post(() -> {
                Dialog dialog = new Dialog(getContext());
                // The nested page is a full ComWebview, so scripts inside the dialog get the same
                // bridge methods.
                ComWebview page = new ComWebview(getContext(), null);
                page.loadUrl(url);
                dialog.setContentView(page);
                dialog.show();
            });
        }

        @Override
        public String getKey(String key) {
            // Returns "" for a key the page never stored.
            return getKeyPreferences().getString(key, "");
        }

        @Override
        public void setKey(String data) {
            // data must be a JSON object, and each value is stored in its string form, e.g.
            // {"a":1,"b":true} stores "1" and "true". getKey later returns those strings.
            JSONObject values = JSON.parseObject(data);
            SharedPreferences.Editor editor = getKeyPreferences().edit();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                editor.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
            editor.apply();
        }

        @Override
        public void jumpAndroidPage(String className, String data) {
            // className is a fully qualified activity class name inside this app's package; the
            // page's data string travels as the "data" extra.
            startPage(new Intent().setClassName(getContext(), className).putExtra("data", data));
        }

        @Override
        public void jumpWebView(String jumpUrl, String backUrl, int isReturn) {
            // Opens jumpUrl in SDKHtmlActivity, passed as the "url" extra.
            startPage(new Intent(getContext(), SDKHtmlActivity.class).putExtra("url", jumpUrl));
        }

        @Override
        public void OnRequestSuccess(String functionName, String data) {
            // Builds a call such as cb({"k":1}). data is inserted as-is, so a plain string must
            // arrive already quoted. evaluateJavascript must run on the UI thread, which is why
            // the call is posted.
            post(() -> evaluateJavascript(functionName + "(" + data + ")", null));
        }
    }
}
