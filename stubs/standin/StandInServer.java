/*
 * Stand-in for the game server (api.example, game.example[:8502], game.service.example,
 * testgame.service.example), WeChat's web API (api.weixin.qq.com) and the XXX server.
 * One HTTP server on 127.0.0.1 that tests and start commands run in-process; the harness sends
 * every request here, keeping path and query. Every answer is computed from the request and the
 * state kept in memory (users, tickets, tokens, SMS codes, real-name records, orders).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xxx.sdk.utils.EncryptUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {
    /** The shop: productId, productName, price in hundredths of a yuan. */
    private static final String[][] PRODUCTS = {
            {"com.example.game.pay6", "60元宝", "600"},
            {"com.example.game.pay30", "300元宝", "3000"},
            {"com.example.game.pay98", "980元宝", "9800"}};

    private static class User {
        long id;
        String openid, nickname = "", ticket;
        boolean registered;
        LocalDate birth; // set by a passed real-name check
    }

    /** A WeChat account, as WeChat's side knows it. */
    private static class WxAccount {
        String openid, unionid, nickname, headimgurl;
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final String xxxAppKey;
    private final KeyPair rsa;
    private final SecureRandom random = new SecureRandom();
    private final String secret = newId();
    private final String wechatAppId = "wx" + newId().substring(0, 16);
    private final String aliyunKey = newId() + newId();
    private final String adAppId = String.valueOf(100000 + random.nextInt(900000));
    private final String rewardedAdId = newId().substring(0, 16);

    private long nextUserId = 10001;
    private long orderSeq;
    private final Map<Long, User> usersById = new HashMap<>();
    private final Map<String, User> byOpenid = new HashMap<>(), byTicket = new HashMap<>(),
            byPhone = new HashMap<>(), byXXXOpenId = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, WxAccount> wxAccounts = new HashMap<>(), wxCodes = new HashMap<>(),
            wxTokens = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final List<String> requests = new ArrayList<>();

    private StandInServer(String xxxAppKey) throws Exception {
        this.xxxAppKey = xxxAppKey;
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        rsa = gen.generateKeyPair();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
    }

    /** Starts the server on a free port of 127.0.0.1; the XXX server checks signs with xxxAppKey. */
    public static StandInServer start(String xxxAppKey) {
        try {
            StandInServer server = new StandInServer(xxxAppKey);
            server.http.start();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The latest SMS code sent to this phone number and not yet used, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** A one-time WeChat login code for the same WeChat account each time (the phone's scan). */
    public String issueWeChatCode() {
        return issueWeChatCode("微信玩家");
    }

    /** A one-time WeChat login code for the WeChat account with this nickname. */
    public synchronized String issueWeChatCode(String nickname) {
        WxAccount w = wxAccounts.computeIfAbsent(nickname, n -> {
            WxAccount a = new WxAccount();
            a.openid = "o" + hash("MD5", wechatAppId + n).substring(0, 27);
            a.unionid = "u" + hash("MD5", "union:" + n).substring(0, 27);
            a.nickname = n;
            a.headimgurl = "https://wx.example/head/" + a.openid;
            return a;
        });
        String code = newId();
        // Codes here stay valid until used, while WeChat's lapse after about five minutes.
        wxCodes.put(code, w);
        return code;
    }

    /** A valid 18-character ID number for someone born on yyyyMMdd (check digit as GB 11643). */
    public static String idNumber(String birthYyyyMMdd) {
        String id17 = "110101" + birthYyyyMMdd + "123";
        return id17 + checkDigit(id17);
    }

    /** The order the server recorded under this id (game or XXX order), or null. */
    public synchronized JSONObject order(String orderId) {
        return orders.get(orderId);
    }

    /** "METHOD path" of every request served so far, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String answer;
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                requests.add(ex.getRequestMethod() + " " + path);
                answer = route(path, form(ex.getRequestURI().getRawQuery()), body);
            }
            if (answer == null) {
                status = 404;
                answer = obj("code", 404, "msg", "no such path: " + path).toString();
            }
        } catch (Exception e) {
            status = 500;
            answer = obj("code", 500, "msg", String.valueOf(e)).toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type",
                (answer.startsWith("{") ? "application/json" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String route(String path, Map<String, String> query, String body) throws Exception {
        JSONObject in = body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject();
        switch (path) {
            case "/default/extra/getNewConfigs":
                return config().toString();
            case "/default/product/getProductList":
                JSONArray list = new JSONArray();
                for (String[] p : PRODUCTS) {
                    list.put(obj("productId", p[0], "productName", p[1], "price", Integer.parseInt(p[2])));
                }
                return obj("code", 0, "data", list).toString();
            case "/default/product/createOrder":
                return createOrder(in).toString();
            case "/default/dypns/SendSmsVerifyCode":
                return sendSms(in.optString("phoneNumber")).toString();
            case "/default/dypns/CheckSmsVerifyCode":
                return checkSms(in.optString("phoneNumber"), in.optString("verifyCode")).toString();
            case "/default/dypns/GetMobile":
                return getMobile(in.optString("accessToken")).toString();
            case "/default/userV3/register":
                return registerV3(in.optString("data"));
            case "/default/user/register":
                String openid = in.optString("openid");
                return (openid.isEmpty() ? fail(1, "缺少openid") : login(userByOpenid(openid))).toString();
            case "/default/user/getUserAuth":
                return userAuth(usersById.get(in.optLong("userId", -1))).toString();
            case "/default/user/auth":
                return realNameAuth(in).toString();
            case "/default/wx/getQRSignature":
                return qrSignature(in.optString("noncestr"), in.optString("timestamp")).toString();
            case "/default/login/authorize":
                return authorize(query.get("code")).toString();
            case "/sns/userinfo":
                return wxUserInfo(query.get("access_token"), query.get("openid")).toString();
            default:
                Map<String, String> params = form(body);
                params.putAll(query);
                JSONObject xxx = xxx(path, params);
                return xxx == null ? null : xxx.toString();
        }
    }

    // ---------------------------------------------------------------- game server

    private JSONObject config() {
        String pem = Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(rsa.getPublic().getEncoded());
        return obj("code", 0, "data", obj(
                "VelvabexRSAPublicKey", "-----BEGIN PUBLIC KEY-----\n" + pem + "\n-----END PUBLIC KEY-----",
                "WeChatOpenAppId", wechatAppId,
                "AliyunAuthNumberKey", aliyunKey,
                "AdPlatformAppId", adAppId,
                "RewardedVideoAdId", rewardedAdId));
    }

    private JSONObject createOrder(JSONObject in) throws Exception {
        User user = byOpenid.get(in.optString("openid"));
        if (user == null) return fail(3, "用户不存在");
        String[] product = null;
        for (String[] p : PRODUCTS) {
            if (p[0].equals(in.optString("productId"))) product = p;
        }
        if (product == null) return fail(2, "商品不存在");
        int mode = in.optInt("paymentMode");
        if (mode != 2 && mode != 10) return fail(4, "不支持的支付方式");
        int num = Math.max(1, in.optInt("productNum", 1));
        long amount = Long.parseLong(product[2]) * num;
        String orderId = "GT" + System.currentTimeMillis() + String.format("%04d", ++orderSeq);
        String params = "out_trade_no=" + orderId + "&subject=" + URLEncoder.encode(product[1], "UTF-8")
                + "&total_amount=" + String.format("%d.%02d", amount / 100, amount % 100)
                + "&payment_mode=" + mode + "&user_id=" + user.id;
        params += "&sign=" + hash("MD5", params + secret);
        orders.put(orderId, obj("orderId", orderId, "userId", user.id, "productId", product[0],
                "productNum", num, "amount", amount, "paymentMode", mode, "extra", in.optJSONObject("extra")));
        return obj("code", 0, "data", obj("orderId", orderId, "params", params, "amount", amount));
    }

    private JSONObject sendSms(String phone) {
        if (!phone.matches("1\\d{10}")) return fail(1, "手机号格式错误");
        smsCodes.put(phone, String.format("%04d", random.nextInt(10000)));
        return obj("code", 0, "msg", "OK");
    }

    private JSONObject checkSms(String phone, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) return fail(1, "验证码错误");
        smsCodes.remove(phone);
        return obj("code", 0, "msg", "OK", "ticket", userByPhone(phone).ticket);
    }

    /** The one-tap token stands for a phone number: one written in it, else one derived from it. */
    private JSONObject getMobile(String accessToken) {
        if (accessToken.isEmpty()) return fail(1, "token无效");
        Matcher m = Pattern.compile("1\\d{10}").matcher(accessToken);
        String phone = m.find() ? m.group()
                : String.format("1%010d", Math.floorMod((long) accessToken.hashCode() * 7919, 10_000_000_000L));
        return obj("code", 0, "msg", "OK", "ticket", userByPhone(phone).ticket);
    }

    /** Decrypts the RSA blocks, then answers AES-encrypted with the key the client sent. */
    private String registerV3(String data) throws Exception {
        JSONObject d;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            byte[] all = Base64.getMimeDecoder().decode(data);
            int block = ((RSAPublicKey) rsa.getPublic()).getModulus().bitLength() / 8;
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            for (int i = 0; i < all.length; i += block) {
                plain.write(cipher.doFinal(all, i, Math.min(block, all.length - i)));
            }
            d = new JSONObject(plain.toString("UTF-8"));
        } catch (Exception e) {
            return fail(3, "参数解密失败").toString();
        }
        String key = d.optString("aesSecretkey");
        if (key.length() != 16 && key.length() != 24 && key.length() != 32) {
            return fail(3, "缺少aesSecretkey").toString();
        }
        JSONObject answer;
        if (d.has("ticket")) {
            User user = byTicket.get(d.getString("ticket"));
            answer = user == null ? fail(2, "ticket无效") : login(user);
        } else if (d.has("openid")) {
            answer = login(userByOpenid(d.getString("openid")));
        } else if (d.has("code")) {
            WxAccount w = wxCodes.remove(d.getString("code"));
            answer = w == null ? fail(2, "code无效") : login(userOf(w));
        } else {
            answer = fail(1, "缺少登录参数");
        }
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(aes.doFinal(answer.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** Gives the user a new token; newUser is true on the user's first registration. */
    private JSONObject login(User user) {
        boolean isNew = !user.registered;
        user.registered = true;
        return obj("code", 0, "data", obj("newUser", isNew, "token", newId(), "userId", user.id,
                "openid", user.openid, "ticket", user.ticket));
    }

    private JSONObject userAuth(User user) {
        if (user == null) return fail(2, "用户不存在");
        if (user.birth == null) return fail(1, "未实名认证");
        return obj("code", 0, "data", ageData(user));
    }

    private JSONObject realNameAuth(JSONObject in) {
        User user = usersById.get(in.optLong("userId", -1));
        if (user == null) return fail(2, "用户不存在");
        LocalDate birth = birthOf(in.optString("idcard").toUpperCase());
        if (in.optString("name").trim().isEmpty() || birth == null) return fail(1, "身份信息有误");
        user.birth = birth;
        return obj("code", 0, "msg", "认证成功", "data", ageData(user));
    }

    /** Minors may play only on Friday, Saturday and Sunday (server time). */
    private JSONObject ageData(User user) {
        int age = Period.between(user.birth, LocalDate.now()).getYears();
        DayOfWeek day = LocalDate.now().getDayOfWeek();
        boolean canPlay = age >= 18 || day == DayOfWeek.FRIDAY || day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY;
        return obj("age", age, "timestamp", System.currentTimeMillis(), "canPlay", canPlay);
    }

    /** The birth date inside a valid 18-character ID number, or null. */
    private static LocalDate birthOf(String id) {
        if (!id.matches("\\d{17}[\\dX]") || checkDigit(id.substring(0, 17)) != id.charAt(17)) return null;
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) || birth.getYear() < 1900 ? null : birth;
        } catch (Exception e) {
            return null;
        }
    }

    private static char checkDigit(String id17) {
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id17.charAt(i) - '0') * weights[i];
        return "10X98765432".charAt(sum % 11);
    }

    private JSONObject qrSignature(String noncestr, String timestamp) {
        if (noncestr.isEmpty() || timestamp.isEmpty()) return fail(1, "缺少noncestr或timestamp");
        return obj("code", 0, "signature", hash("SHA-1", "appid=" + wechatAppId + "&noncestr=" + noncestr
                + "&sdk_ticket=" + secret + "&timestamp=" + timestamp));
    }

    /** Exchanges a code from issueWeChatCode (usable once) for WeChat tokens and a login ticket. */
    private JSONObject authorize(String code) {
        WxAccount w = code == null ? null : wxCodes.remove(code);
        if (w == null) return obj("errcode", 40029, "errmsg", "invalid code");
        String accessToken = newId();
        wxTokens.put(accessToken, w);
        return obj("openid", w.openid, "unionid", w.unionid, "access_token", accessToken,
                "refresh_token", newId(), "expires_in", 7200, "scope", "snsapi_userinfo", "ticket", userOf(w).ticket);
    }

    // ---------------------------------------------------------------- WeChat's web API

    private JSONObject wxUserInfo(String accessToken, String openid) {
        // Tokens here never lapse, while WeChat's access tokens expire after expires_in seconds.
        WxAccount w = accessToken == null ? null : wxTokens.get(accessToken);
        if (w == null) return obj("errcode", 40001, "errmsg", "invalid credential, access_token is invalid");
        if (!w.openid.equals(openid)) return obj("errcode", 40003, "errmsg", "invalid openid");
        return obj("openid", w.openid, "nickname", w.nickname, "sex", 0, "province", "", "city", "",
                "country", "", "headimgurl", w.headimgurl, "privilege", new JSONArray(), "unionid", w.unionid);
    }

    // ---------------------------------------------------------------- XXX server

    /** /api/auth, /api/getOrder (XXXSDK's auth and order URLs), /api/roleLogin, /api/setRoleGrade. */
    private JSONObject xxx(String path, Map<String, String> p) throws Exception {
        if (!path.matches("/api/(auth|getOrder|roleLogin|setRoleGrade)")) return null;
        String sign = p.remove("sign");
        if (sign == null || !sign.equals(EncryptUtils.generateSign(p, xxxAppKey))) {
            return obj("code", 2, "message", "sign error");
        }
        if (path.equals("/api/roleLogin") || path.equals("/api/setRoleGrade")) {
            String roleId = p.get("role_id");
            return roleId == null || roleId.isEmpty() ? obj("code", 3, "message", "missing role_id")
                    : obj("code", 1, "message", "ok");
        }
        if (path.equals("/api/getOrder")) {
            if (!byXXXOpenId.containsKey(p.get("open_id"))) return obj("code", 3, "message", "open_id invalid");
            String orderId = "XX" + System.currentTimeMillis() + String.format("%04d", ++orderSeq);
            JSONObject data = obj("order_id", orderId, "ext", p.get("ext"), "cp_order_id", p.get("cp_order_id"),
                    "product_id", p.get("product_id"), "amount", p.get("amount"), "currency", p.get("currency"));
            orders.put(orderId, data);
            return obj("code", 1, "message", "ok", "data", data);
        }
        User user = xxxTokenUser(p.getOrDefault("token", ""));
        if (user == null) return obj("code", 3, "message", "token invalid");
        Map<String, String> d = new HashMap<>();
        d.put("open_id", "xx" + hash("MD5", p.get("game_id") + ":" + user.id).substring(0, 16));
        d.put("token", newId());
        d.put("channel_user_id", String.valueOf(user.id));
        d.put("channel_user_name", user.nickname.isEmpty() ? "user" + user.id : user.nickname);
        d.put("expired_time", String.valueOf(System.currentTimeMillis() / 1000 + 86400));
        d.put("sign", EncryptUtils.generateSign(new HashMap<>(d), xxxAppKey));
        byXXXOpenId.put(d.get("open_id"), user);
        return obj("code", 1, "message", "ok", "data", new JSONObject(d));
    }

    /** The channel token is the Velvabex login JSON XXXPlatform passes on: a known userid and its openId. */
    private User xxxTokenUser(String token) {
        try {
            JSONObject j = new JSONObject(token);
            User user = usersById.get(j.optLong("userid", -1));
            return user != null && user.openid.equals(j.optString("openId")) ? user : null;
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- helpers

    private User newUser(String openid) {
        User user = new User();
        user.id = nextUserId++;
        user.openid = openid != null ? openid : "ov" + newId().substring(0, 26);
        user.ticket = newId();
        usersById.put(user.id, user);
        byOpenid.put(user.openid, user);
        byTicket.put(user.ticket, user);
        return user;
    }

    private User userByOpenid(String openid) {
        User user = byOpenid.get(openid);
        return user != null ? user : newUser(openid);
    }

    private User userByPhone(String phone) {
        return byPhone.computeIfAbsent(phone, p -> newUser(null));
    }

    private User userOf(WxAccount w) {
        User user = userByOpenid(w.openid);
        user.nickname = w.nickname;
        return user;
    }

    private static JSONObject fail(int code, String msg) {
        return obj("code", code, "msg", msg);
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty() || s.trim().startsWith("{")) return map;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String hash(String algorithm, String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
