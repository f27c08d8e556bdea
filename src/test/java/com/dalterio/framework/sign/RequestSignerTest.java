/*
 * Checks RequestSigner under Robolectric against fixed stored AppInfo values. It covers
 * computeSign's rule, the fields addCommonParams adds, the three query builders, and which fields
 * each signed-URL builder includes in its sign. storeAppValues runs before every test so expected
 * strings are known. The helpers md5, map and query let each test decode a url and recompute its
 * sign.
 */
package com.dalterio.framework.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalterio.framework.config.AppInfo;
import com.dalterio.module.account.data.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RequestSignerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * %032x on a positive BigInteger keeps leading zeros, giving the 32-digit lowercase form that
     * computeSign is expected to return.
     */
    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /**
     * Takes alternating keys and values and keeps null values, which the tests use to check null
     * handling. An odd count would run past the array.
     */
    private static HashMap<String, String> map(String... pairs) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** The url's query fields, decoded. */
    private static HashMap<String, String> query(String url) throws Exception {
        HashMap<String, String> fields = new HashMap<>();
        // Splits after the first '?' on '&' before decoding, so an encoded %26 stays inside its
        // value. Only values are URL-decoded, and a repeated key keeps its last value.
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            fields.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        }
        return fields;
    }

    @Before
    public void storeAppValues() {
        // The app key "KEY" is also the key used in the sign assertions. The token differs between
        // AppInfo ("stored") and UserSession ("session") so the tests can tell which source each
        // builder reads.
        AppInfo.setAppId(context, "1001");
        AppInfo.setCchId(context, "3");
        AppInfo.setMdId(context, "1");
        AppInfo.setAppKey(context, "KEY");
        AppInfo.setSdkVersion(context, "5.5.0");
        AppInfo.setVersionTag(context, "android_5.5.0_A");
        AppInfo.setAccessToken(context, "stored");
        AppInfo.setRoleName(context, "Hero");
        UserSession.accessToken = "session";
    }

    @Test
    public void signSortsNonEmptyPairsAppendsKeyAndIsLowerCaseMd5() throws Exception {
        HashMap<String, String> params = map("b", "2", "a", "1", "c", "", "d", null, "B", "x");
        // Empty and null values are dropped and keys sorted with uppercase first: B, a, b give
        // "B=x&a=1&b=2". Then "&KEY" is appended before hashing. With no fields, only "KEY" is
        // hashed.
        assertEquals(md5("B=x&a=1&b=2&KEY"), RequestSigner.computeSign(params, "KEY"));
        assertFalse(params.containsKey("sign"));
        assertEquals(md5("KEY"), RequestSigner.computeSign(new HashMap<>(), "KEY"));

        // The caller's app_id "other" is replaced by the stored 1001, cch_id and md_id are added,
        // and " Hero " comes back trimmed. tm must be within five seconds of now in Unix seconds.
        HashMap<String, String> sent = RequestSigner.addCommonParams(context, map("role", " Hero ", "app_id", "other"));
        // sign is removed before comparison because it was computed over the other returned
        // fields, not over itself.
        String sign = sent.remove("sign");
        assertEquals("1001|3|1|Hero", String.join("|", sent.get("app_id"), sent.get("cch_id"), sent.get("md_id"), sent.get("role")));
        assertTrue(Math.abs(Long.parseLong(sent.get("tm")) - System.currentTimeMillis() / 1000) < 5);
        assertEquals(RequestSigner.computeSign(sent, "KEY"), sign);
    }

    @Test
    public void queryBuildersEncodeOrNotAndHandleNull() {
        // Encoded form turns a space into '+', '&' into %26 and 中 into its UTF-8 bytes, and null
        // into an empty value. An empty or null map leaves the url without '?'. The raw form
        // encodes nothing and prints null as "null".
        assertEquals("u?k=a+b%26%E4%B8%AD", RequestSigner.appendEncodedQuery("u", map("k", "a b&中")));
        assertEquals("u?k=", RequestSigner.appendEncodedQuery("u", map("k", null)));
        assertEquals("u", RequestSigner.appendEncodedQuery("u", new HashMap<>()));
        assertEquals("u", RequestSigner.appendEncodedQuery("u", null));
        assertEquals("u?k=a b&中", RequestSigner.appendRawQuery("u", map("k", "a b&中")));
        assertEquals("u?k=null", RequestSigner.appendRawQuery("u", map("k", null)));
        assertEquals("u?k=a+b%26%E4%B8%AD", RequestSigner.appendEncodedQueryCopy("u", map("k", "a b&中")));
        assertEquals("u?k=", RequestSigner.appendEncodedQueryCopy("u", map("k", null)));
    }

    @Test
    public void signedUrlVariantsSignWhatTheyAddBeforeSigning() throws Exception {
        HashMap<String, String> base = query(RequestSigner.buildSignedUrl(context, "https://api.example/x"));
        // The base builder takes sversion from the stored sdk_version, access_token from
        // UserSession rather than AppInfo, and role_name from AppInfo.
        assertEquals("5.5.0|session|Hero|android", base.get("sversion") + "|" + base.get("access_token") + "|"
                + base.get("role_name") + "|" + base.get("os"));
        assertEquals(base.remove("sign"), RequestSigner.computeSign(base, "KEY"));

        HashMap<String, String> v2 = query(RequestSigner.buildSignedUrlV2(context, "u"));
        // sversion here differs from the sdk_version 5.5.0 and matches the tail of the stored
        // version tag "android_5.5.0_A".
        assertEquals("5.5.0_A", v2.get("sversion"));
        assertEquals(v2.remove("sign"), RequestSigner.computeSign(v2, "KEY"));

        HashMap<String, String> role = query(RequestSigner.buildSignedUrlWithRoleInfo(context, "u"));
        // role_info is removed before the sign check, so its sign matches only when role_info is
        // left out. The field is added to the url after signing.
        assertTrue(role.remove("role_info").length() > 0);
        assertEquals(role.remove("sign"), RequestSigner.computeSign(role, "KEY"));

        HashMap<String, String> device = query(RequestSigner.buildSignedUrlWithDeviceInfo(context, "u"));
        // The device-info builder reads AppInfo's token ("stored"), not UserSession's.
        assertEquals("stored", device.get("access_token"));
        assertTrue(device.containsKey("app_ver") && device.containsKey("device_model") && device.containsKey("net"));
        assertEquals(device.remove("sign"), RequestSigner.computeSign(device, "KEY"));

        HashMap<String, String> id = query(RequestSigner.buildSignedUrlWithId(context, "u", "9"));
        // The id builder yields exactly eight fields including id, with neither tm nor sign.
        assertEquals(8, id.size());
        assertEquals("9", id.get("id"));
        assertFalse(id.containsKey("tm") || id.containsKey("sign"));
    }
}
