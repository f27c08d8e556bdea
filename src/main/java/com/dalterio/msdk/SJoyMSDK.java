/*
 * The SDK's entry point for the game. doInit reads sjoys_app.ini, registers the device with the
 * SDK server and then initializes the channel platform, which reports onInitSuccess once the
 * channel's own init has also finished. Login, switch and exit go to the platform; pay first
 * submits the order to the SDK server, and role events are kept by the platform and AppInfo and
 * reported to the SDK server. Lifecycle calls are passed to the platform.
 */
package com.dalterio.msdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.config.AppInfo;
import com.dalterio.msdk.model.MAppConfig;
import com.dalterio.msdk.model.bean.AppBean;
import com.dalterio.msdk.platform.MISDK;
import com.dalterio.msdk.platform.api.PlatformCore;
import com.dalterio.msdk.server.ServerRequests;

import org.json.JSONObject;

import java.util.HashMap;

public class SJoyMSDK {

    /**
     * Created lazily by getInstance. PlatformCore.getPlatformCallBack reads the game's callback
     * from this object.
     */
    private static SJoyMSDK instance;
    /**
     * Static and created as an MISDK on first request. Every call in this class goes through
     * getPlatform, so all of them reach the same channel platform object.
     */
    private static PlatformCore platform;

    /**
     * Set by doInit and used as the Context for submitRole's AppInfo writes and server report, so
     * role calls rely on doInit having run.
     */
    private Activity mActivity;
    /**
     * Set by doInit before any check can fail. userPay's failure path and
     * PlatformCore.getPlatformCallBack both read it.
     */
    private SJoyMsdkCallback mCallback;
    private AppBean mAppBean;

    public static synchronized SJoyMSDK getInstance() {
        if (instance == null) {
            instance = new SJoyMSDK();
        }
        return instance;
    }

    public static synchronized PlatformCore getPlatform() {
        if (platform == null) {
            platform = new MISDK();
        }
        return platform;
    }

    public SJoyMsdkCallback getCallback() {
        return mCallback;
    }

    /**
     * SDK初始化，结果通过callback的onInitSuccess、onInitFail返回
     */
    public void doInit(final Activity activity, String appKey, final SJoyMsdkCallback callback) {
        // The activity and callback are stored before the config check, so they are in place even
        // when init fails at the next step.
        mActivity = activity;
        mCallback = callback;
        AppInfo.setAppKey(activity, appKey);
        mAppBean = MAppConfig.initConfig(activity);
        // A null config ends init here with onInitFail, and the SDK server is never contacted.
        if (mAppBean == null) {
            callback.onInitFail("sjoys_app.ini config error.");
            return;
        }
        // The channel platform's init starts only after the server accepts the device. encrypt_key
        // is saved first, so it is already in AppInfo when mInit runs.
        ServerRequests.init(activity, new RSHttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                AppInfo.setEncryptKey(activity, data.optString("encrypt_key"));
                getPlatform().mInit(activity);
            }

            @Override
            public void onFail(String msg) {
                callback.onInitFail(msg);
            }
        });
    }

    /**
     * The context argument is ignored. This returns the bean read by the last doInit, which is
     * null before doInit or when the config failed.
     */
    public AppBean getAppConfig(Context context) {
        return mAppBean;
    }

    public void userLogin(Activity activity) {
        getPlatform().mUserLogin(activity);
    }

    public void userSwitch(Activity activity) {
        getPlatform().mUserSwitch(activity);
    }

    public void doExitGame(Activity activity) {
        getPlatform().mExitGame(activity);
    }

    /**
     * 支付：订单先提交SDK服务器，成功后以order_no_m交给渠道支付
     */
    public void userPay(final Activity activity, final HashMap<String, String> payInfos) {
        // The order goes to the SDK server first. On success, the server's order_no is written
        // into the caller's own payInfos as order_no_m, and that same map goes to the channel. On
        // failure, onPayFail fires and the channel never sees the order.
        ServerRequests.submitPay(activity, payInfos, "", new RSHttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                payInfos.put("order_no_m", data.optString("order_no"));
                getPlatform().mUserPay(activity, payInfos);
            }

            @Override
            public void onFail(String msg) {
                mCallback.onPayFail(msg);
            }
        });
    }

    /**
     * Each of the four role events shares submitRole and differs only by the event name that
     * appears in the log.
     */
    public void roleCreate(HashMap<String, String> infos) {
        submitRole("roleCreate", infos);
    }

    public void roleEnterGame(HashMap<String, String> infos) {
        submitRole("roleEnterGame", infos);
    }

    public void roleUpgrade(HashMap<String, String> infos) {
        submitRole("roleUpgrade", infos);
    }

    public void roleUpdate(HashMap<String, String> infos) {
        submitRole("roleUpdate", infos);
    }

    /**
     * 角色信息：平台保存为当前角色，AppInfo保存签名所需字段，并上报SDK服务器
     */
    private void submitRole(final String event, HashMap<String, String> infos) {
        // The caller's map is kept by reference, not copied, so later submitExtendsInfo calls
        // merge their fields into that same map.
        getPlatform().setMCurrentRoleInfo(infos);
        AppInfo.setRoleId(mActivity, infos.get("roleId"));
        AppInfo.setRoleName(mActivity, infos.get("roleName"));
        AppInfo.setRoleLevel(mActivity, infos.get("roleLevel"));
        AppInfo.setServerId(mActivity, infos.get("serverId"));
        AppInfo.setServerName(mActivity, infos.get("serverName"));
        // The report's outcome is only logged; neither success nor failure reaches the game's
        // callback.
        ServerRequests.submitRoleInfo(mActivity, infos.get("serverId"), infos.get("roleName"), new RSHttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                getPlatform().sendLog(event + " --> submitted");
            }

            @Override
            public void onFail(String msg) {
                getPlatform().sendLog(event + " --> submit fail: " + msg);
            }
        });
    }

    public void submitExtendsInfo(String category, HashMap<String, String> infos) {
        getPlatform().submitExtendsInfo(category, infos);
    }

    /**
     * Each lifecycle method forwards unchanged to the platform. The game must call them from its
     * Activity's matching callbacks for a channel subclass to see them.
     */
    public void onStart() {
        getPlatform().onStart();
    }

    public void onRestart() {
        getPlatform().onRestart();
    }

    public void onResume() {
        getPlatform().onResume();
    }

    public void onPause() {
        getPlatform().onPause();
    }

    public void onStop() {
        getPlatform().onStop();
    }

    public void onDestroy() {
        getPlatform().onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getPlatform().onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        getPlatform().onNewIntent(intent);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        getPlatform().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        getPlatform().onConfigurationChanged(newConfig);
    }
}
