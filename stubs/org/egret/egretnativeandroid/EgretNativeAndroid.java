/*
 * Stand-in for the Egret native runtime (engine and renderer), which no registry serves. It keeps
 * the page url, the engine's view and the interfaces registered for JS, so that a run or a test can
 * play the game page's part: callFromPage calls a registered interface as JS would, and
 * getPageMessage reads what the native side handed the page through callExternalInterface.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class EgretNativeAndroid {

    private static final String TAG = "EgretNativeAndroid";

    /** A native interface that the game page can call with one message string. */
    public interface INativeInterface {
        void callback(String message);
    }

    /** Engine settings, read when the page starts. */
    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public boolean immersiveMode;
        public boolean useCutout;
        public long loadingTimeout;
        public String preloadPath;
    }

    public final Config config = new Config();

    private final Context context;
    private final Map<String, INativeInterface> interfaces = new HashMap<>();
    private final Map<String, String> pageMessages = new HashMap<>();
    private FrameLayout rootFrameLayout;
    private String url;

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    /** Starts the game page at url; only an http(s) page url can be started. */
    public boolean initialize(String url) {
        if (url == null || !url.startsWith("http")) {
            return false;
        }
        this.url = url;
        Log.d(TAG, "initialize " + url + " preloadPath=" + config.preloadPath);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        if (rootFrameLayout == null) {
            rootFrameLayout = new FrameLayout(context);
        }
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativeInterface callback) {
        interfaces.put(name, callback);
    }

    /** Hands a message to the game page. */
    public void callExternalInterface(String name, String message) {
        Log.d(TAG, "callExternalInterface " + name + ": " + message);
        pageMessages.put(name, message);
    }

    /** The game page calls a native interface, as JS does. */
    public void callFromPage(String name, String message) {
        Log.d(TAG, "page calls " + name + ": " + message);
        interfaces.get(name).callback(message);
    }

    /** The last message handed to the page under name, or null. */
    public String getPageMessage(String name) {
        return pageMessages.get(name);
    }

    public String getUrl() {
        return url;
    }

    public void resume() {
        Log.d(TAG, "resume");
    }

    public void pause() {
        Log.d(TAG, "pause");
    }

    /** Stops the page and takes the engine's view off the screen. */
    public void exitGame() {
        Log.d(TAG, "exitGame");
        url = null;
        if (rootFrameLayout != null && rootFrameLayout.getParent() != null) {
            ((ViewGroup) rootFrameLayout.getParent()).removeView(rootFrameLayout);
        }
    }
}
