/*
 * Stand-in for the game SDK's server (the maker's "fuse" server, which no registry serves): a small
 * HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1, on a free port, for every URL in
 * cn.draritro.gamesdk.fuse.http.HostFuse. It reads the p/ts requests (AES with a random key, the key
 * RSA-encrypted with the public key in RsaTools), holds the private half of that project key pair, and
 * answers {code,msg,data:{d,ts}} from what it was sent and what it holds: users, orders (unpaid unless a
 * test marks one paid or a Huawei purchase is delivered as purchased), role reports, tracked events,
 * uploaded logs; it also serves files for downloads. The package security check refuses every package
 * until a caller sets apkSign to the expected signature.
 * Tests: SdkServer.start(), HostFuse.setBaseHost(server.baseUrl()), server.reset(); the public fields hold
 * what it was sent, markPaid(orderId) marks an order paid.
 */
package cn.draritro.gamesdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SdkServer {

    /** The private half of the project's key pair (PKCS#8); the public half is RsaTools.RSA_PUBLIC_1024_X509_PEM. */
    private static final String RSA_PRIVATE_PKCS8 = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBALcXnjW9/dKT9mb7xc/jdCoogkcyM9SqwQEaqqEvK/wLxKaChFuSgtVEej8wtnXrh6PqerY8Iaa6CMLFY1zLpMkkFEisGMIdSvjlEF5LZ5274KY+pFHw6cvqOfk9rT0Q9OyrwnGCHxWoJjyn+0vEJO63LMYj9LeHLV8k1dYZdpm7AgMBAAECgYBsUi/K0dW6YMmVkf0tCf9u9bplzsC1YDSBp7otVFAsdPXqISuXVa3L6RB+FB7O0wLTqmThLeAm2MdYHBm2C9E4IQGGO4/e1XBziBxf7w/N83IyDDiaqCK7pCLPVyvBA9wxVEqQVEMSU+CeXuv4bkkGTLczGAkF/99AdvmK7P5oyQJBAPPPL3Tis1IiC/F6en0DTEByC52y93HTvrr7l8M6CsyI5ryfIUQYNQyoeToiXvqSTbpDg47od5cfUkQO5tDs1n0CQQDAPz2P4etKK8BtSmVuTOLE7ILUlV/aUT6jbOs70wfocNJssUHX4799Sqh8uHpPnUgPZRyVRYUX5JWMiQsQMk6XAkBgNhReJc/py3G3G0QW7SQ8EkUvOB6ZlpufogUjj1YPnL6hFJLGEl9s3VbpcALXEsEFjfrufCIlSsDmBpNjQvLpAkEAn8PupWRa5Yj2odzx7nh2/LCRCZoZzpU2ORqLY2w9Zi5csXeeAIyE1tr0qrGk9AUBncmpt2PO98w/fEtnpk4ogQJAYwUgihyozJbvwA7pb8C3Nu8M2wxWv4zp6DtGqFn2rX1lJuh4Exk0R8RbRi4Co5B97r9yaxSrDjGdZlnLUGOhrA==";

    /** the media report signing secret, as VolleyHttp.postSignedJson holds it */
    private static final String MEDIA_SIGN_SECRET = "SIGN_SECRET_PLACEHOLDER";
    private static final String UNAUTHORIZED_MSG = "登录已失效，请重新登录";
    private static final byte[] PNG_1X1 = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private static SdkServer instance;

    private final HttpServer http;
    private final PrivateKey privateKey;
    private final SecureRandom random = new SecureRandom();

    // what it holds
    public final Map<String, JSONObject> users = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    public final Map<String, JSONObject> orders = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    public final List<JSONObject> roleReports = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<JSONObject> trackedEvents = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** media attribution events (/fuse/media/report and /fuse/media/report_signed) */
    public final List<JSONObject> mediaReports = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<String> uploadedLogs = Collections.synchronizedList(new ArrayList<String>());
    /** every request, in order: {path, body as received after decryption} */
    public final List<String[]> requests = Collections.synchronizedList(new ArrayList<String[]>());
    private final Map<String, String> accounts = Collections.synchronizedMap(new HashMap<String, String>());
    private final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());
    private final Map<String, Object[]> refusals = Collections.synchronizedMap(new HashMap<String, Object[]>());

    // settings a test may change; reset() restores them
    public volatile JSONArray hostList;
    public volatile JSONObject downtime;
    public volatile JSONObject union;
    public volatile JSONObject initConfig;
    public volatile List<JSONObject> shares;
    public volatile int realNameMode;
    public volatile int guestLimitSeconds;
    public volatile int minorLimitSeconds;
    public volatile String apkSign;
    /** false: files are served whole, whatever Range a request asks for (as a server without range support) */
    public volatile boolean ranges;
    /** a field the login answer leaves out (null: none) */
    public volatile String loginOmits;
    /** While false, a Junhai login's answer leaves out the check of its session (user_id, access_token, jh_sign). */
    public volatile boolean junhaiChecked;

    private int nextUserId;
    private int nextOrderId;

    /** Starts the stand-in once (127.0.0.1, a free port); later calls return the running one. */
    public static synchronized SdkServer start() {
        if (instance == null) {
            try {
                instance = new SdkServer();
            } catch (Exception e) {
                throw new IllegalStateException("SDK server stand-in did not start", e);
            }
            System.out.println("SDK server stand-in at " + instance.baseUrl());
        }
        return instance;
    }

    private SdkServer() throws Exception {
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(RSA_PRIVATE_PKCS8)));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
        http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "sdk-server-stand-in");
                t.setDaemon(true);
                return t;
            }
        }));
        http.start();
        reset();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String fileUrl(String name) {
        return baseUrl() + "/files/" + name;
    }

    public void putFile(String name, byte[] bytes) {
        files.put(name, bytes);
    }

    /** Forgets users, orders, reports, events, logs, requests and files, and restores the default settings. */
    public synchronized void reset() {
        users.clear();
        orders.clear();
        roleReports.clear();
        trackedEvents.clear();
        uploadedLogs.clear();
        mediaReports.clear();
        requests.clear();
        accounts.clear();
        files.clear();
        refusals.clear();
        files.put("share.png", PNG_1X1);
        files.put("icon.png", PNG_1X1);
        nextUserId = 100001;
        nextOrderId = 1;
        realNameMode = 0;
        ranges = true;
        junhaiChecked = true;
        guestLimitSeconds = 3600;
        minorLimitSeconds = 5400;
        loginOmits = null;
        hostList = new JSONArray();
        downtime = null;
        try {
            union = new JSONObject()
                    .put("h5_config", new JSONObject().put("url", baseUrl() + "/h5/game"))
                    .put("log_config", new JSONObject().put("enable", 0).put("target", 0).put("file_full", 0))
                    .put("update_config", new JSONObject().put("is_auto_cfg", 0).put("task_id", "0")
                            .put("title", "").put("content", "").put("is_update", 0).put("update_type", 0)
                            .put("update_url", ""))
                    .put("init_privacy_notice", new JSONObject().put("enable", 0).put("version", "1")
                            .put("title_type", 0).put("button_type", 1)
                            .put("agreement_url", baseUrl() + "/h5/agreement")
                            .put("privacy_url", baseUrl() + "/h5/privacy")
                            .put("visible", 1).put("age_level", 16).put("selected", 0))
                    .put("qq_group", new JSONObject().put("key", "fuse-qq-group"))
                    .put("init_app_config", new JSONObject().put("wx_appid", ""));
            initConfig = new JSONObject()
                    .put("agreement_config", new JSONObject().put("show_switch", 0).put("agree_state", 0));
            List<JSONObject> list = new ArrayList<>();
            list.add(new JSONObject().put("id", "1").put("share_id", "1").put("type", 1).put("title", "一起来玩")
                    .put("desc", "邀请你一起来玩").put("url", baseUrl() + "/h5/share")
                    .put("image_url", fileUrl("share.png")).put("icon_url", fileUrl("icon.png")));
            shares = list;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Requests to path answer code/msg (no data) until clearRefusals or reset. */
    public void refuse(String path, int code, String msg) {
        refusals.put(path, new Object[]{code, msg});
    }

    public void clearRefusals() {
        refusals.clear();
    }

    public void markPaid(String orderId) {
        JSONObject order = orders.get(orderId);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        try {
            order.put("paid", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String latestOrderId() {
        synchronized (orders) {
            String last = null;
            for (String id : orders.keySet()) {
                last = id;
            }
            return last;
        }
    }

    /** The bodies sent to path (JSON ones), in order. */
    public List<JSONObject> requestsTo(String path) {
        List<JSONObject> list = new ArrayList<>();
        synchronized (requests) {
            for (String[] r : requests) {
                if (r[0].equals(path)) {
                    try {
                        list.add(new JSONObject(r[1]));
                    } catch (JSONException e) {
                        // not JSON (a log upload)
                    }
                }
            }
        }
        return list;
    }

    /** A valid 18-digit resident id for a birth date "yyyyMMdd" (test data for the real-name check). */
    public static String makeIdCard(String birthDate) {
        String body = "110105" + birthDate + "123";
        return body + checkDigit(body);
    }

    // ---------------------------------------------------------------- serving

    private void serve(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.startsWith("/files/")) {
            serveFile(exchange, path.substring("/files/".length()));
            return;
        }
        if (path.startsWith("/h5/")) {
            String page = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + path.substring(4)
                    + "</h3></body></html>";
            send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.equals("/fuse/host/list")) {
            requests.add(new String[]{path, ""});
            sendText(exchange, hostList.toString());
            return;
        }
        if (path.equals("/fuse/downtime")) {
            requests.add(new String[]{path, ""});
            JSONObject d = downtime;
            sendText(exchange, d == null ? "" : d.toString());
            return;
        }
        if (!"POST".equals(method)) {
            send(exchange, 405, "text/plain", new byte[0]);
            return;
        }

        byte[] raw = readAll(exchange.getRequestBody());
        String body = new String(raw, StandardCharsets.UTF_8);
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        boolean encrypted = false;
        JSONObject request = null;
        if (contentType.contains("x-www-form-urlencoded")) {
            Map<String, String> form = parseForm(body);
            if (form.containsKey("p") && form.containsKey("ts")) {
                String key = rsaDecrypt(form.get("ts"));
                body = aes(Cipher.DECRYPT_MODE, key, form.get("p"));
                encrypted = true;
            }
        }
        if (body.trim().startsWith("{")) {
            request = new JSONObject(body);
        }
        requests.add(new String[]{path, body});

        Object[] refusal = refusals.get(path);
        if (refusal != null) {
            answer(exchange, encrypted, (Integer) refusal[0], (String) refusal[1], null);
            return;
        }
        if (path.equals("/fuse/log/upload")) {
            // multipart: the request body rides encrypted in its p/ts fields beside the log file
            try {
                new JSONObject(aes(Cipher.DECRYPT_MODE, rsaDecrypt(multipartField(body, "ts")), multipartField(body, "p")));
            } catch (Exception e) {
                answer(exchange, false, 1000, "请求参数错误", null);
                return;
            }
            uploadedLogs.add(body);
            answer(exchange, encrypted, 0, "ok", new JSONObject());
            return;
        }
        if (request == null) {
            answer(exchange, encrypted, 1000, "请求参数错误", null);
            return;
        }
        if (path.equals("/fuse/media/report_signed")) {
            // answered as {error, err_msg, result}; the Authorization header is md5(body + the signing secret)
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            boolean signed = md5(body + MEDIA_SIGN_SECRET).equals(auth);
            if (signed) {
                mediaReports.add(request);
            }
            JSONObject out = new JSONObject().put("error", signed ? 0 : 1).put("err_msg", signed ? "ok" : "签名错误")
                    .put("result", signed ? new JSONObject().put("event", request.optString("event")).toString() : "");
            send(exchange, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        Object[] result = handle(path, request);
        answer(exchange, encrypted, (Integer) result[0], (String) result[1], result.length > 2 ? result[2] : null);
    }

    /** Answers {code, msg, data} for one JSON request. */
    private synchronized Object[] handle(String path, JSONObject req) throws Exception {
        switch (path) {
            case "/fuse/init":
                return ok(initAnswer(req));
            case "/fuse/plugins/update": {
                JSONArray plugins = req.optJSONArray("plugins");
                JSONArray out = new JSONArray();
                for (int i = 0; plugins != null && i < plugins.length(); i++) {
                    Object p = plugins.get(i);
                    JSONObject item = p instanceof JSONObject ? new JSONObject(p.toString()) : new JSONObject().put("name", p);
                    out.put(item.put("need_update", 0));
                }
                return ok(new JSONObject().put("plugins", out));
            }
            case "/fuse/token/refresh":
                return ok(new JSONObject());
            case "/fuse/user/login":
                return login(req);
            case "/fuse/role/report": {
                if (user(req) == null) {
                    return unauthorized();
                }
                roleReports.add(req);
                return ok(new JSONObject());
            }
            case "/fuse/role/online_time":
                return onlineTime(req);
            case "/fuse/role/info":
                return roleInfo(req);
            case "/fuse/share":
                return share(req);
            case "/fuse/user/real_name":
                return realName(req);
            case "/fuse/order/create":
                return createOrder(req);
            case "/fuse/order/notice":
                return orderNotice(req, findOrderId(req));
            case "/fuse/order/huawei_notice": {
                JSONObject purchase = new JSONObject(req.optString("data", "{}"));
                String payload = purchase.optString("developerPayload");
                if (payload.contains("||")) {
                    payload = payload.substring(payload.lastIndexOf("||") + 2);
                }
                // the purchase data says whether the player paid (state 0 = purchased)
                if (orders.containsKey(payload) && purchase.optInt("purchaseState", -1) == 0) {
                    orders.get(payload).put("paid", true);
                }
                return orderNotice(req, payload);
            }
            case "/fuse/order/status": {
                JSONObject order = orders.get(req.optString("order_id"));
                if (order == null) {
                    return new Object[]{3004, "订单不存在"};
                }
                return ok(new JSONObject().put("order_id", order.getString("order_id"))
                        .put("amount", order.getString("amount")).put("status", order.optBoolean("paid") ? 1 : 0));
            }
            case "/fuse/security/check": {
                String sign = apkSign;
                if (sign == null || !sign.equals(req.optString("apk_sign"))) {
                    return new Object[]{5001, "包体签名校验失败"};
                }
                return ok(new JSONObject().put("check", 1));
            }
            case "/fuse/sign": {
                String ts = "" + System.currentTimeMillis() / 1000;
                return ok(new JSONObject().put("sign", md5(sorted(req.optJSONObject("ext")) + "ts=" + ts)).put("ts", ts));
            }
            case "/fuse/track/data":
                trackedEvents.add(req);
                return ok(new JSONObject());
            case "/fuse/media/report":
                mediaReports.add(req);
                return ok(new JSONObject());
            case "/fuse/vivo/online_version":
                return ok(new JSONObject().put("online_version", req.optString("version", "")));
            default:
                return new Object[]{404, "接口不存在: " + path};
        }
    }

    private JSONObject initAnswer(JSONObject req) throws JSONException {
        JSONObject u = new JSONObject(union.toString());
        String tkid = req.optJSONObject("common") == null ? "" : req.optJSONObject("common").optString("tkid");
        u.put("tkid", tkid.length() > 0 ? tkid : "tk" + UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        return new JSONObject().put("union", u).put("init_config", new JSONObject(initConfig.toString()));
    }

    private Object[] login(JSONObject req) throws Exception {
        JSONObject ext = req.optJSONObject("ext_channel");
        String channelUid = req.optString("user_id");
        if (channelUid.length() == 0 && ext != null) {
            for (String k : new String[]{"playerId", "open_id", "openid", "uid", "umid", "user_id", "token", "AmigoToken"}) {
                if (ext.optString(k).length() > 0) {
                    channelUid = ext.optString(k);
                    if (k.equals("token") && channelUid.contains(".")) {
                        // a DaQin token names its account before its first "."
                        channelUid = channelUid.substring(0, channelUid.indexOf('.'));
                    }
                    break;
                }
            }
            if (channelUid.length() == 0) {
                channelUid = ext.toString();
            }
        }
        if (channelUid.length() == 0) {
            return new Object[]{1001, "登录参数错误"};
        }
        JSONObject common = req.optJSONObject("common");
        String account = (common == null ? "" : common.optString("channel_id")) + ":" + channelUid;
        String userId = accounts.get(account);
        boolean registered = userId == null;
        if (registered) {
            userId = "" + nextUserId++;
            accounts.put(account, userId);
            users.put(userId, new JSONObject().put("user_id", userId).put("cp_user_id", "cp" + userId)
                    .put("guid", UUID.randomUUID().toString()).put("account", account).put("age", 0)
                    .put("real_name_status", 0).put("online_seconds", 0));
        }
        JSONObject user = users.get(userId);
        boolean verified = user.getInt("real_name_status") == 1;
        int age = user.getInt("age");
        String timestamp = "" + System.currentTimeMillis() / 1000;
        JSONObject extResp = ext == null ? new JSONObject() : new JSONObject(ext.toString());
        extResp.put("uid", channelUid);
        if (ext != null && ext.has("session_id") && junhaiChecked) {
            // a Junhai login: its SDK's own check of the session rides along
            extResp.put("user_id", channelUid).put("access_token", ext.optString("session_id"))
                    .put("jh_sign", md5(channelUid + ext.optString("session_id")));
        }
        JSONObject data = new JSONObject()
                .put("user_id", userId)
                .put("cp_user_id", user.getString("cp_user_id"))
                .put("guid", user.getString("guid"))
                .put("new_sign", md5(user.getString("cp_user_id") + timestamp))
                .put("timestamp", timestamp)
                .put("is_reg_user", registered ? 1 : 0)
                .put("is_bind_phone", 0)
                .put("bind_phone_url", baseUrl() + "/h5/bind_phone?user_id=" + userId)
                .put("ext_channel_resp", extResp)
                .put("login_real_name_cfg", new JSONObject().put("mode", verified ? 0 : realNameMode)
                        .put("show_count", 0).put("guest_limit_msg", "游客模式体验时间有限，请完成实名认证"))
                .put("real_name_info", new JSONObject().put("age", age).put("real_name_status", verified ? 1 : 0)
                        .put("real_name_msg", verified ? "已实名" : "未实名"))
                .put("income_anti_limit_cfg", new JSONObject().put("income_limit_tips_switch", verified && age < 18 ? 1 : 0)
                        .put("income_limit_tips", "未成年人充值受限"))
                .put("addiction_heartbeat", new JSONObject().put("enable", 1).put("interval", 60));
        data.remove(loginOmits);
        return ok(data);
    }

    private Object[] onlineTime(JSONObject req) throws JSONException {
        JSONObject user = user(req);
        if (user == null) {
            return unauthorized();
        }
        int online = user.getInt("online_seconds") + req.optInt("interval_time");
        user.put("online_seconds", online);
        boolean verified = user.getInt("real_name_status") == 1;
        if (!verified && online >= guestLimitSeconds) {
            return ok(new JSONObject().put("status", 2).put("prompt", "您的游客体验时间已用完，请完成实名认证"));
        }
        if (verified && user.getInt("age") < 18 && online >= minorLimitSeconds) {
            return ok(new JSONObject().put("status", 1).put("prompt", "您今日的游戏时间已用完，请注意休息"));
        }
        return ok(new JSONObject().put("status", 0).put("prompt", ""));
    }

    private Object[] roleInfo(JSONObject req) throws JSONException {
        if (user(req) == null) {
            return unauthorized();
        }
        synchronized (roleReports) {
            for (JSONObject r : roleReports) {
                if (r.optString("role_id").equals(req.optString("role_id"))
                        && r.optString("server_id").equals(req.optString("server_id"))) {
                    return ok(new JSONObject().put("gm_url", baseUrl() + "/h5/gm?role_id=" + r.optString("role_id")
                            + "&server_id=" + r.optString("server_id")));
                }
            }
        }
        return new Object[]{2001, "角色不存在"};
    }

    private Object[] share(JSONObject req) throws JSONException {
        if (user(req) == null) {
            return unauthorized();
        }
        String shareId = req.optString("share_id");
        JSONArray out = new JSONArray();
        for (JSONObject s : shares) {
            if ("0".equals(shareId) || s.optString("share_id").equals(shareId)) {
                out.put(s);
                break;
            }
        }
        return ok(out);
    }

    private Object[] realName(JSONObject req) throws JSONException {
        JSONObject user = user(req);
        if (user == null) {
            return unauthorized();
        }
        String name = req.optString("real_name").trim();
        String id = req.optString("id_card").trim().toUpperCase(Locale.ROOT);
        if (name.length() == 0) {
            return new Object[]{4002, "请输入真实姓名"};
        }
        int age = ageOf(id);
        if (age < 0) {
            return new Object[]{4001, "身份证号码有误"};
        }
        synchronized (users) {
            for (JSONObject other : users.values()) {
                if (other != user && id.equals(other.optString("id_card"))) {
                    return new Object[]{4003, "该身份证已被其他账号绑定"};
                }
            }
        }
        user.put("real_name", name).put("id_card", id).put("age", age).put("real_name_status", 1);
        return ok(new JSONObject().put("age", age).put("is_allow_login", 1)
                .put("prompt", age < 18 ? "您是未成年人，游戏时间和充值将受到限制" : "")
                .put("real_name_status", 1).put("real_name_msg", "实名认证成功")
                .put("income_anti_limit_cfg", new JSONObject().put("income_limit_tips_switch", age < 18 ? 1 : 0)
                        .put("income_limit_tips", "未成年人充值受限")));
    }

    private Object[] createOrder(JSONObject req) throws Exception {
        if (user(req) == null) {
            return unauthorized();
        }
        double amount;
        try {
            amount = Double.parseDouble(req.optString("amount", "0"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            return new Object[]{3001, "充值金额有误"};
        }
        String orderId = "F" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date())
                + String.format(Locale.ROOT, "%04d", nextOrderId++);
        String amountText = req.optString("amount");
        String sign = md5(orderId + amountText + req.optString("user_id"));
        JSONObject ext = req.optJSONObject("ext_channel");
        JSONObject order = new JSONObject().put("order_id", orderId).put("user_id", req.optString("user_id"))
                .put("amount", amountText).put("product_id", req.optString("new_cp_product_id"))
                .put("role_info", req.opt("role_info")).put("ext_channel", ext).put("paid", false)
                .put("delivered", false).put("notices", new JSONArray());
        orders.put(orderId, order);
        JSONObject channelResult = new JSONObject().put("out_order_no", orderId).put("amount", amountText)
                .put("subject", ext == null ? "" : ext.optString("subject"));
        return ok(new JSONObject()
                .put("data", new JSONObject().put("order_id", orderId).put("order_sign", sign)
                        .put("notify_url", baseUrl() + "/fuse/order/notice")
                        .put("product_id", req.optString("new_cp_product_id")))
                .put("ext_channel_resp", new JSONObject().put("cpSign", sign).put("ext", orderId)
                        .put("channel_result", channelResult)));
    }

    private Object[] orderNotice(JSONObject req, String orderId) throws JSONException {
        JSONObject order = orderId == null ? null : orders.get(orderId);
        if (order == null) {
            return new Object[]{3004, "订单不存在"};
        }
        order.getJSONArray("notices").put(req);
        if (!order.optBoolean("paid")) {
            return new Object[]{3005, "订单未支付"};
        }
        order.put("delivered", true);
        return ok(new JSONObject().put("order_id", orderId).put("status", 1));
    }

    private static String findOrderId(JSONObject req) {
        for (String k : new String[]{"order_id", "out_order_no", "cp_order_id", "orderId"}) {
            if (req.optString(k).length() > 0) {
                return req.optString(k);
            }
        }
        return null;
    }

    /** The user the request is sent for: its user_id, else its common user_id. */
    private JSONObject user(JSONObject req) {
        String id = req.optString("user_id");
        if (id.length() == 0 && req.optJSONObject("common") != null) {
            id = req.optJSONObject("common").optString("user_id");
        }
        return id.length() == 0 ? null : users.get(id);
    }

    private static Object[] ok(Object data) {
        return new Object[]{0, "ok", data};
    }

    private static Object[] unauthorized() {
        return new Object[]{401, UNAUTHORIZED_MSG};
    }

    // ---------------------------------------------------------------- id cards

    private static char checkDigit(String first17) {
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11);
    }

    /** The holder's age, or -1 when the id is no valid 18-digit resident id. */
    private static int ageOf(String id) {
        if (!id.matches("\\d{17}[\\dX]") || checkDigit(id.substring(0, 17)) != id.charAt(17)) {
            return -1;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        format.setLenient(false);
        Calendar birth = Calendar.getInstance();
        try {
            birth.setTime(format.parse(id.substring(6, 14)));
        } catch (Exception e) {
            return -1;
        }
        Calendar now = Calendar.getInstance();
        if (birth.after(now)) {
            return -1;
        }
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) age--;
        return age;
    }

    // ---------------------------------------------------------------- transport

    private void answer(HttpExchange exchange, boolean encrypted, int code, String msg, Object data) throws Exception {
        JSONObject out = new JSONObject().put("code", code).put("msg", msg);
        if (data != null) {
            if (encrypted) {
                String key = randomKey();
                out.put("data", new JSONObject().put("d", aes(Cipher.ENCRYPT_MODE, key, data.toString()))
                        .put("ts", rsaEncrypt(key)));
            } else {
                out.put("data", data);
            }
        }
        send(exchange, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        byte[] bytes = files.get(URLDecoder.decode(name, "UTF-8"));
        requests.add(new String[]{"/files/" + name, ""});
        if (bytes == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        int from = 0;
        int to = bytes.length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        boolean partial = ranges && range != null && range.startsWith("bytes=");
        if (partial) {
            String[] parts = range.substring(6).split("-", -1);
            from = Integer.parseInt(parts[0].trim());
            if (parts.length > 1 && parts[1].trim().length() > 0) {
                to = Math.min(to, Integer.parseInt(parts[1].trim()));
            }
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                send(exchange, 416, "text/plain", new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        byte[] part = new byte[to - from + 1];
        System.arraycopy(bytes, from, part, 0, part.length);
        send(exchange, partial ? 206 : 200, "application/octet-stream", part);
    }

    private static void sendText(HttpExchange exchange, String text) throws IOException {
        send(exchange, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", "" + body.length);
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = exchange.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Form fields; a value that is still URL-encoded after the form's own decoding is decoded once more. */
    private static String multipartField(String body, String name) {
        Matcher m = Pattern.compile("name=\"" + name + "\"\r\n\r\n([^\r]*)\r\n").matcher(body);
        return m.find() ? m.group(1) : null;
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (value.contains("%")) {
                value = URLDecoder.decode(value, "UTF-8");
            }
            form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), value);
        }
        return form;
    }

    private String randomKey() {
        String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(base.charAt(random.nextInt(base.length())));
        }
        return sb.toString();
    }

    private static String aes(int mode, String key, String text) throws Exception {
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(raw, "AES"), new IvParameterSpec(raw));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private String rsaDecrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private String rsaEncrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, privateKey);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String sorted(JSONObject json) {
        List<String> keys = new ArrayList<>();
        if (json != null) {
            for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
        }
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            sb.append(k).append('=').append(json.opt(k)).append('&');
        }
        return sb.toString();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
