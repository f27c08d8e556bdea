/*
 * Collects request headers and query parameters in two maps and turns the parameters into a URL
 * query string. Callers fill the maps through addHeader and addParam, or directly since both maps
 * are public, and then call getQueryString. Headers play no part in the query. Each key and value
 * is URL-encoded as UTF-8 unless it contains an @, in which case it is passed through unchanged.
 */
package com.galtania.xxsgz.rastar_egret.util;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HttpParam {

    public Map<String, Object> mHeaderMap = new HashMap<>();

    public Map<String, Object> mParamMap = new HashMap<>();

    public void addHeader(String key, Object value) {
        mHeaderMap.put(key, value);
    }

    public void addParam(String key, Object value) {
        mParamMap.put(key, value);
    }

    /**
     * 获取查询字符串
     */
    public String getQueryString() {
        StringBuilder query = new StringBuilder("");

        Set<Map.Entry<String, Object>> entries = mParamMap.entrySet();

        int i = 0;
        // Pairs come out in HashMap iteration order, which is unspecified. Entries whose value is
        // null or prints as an empty string are dropped, key included.
        for (Map.Entry<String, Object> entry : entries) {
            String key = entry.getKey();
            Object valueObj = entry.getValue();
            if (valueObj == null) {
                continue;
            }
            String value = valueObj.toString();
            if ("".equals(value)) {
                continue;
            }

            try {
                //对key，value进行编码
                key = encode(key);
                value = encode(value);
                //拼接查询字符串
                if (i > 0) {
                    query.append("&");
                }

                query.append(key).append("=").append(value);
            } catch (UnsupportedEncodingException e) {
                Log.e("HttpRequest", "UnsupportedEncodingException: " + e.getMessage());
            }
            i++;
        }

        return query.toString();
    }

    /**
     * URL编码，包含@时原样返回
     */
    private String encode(String str) throws UnsupportedEncodingException {
        if (str.contains("@")) {
            return str;
        }
        //字符编码
        String encoding = "utf-8";
        return URLEncoder.encode(str, encoding);
    }

    @Override
    public String toString() {
        return "HttpParam{" +
                ", mHeaderMap=" + mHeaderMap +
                ", mParamMap=" + mParamMap +
                '}';
    }

}
