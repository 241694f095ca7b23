/*
 * Drives SDKHtmlActivity and the JavaScript bridge it registers under ComWebview.JS_NAME. The
 * tests cover page loading, signed common parameters, ad config lookups, stored keys, requests
 * whose answers are passed back to the page, event logging and page commands. setUp starts a fresh
 * server and activity for each test and takes the bridge from the shadow WebView, so tests call
 * bridge methods directly instead of running JavaScript. Async results are observed through the
 * last script the WebView evaluated, or by idling the main looper.
 */
package com.common.theone.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.common.theone.R;
import com.common.theone.Stand;
import com.common.theone.webview.activity.SDKHtmlActivity;
import com.common.theone.webview.interfaces.ComWebviewJsInterface;
import com.common.theone.webview.network.NetworkRequestPost;
import com.common.theone.webview.network.OnRequestCallback;
import com.ixmebex.analytics.storage.LogDatabase;
import com.ixmebex.update.UpdateDialogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    private StandInServer server;
    private SDKHtmlActivity activity;
    private ShadowWebView webview;
    private ComWebviewJsInterface bridge;

    @Before
    public void setUp() throws Exception {
        server = Stand.start(0);
        // The activity reads its page from the "url" extra; page.html is resolved against the
        // server's base URL.
        Intent intent = new Intent().putExtra("url", Stand.url() + "page.html");
        activity = Robolectric.buildActivity(SDKHtmlActivity.class, intent).setup().get();
        webview = shadowOf((ComWebview) activity.findViewById(R.id.webview));
        bridge = (ComWebviewJsInterface) webview.getJavascriptInterface(ComWebview.JS_NAME);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pageLoadsItsUrlAndBackImageClosesIt() {
        // getLastLoadedUrl records the argument given to loadUrl.
        assertEquals(Stand.url() + "page.html", webview.getLastLoadedUrl());
        assertTrue(((ComWebview) activity.findViewById(R.id.webview)).getSettings().getJavaScriptEnabled());
        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void commonParamsAreSignedAndSplitCleanly() {
        // Common parameters come from the manifest's settings in a fixed order ending with udid,
        // whose value is not checked.
        assertTrue(bridge.getComArgs().startsWith("channel=official&vestId=v1001&productId=p2001&version=1&udid="));
        String signed = bridge.getComArgsParam("level=3");
        // Each key is matched with its surrounding ampersands, so level=3 must sit between other
        // pairs and every signing field must follow another pair.
        for (String key : new String[]{"&level=3&", "&cipherTxt=", "&sign=", "&nonceStr=", "&timestamp=", "&token="}) {
            assertTrue(key, signed.contains(key));
        }
        for (String part : signed.split("&")) {
            // Each pair must contain exactly one "=", with a trailing "=" counted as an empty
            // value. For example, "token=" splits into 1 part plus 1, which gives 2 and passes,
            // while "a=b=c" gives 3 and fails.
            assertEquals(part, 2, part.split("=").length + (part.endsWith("=") ? 1 : 0));
        }
    }

    @Test
    public void configAnswersFromTheShippedAdConfig() {
        // getConfig returns a zone's JSON text, getSwitch a boolean for it, and getPreConfig one
        // field as a string, so interval 30 comes back as "30".
        assertTrue(bridge.getConfig("home_banner").contains("\"display\":true"));
        assertTrue(bridge.getSwitch("home_banner"));
        assertFalse(bridge.getSwitch("exit_dialog"));
        assertEquals("30", bridge.getPreConfig("home_banner", "interval"));
        // An unknown zone gives the four-character text "null" from getConfig, but a real null
        // from getPreConfig.
        assertEquals("null", bridge.getConfig("no_such_zone"));
        assertFalse(bridge.getSwitch("no_such_zone"));
        assertNull(bridge.getPreConfig("no_such_zone", "interval"));
    }

    @Test
    public void keptKeysComeBack() {
        // setKey takes a JSON object, and getKey returns values as strings, so the number 120
        // comes back as "120" and a missing key as an empty string.
        bridge.setKey("{\"level\":\"7\",\"coins\":120}");
        assertEquals("7", bridge.getKey("level"));
        assertEquals("120", bridge.getKey("coins"));
        assertEquals("", bridge.getKey("unknown"));
    }

    /**
     * Runs the bridge call, waits until the last evaluated script is a call to the named page
     * function, then returns that script.
     */
    private String request(String function, Runnable call) throws InterruptedException {
        call.run();
        // String.valueOf turns the initial null into "null", so startsWith never throws while
        // waiting.
        Stand.await(() -> String.valueOf(webview.getLastEvaluatedJavascript()).startsWith(function + "("));
        return webview.getLastEvaluatedJavascript();
    }

    @Test
    public void requestsReachTheServerSignedAndAnswerThePage() throws Exception {
        String url = Stand.url() + "web/echo";
        // The page callback name is passed last; the answer is embedded as an escaped JSON string,
        // which is why the quotes appear as backslash-quote.
        String get = request("onGet", () -> bridge.networkRequestGet(url, "multipart/form-data", "{\"score\":\"99\"}", "onGet"));
        assertTrue(get, get.contains("\\\"code\\\":0") && get.contains("\\\"score\\\":\\\"99\\\""));

        String form = request("onForm", () -> bridge.networkRequestPost(url, "multipart/form-data", "{\"score\":\"98\"}", "onForm"));
        assertTrue(form, form.contains("\\\"code\\\":0") && form.contains("\\\"score\\\":\\\"98\\\""));

        // The JSON body sends the number 97, and the echoed answer holds it as the quoted string
        // "97".
        String json = request("onJson", () -> bridge.networkRequestPost(url, "application/json", "{\"score\":97}", "onJson"));
        assertTrue(json, json.contains("\\\"code\\\":0") && json.contains("\\\"score\\\":\\\"97\\\""));

        boolean[] failed = {false};
        // failed is read straight after the call, so for a body that is not JSON, onError must run
        // before doRequestPost returns.
        new NetworkRequestPost().doRequestPost(url, "application/json", "not json", new OnRequestCallback() {
            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onError() {
                failed[0] = true;
            }
        });
        assertTrue(failed[0]);
    }

    @Test
    public void eventIsRecordedInTheLogStore() {
        // The newest LogDatabase row must carry both the event name and the parameters that were
        // passed.
        bridge.onEvent("level_up", "{\"level\":3}");
        String log = LogDatabase.getInstance().getLatestLogs(1).get(0).getLog();
        assertTrue(log, log.contains("\"event\":\"level_up\"") && log.contains("\"level\":3"));
    }

    @Test
    public void pageCommandsDoWhatTheySay() {
        // jumpWebView starts another SDKHtmlActivity, with the URL in its "url" extra.
        bridge.jumpWebView(Stand.url() + "next.html", "", 0);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(SDKHtmlActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(Stand.url() + "next.html", web.getStringExtra("url"));

        // jumpAndroidPage starts an activity by its class name and passes the second argument as
        // the "data" extra.
        bridge.jumpAndroidPage(UpdateDialogActivity.class.getName(), "from_page");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateDialogActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("from_page", page.getStringExtra("data"));

        // Hide and show take the view's id name and take effect only after the main looper runs,
        // so the looper is idled before each visibility check.
        bridge.androidComponentHide("img_back");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.img_back).getVisibility());
        bridge.androidComponentShow("img_back");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_back).getVisibility());

        // The bridge opens a Dialog for the given page once the looper runs.
        bridge.dialog(Stand.url() + "dialog.html", "onClose");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // With an empty argument, appBackPage finishes the activity after the looper runs.
        bridge.appBackPage("");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
