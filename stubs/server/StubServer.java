/*
 * Stand-in for the three servers the app calls over https, which can't be had here: the update
 * server (res.game.example), the game server (login.game.example) and the SDK server
 * (api.example). One HttpsServer on 127.0.0.1:443 answers all three; the hosts file beside this
 * file points those names at this machine, and gen-tls.sh makes its key pair and trust store.
 * Every reply is computed from the request:
 * - GET /android/update/NAME serves NAME from the update folder, or 404.
 * - POST /xhmicro/login enters a player whose access_token the SDK server issued; /xhmicro/charge
 *   makes an order from the charge fields.
 * - /sdk/... checks the request's sign (RequestSigner's rule with the app key) and answers
 *   {"code":1,"msg":...,"data":{...}}, or a code other than 1 with the reason.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** The update folder the start uses: apk_version.txt and its pack. */
    public static final File DEFAULT_UPDATE_DIR = new File("stubs/server/update");

    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File updateDir;
    private final String appKey;
    /** access_token issued by the SDK server's login verify, to the channel uid. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final AtomicInteger orders = new AtomicInteger();
    private volatile String encryptKey;

    private StubServer(File updateDir, String appKey) throws Exception {
        this.updateDir = updateDir;
        this.appKey = appKey;
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS", "SunJSSE");
        sslContext.init(kmf.getKeyManagers(), null, null);
        // Loads the JDK's handshake classes now, before the app's own TLS provider is in use.
        sslContext.createSSLEngine();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/android/update/", this::update);
        server.createContext("/xhmicro/", exchange -> reply(exchange, this::gameReply));
        server.createContext("/sdk/", exchange -> reply(exchange, this::sdkReply));
        server.setExecutor(executor);
    }

    /** Starts the stand-in on 127.0.0.1:443, serving updates from updateDir and signing with appKey. */
    public static StubServer start(File updateDir, String appKey) throws Exception {
        StubServer stub = new StubServer(updateDir, appKey);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void update(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/android/update/".length());
        File file = new File(updateDir, name);
        if (name.isEmpty() || name.contains("..") || !file.isFile()) {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    /** One API's reply to a request's path and fields. */
    private interface Api {
        JSONObject reply(String path, Map<String, String> params) throws Exception;
    }

    private void reply(HttpExchange exchange, Api api) throws IOException {
        String reply;
        try {
            reply = api.reply(exchange.getRequestURI().getPath(), params(exchange)).toString();
        } catch (Exception e) {
            reply = "{\"code\":0,\"msg\":" + JSONObject.quote("bad request: " + e.getMessage()) + "}";
        }
        send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject gameReply(String path, Map<String, String> params) throws Exception {
        if (path.equals("/xhmicro/login")) {
            String uid = tokens.get(String.valueOf(params.get("access_token")));
            if (uid == null) {
                return new JSONObject().put("code", 0).put("msg", "access_token invalid");
            }
            return new JSONObject().put("code", 1).put("msg", "success").put("openid", uid)
                    .put("appId", params.get("appId")).put("cchId", params.get("cchId"))
                    .put("channelUID", params.get("channelUID"));
        }
        if (path.equals("/xhmicro/charge")) {
            JSONObject reply = new JSONObject().put("code", 1).put("money", Integer.parseInt(params.get("money")))
                    .put("orderNo", "G" + System.currentTimeMillis() + orders.incrementAndGet());
            for (String key : new String[]{"subject", "playerId", "roleName", "roleLevel", "serverID", "serverName"}) {
                reply.put(key, params.get(key));
            }
            return reply;
        }
        return new JSONObject().put("code", 0).put("msg", "no such api");
    }

    private JSONObject sdkReply(String path, Map<String, String> params) throws Exception {
        if (!sign(params).equals(params.get("sign"))) {
            return new JSONObject().put("code", 0).put("msg", "sign error");
        }
        JSONObject data = new JSONObject();
        switch (path) {
            case "/sdk/v1/Init/_do":
                encryptKey = new BigInteger(64, new SecureRandom()).toString(16);
                data.put("encrypt_key", encryptKey);
                break;
            case "/sdk/v1/Login/verify":
                String uid = new JSONObject(params.get("cch_login_data")).getString("uid");
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, uid);
                data.put("token", token).put("uid", uid).put("uname", "player_" + uid);
                break;
            case "/sdk/v1/Pay/order":
                if (!tokens.containsKey(String.valueOf(params.get("access_token")))) {
                    return new JSONObject().put("code", 0).put("msg", "access_token invalid");
                }
                data.put("order_no", "SDK" + System.currentTimeMillis() + orders.incrementAndGet())
                        .put("order_money", params.get("order_money"));
                break;
            case "/sdk/v1/Role/info":
                data.put("role_name", params.get("role_name")).put("sid", params.get("sid"));
                break;
            case "/sdk/v1/User/realName":
                JSONObject uInfo = new JSONObject(decrypt(params.get("u_info"), encryptKey));
                data.put("uname", uInfo.getString("uname")).put("age", uInfo.getString("age"));
                break;
            case "/sdk/v2/Agreement":
                data.put("agreement", "User agreement of app " + params.get("app_id"));
                break;
            default:
                return new JSONObject().put("code", 0).put("msg", "no such api");
        }
        return new JSONObject().put("code", 1).put("msg", "success").put("data", data);
    }

    /** RequestSigner's rule: sorted non-empty key=value& pairs, then the app key, MD5, lower case. */
    private String sign(Map<String, String> params) throws Exception {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!entry.getKey().equals("sign") && !entry.getValue().isEmpty()) {
                builder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        builder.append(appKey);
        byte[] digest = MessageDigest.getInstance("MD5").digest(builder.toString().getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** Reverses CryptoUtils.encrypt: AES with the key's MD5, Base64 text. */
    private static String decrypt(String text, String key) throws Exception {
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    /** The query's and the form body's fields, decoded. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
