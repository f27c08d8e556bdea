/*
 * Fetches the server's version file on a background thread. When its version differs from the
 * current one, it records the new version and zip name in Constants and flags an update. The
 * CHECK_UPDATE step is reported done whether or not the request or the parse succeeded.
 */
package com.galtania.xxsgz.rastar_egret.ctrl;

import android.util.Log;

import com.galtania.xxsgz.rastar_egret.LaunchActivity;
import com.galtania.xxsgz.rastar_egret.core.Constants;
import com.galtania.xxsgz.rastar_egret.core.CtrlEnum;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CheckUpdateControl {

    private LaunchActivity activity;

    public CheckUpdateControl(LaunchActivity activity, int oldVersion){
        this.activity = activity;
        // Seeds the shared version that parseResponse compares against.
        Constants.curVersion = oldVersion;
    }

    public void checkUpdate(){
        activity.initialProgress("正在检测资源更新");
        new Thread(() -> {
            OkHttpClient client = new OkHttpClient();
            String verUrl = Constants.UPDATE_URL + Constants.VERSION_FILE;// 内容格式为 版本号:资源包名
            Request request = new Request.Builder().url(verUrl).build();
            // Stays empty if the request throws, which parseResponse treats as malformed and
            // ignores.
            String result = "";
            try {
                Response response = client.newCall(request).execute();
                result = response.body().string();
                Log.d(Constants.LOG_TAG, "result: " + result);
            } catch (IOException e) {
                e.printStackTrace();
            }

            parseResponse(result);
            activity.onDone(CtrlEnum.CHECK_UPDATE);
        }).start();
    }

    private void parseResponse(String result){
        String[] param = result.split(":");
        //异常数据
        if (param.length < 2) {
            return;
        }
        int version;
        try {
            version = Integer.parseInt(param[0]);
        } catch (NumberFormatException e) {
            return;
        }
        //当前版本未更新
        if (Constants.curVersion == version) {
            return;
        }
        // Any different version, higher or lower, triggers an update: "6:res_v6.zip\n" with
        // curVersion 5 sets curVersion 6, packName "res_v6.zip" and needToUpdate true.
        Constants.curVersion = version;
        Constants.packName = param[1].replace("\n", "");
        Constants.needToUpdate = true;
    }
}
