/*
 * Checks single rules of LaunchActivity by calling its entry points directly, without going
 * through the game page. It covers how progress percents are drawn, how a rejected login reply is
 * retried, how a charge reply becomes an SDK payment, and how each role event type maps its eleven
 * fields onto the SDK's role info. Results are read from the status text, Constants.platformData,
 * the current role map and the RS_M log tag.
 */
package com.galtania.xxsgz.rastar_egret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.dalterio.msdk.SJoyMSDK;
import com.galtania.xxsgz.rastar_egret.core.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LaunchRulesTest extends AppTest {

    @Test
    public void onProgressShowsPercentOfStepAndSkipsRepeatedPercent() {
        LaunchActivity activity = launch();
        started(activity);
        TextView text = activity.findViewById(R.id.txtMsg);
        // initialProgress sets the step label; onProgress then adds the percent to it, and the
        // post to the main looper only shows once idle() runs.
        activity.initialProgress("step");
        // 37 of 200 is 18.5 percent, and the text shows 18, so the percent is cut down to a whole
        // number.
        activity.onProgress(37, 200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("step(18%)", text.getText().toString());
        // The percent stays 18 under the new label, so the text keeps just "next": a repeated
        // percent is not drawn again, even after the step changes.
        activity.initialProgress("next");
        activity.onProgress(37, 200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("next", text.getText().toString());
    }

    @Test
    public void loginReplyWithOtherCodeOrBadJsonIsAskedAgainAfterAPause() throws Exception {
        LaunchActivity activity = launch();
        loginAndEnter(activity);
        // Both a reply whose code is not 1 and a reply that is not JSON at all must lead to the
        // same retry.
        for (String reply : new String[]{"{\"code\":0,\"msg\":\"busy\"}", "<html>"}) {
            // Clearing platformData makes it a marker: it is set again only when a later login
            // reply is accepted.
            Constants.platformData = null;
            activity.callbackLogin(reply);
            // not at once: the main looper's clock stands still for a second
            for (int i = 0; i < 25; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(40);
            }
            // About a second of real time has passed and no new login has arrived, so the retry is
            // delayed, not run at once.
            assertNull(Constants.platformData);
            // Once the delay passes, a new login is made and its reply sets platformData again.
            waitFor("login asked again", () -> Constants.platformData != null);
        }
    }

    @Test
    public void chargeReplyPaysYuanWithItemNameAndSubjectWithoutUnderscorePaysNothing() {
        LaunchActivity activity = launch();
        loginAndEnter(activity);
        String reply = "{\"money\":650,\"orderNo\":\"G1\",\"subject\":\"%s\",\"playerId\":\"p1\",\"roleName\":\"Hero\","
                + "\"roleLevel\":\"10\",\"serverID\":\"s1\",\"serverName\":\"One\"}";
        // The subject has no underscore, so this reply must not lead to a payment.
        activity.callbackCharge(String.format(reply, "gold60"));
        // The item name is the part after the first underscore, here "60 Gold".
        activity.callbackCharge(String.format(reply, "gold_60 Gold"));
        waitFor("pay", () -> logged("RS_M", "MI --> mUserPay") > 0);
        assertEquals(1, logged("RS_M", "MI --> mUserPay"));
        String pay = ShadowLog.getLogsForTag("RS_M").stream().filter(i -> i.msg.contains("mUserPay")).findFirst().get().msg;
        // money 650 becomes money=6: the reply's amount is divided by 100 and the fraction is
        // dropped, and only the second reply's order is paid.
        assertTrue(pay, pay.matches(".*[{ ]money=6[,}].*") && pay.contains("order_name=60 Gold") && pay.contains("order_no=G1"));
    }

    @Test
    public void roleEventsMapTheirFieldsByType() {
        LaunchActivity activity = launch();
        started(activity);
        String[] f = {"p1", "Hero", "3", "s1", "One", "100", "2", "Guild", "t0", "t1", "Old"};
        // An unknown type must leave the role info unset.
        activity.subRoleInfo("unknown", f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10]);
        assertNull(SJoyMSDK.getPlatform().getMCurrentRoleInfo());
        activity.subRoleInfo("create", f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10]);
        Map<String, String> role = SJoyMSDK.getPlatform().getMCurrentRoleInfo();
        // After create, the first nine fields land in their keys in order and extra is empty; the
        // tenth and eleventh fields are not used.
        assertEquals("p1|Hero|3|s1|One|100|2|Guild|t0|", String.join("|", role.get("roleId"), role.get("roleName"),
                role.get("roleLevel"), role.get("serverId"), role.get("serverName"), role.get("balance"),
                role.get("vip"), role.get("partyName"), role.get("timeCreate"), role.get("extra")));
        activity.subRoleInfo("up_level", f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10]);
        // For up_level the tenth field, t1, is the level-up time.
        assertEquals("t1", SJoyMSDK.getPlatform().getMCurrentRoleInfo().get("timeLevelUp"));
        activity.subRoleInfo("name_changed", f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10]);
        role = SJoyMSDK.getPlatform().getMCurrentRoleInfo();
        // For name_changed the eleventh field is both the previous name and extra.
        assertEquals("Old|Old", role.get("lastRoleName") + "|" + role.get("extra"));
        activity.subRoleInfo("enter", f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10]);
        role = SJoyMSDK.getPlatform().getMCurrentRoleInfo();
        // For enter, fightValue comes from the eleventh field, roleCoin1 from the balance, and
        // roleCoin2 is empty.
        assertEquals("Old|100|", role.get("fightValue") + "|" + role.get("roleCoin1") + "|" + role.get("roleCoin2"));
        activity.subRoleInfo("TASK_FINISH", f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10]);
        // The task event takes its id from the tenth field and its name from the eleventh, with
        // status 1; role still holds the map read after enter.
        assertEquals("t1|Old|1", role.get("gameTaskId") + "|" + role.get("gameTaskName") + "|" + role.get("gameTaskStatus"));
        activity.subRoleInfo("HONOR_TYPE", f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10]);
        assertEquals("t1|Old", role.get("gameHonorId") + "|" + role.get("gameHonorName"));
        // Only the task event logs a taskType line; the honor event does not.
        assertEquals(1, logged("RS_M", "taskType"));
    }
}
