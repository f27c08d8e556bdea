/*
 * Runs the launcher's jobs against the local HTTPS server: the update check on later launches,
 * engine start and layout, login timing, the loading overlay, charges, role reports, logout, the
 * back key and the lifecycle calls. installed() fakes the state a first launch leaves, so that the
 * update path is taken and not the unpack. Results are read from files, the config preferences,
 * the engine's page messages and url, the billing's last order and the log tags. A test that
 * replaces the server puts the default one back in a finally block, so the tests after it still
 * see the usual update folder.
 */
package com.galtania.xxsgz.rastar_egret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalterio.framework.config.AppInfo;
import com.dalterio.msdk.SJoyMSDK;
import com.galtania.xxsgz.rastar_egret.core.Constants;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherJobsTest extends AppTest {

    /** The state that a first launch left: the resource folder, sp_initial and the given sp_version. */
    private static SharedPreferences installed(int version) {
        new File(RuntimeEnvironment.getApplication().getFilesDir(), Constants.RES_PATH).mkdirs();
        SharedPreferences config = RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
        // commit() writes the values at once, so the activity launched next reads them.
        config.edit().putBoolean("sp_initial", true).putInt("sp_version", version).commit();
        return config;
    }

    @Test
    public void laterLaunchChecksUpdateAndInstallsNewerPack() {
        SharedPreferences config = installed(5);
        LaunchActivity activity = launch();
        started(activity);
        File res = new File(activity.getFilesDir(), Constants.RES_PATH);
        // With sp_initial already true nothing is unpacked, so the html page is absent; only the
        // update's files appear.
        assertFalse(new File(res, "android_egret.html").exists());
        assertTrue(new File(res, "resource/version.json").isFile());
        // The downloaded pack6.zip is not left on disk after it is installed.
        assertFalse(new File(res, "pack6.zip").exists());
        assertEquals(6, config.getInt("sp_version", 0));
    }

    @Test
    public void sameVersionGoesStraightToEngine() {
        installed(6);
        LaunchActivity activity = launch();
        started(activity);
        // When the stored version matches the server's version 6, no pack is fetched, so its
        // version.json never appears.
        assertFalse(new File(activity.getFilesDir(), Constants.RES_PATH + "resource/version.json").exists());
    }

    @Test
    public void updatePackThatCannotBeHadStillStartsEngineAndKeepsVersion() throws Exception {
        File dir = Files.createTempDirectory("update").toFile();
        // The version file names a pack, gone.zip, that the folder lacks, so the download gets a
        // 404.
        Files.write(new File(dir, "apk_version.txt").toPath(), "6:gone.zip".getBytes());
        server.stop();
        server = StubServer.start(dir, Constants.APPKEY);
        SharedPreferences config = installed(5);
        try {
            started(launch());
        } finally {
            server.stop();
            server = StubServer.start(StubServer.DEFAULT_UPDATE_DIR, Constants.APPKEY);
        }
        // The engine still starts, but the stored version stays 5 because the pack was never
        // installed.
        assertEquals(5, config.getInt("sp_version", 0));
    }

    @Test
    public void engineStartsUnderItsLayoutAndLoginShowsAfterBothInitAndEngine() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        View button = activity.findViewById(R.id.imageButton);
        // The SDK callback's sdkIsLogin field, read by reflection, marks a finished SDK init; the
        // login button must stay hidden until the permission answer also comes in.
        waitFor("SDK init", () -> ((SJoyMsdkCallbackImpl) get(activity, "mSJoyMsdkCallback")).sdkIsLogin);
        assertFalse(button.isShown());
        // the player answers the prompt without granting it
        activity.onRequestPermissionsResult(0, new String[0], new int[0]);
        waitFor("login button", button::isShown);
        assertEquals(Constants.EGRET_INITIAL_URL, engine(activity).getUrl());
        // The engine's root view must be the first child of egretViewLayout.
        assertSame(engine(activity).getRootFrameLayout(), ((ViewGroup) activity.findViewById(R.id.egretViewLayout)).getChildAt(0));
    }

    @Test
    public void loginReplyIsKeptAndEntersGameWhenEngineInitsLater() {
        LaunchActivity activity = launch();
        waitFor("login button", () -> activity.findViewById(R.id.imageButton).isShown());
        activity.findViewById(R.id.imageButton).performClick();
        waitFor("login reply", () -> Constants.platformData != null);
        assertTrue(Constants.platformData.startsWith("{\"code\":1"));
        // The login reply is kept but not sent before the page reports engineInited.
        assertNull(engine(activity).getPageMessage("enterGame"));
        engine(activity).callFromPage("engineInited", "");
        // Once the page reports engineInited, the kept reply goes out as enterGame.
        assertEquals(Constants.platformData + ",https://login.game.example,/xhmicro/", engine(activity).getPageMessage("enterGame"));
    }

    @Test
    public void loadingOverlayRunsProgressUntilRemoveLoad() {
        LaunchActivity activity = launch();
        loginAndEnter(activity);
        TextView text = activity.findViewById(R.id.txtMsg);
        // After login the status text shows a progress percent in brackets after the step label.
        waitFor("login progress", () -> text.getText().toString().startsWith("初始化玩家数据("));
        View loadLayout = activity.findViewById(R.id.loadLayout);
        engine(activity).callFromPage("removeLoad", "");
        // removeLoad detaches the loading overlay from its parent.
        waitFor("overlay removed", () -> loadLayout.getParent() == null);
    }

    @Test
    public void chargeBecomesSdkPayAndUnpaidBillingReportsFailure() {
        LaunchActivity activity = launch();
        loginAndEnter(activity);
        MiBuyInfo before = MiCommplatform.getInstance().getLastBuyInfo();
        engine(activity).callFromPage("jsCallCharge", "600,openid1,s1,Server One,p1,10,Hero,gold_60 Gold,android_xh_1001_3");
        // A new order is spotted by reference, as the billing keeps only the last one.
        waitFor("billing", () -> MiCommplatform.getInstance().getLastBuyInfo() != before);
        MiBuyInfo buy = MiCommplatform.getInstance().getLastBuyInfo();
        // The charge's first field, 600, becomes an amount of 6, divided by 100.
        assertEquals(6, buy.getAmount());
        // The order id starts with SDK, so it comes from the SDK server's order call and not from
        // the page.
        assertTrue(buy.getCpOrderId().startsWith("SDK"));
        assertEquals("Hero", buy.getExtraInfo().getString("roleName"));
        assertEquals("p1", buy.getExtraInfo().getString("roleId"));
        assertEquals("Server One", buy.getExtraInfo().getString("serverName"));
        // The billing answers -18004, which must be logged once as a cancel.
        waitFor("pay failure", () -> logged("RS_M", "MI --> pay --> pay cancel.") == 1);
    }

    @Test
    public void roleEventsReachSdkAndServer() {
        LaunchActivity activity = launch();
        started(activity);
        // The role message holds the type and eleven fields, comma separated, in the order
        // subRoleInfo takes them.
        engine(activity).callFromPage("jsSubmitRoleData", "create,p1,Hero,1,s1,Server One,100,2,Guild,1700000000,0,Hero");
        assertEquals("Guild", SJoyMSDK.getPlatform().getMCurrentRoleInfo().get("partyName"));
        // The role id and server name are also stored in AppInfo for later SDK calls.
        assertEquals("p1", AppInfo.getRoleId(activity));
        assertEquals("Server One", AppInfo.getServerName(activity));
        waitFor("role reported", () -> logged("RS_M", "roleCreate --> submitted") == 1);
    }

    @Test
    public void logoutSwitchesAccountRestartsEngineAndEntersAgain() {
        LaunchActivity activity = launch();
        loginAndEnter(activity);
        View loadLayout = activity.findViewById(R.id.loadLayout);
        EgretNativeAndroid old = engine(activity);
        old.callFromPage("removeLoad", "");
        waitFor("overlay removed", () -> loadLayout.getParent() == null);
        old.callFromPage("logout", "");
        // Logout puts the loading overlay back and stops the old engine, whose url goes null.
        assertNotNull(loadLayout.getParent());
        assertNull(old.getUrl());
        // A new engine instance with a page url is expected, and it must be inited again before
        // enterGame is sent.
        waitFor("new engine", () -> engine(activity) != old && engine(activity).getUrl() != null);
        engine(activity).callFromPage("engineInited", "");
        waitFor("enterGame again", () -> engine(activity).getPageMessage("enterGame") != null);
        // The old engine's view no longer sits in egretViewLayout.
        assertNotSame(old.getRootFrameLayout(), ((ViewGroup) activity.findViewById(R.id.egretViewLayout)).getChildAt(0));
    }

    @Test
    public void backAsksSdkExitThenFinishesAndEndsProcess() {
        LaunchActivity activity = launch();
        started(activity);
        // System.exit is turned into a SecurityException carrying the status, so the test can see
        // the exit without the JVM ending.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Every other permission check is allowed; otherwise restoring the security manager in
            // finally would itself be refused.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            fail("no exit");
        } catch (SecurityException e) {
            // The billing's exit answer leads to System.exit(1).
            assertEquals("exit 1", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // finish() is called before the process exit.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesSdkAndEngine() {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class);
        LaunchActivity activity = launch(controller);
        started(activity);
        activity.onActivityResult(1, 2, null);
        activity.onConfigurationChanged(new Configuration());
        // The chain pauses twice and resumes once, so the second logged resume comes from before
        // it; destroy() runs once.
        controller.newIntent(new Intent()).pause().stop().restart().start().resume().pause().stop().destroy();
        for (String event : new String[]{"onStart", "onRestart", "onResume", "onPause", "onStop", "onDestroy",
                "onActivityResult", "onConfigurationChanged", "onNewIntent", "onRequestPermissionsResult"}) {
            // Each activity callback listed must reach the SDK and leave at least one RS_M line.
            assertTrue(event, logged("RS_M", event) > 0);
        }
        assertEquals(2, logged("EgretNativeAndroid", "pause"));
        assertEquals(2, logged("EgretNativeAndroid", "resume"));
        // Destroy is passed on to the billing exactly once.
        assertEquals(1, logged("MiCommplatform", "onMainActivityDestory"));
    }
}
