/*
 * Sends the SDK's signed requests over HTTPS on a worker thread: sendRequest as a GET with the
 * fields in the query (RequestSigner.appendEncodedQuery), sendAccountRequest as a form POST. The
 * reply {"code":1,"msg":...,"data":{...}} reaches the callback's onSuccess with its data; another
 * code, an unreadable reply or a failed connection reaches onFail. Both run on the main looper.
 */
package com.dalterio.framework.sign;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalterio.framework.callback.RSHttpCallback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestDispatcher {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public static void sendRequest(String url, HashMap<String, String> params, RSHttpCallback callback) {
        dispatch(new Request.Builder().url(RequestSigner.appendEncodedQuery(url, params)).build(), callback);
    }

    public static void sendAccountRequest(String url, HashMap<String, String> params, RSHttpCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        dispatch(new Request.Builder().url(url).post(body.build()).build(), callback);
    }

    private static void dispatch(final Request request, final RSHttpCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String failure;
            try (Response response = client.newCall(request).execute()) {
                String result = response.body().string();
                Log.d("RS_M", request.url().encodedPath() + " --> " + result);
                JSONObject json = new JSONObject(result);
                if (json.optInt("code") == 1) {
                    JSONObject data = json.optJSONObject("data");
                    mainHandler.post(() -> callback.onSuccess(data == null ? new JSONObject() : data));
                    return;
                }
                failure = json.optString("msg", "code " + json.optInt("code"));
            } catch (Exception e) {
                failure = e.toString();
            }
            final String msg = failure;
            mainHandler.post(() -> callback.onFail(msg));
        }).start();
    }
}
