/*
 * Adapts the PlatformCore lifecycle (init, login, account switch, pay, exit) to the MiCommplatform
 * SDK. Init succeeds only when two flags are both set: one by mInit through sdkInit and one by
 * onMiSDKInitSuccess from MISDKApplication. Whichever arrives second fires onInitSuccess. Login,
 * switch, pay and exit are posted to the main thread. SDK listener results come back as Messages
 * to main-looper handlers keyed by result code, which turn them into platform callbacks.
 * isUserSwitch is shared by login and switch, so the same handlers report to the right callback.
 */
package com.dalterio.msdk.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalterio.framework.callback.RSCLoginCallback;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.msdk.platform.api.PlatformCore;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;

/**
 * Description: MI SDK
 *
 */

public class MISDK extends PlatformCore {


    /**
     * Set from the context given to mInit, which must be an Activity; every later SDK call uses
     * it, so mInit must run first.
     */
    private Activity mActivity;

    /**
     * Set when each login or switch starts and read only when the result comes back. A switch
     * started while a login is pending changes how that pending result is reported.
     */
    private boolean isUserSwitch = false;

    //小米SDK初始化标识
    private boolean mMiSDKInitialized = false;
    //Rastar SDK初始化标识
    private boolean mRastarInitialized = false;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Receives pay results with msg.what set to the SDK's result code. Codes not listed fall to
     * default and produce no platform callback.
     */
    private Handler miPayHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case 0:
                    sendLog("MI --> pay --> pay success.");
                    getPlatformCallBack().onPaySuccess(new Bundle());
                    break;

                case -18003:
                    sendLog("MI --> pay --> pay error.");
                    getPlatformCallBack().onPayFail("mi pay error.");
                    break;

                case -18004:
                    sendLog("MI --> pay --> pay cancel.");
                    getPlatformCallBack().onPayFail("mi pay cancel.");
                    break;

                case -18006:
                    sendLog("MI --> pay --> pay execute.");
                    getPlatformCallBack().onPayFail("mi pay execute.");
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Receives login results with msg.what as the result code and msg.obj as the MiAccountInfo;
     * only case 0 reads the account info.
     */
    private Handler miLoginHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int returnResult = msg.what;
            MiAccountInfo accountInfo = (MiAccountInfo) msg.obj;

            switch (returnResult) {
                case 0:
                    String stringUID = accountInfo.getUid();
                    String session = accountInfo.getSessionId();

                    sendLog("MI --> login --> onSuccess\nuid --> " + stringUID);

                    HashMap<String, String> params = new HashMap<>();
                    params.put("uid", stringUID);
                    params.put("session", session);

                    // The uid and session go to the server before the caller hears of success; the
                    // final result comes from mLogin2Server.
                    mLogin2Server(params);

                    break;

                case -102:
                    sendLog("MI --> login --> login fail");
                    handleLoginAndSwitchCallbackFail(isUserSwitch, "mi login fail.");
                    break;

                case -12:
                    sendLog("MI --> login --> login cancel.");
                    handleLoginAndSwitchCallbackCancel(isUserSwitch);
                    break;

                case -18006:
                    sendLog("MI --> login --> login executed.");
                    handleLoginAndSwitchCallbackFail(isUserSwitch, "mi login doing, please wait.");
                    break;

                default:
                    sendLog("MI --> login --> login fail, unknown reason.");
                    handleLoginAndSwitchCallbackFail(isUserSwitch, "mi login fail. unknown reason.");
                    break;
            }
        }
    };

    /**
     * SDK初始化，初始化结果通过平台回调返回外部
     *
     * @param ctx          mInit context
     */
    @Override
    public void mInit(Context ctx) {
        super.mInit(ctx);

        this.mActivity = (Activity) ctx;
        sendLog("MI --> mInit");

        // Registers the activity with the SDK before sdkInit marks this side of the init as done.
        MiCommplatform.getInstance().onMainActivityCreate(mActivity);

        // 小米SDK初始化成功时由MISDKApplication调用onMiSDKInitSuccess
        // 只有小米SDK、Rastar SDK全部初始化完成后，才认为整个初始化流程完成
        sdkInit();
    }

    /**
     * SDK登录，登录结果通过平台回调返回外部
     *
     * @param ctx          context
     */
    @Override
    public void mUserLogin(Context ctx) {
        super.mUserLogin(ctx);

        sendLog("MI --> mUserLogin");

        isUserSwitch = false;

        // 指定app_id时登录延时1s
        if (SJoyMSDK.getInstance().getAppConfig(mContext).getApp_id().equals("YOUR_APP_ID")) {
            // When the configured app_id equals this literal, login starts after 1000 ms;
            // otherwise it is posted to run on the next main-loop pass.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sdkLogin();
                }
            }, 1000);

        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    sdkLogin();
                }
            });
        }

    }

    /**
     * SDK切换账号，切换结果通过平台回调返回外部
     *
     * @param ctx          switch account context
     */
    @Override
    public void mUserSwitch(Context ctx) {
        super.mUserSwitch(ctx);

        sendLog("MI --> mUserSwitch");

        isUserSwitch = true;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                sdkLogin();
            }
        });

    }

    /**
     * SDK支付，支付结果通过平台回调返回外部
     *
     * @param paramHashMap pay info
     */
    @Override
    public void mUserPay(Context ctx, final HashMap<String, String> paramHashMap) {
        super.mUserPay(ctx, paramHashMap);

        sendLog("MI --> mUserPay" + paramHashMap.toString());

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                sdkPay(paramHashMap);
            }
        });
    }

    @Override
    public void mExitGame(Context ctx) {
        super.mExitGame(ctx);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only code 10001 finishes the activity and reports exit success; any other code
                // leaves the game running with no callback.
                MiCommplatform.getInstance().miAppExit(mActivity, new OnExitListner() {
                    @Override
                    public void onExit(int code) {
                        switch (code) {
                            case 10001:
                                // 退出游戏
                                mActivity.finish();
                                getPlatformCallBack().onExitGameSuccess();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Marks this side ready. onInitSuccess fires here only if onMiSDKInitSuccess already ran;
     * otherwise that method fires it later.
     */
    private void sdkInit() {
        sendLog("MI --> onInitSuccess.");

        mRastarInitialized = true;

        // Rastar、MI SDK初始化都成功才算初始化成功
        if(mMiSDKInitialized) {
            getPlatformCallBack().onInitSuccess();
        }
    }

    private void sdkLogin() {
        // The listener only forwards the code and account info as one Message, so all result
        // handling happens on the main looper in miLoginHandler.
        MiCommplatform.getInstance().miLogin(mActivity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
                miLoginHandler.obtainMessage(code, miAccountInfo).sendToTarget();
            }
        });
    }

    /**
     * The server's bundle is cut down to token and uid before being passed on; isUserSwitch is
     * read at reply time, not when login began.
     */
    private void mLogin2Server(HashMap<String, String> params) {
        loginToServer(params, new RSCLoginCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                Bundle dataBundle = new Bundle();
                dataBundle.putString("token", bundle.getString("token"));
                dataBundle.putString("uid", bundle.getString("uid"));

                handleLoginAndSwitchCallbackBundle(isUserSwitch, dataBundle);

            }

            @Override
            public void onFail(String msg) {
                handleLoginAndSwitchCallbackFail(isUserSwitch, msg);
            }
        });
    }

    private void sdkPay(HashMap<String, String> paramHashMap) {
        MiBuyInfo mMiBuyInfo = new MiBuyInfo();
        // Both the order id and the user info carry order_no_m.
        mMiBuyInfo.setCpOrderId(paramHashMap.get("order_no_m"));
        mMiBuyInfo.setCpUserInfo(paramHashMap.get("order_no_m"));

        try {
            // money is parsed as a double and cast to int, dropping any fraction, e.g. "6.50"
            // gives 6. A non-numeric value ends the pay with no platform callback.
            double price = Double.parseDouble(paramHashMap.get("money"));
            mMiBuyInfo.setAmount((int) price);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }

        String balance = "0";
        String vip = "0";
        String partyName= "无";

        // The defaults apply only when no role info is stored; when role info exists but lacks a
        // key, null goes into the bundle instead.
        if (getMCurrentRoleInfo() != null) {
            balance = getMCurrentRoleInfo().get("balance");
            vip = getMCurrentRoleInfo().get("vip");
            partyName= getMCurrentRoleInfo().get("partyName");
        }

        Bundle mBundle = new Bundle();
        mBundle.putString("balance", balance);
        mBundle.putString("vip", vip);
        mBundle.putString("partyName", partyName);
        mBundle.putString("lv", paramHashMap.get("role_level"));
        mBundle.putString("roleName", paramHashMap.get("role_name"));
        mBundle.putString("roleId", paramHashMap.get("role_id"));
        mBundle.putString("serverName", paramHashMap.get("server_name"));
        mMiBuyInfo.setExtraInfo(mBundle); // 设置用户信息

        try {
            // If miUniPay throws, the exception is only printed and no pay callback follows.
            MiCommplatform.getInstance().miUniPay(mActivity, mMiBuyInfo, new OnPayProcessListener() {
                @Override
                public void finishPayProcess(int code) {
                    sendLog("MI --> pay --> pay finish.");
                    miPayHandler.obtainMessage(code, "").sendToTarget();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MiCommplatform.getInstance().onMainActivityDestory(mActivity);
    }

    /**
     * Called from MISDKApplication's init listener. It mirrors sdkInit, so the order of the two
     * readiness signals does not matter.
     */
    public void onMiSDKInitSuccess() {
        sendLog("Mi SDK init success");

        mMiSDKInitialized = true;

        // MI、Rastar SDK初始化都成功才算初始化成功
        if(mRastarInitialized) {
            getPlatformCallBack().onInitSuccess();
        }
    }
}
