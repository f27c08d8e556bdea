/*
 * At process start, reads sjoys_com.ini into a MacBean and, if that succeeds, initializes the
 * MiCommplatform SDK with its app id and key. The init listener then reports readiness to the
 * MISDK platform instance.
 */
package com.dalterio.msdk.platform;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.msdk.model.MacBean;
import com.dalterio.framework.utils.NetworkUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;
import java.util.Properties;

/**
 * Description: MI SDK Application
 *
 */

public class MISDKApplication extends MultiDexApplication {

    private Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        miSdkInit();
    }

    private void miSdkInit() {
        Properties proCom = NetworkUtils.readProperties(this, "sjoys_com.ini");
        MacBean macBean = MacBean.initBean(this, proCom);
        // A null MacBean skips SDK init entirely, so onMiSDKInitSuccess never runs and MISDK never
        // reports init success.
        if (macBean != null) {
            String miAppId = macBean.getmAppId();
            String miAppKey = macBean.getmAppKey();

            MiAppInfo appInfo = new MiAppInfo();
            appInfo.setAppId(miAppId);
            appInfo.setAppKey(miAppKey);

            MiCommplatform.Init(this, appInfo, new OnInitProcessListener() {
                // Requires SJoyMSDK.getPlatform() to return a MISDK when the listener fires; any
                // other platform type makes the cast throw ClassCastException.
                @Override
                public void finishInitProcess(List<String> loginMethod, int gameConfig) {
                    ((MISDK) SJoyMSDK.getPlatform()).onMiSDKInitSuccess();
                }

                @Override
                public void onMiSplashEnd() {

                }
            });
        }
    }
}
