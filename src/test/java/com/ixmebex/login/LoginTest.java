/*
 * Tests login against the local server. ApiRetrofit sends the parameters either plainly or as
 * multipart and adds the token stored in shared preferences. WeiXinApiRetrofit exchanges a code
 * the server issued for a token, then exchanges the token for user info. setUp points both
 * HOST_URL fields at the server before any call. Every call blocks with blockingFirst, so no
 * looper draining is needed.
 */
package com.ixmebex.login;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.common.theone.Stand;
import com.common.theone.base.TheoneSDKApplication;
import com.common.theone.https.entity.ResultBean;
import com.ixmebex.login.entity.WXTokenBean;
import com.ixmebex.login.entity.WXUserInfoBean;
import com.ixmebex.login.net.ApiRetrofit;
import com.ixmebex.login.net.WeiXinApiRetrofit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Stand.start(0);
        ApiRetrofit.HOST_URL = Stand.url();
        WeiXinApiRetrofit.HOST_URL = Stand.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * blockingFirst waits for the single result; a wrong code fails with the server's msg, and the
     * helper returns the data map the server echoed.
     */
    private static Map<?, ?> login(Map<String, Object> params, boolean multipart, int expectedCode) {
        ResultBean<?> result = ApiRetrofit.getInstance().loginApi("app/user/login.do", params, multipart).blockingFirst();
        assertEquals(result.getMsg(), expectedCode, result.getCode());
        return (Map<?, ?>) result.getData();
    }

    @Test
    public void loginPostsParamsWithTheStoredToken() {
        // The token is stored in the "theone_sdk" preferences under "token", and it must come back
        // in both modes.
        TheoneSDKApplication.getContext().getSharedPreferences("theone_sdk", Context.MODE_PRIVATE)
                .edit().putString("token", "tk-42").commit();
        Map<String, Object> params = new HashMap<>();
        params.put("account", "player1");
        params.put("level", 3);
        Map<?, ?> query = login(params, false, 0);
        assertEquals("player1", query.get("account"));
        assertEquals("tk-42", query.get("token"));
        Map<?, ?> multipart = login(params, true, 0);
        // In multipart mode the integer 3 arrives as the text "3".
        assertEquals("3", multipart.get("level"));
        assertEquals("tk-42", multipart.get("token"));

        params.remove("account");
        // Without account the server answers code 1, which the same helper checks.
        login(params, false, 1);
    }

    @Test
    public void weChatTradesACodeForATokenAndTheTokenForUserInfo() {
        // The server issues a code tied to this nickname; the second exchange below shows it
        // cannot be used twice.
        String code = server.issueWxCode("小明");
        WXTokenBean token = WeiXinApiRetrofit.getInstance().getWXAccessToken("wx-app", "secret", code).blockingFirst();
        WXUserInfoBean user = WeiXinApiRetrofit.getInstance().getWXUserInfo(token.getAccess_token(), token.getOpenid()).blockingFirst();
        assertEquals("小明", user.getNickname());
        assertEquals(token.getOpenid(), user.getOpenid());

        // Exchanging the same code again yields errcode 40029 instead of a token, and a made-up
        // token yields 40001 for user info.
        assertEquals(40029, WeiXinApiRetrofit.getInstance().getWXAccessToken("wx-app", "secret", code).blockingFirst().getErrcode());
        assertEquals(40001, WeiXinApiRetrofit.getInstance().getWXUserInfo("forged", token.getOpenid()).blockingFirst().getErrcode());
    }
}
