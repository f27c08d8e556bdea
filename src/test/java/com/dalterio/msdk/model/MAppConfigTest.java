/*
 * Feeds MAppConfig.initConfig hand-written sjoys_app.ini texts through IniActivity. The tests
 * cover each required key missing, the extra rules that apply when debug=1, and how
 * autoRegisterVisitor picks the version tag suffix. Failures return null and name their cause in a
 * toast. Successes store values that AppInfo reads back.
 */
package com.dalterio.msdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dalterio.framework.config.AppInfo;
import com.galtania.xxsgz.rastar_egret.AppTest.IniActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MAppConfigTest {

    /**
     * The four required keys; each test removes one of them or appends optional keys.
     */
    private static final String VALID = "app_id=1\ncch_id=2\nmd_id=3\nsdkversion=5.5.0\n";

    @Test
    public void eachMissingRequiredKeyShowsItsMessageAndStoresNothing() throws Exception {
        // The expected messages keep the exact text, including the double space after cch_id and
        // md_id and the sdkVersion casing.
        String[][] cases = {{"app_id=1\n", "app_id is null"}, {"cch_id=2\n", "cch_id  is null"},
                {"md_id=3\n", "md_id  is null"}, {"sdkversion=5.5.0\n", "sdkVersion is null"}};
        for (String[] c : cases) {
            IniActivity activity = IniActivity.with(VALID.replace(c[0], "") + "autoRegisterVisitor=0\n");
            assertNull(MAppConfig.initConfig(activity));
            // Only the app_id message spells check; the other three use cheak, so the expected
            // text is built per case.
            assertEquals("please " + (c[0].startsWith("app") ? "check" : "cheak") + " assets/sjoys_app.ini，" + c[1] + "!",
                    ShadowToast.getTextOfLatestToast());
            // An empty app id shows that a failed parse stores nothing, not even the keys that
            // were present.
            assertEquals("", AppInfo.getAppId(activity));
        }
    }

    @Test
    public void debugBranchRequiresOnlineVersionAndExactSdkVersionAndDefaultsFlags() throws Exception {
        // With debug=1, onlinevercode becomes required and sdkversion must be a full three-part
        // version. The same 5.5 passes when debug is absent, as the last assertion shows.
        assertNull(MAppConfig.initConfig(IniActivity.with(VALID + "debug=1\n")));
        assertEquals("please cheak assets/sjoys_app.ini，onlinevercode is null!", ShadowToast.getTextOfLatestToast());
        assertNull(MAppConfig.initConfig(IniActivity.with(VALID.replace("5.5.0", "5.5") + "debug=1\nonlinevercode=2\n")));
        assertEquals("please cheak assets/sjoys_app.ini，sdkversion is illegal!", ShadowToast.getTextOfLatestToast());

        IniActivity debug = IniActivity.with(VALID + "debug=1\nonlinevercode=2\n");
        assertEquals("1", MAppConfig.initConfig(debug).getApp_id());
        // Channel id 2 is stored. The prefixed version is android_ plus the sdkversion plus _A,
        // the suffix used when autoRegisterVisitor is absent.
        assertEquals("2|android_5.5.0_A", AppInfo.getChannelId(debug) + "|" + AppInfo.getPrefixedSdkVersion(debug));
        assertNotNull(MAppConfig.initConfig(IniActivity.with(VALID.replace("5.5.0", "5.5") + "autoRegisterVisitor=0\n")));
    }

    @Test
    public void versionTagSuffixFollowsAutoRegisterVisitor() throws Exception {
        // autoRegisterVisitor values 0, 1 and 2 give _A, _B and _C, and a missing key falls back
        // to _A.
        for (String[] c : new String[][]{{"0", "_A"}, {"1", "_B"}, {"2", "_C"}, {null, "_A"}}) {
            IniActivity activity = IniActivity.with(VALID + (c[0] == null ? "" : "autoRegisterVisitor=" + c[0] + "\n"));
            MAppConfig.initConfig(activity);
            assertEquals("android_5.5.0" + c[1], AppInfo.getPrefixedSdkVersion(activity));
        }
    }
}
