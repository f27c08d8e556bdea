/*
 * Drives the SDK facade through init, login, switch, pay and exit against the StubServer and the
 * Mi channel, checking the results that reach a Recorder callback. Most tests use the public
 * SJoyMSDK calls and wait for the recorder's event list to grow. The last three tests skip doInit.
 * They put a recorder straight into the singleton's mCallback field by reflection, then drive
 * MISDK's init, handlers and payment directly. AppTest clears the singleton after each test, so
 * callbacks from one test do not carry into the next.
 */
package com.dalterio.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dalterio.framework.config.AppInfo;
import com.dalterio.module.account.data.UserSession;
import com.dalterio.msdk.platform.MISDK;
import com.galtania.xxsgz.rastar_egret.AppTest;
import com.galtania.xxsgz.rastar_egret.core.Constants;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SJoyMSDKTest extends AppTest {

    /**
     * Starts init and blocks until the first callback arrives. The list is empty beforehand, so
     * either success or failure ends the wait, and callers check which one it was.
     */
    private static Recorder init(Activity activity) {
        Recorder recorder = new Recorder();
        SJoyMSDK.getInstance().doInit(activity, Constants.APPKEY, recorder);
        waitFor("init result", () -> !recorder.events.isEmpty());
        return recorder;
    }

    @Test
    public void initReadsConfigRegistersWithServerAndSucceedsWithChannelInit() throws Exception {
        // A null ini keeps the app's own assets, so the real sjoys_app.ini is read. App id 1001
        // and a non-empty encrypt key show that the config was parsed and the init reply was
        // stored.
        IniActivity activity = IniActivity.with(null);
        assertEquals(Arrays.asList("initSuccess"), init(activity).events);
        assertEquals("1001", SJoyMSDK.getInstance().getAppConfig(activity).getApp_id());
        assertTrue(AppInfo.getEncryptKey(activity).length() > 0);
    }

    @Test
    public void configWithRequiredKeyMissingShowsMessageAndFailsInit() throws Exception {
        // The ini lacks app_id, so the config check fails. The init callback gets only the generic
        // config error, while the missing key is named in a toast.
        Recorder recorder = init(IniActivity.with("cch_id=3\nmd_id=1\nsdkversion=5.5.0\nautoRegisterVisitor=0\n"));
        assertEquals(Arrays.asList("initFail:sjoys_app.ini config error."), recorder.events);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("app_id is null"));
    }

    @Test
    public void loginSwitchPayAndExitReachChannelAndCallBack() throws Exception {
        IniActivity activity = IniActivity.with(null);
        Recorder recorder = init(activity);
        SJoyMSDK.getInstance().userLogin(activity);
        // Each step adds one event, so waiting for sizes 2, 3 and 4 moves the test through login,
        // switch and pay in order; index 0 holds initSuccess.
        waitFor("login", () -> recorder.events.size() == 2);
        assertEquals("loginSuccess:" + UserSession.accessToken, recorder.events.get(1));
        // The token passed to the game must match both UserSession.accessToken and the token saved
        // in AppInfo.
        assertEquals(UserSession.accessToken, AppInfo.getAccessToken(activity));
        SJoyMSDK.getInstance().userSwitch(activity);
        waitFor("switch", () -> recorder.events.size() == 3);
        assertEquals("switchSuccess:" + UserSession.accessToken, recorder.events.get(2));
        HashMap<String, String> pay = new HashMap<>();
        pay.put("money", "6");
        pay.put("order_no", "G1");
        pay.put("order_name", "Gold");
        // The expected result is the channel's cancel reply. userPay also writes the server order
        // number into this same map under order_no_m, and that value must become Mi's CP order id.
        SJoyMSDK.getInstance().userPay(activity, pay);
        waitFor("pay", () -> recorder.events.size() == 4);
        assertEquals("payFail:mi pay cancel.", recorder.events.get(3));
        assertEquals(pay.get("order_no_m"), MiCommplatform.getInstance().getLastBuyInfo().getCpOrderId());
        SJoyMSDK.getInstance().doExitGame(activity);
        // Idling the main looper lets the posted exit work run before the test checks event 4 and
        // the activity's finishing state.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("exitSuccess", recorder.events.get(4));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void initSucceedsOnceBothSidesAreReadyInEitherOrder() throws Exception {
        // Putting the recorder straight into the private mCallback field skips doInit, so only
        // MISDK's own init handshake can add events.
        Recorder recorder = new Recorder();
        set(SJoyMSDK.class, SJoyMSDK.getInstance(), "mCallback", recorder);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Success needs both mInit and the channel's success call. The first instance gets them in
        // that order, the second in reverse, and each adds exactly one initSuccess once its second
        // half arrives.
        MISDK first = new MISDK();
        first.mInit(activity);
        assertEquals(0, recorder.events.size());
        first.onMiSDKInitSuccess();
        assertEquals(1, recorder.events.size());
        MISDK second = new MISDK();
        second.onMiSDKInitSuccess();
        assertEquals(1, recorder.events.size());
        second.mInit(activity);
        assertEquals(Arrays.asList("initSuccess", "initSuccess"), recorder.events);
    }

    @Test
    public void channelResultCodesGiveTheirCallbacks() throws Exception {
        Recorder recorder = new Recorder();
        set(SJoyMSDK.class, SJoyMSDK.getInstance(), "mCallback", recorder);
        MISDK platform = new MISDK();
        // Calling the private login handler's handleMessage runs its code-to-callback mapping
        // synchronously, with the message's what field as the Mi result code.
        Handler login = (Handler) get(platform, "miLoginHandler");
        // The same four codes are played once as a login and once as a switch, and this flag picks
        // loginFail or switchFail. Code 7 is not one of the mapped codes, so it gets the
        // unknown-reason message.
        for (boolean isUserSwitch : new boolean[]{false, true}) {
            set(MISDK.class, platform, "isUserSwitch", isUserSwitch);
            for (int code : new int[]{-102, -12, -18006, 7}) {
                login.handleMessage(login.obtainMessage(code, null));
            }
        }
        Handler pay = (Handler) get(platform, "miPayHandler");
        // Only code 0 gives paySuccess, and the three negative codes give error, cancel and
        // execute. The expected list has only four pay entries for these five codes, so code 7
        // adds no event.
        for (int code : new int[]{0, -18003, -18004, -18006, 7}) {
            pay.handleMessage(pay.obtainMessage(code, ""));
        }
        assertEquals(Arrays.asList("loginFail:mi login fail.", "loginFail:cancel", "loginFail:mi login doing, please wait.",
                "loginFail:mi login fail. unknown reason.", "switchFail:mi login fail.", "switchFail:cancel",
                "switchFail:mi login doing, please wait.", "switchFail:mi login fail. unknown reason.",
                "paySuccess", "payFail:mi pay error.", "payFail:mi pay cancel.", "payFail:mi pay execute."), recorder.events);
    }

    @Test
    public void channelOrderTakesWholeYuanAndRoleInfoOrDefaults() throws Exception {
        set(SJoyMSDK.class, SJoyMSDK.getInstance(), "mCallback", new Recorder());
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        MISDK platform = new MISDK();
        // mInit gives MISDK the activity it pays with. The order's money of 6.50 must reach Mi as
        // amount 6, which drops the fraction.
        platform.mInit(activity);
        HashMap<String, String> order = new HashMap<>();
        String[] fields = {"money", "6.50", "order_no_m", "SDK1", "role_level", "10", "role_name", "Hero",
                "role_id", "p1", "server_id", "s1", "server_name", "One"};
        for (int i = 0; i < fields.length; i += 2) {
            order.put(fields[i], fields[i + 1]);
        }
        HashMap<String, String> role = new HashMap<>();
        role.put("balance", "100");
        role.put("vip", "2");
        role.put("partyName", "Guild");
        // The first pass runs before any role info is set, giving balance 0, vip 0 and the default
        // party name. After setMCurrentRoleInfo, the second pass takes 100, 2 and Guild from the
        // role map, while level, role name, role id and server name still come from the order.
        for (String expected : new String[]{"0|0|无", "100|2|Guild"}) {
            platform.mUserPay(activity, order);
            // The purchase only reaches MiCommplatform after the main looper runs, so the looper
            // is idled before the last buy info is read.
            shadowOf(Looper.getMainLooper()).idle();
            MiBuyInfo buy = MiCommplatform.getInstance().getLastBuyInfo();
            Bundle extra = buy.getExtraInfo();
            assertEquals(6, buy.getAmount());
            assertEquals("SDK1", buy.getCpOrderId());
            assertEquals(expected + "|10|Hero|p1|One", String.join("|", extra.getString("balance"), extra.getString("vip"),
                    extra.getString("partyName"), extra.getString("lv"), extra.getString("roleName"),
                    extra.getString("roleId"), extra.getString("serverName")));
            platform.setMCurrentRoleInfo(role);
        }
        MiBuyInfo last = MiCommplatform.getInstance().getLastBuyInfo();
        // A non-numeric money value must stop the purchase before Mi sees it, so the last buy info
        // stays the very same object.
        order.put("money", "six");
        platform.mUserPay(activity, order);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(last, MiCommplatform.getInstance().getLastBuyInfo());
    }
}
