/*
 * Posts a query string as a form body to a url off the main thread and hands the reply body back
 * to LaunchActivity on the main thread: callbackLogin for tag "login", callbackCharge for tag
 * "charge". A failed request hands back an empty body.
 */
package com.galtania.xxsgz.rastar_egret.util;

import android.os.AsyncTask;
import android.util.Log;

import com.galtania.xxsgz.rastar_egret.LaunchActivity;
import com.galtania.xxsgz.rastar_egret.core.Constants;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpRequest extends AsyncTask<String, Void, String> {

    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");

    private static final OkHttpClient client = new OkHttpClient.Builder().readTimeout(15, TimeUnit.SECONDS).build();

    private LaunchActivity activity;

    private String tag;

    public HttpRequest(LaunchActivity activity) {
        this.activity = activity;
    }

    /**
     * params: url, 查询字符串, 标签
     */
    @Override
    protected String doInBackground(String... params) {
        tag = params[2];
        Request request = new Request.Builder().url(params[0]).post(RequestBody.create(FORM, params[1])).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        } catch (Exception e) {
            Log.e(Constants.LOG_TAG, tag + " request failed: " + e);
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if ("login".equals(tag)) {
            activity.callbackLogin(result);
        } else if ("charge".equals(tag)) {
            activity.callbackCharge(result);
        }
    }
}
