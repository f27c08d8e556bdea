/*
 * Adds common app, channel and session values to request parameters, signs them and builds query
 * URLs. The signature sorts the keys, joins every non-empty value as key=value&, appends the app
 * key, hashes the result with EncryptUtils.encryptMD5ToString and lowercases it. addCommonParams
 * stores the signature in the caller's map, while computeSign only returns it. Each buildSignedUrl
 * variant fills a fresh map, signs it, adds the result under sign and passes everything to
 * appendEncodedQuery, so the signature covers only values present before that point. The timestamp
 * tm, where it is added, is Unix time in whole seconds.
 */
package com.dalterio.framework.sign;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dalterio.framework.utils.CryptoUtils;
import com.dalterio.framework.utils.NetworkUtils;
import com.dalterio.framework.config.AppInfo;
import com.dalterio.framework.device.DeviceIdProvider;
import com.dalterio.module.account.data.UserSession;
import com.dalterio.open.common.AppUtils;
import com.dalterio.open.common.DeviceUtils;
import com.dalterio.open.common.EncryptUtils;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSigner {

    /**
     * Changes and returns the given map. It adds tm, app_id, cch_id and md_id, overwriting any
     * caller values under those keys, trims surrounding whitespace from every non-empty value and
     * then adds sign. Values must be Strings. Trimming happens before signing, so the signature
     * matches the values that are sent.
     */
    public static HashMap<String, String> addCommonParams(Context context, HashMap<String, String> params) {

        long tm = System.currentTimeMillis() / 1000;
        params.put("tm", tm + "");
        params.put("app_id", AppInfo.getAppId(context));
        params.put("cch_id", AppInfo.getChannelId(context));
        params.put("md_id", AppInfo.getMdId(context));

        Iterator ite = params.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry entry = (Map.Entry) ite.next();
            if (!TextUtils.isEmpty((String) entry.getValue())) {
                String value = ((String) entry.getValue()).trim();
                // setValue changes the entry in place without any structural change to the map, so
                // the iterator stays valid.
                entry.setValue(value);
            }
        }
        return signParams(params, AppInfo.getAppKey(context));
    }

    /**
     * Returns null for a null map. Keys are sorted in natural String order, which puts upper case
     * before lower case. Empty or null values are left out of the signed string but stay in the
     * map. Example: {tm=100, app_id=7, md_id=""} with key K signs app_id=7&tm=100&K.
     */
    private static HashMap<String, String> signParams(HashMap<String, String> params, String appKey) {
        if (params != null) {
            Set<String> keySet = params.keySet();
            String[] keyArray = new String[keySet.size()];
            Iterator<String> ite = keySet.iterator();
            int i = 0;
            while (ite.hasNext()) {
                String key = ite.next();
                keyArray[i] = key;
                i++;
            }

            Arrays.sort(keyArray); // 参数按首字母排序

            StringBuilder builder = new StringBuilder();
            for (int j = 0; j < keyArray.length; j++) {
                String key = keyArray[j];
                String value = params.get(key);
                if (!TextUtils.isEmpty(value)) {
                    builder.append(key + "=" + value + "&");
                }
            }
            // The app key follows the last & directly, with no name, so the other side must
            // rebuild the string the same way. A map with no non-empty values signs the key alone.
            builder.append(appKey);

            String sign = EncryptUtils.encryptMD5ToString(builder.toString()); // md5加密

            sign = sign.toLowerCase();//小写
            params.put("sign", sign);

            return params;
        }
        return null;
    }

    /**
     * 计算签名
     */
    public static String computeSign(HashMap<String, String> params, String appKey) {
        // Uses the same algorithm as signParams but leaves the map untouched and has no null
        // check, so a null map throws NullPointerException.
        Set<String> keySet = params.keySet();
        String[] keyArray = new String[keySet.size()];
        Iterator<String> ite = keySet.iterator();
        int i = 0;
        while (ite.hasNext()) {
            String key = ite.next();
            keyArray[i] = key;
            i++;
        }

        Arrays.sort(keyArray); // 参数按首字母排序

        StringBuilder builder = new StringBuilder();
        for (int j = 0; j < keyArray.length; j++) {
            String key = keyArray[j];
            String value = params.get(key);
            if (!TextUtils.isEmpty(value)) {
                builder.append(key + "=" + value + "&");
            }
        }
        builder.append(appKey);

        String sign = EncryptUtils.encryptMD5ToString(builder.toString()); // md5加密

        sign = sign.toLowerCase();//小写

        return sign;
    }

    /**
     * 在url后边添加Query
     */
    public static String appendEncodedQuery(String url, HashMap<String, String> params) {
        // Values are URL-encoded as UTF-8, so a space becomes + and an & becomes %26, while keys
        // are copied raw and must already be URL-safe. Pairs follow HashMap iteration order, which
        // is unspecified. This does not affect sign, which was computed over sorted keys.
        String query = "";
        if (params != null) {
            StringBuilder builder = new StringBuilder();
            Iterator ite = params.entrySet().iterator();
            while (ite.hasNext()) {
                Map.Entry entry = (Map.Entry) ite.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                //注意，这里指示将query的值url编码，key值并没有进行url编码
                String tmp = "";
                try {
                    // A null value makes getBytes throw. The catch leaves tmp empty, so the pair
                    // is written as key= instead of failing the whole URL.
                    tmp = new String(value.getBytes(), "UTF-8");
                    tmp = URLEncoder.encode(tmp, "UTF-8");
                } catch (Exception e) {

                }

                builder.append(key + "=" + tmp + "&");
            }

            query = builder.toString();
            // Drops the trailing & left by the loop. An empty or null map gives an empty query,
            // and the url is returned unchanged with no ? added.
            if (query.lastIndexOf("&") != -1) {
                query = query.substring(0, query.lastIndexOf("&"));
            }
        }

        if (!TextUtils.isEmpty(query)) {
            url += ("?" + query);
        }

        return url;
    }

    /**
     * Works like appendEncodedQuery but with no encoding at all. Characters such as & or = inside
     * a value are not escaped, and a null value is written as the text null.
     */
    public static String appendRawQuery(String url, HashMap<String, String> params) {
        String query = "";
        if (params != null) {
            StringBuilder builder = new StringBuilder();
            Iterator ite = params.entrySet().iterator();
            while (ite.hasNext()) {
                Map.Entry entry = (Map.Entry) ite.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                builder.append(key + "=" + value + "&");
            }
            query = builder.toString();
            if (query.lastIndexOf("&") != -1) {
                query = query.substring(0, query.lastIndexOf("&"));
            }
        }
        if (!TextUtils.isEmpty(query)) {
            url += ("?" + query);
        }
        return url;
    }

    /**
     * 在url后边添加Query拷贝
     */
    public static String appendEncodedQueryCopy(String url, HashMap<String, String> params) {
        // Builds exactly the same string as appendEncodedQuery for the same url and map, including
        // the handling of null values.
        String query = "";
        if (params != null) {
            StringBuilder builder = new StringBuilder();
            Iterator ite = params.entrySet().iterator();
            while (ite.hasNext()) {
                Map.Entry entry = (Map.Entry) ite.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                //注意，这里指示将query的值url编码，key值并没有进行url编码
                String tmp = "";
                try {
                    tmp = new String(value.getBytes(), "UTF-8");
                    tmp = URLEncoder.encode(tmp, "UTF-8");
                } catch (Exception e) {

                }

                builder.append(key + "=" + tmp + "&");
            }

            query = builder.toString();
            if (query.lastIndexOf("&") != -1) {
                query = query.substring(0, query.lastIndexOf("&"));
            }
        }

        if (!TextUtils.isEmpty(query)) {
            url += ("?" + query);
        }
        return url;
    }

    /**
     * 构建签名的url
     */
    public static String buildSignedUrl(Context context, String url) {

        // All values are gathered before signing. Values that are null or empty are left out of
        // the sign but are still sent as key=. access_token is read from the static
        // UserSession.accessToken at call time, and sversion is getSdkVersion as returned.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tm", (System.currentTimeMillis() / 1000) + "");
        params.put("app_id", AppInfo.getAppId(context));
        params.put("cch_id", AppInfo.getChannelId(context));
        params.put("md_id", AppInfo.getMdId(context));
        params.put("device_id", DeviceIdProvider.getInstance().getDeviceId(context));
        params.put("access_token", UserSession.accessToken);
        params.put("role_id", AppInfo.getRoleId(context));
        params.put("role_name", AppInfo.getRoleName(context));
        params.put("role_level", AppInfo.getRoleLevel(context));
        params.put("sid", AppInfo.getServerId(context));
        params.put("sname", AppInfo.getServerName(context));
        params.put("sversion", AppInfo.getSdkVersion(context));
        params.put("os", "android");
        // sign is computed before it is put into the map, so it never signs itself.
        String sign = computeSign(params, AppInfo.getAppKey(context));
        params.put("sign", sign);

        return appendEncodedQuery(url, params);
    }
    /**
     * 构建签名的url v2版本
     */
    public static String buildSignedUrlV2(Context context, String url) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tm", (System.currentTimeMillis() / 1000) + "");
        params.put("app_id", AppInfo.getAppId(context));
        params.put("cch_id", AppInfo.getChannelId(context));
        params.put("md_id", AppInfo.getMdId(context));
        params.put("device_id", DeviceIdProvider.getInstance().getDeviceId(context));
        params.put("access_token", UserSession.accessToken);
        params.put("role_id", AppInfo.getRoleId(context));
        params.put("role_name", AppInfo.getRoleName(context));
        params.put("role_level", AppInfo.getRoleLevel(context));
        params.put("sid", AppInfo.getServerId(context));
        params.put("sname", AppInfo.getServerName(context));
        // This is the only difference from buildSignedUrl: sversion is the prefixed SDK version
        // with every occurrence of android_ removed.
        params.put("sversion", AppInfo.getPrefixedSdkVersion(context).replace("android_",""));
        params.put("os", "android");
        String sign = computeSign(params, AppInfo.getAppKey(context));
        params.put("sign", sign);

        return appendEncodedQuery(url, params);
    }

    /**
     * 构建签名的url
     */
    public static String buildSignedUrlWithRoleInfo(Context context, String url) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tm", (System.currentTimeMillis() / 1000) + "");
        params.put("app_id", AppInfo.getAppId(context));
        params.put("cch_id", AppInfo.getChannelId(context));
        params.put("md_id", AppInfo.getMdId(context));
        params.put("device_id", DeviceIdProvider.getInstance().getDeviceId(context));
        params.put("access_token", UserSession.accessToken);
        params.put("role_id", AppInfo.getRoleId(context));
        params.put("role_name", AppInfo.getRoleName(context));
        params.put("role_level", AppInfo.getRoleLevel(context));
        params.put("sid", AppInfo.getServerId(context));
        params.put("sname", AppInfo.getServerName(context));
        params.put("sversion", AppInfo.getPrefixedSdkVersion(context).replace("android_",""));
        params.put("os", "android");

        // Signing happens before role_info is added, so the encrypted role_info is not covered by
        // sign.
        String sign = computeSign(params, AppInfo.getAppKey(context));
        params.put("sign", sign);

        JSONObject jObject = new JSONObject();
        try {
            jObject.put("role_id", AppInfo.getRoleId(context));
            jObject.put("role_name", AppInfo.getRoleName(context));
            jObject.put("server_id", AppInfo.getServerId(context));
            jObject.put("server_name", AppInfo.getServerName(context));

            // role_info carries the role and server fields as JSON encrypted by
            // CryptoUtils.encrypt with the app key. If building the JSON throws, role_info is
            // simply absent and the URL is still returned.
            params.put("role_info", CryptoUtils.encrypt(jObject.toString(), AppInfo.getAppKey(context)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return appendEncodedQuery(url, params);
    }

    /**
     * 构建包含设备信息的签名链接
     */
    public static String buildSignedUrlWithDeviceInfo(Context context, String url) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tm", (System.currentTimeMillis() / 1000) + "");
        params.put("app_id", AppInfo.getAppId(context));
        params.put("cch_id", AppInfo.getChannelId(context));
        params.put("md_id", AppInfo.getMdId(context));
        params.put("device_id", DeviceIdProvider.getInstance().getDeviceId(context));
        // Here access_token comes from AppInfo.getAccessToken, not from UserSession.accessToken as
        // in the other builders.
        params.put("access_token", AppInfo.getAccessToken(context));
        params.put("role_id", AppInfo.getRoleId(context));
        params.put("role_name", AppInfo.getRoleName(context));
        params.put("role_level", AppInfo.getRoleLevel(context));
        params.put("sid", AppInfo.getServerId(context));
        params.put("sname", AppInfo.getServerName(context));
        params.put("sversion", AppInfo.getPrefixedSdkVersion(context).replace("android_",""));
        params.put("os", "android");
        // The app version, device and network fields are added before computeSign, so unlike
        // role_info they are covered by the signature.
        params.put("app_ver", AppUtils.getAppVersionName(context));
        params.put("device_model", DeviceUtils.getModel());
        params.put("device_brand", DeviceUtils.getManufacturer());
        params.put("os_ver", Build.VERSION.RELEASE);
        params.put("net", NetworkUtils.getNetworkType(context));

        String sign = computeSign(params, AppInfo.getAppKey(context));
        params.put("sign", sign);

        return appendEncodedQuery(url, params);
    }

    /**
     * 构建签名的url
     */
    public static String buildSignedUrlWithId(Context context, String url, String id) {

        // Adds neither tm nor sign. The query holds only these eight values, with app_vercode
        // turned into text, all URL-encoded by appendEncodedQuery.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("app_id", AppInfo.getAppId(context));
        params.put("cch_id", AppInfo.getChannelId(context));
        params.put("md_id", AppInfo.getMdId(context));
        params.put("device_id", DeviceIdProvider.getInstance().getDeviceId(context));
        params.put("sdk_ver", AppInfo.getSdkVersion(context));
        params.put("app_ver", AppUtils.getAppVersionName(context));
        params.put("app_vercode", AppUtils.getAppVersionCode(context) + "");
        return appendEncodedQuery(url, params);
    }

}
