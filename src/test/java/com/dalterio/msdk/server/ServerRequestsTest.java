/*
 * Runs a real init, then calls each ServerRequests method against the StubServer. The tests check
 * that accepted requests pass the reply's data to onSuccess, and that a bad access token or app
 * key reaches onFail with the server's reason text.
 */
package com.dalterio.msdk.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.config.AppInfo;
import com.dalterio.msdk.SJoyMSDK;
import com.galtania.xxsgz.rastar_egret.AppTest;
import com.galtania.xxsgz.rastar_egret.core.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest extends AppTest {

    /** Sends one request and returns the reply's data, or "fail:" and the reason. */
    private static String call(Consumer<RSHttpCallback> request) {
        // A one-element array lets the anonymous callback hand the reply back to this method, and
        // waitFor polls it until it is set.
        String[] reply = new String[1];
        request.accept(new RSHttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                reply[0] = data.toString();
            }

            @Override
            public void onFail(String msg) {
                reply[0] = "fail:" + msg;
            }
        });
        waitFor("reply", () -> reply[0] != null);
        return reply[0];
    }

    @Test
    public void eachRequestSendsSignedFieldsAndHandsOnTheReply() throws Exception {
        IniActivity activity = IniActivity.with(null);
        Recorder recorder = new Recorder();
        SJoyMSDK.getInstance().doInit(activity, Constants.APPKEY, recorder);
        // Waiting for initSuccess puts the app config and encrypt key in place before any request
        // is sent.
        waitFor("init", () -> recorder.events.contains("initSuccess"));
        JSONObject login = new JSONObject(call(cb -> ServerRequests.verifyLogin(activity, "{\"uid\":\"u9\",\"session\":\"s\"}", cb)));
        assertEquals("u9|player_u9", login.getString("uid") + "|" + login.getString("uname"));
        // The token and user name from the login reply are saved as the app would save them. The
        // later replies depend on them: pay gets an SDK order number, and real-name echoes uname
        // player_u9.
        AppInfo.setAccessToken(activity, login.getString("token"));
        AppInfo.setUserName(activity, login.getString("uname"));
        HashMap<String, String> order = new HashMap<>();
        order.put("money", "6");
        assertTrue(new JSONObject(call(cb -> ServerRequests.submitPay(activity, order, "", cb))).getString("order_no").startsWith("SDK"));
        assertEquals("{\"role_name\":\"Hero\",\"sid\":\"s1\"}", call(cb -> ServerRequests.submitRoleInfo(activity, "s1", "Hero", cb)));
        assertEquals("{\"uname\":\"player_u9\",\"age\":\"20\"}", call(cb -> ServerRequests.submitRealName(activity, "1", "20", cb)));
        assertTrue(call(cb -> ServerRequests.getAgreement(activity, cb)).contains("1001"));
        assertTrue(new JSONObject(call(cb -> ServerRequests.init(activity, cb))).getString("encrypt_key").length() > 0);

        // An unknown token makes the server refuse the pay request. A wrong app key makes even
        // getAgreement fail with sign error.
        AppInfo.setAccessToken(activity, "unknown");
        assertEquals("fail:access_token invalid", call(cb -> ServerRequests.submitPay(activity, order, "", cb)));
        AppInfo.setAppKey(activity, "WRONG_KEY");
        assertEquals("fail:sign error", call(cb -> ServerRequests.getAgreement(activity, cb)));
    }
}
