/*
 * Receives the SDK's result callbacks and turns each into the launch activity's next step.
 * Initialization leads to user login, and a login or account switch stores the SDK token in
 * Constants.access_token and asks the activity to log in. Exit closes the app and logout starts an
 * account switch. Several failure callbacks call the same SDK operation again, so that step
 * repeats until it succeeds.
 */
package com.galtania.xxsgz.rastar_egret;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.galtania.xxsgz.rastar_egret.core.Constants;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.msdk.SJoyMsdkCallback;

public class SJoyMsdkCallbackImpl implements SJoyMsdkCallback {
    //SDK是否登录
    public boolean sdkIsLogin=false;
    //主Activity
    private LaunchActivity mainActivity;

    public SJoyMsdkCallbackImpl(LaunchActivity main) {
        this.mainActivity = main;
    }


    /**
     * SDK初始化成功回调函数
     */
    @Override
    public void onInitSuccess() {
        //SDK初始化成功回调函数
        String cch_id = SJoyMSDK.getInstance().getAppConfig(mainActivity).getCch_id();
        Log.d(Constants.LOG_TAG, "SDK初始化成功！cch_id = " + cch_id);
        sdkIsLogin = true;
        mainActivity.tryUserLogin();
    }

    /**
     * SDK初始化失败回调函数：初始化失败会重新初始化
     */
    @Override
    public void onInitFail(String msg) {
        Log.d(Constants.LOG_TAG, "SDK初始化失败：" + msg);
        // Schedules initialization again 500 ms later with this same callback, so each failure
        // queues one more attempt with no limit.
        new Handler().postDelayed(() -> SJoyMSDK.getInstance().doInit(mainActivity, Constants.APPKEY, this), 500);
    }

    /**
     * SDK登录成功回调函数
     */
    @Override
    public void onLoginSuccess(Bundle data) {
        Log.d(Constants.LOG_TAG, "SDK登录成功：" + "\nuid：" + data.getString("uid"));
        // The token is put in the shared Constants field before requestLogin is called.
        Constants.access_token = data.getString("token");
        mainActivity.requestLogin();
    }

    /**
     * SDK登录失败回调函数
     */
    @Override
    public void onLoginFail(String msg) {
        Log.d(Constants.LOG_TAG, "SDK登录失败：" + msg);
        // Opens the SDK login again at once, so login is retried after every failure.
        SJoyMSDK.getInstance().userLogin(mainActivity);
    }

    /**
     * SDK账号切换成功回调函数
     */
    @Override
    public void onUserSwitchSuccess(Bundle data) {
        // The old account's platform data is cleared and the activity restarted first; the new
        // token is stored and login requested 500 ms after restartEgret is called.
        Constants.platformData = null;
        mainActivity.restartEgret();
        Log.d(Constants.LOG_TAG, "SDK切换帐号成功：" + "\nuid：" + data.getString("uid"));
        new Handler().postDelayed(
                () -> {
                    Constants.access_token = data.getString("token");
                    mainActivity.requestLogin();
                }, 500
        );

    }

    /**
     * SDK账号切换失败回调函数
     */
    @Override
    public void onUserSwitchFail(String msg) {
        Log.d(Constants.LOG_TAG, "SDK切换帐号失败：" + msg);
        // Retries the account switch immediately on each failure.
        SJoyMSDK.getInstance().userSwitch(mainActivity);
    }

    /**
     * SDK支付成功回调函数
     */
    @Override
    public void onPaySuccess(Bundle data) {
        Log.d(Constants.LOG_TAG, "SDK支付成功，请在游戏内发货！");
    }

    /**
     * SDK支付失败回调函数
     */
    @Override
    public void onPayFail(String msg) {

    }

    /**
     * SDK退出游戏成功回调函数
     */
    @Override
    public void onExitGameSuccess() {
        Log.d(Constants.LOG_TAG, "SDK退出成功！");
        mainActivity.finish();
        // finish alone leaves the process running; this ends the whole process with status 1.
        System.exit(1);
    }

    /**
     * SDK退出游戏失败回调函数
     */
    @Override
    public void onExitGameFail() {
        Log.d(Constants.LOG_TAG, "SDK退出取消！");
    }

    /**
     * SDK注销成功回调函数
     */
    @Override
    public void onLogoutSuccess() {
        Log.d(Constants.LOG_TAG, "SDK注销成功！");
        mainActivity.userSwitch();
    }

    /**
     * SDK注销失败回调函数
     */
    @Override
    public void onLogoutFail(String msg) {
        Log.d(Constants.LOG_TAG, "SDK注销失败！");
    }
}
