/*
 * Builds and sends the SDK's server calls. Each static method fills a fresh HashMap with one
 * endpoint's fields, passes it through RequestSigner.addCommonParams, and hands the returned map
 * and the URL to RequestDispatcher. The outcome reaches the caller only through the given
 * RSHttpCallback. The methods share no state, but they read device ids, versions, the access
 * token, the user name and the key from DeviceIdProvider, AppUtils and AppInfo at call time, so
 * AppInfo values must be stored before a method that reads them runs.
 */
package com.dalterio.msdk.server;

import android.content.Context;

import com.dalterio.framework.sign.RequestSigner;
import com.dalterio.framework.sign.RequestDispatcher;
import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.device.DeviceIdProvider;
import com.dalterio.framework.config.AppInfo;
import com.dalterio.framework.config.ApiUrls;
import com.dalterio.framework.utils.CryptoUtils;
import com.dalterio.open.common.AppUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 访问服务器接口
 */

public class ServerRequests {

    /**
     * 初始化接口
     * @param context
     * @param callback
     */
    public static void init(Context context, RSHttpCallback callback) {
        // The version code is an int, so it is concatenated with "" because the map holds only
        // strings.
        HashMap<String, String> params = new HashMap<>();
        params.put("mac", DeviceIdProvider.getInstance().getMac(context));
        params.put("imei", DeviceIdProvider.getInstance().getImei(context));
        params.put("sdk_ver", AppInfo.getSdkVersion(context));
        params.put("app_ver", AppUtils.getAppVersionName(context));
        params.put("app_vercode", AppUtils.getAppVersionCode(context)+"");
        params.put("device_id", DeviceIdProvider.getInstance().getDeviceId(context));
        // Unlike verifyLogin and submitPay, this goes through sendRequest rather than
        // sendAccountRequest, and it uses a literal URL instead of an ApiUrls constant.
        RequestDispatcher.sendRequest("https://api.example/sdk/v1/Init/_do", RequestSigner.addCommonParams(context, params), callback);
    }

    /**
     * 登录结果校验接口
     * @param context
     * @param cchLoginData
     * @param callback
     */
    public static void verifyLogin(Context context, String cchLoginData, RSHttpCallback callback) {
        // cchLoginData is forwarded unchanged for the server to check; a null value is stored as
        // is, since HashMap accepts null values.
        HashMap<String, String> params = new HashMap<>();
        params.put("cch_login_data", cchLoginData);
        params.put("device_id", DeviceIdProvider.getInstance().getDeviceId(context));
        RequestDispatcher.sendAccountRequest(ApiUrls.LOGIN_VERIFY_URL, RequestSigner.addCommonParams(context, params), callback);

    }

    /**
     * 订单提交接口
     * @param context
     * @param orderInfo
     * @param cchPayData
     * @param callback
     */
    public static void submitPay(Context context, HashMap<String, String> orderInfo, String cchPayData, RSHttpCallback callback) {
        // Renames the caller's order keys to the server's names, e.g. orderInfo "money" becomes
        // "order_money" and "server_id" becomes "sid". A key missing from orderInfo puts null
        // under the server name instead of failing.
        HashMap<String, String> params = new HashMap<>();

        //以下为订单信息
        //订单价格
        params.put("order_money", orderInfo.get("money"));
        //CP方订单号
        params.put("app_order_no", orderInfo.get("order_no"));
        //订单商品名称
        params.put("app_subject", orderInfo.get("order_name"));
        //订单附加信息
        params.put("app_ext", orderInfo.get("order_ext"));
        //以下为角色服信息
        //角色id
        params.put("role_id", orderInfo.get("role_id"));
        //角色名称
        params.put("role_name", orderInfo.get("role_name"));
        //角色等级
        params.put("role_level", orderInfo.get("role_level"));
        //区服id
        params.put("sid", orderInfo.get("server_id"));
        //服务器名称
        params.put("sname", orderInfo.get("server_name"));

        //以下为玩家信息
        //用户token
        params.put("access_token", AppInfo.getAccessToken(context));

        //以下为渠道返回的订单信息
        params.put("cch_pay_data", cchPayData);
        // Unlike init, payment sends a fixed "os" value and the version name, but not the version
        // code.
        params.put("sdk_ver", AppInfo.getSdkVersion(context));
        params.put("os", "android");
        params.put("device_id", DeviceIdProvider.getInstance().getDeviceId(context));
        params.put("app_ver", AppUtils.getAppVersionName(context));
        RequestDispatcher.sendAccountRequest(ApiUrls.PAY_ORDER_URL, RequestSigner.addCommonParams(context, params), callback);
    }

    /**
     * 提交玩家数据接口
     * @param context
     * @param serverId
     * @param roleName
     * @param callback
     */
    public static void submitRoleInfo(Context context, String serverId, String roleName, RSHttpCallback callback) {
        // Role reports carry only the role name, server id and device id on top of the common
        // params.
        HashMap<String, String> params = new HashMap<>();
        params.put("role_name", roleName);
        params.put("sid", serverId);
        params.put("device_id", DeviceIdProvider.getInstance().getDeviceId(context));
        RequestDispatcher.sendRequest(ApiUrls.ROLE_INFO_URL, RequestSigner.addCommonParams(context, params), callback);
    }

    /**
     * 用户提交实名验证信息接口
     * @param context
     * @param idconfirm
     * @param age
     * @param callback
     */
    public static void submitRealName(Context context, String idconfirm, String age, RSHttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // The identity fields are packed into JSON and the whole string is encrypted with
        // AppInfo's key, so the server receives them only as the single "u_info" value.
        JSONObject uInfoJson = new JSONObject();
        try {
            uInfoJson.put("id_confirm", idconfirm);
            uInfoJson.put("age", age);
            uInfoJson.put("uname", AppInfo.getUserName(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("u_info", CryptoUtils.encrypt(uInfoJson.toString(), AppInfo.getEncryptKey(context)));
        params.put("access_token", AppInfo.getAccessToken(context));
        RequestDispatcher.sendRequest(ApiUrls.REAL_NAME_URL, RequestSigner.addCommonParams(context, params), callback);
    }

    /**
     * 获取协议接口
     * @param context
     * @param callback
     */
    public static void getAgreement(Context context, RSHttpCallback callback) {
        // The agreement request has no fields of its own; only what addCommonParams adds is sent.
        HashMap<String, String> params = new HashMap<>();
        RequestDispatcher.sendRequest("https://api.example/sdk/v2/Agreement", RequestSigner.addCommonParams(context, params), callback);
    }
}
