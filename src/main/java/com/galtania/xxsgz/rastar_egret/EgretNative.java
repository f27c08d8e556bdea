/*
 * Bridges the Android launch activity and the Egret native runtime. The constructor sets up the
 * runtime and registers the handlers that JS can call, and startEgretNative then loads the game
 * page and adds its layout. Entering the game needs two things: the JS engine reporting it is
 * ready, and platform data being present. tryEnterGame is called whenever either might have
 * changed, and it proceeds only once both hold.
 */
package com.galtania.xxsgz.rastar_egret;

import android.widget.Toast;

import com.galtania.xxsgz.rastar_egret.core.Constants;

import org.egret.egretnativeandroid.EgretNativeAndroid;

public class EgretNative extends EgretNativeAndroid {

    private LaunchActivity launchActivity;

    private boolean jsEngineInited;

    public EgretNative(LaunchActivity activity) {
        super(activity);
        launchActivity = activity;
        // On failure the constructor returns early, so the config keeps its defaults and no JS
        // handlers are registered.
        if (!checkGlEsVersion()) {
            Toast.makeText(launchActivity, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        config.showFPS = false;
        config.fpsLogTime = 30;
        config.disableNativeRender = false;
        config.clearCache = false;
        config.immersiveMode = true;
        config.useCutout = true;
        config.loadingTimeout = 0;
        //预加载资源
        config.preloadPath = launchActivity.getFilesDir().getPath() + "/games/";

        this.setExternalInterfaces();
    }

    public void startEgretNative() {
        // Cleared so a freshly started engine must send engineInited again before tryEnterGame
        // proceeds.
        jsEngineInited = false;
        boolean result = this.initialize(Constants.EGRET_INITIAL_URL);
        if (!result) {
            Toast.makeText(launchActivity, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }
        launchActivity.addEgretLayout();
    }

    /**
     * 对JS暴露接口
     */
    private void setExternalInterfaces() {

        //JS引擎启动完成，尝试进入游戏
        this.setExternalInterface("engineInited", (msg) -> {
            jsEngineInited = true;
            tryEnterGame();
        });

        //JS通知移除加载界面
        this.setExternalInterface("removeLoad", (msg) -> {
            launchActivity.removeLoadLayout();
        });

        //JS发起充值，参数以逗号分隔
        this.setExternalInterface("jsCallCharge", (msg) -> {
            // Expects at least nine comma-separated fields; fewer throws
            // ArrayIndexOutOfBoundsException, and a field containing a comma shifts every later
            // one.
            String[] param = msg.split(",");
            launchActivity.requestCharge(param[0], param[1], param[2], param[3], param[4],
                    param[5], param[6], param[7], param[8]);
        });

        //JS上报角色数据，参数以逗号分隔
        this.setExternalInterface("jsSubmitRoleData", (msg) -> {
            // Same format as jsCallCharge, but needs at least twelve fields.
            String[] param = msg.split(",");
            launchActivity.subRoleInfo(param[0], param[1], param[2], param[3], param[4],
                    param[5], param[6], param[7], param[8], param[9], param[10], param[11]);
        });

        //退出登录
        setExternalInterface("logout", (msg) -> {
            // Cleared so that after a user switch the game is not entered until the engine reports
            // ready again.
            jsEngineInited = false;
            launchActivity.userSwitch();
        });
    }

    //尝试进入游戏
    public void tryEnterGame() {
        // Whichever of the two conditions is met last triggers the call, so the order they arrive
        // in does not matter.
        if (Constants.platformData == null || !jsEngineInited) {
            return;
        }
        //平台数据、登录服地址和目录
        this.callExternalInterface("enterGame", Constants.platformData
                + "," + Constants.LOGIN_URL + "," + Constants.LOGIN_CONTROL);
    }

}
