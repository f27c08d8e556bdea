/*
 * Base class for the app's Robolectric tests. It starts one StubServer per test class and lets
 * tests launch LaunchActivity, or an IniActivity holding a chosen config. It also gives helpers to
 * wait on the main looper, read and write private fields, and record SDK callbacks. After each
 * test it destroys launched activities and sets the SDK singleton and the Constants statics back
 * to their starting values, because those statics outlive a single test.
 */
package com.galtania.xxsgz.rastar_egret;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Looper;

import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.msdk.SJoyMsdkCallback;
import com.galtania.xxsgz.rastar_egret.core.Constants;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.StubServer;

/** Runs the app as a player does, against the stand-in servers; resets the app's statics after each test. */
public abstract class AppTest {

    /**
     * Shared by every test in a class. Tests that need other update files stop it and start a new
     * server in this same field.
     */
    protected static StubServer server;

    /** Activities launched by a test, destroyed after it so that their timers post nothing into the next test. */
    private static final List<ActivityController<LaunchActivity>> launched = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Uses the default update folder and the same APPKEY the tests pass to doInit.
        server = StubServer.start(StubServer.DEFAULT_UPDATE_DIR, Constants.APPKEY);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void resetStatics() throws Exception {
        // Controllers whose activity is already destroyed are skipped, so no activity is destroyed
        // twice.
        for (ActivityController<LaunchActivity> controller : launched) {
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
        // Clearing the singleton and its platform makes the next getInstance build a fresh object
        // with no callback or channel left over.
        launched.clear();
        set(SJoyMSDK.class, null, "instance", null);
        set(SJoyMSDK.class, null, "platform", null);
        Constants.platformData = null;
        Constants.access_token = null;
        Constants.needToUpdate = false;
        Constants.packName = "";
        // curVersion returns to 5, the installed version the update tests compare the server reply
        // against.
        Constants.curVersion = 5;
    }

    /** Starts LaunchActivity and answers the permission prompt by granting it. */
    protected static LaunchActivity launch() {
        return launch(Robolectric.buildActivity(LaunchActivity.class));
    }

    protected static LaunchActivity launch(ActivityController<LaunchActivity> controller) {
        launched.add(controller);
        LaunchActivity activity = controller.setup().get();
        // Granting the permission in the shadow application and then calling
        // onRequestPermissionsResult plays the user's answer to the prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        return activity;
    }

    /** Runs the main looper, with worker threads going on, until the condition holds (20 s at most). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Each round runs 20 ms of main-looper time and then sleeps 20 ms of real time, so posted
        // work and background threads can both move. The 20000 ms deadline fails the test with the
        // given name instead of hanging it.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the launch steps have ended in the engine start. */
    protected static void started(LaunchActivity activity) {
        // A non-null page URL is taken as the sign that the engine was started.
        waitFor("engine start", () -> engine(activity).getUrl() != null);
    }

    protected static EgretNativeAndroid engine(LaunchActivity activity) {
        return (EgretNativeAndroid) get(activity, "egretNative");
    }

    /** Waits for the login button, clicks it and plays the page's engineInited; returns enterGame's message. */
    protected static String loginAndEnter(LaunchActivity activity) {
        waitFor("login button", () -> activity.findViewById(R.id.imageButton).isShown());
        activity.findViewById(R.id.imageButton).performClick();
        // Plays the page's engineInited call, after which the app is expected to send enterGame
        // back to the page.
        engine(activity).callFromPage("engineInited", "");
        waitFor("enterGame", () -> engine(activity).getPageMessage("enterGame") != null);
        return engine(activity).getPageMessage("enterGame");
    }

    /** The messages logged under tag that contain text. */
    protected static long logged(String tag, String text) {
        // Returns a count rather than the entries, so tests can assert an exact number of matches.
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(text)).count();
    }

    protected static Object get(Object target, String name) {
        try {
            // getDeclaredField searches only the runtime class's own fields, so a field declared
            // in a superclass is not found and ends in an AssertionError.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        // Unlike get, this takes the declaring class explicitly, so it can reach superclass
        // fields, and static fields when target is null.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** An SDK callback that records each result as "name:detail". */
    public static class Recorder implements SJoyMsdkCallback {
        /**
         * Copy-on-write, so assertions and waitFor conditions can iterate the list while callbacks
         * add to it.
         */
        public final List<String> events = new CopyOnWriteArrayList<>();

        public void onInitSuccess() { events.add("initSuccess"); }
        public void onInitFail(String msg) { events.add("initFail:" + msg); }
        /**
         * Login and switch record the token from the data bundle; pay success records no detail.
         */
        public void onLoginSuccess(Bundle data) { events.add("loginSuccess:" + data.getString("token")); }
        public void onLoginFail(String msg) { events.add("loginFail:" + msg); }
        public void onUserSwitchSuccess(Bundle data) { events.add("switchSuccess:" + data.getString("token")); }
        public void onUserSwitchFail(String msg) { events.add("switchFail:" + msg); }
        public void onPaySuccess(Bundle data) { events.add("paySuccess"); }
        public void onPayFail(String msg) { events.add("payFail:" + msg); }
        public void onExitGameSuccess() { events.add("exitSuccess"); }
        public void onExitGameFail() { events.add("exitFail"); }
        public void onLogoutSuccess() { events.add("logoutSuccess"); }
        public void onLogoutFail(String msg) { events.add("logoutFail:" + msg); }
    }

    /** An activity whose assets hold only the given sjoys_app.ini text (null: the app's own assets). */
    public static class IniActivity extends Activity {
        private AssetManager assets;

        public static IniActivity with(String ini) throws Exception {
            // setup takes the activity through resume before any assets are swapped in.
            IniActivity activity = Robolectric.buildActivity(IniActivity.class).setup().get();
            if (ini != null) {
                // The ini goes into a temporary zip under assets/, so a new AssetManager given
                // only that path sees it as the sole asset.
                File zip = File.createTempFile("ini", ".zip");
                try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                    out.putNextEntry(new ZipEntry("assets/sjoys_app.ini"));
                    out.write(ini.getBytes("UTF-8"));
                }
                // AssetManager's no-argument constructor and addAssetPath are not public API, so
                // they are reached by reflection.
                activity.assets = AssetManager.class.getConstructor().newInstance();
                AssetManager.class.getMethod("addAssetPath", String.class).invoke(activity.assets, zip.getPath());
            }
            return activity;
        }

        @Override
        public AssetManager getAssets() {
            // Falls back to the real assets when with was given null.
            return assets == null ? super.getAssets() : assets;
        }
    }
}
