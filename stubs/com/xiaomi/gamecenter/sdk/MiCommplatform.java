/*
 * Stand-in for the channel sign-in and billing SDK, which no registry serves, and whose service is
 * not rebuilt here. Init reports a finished init; miLogin signs this device's player in (code 0)
 * with a uid kept for the process and a new session each time; miUniPay keeps the order and
 * answers unpaid (the player's cancel, -18004); miAppExit answers the player's confirmed exit
 * (10001).
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Collections;
import java.util.UUID;

public class MiCommplatform {

    private static final String TAG = "MiCommplatform";
    private static final MiCommplatform instance = new MiCommplatform();

    private final String uid = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 100000000L));
    private MiBuyInfo lastBuyInfo;

    public static MiCommplatform getInstance() {
        return instance;
    }

    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        Log.d(TAG, "Init");
        listener.finishInitProcess(Collections.singletonList("mi"), 0);
    }

    public void onMainActivityCreate(Activity activity) {
        Log.d(TAG, "onMainActivityCreate " + activity);
    }

    public void onMainActivityDestory(Activity activity) {
        Log.d(TAG, "onMainActivityDestory " + activity);
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        Log.d(TAG, "miLogin uid " + uid);
        listener.finishLoginProcess(0, new MiAccountInfo(uid, UUID.randomUUID().toString()));
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        Log.d(TAG, "miUniPay order " + buyInfo.getCpOrderId() + " amount " + buyInfo.getAmount());
        lastBuyInfo = buyInfo;
        listener.finishPayProcess(-18004);
    }

    /** The last order handed to miUniPay, or null. */
    public MiBuyInfo getLastBuyInfo() {
        return lastBuyInfo;
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        Log.d(TAG, "miAppExit");
        listener.onExit(10001);
    }
}
