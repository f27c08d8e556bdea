/*
 * The base of a channel platform. SJoyMSDK hands it init, login, switch, pay, exit, role and
 * lifecycle calls; a channel subclass overrides what its SDK needs and reports through
 * getPlatformCallBack, the callback given to SJoyMSDK.doInit. loginToServer has the channel's
 * uid and session verified by the SDK server, and the handleLoginAndSwitchCallback methods report
 * the outcome as a login or a switch by the flag they are given.
 */
package com.dalterio.msdk.platform.api;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.dalterio.framework.callback.RSCLoginCallback;
import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.config.AppInfo;
import com.dalterio.module.account.data.UserSession;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.msdk.SJoyMsdkCallback;
import com.dalterio.msdk.server.ServerRequests;

import org.json.JSONObject;

import java.util.HashMap;

public abstract class PlatformCore {

    /**
     * Holds the last Context passed to any m* entry point. loginToServer and
     * handleLoginAndSwitchCallbackBundle use it for AppInfo, so one of those entry points must
     * have run first.
     */
    protected Context mContext;

    /**
     * The role last reported through SJoyMSDK's role calls, with any extension fields added; null
     * until the first report.
     */
    private HashMap<String, String> mCurrentRoleInfo;

    /**
     * Each base entry point only records the Context. A subclass that overrides one must call
     * super or set mContext itself, or later AppInfo writes get a stale or null Context.
     */
    public void mInit(Context ctx) {
        mContext = ctx;
    }

    public void mUserLogin(Context ctx) {
        mContext = ctx;
    }

    public void mUserSwitch(Context ctx) {
        mContext = ctx;
    }

    public void mUserPay(Context ctx, HashMap<String, String> paramHashMap) {
        mContext = ctx;
    }

    public void mExitGame(Context ctx) {
        mContext = ctx;
    }

    public void sendLog(String msg) {
        Log.d("RS_M", msg);
    }

    /**
     * Looked up on every call rather than cached, so it returns whatever callback the latest
     * doInit stored.
     */
    public SJoyMsdkCallback getPlatformCallBack() {
        return SJoyMSDK.getInstance().getCallback();
    }

    public HashMap<String, String> getMCurrentRoleInfo() {
        return mCurrentRoleInfo;
    }

    public void setMCurrentRoleInfo(HashMap<String, String> roleInfo) {
        mCurrentRoleInfo = roleInfo;
    }

    /**
     * 扩展信息并入当前角色信息
     */
    public void submitExtendsInfo(String category, HashMap<String, String> infos) {
        // Creates the map when no role has been reported yet. Otherwise it merges into the map
        // setMCurrentRoleInfo kept, which is the game's own object, and overwrites any keys
        // already present.
        if (mCurrentRoleInfo == null) {
            mCurrentRoleInfo = new HashMap<>();
        }
        mCurrentRoleInfo.putAll(infos);
        sendLog("submitExtendsInfo --> " + category + " " + infos);
    }

    /**
     * 渠道登录结果提交SDK服务器校验，成功时返回token、uid
     */
    public void loginToServer(HashMap<String, String> params, final RSCLoginCallback callback) {
        // The channel's fields travel as one JSON object string. The reply's data reaches
        // onSuccess, and a non-1 code or a failed request reaches onFail.
        ServerRequests.verifyLogin(mContext, new JSONObject(params).toString(), new RSHttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // optString gives "" for a missing field, so the bundle always has token and uid
                // keys even when the reply lacks them.
                AppInfo.setUserName(mContext, data.optString("uname"));
                Bundle bundle = new Bundle();
                bundle.putString("token", data.optString("token"));
                bundle.putString("uid", data.optString("uid"));
                callback.onSuccess(bundle);
            }

            @Override
            public void onFail(String msg) {
                callback.onFail(msg);
            }
        });
    }

    public void handleLoginAndSwitchCallbackBundle(boolean isUserSwitch, Bundle bundle) {
        // The token is written to AppInfo and to UserSession before the game is told. Any request
        // the game sends from its callback is then signed with the new token.
        AppInfo.setAccessToken(mContext, bundle.getString("token"));
        UserSession.accessToken = bundle.getString("token");
        if (isUserSwitch) {
            getPlatformCallBack().onUserSwitchSuccess(bundle);
        } else {
            getPlatformCallBack().onLoginSuccess(bundle);
        }
    }

    public void handleLoginAndSwitchCallbackFail(boolean isUserSwitch, String msg) {
        if (isUserSwitch) {
            getPlatformCallBack().onUserSwitchFail(msg);
        } else {
            getPlatformCallBack().onLoginFail(msg);
        }
    }

    /**
     * A cancel reaches the game as a failure whose message is "cancel", through the same login or
     * switch route as other failures.
     */
    public void handleLoginAndSwitchCallbackCancel(boolean isUserSwitch) {
        handleLoginAndSwitchCallbackFail(isUserSwitch, "cancel");
    }

    /**
     * The base lifecycle hooks only log; channel subclasses override the ones their SDK needs.
     */
    public void onStart() {
        sendLog("onStart");
    }

    public void onRestart() {
        sendLog("onRestart");
    }

    public void onResume() {
        sendLog("onResume");
    }

    public void onPause() {
        sendLog("onPause");
    }

    public void onStop() {
        sendLog("onStop");
    }

    public void onDestroy() {
        sendLog("onDestroy");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        sendLog("onActivityResult " + requestCode + " " + resultCode);
    }

    public void onNewIntent(Intent intent) {
        sendLog("onNewIntent " + intent);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        sendLog("onRequestPermissionsResult " + requestCode);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        sendLog("onConfigurationChanged " + newConfig.orientation);
    }
}
