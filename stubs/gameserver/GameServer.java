package gameserver;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

/**
 * Stand-in for the game's account and payment server (a game server, not rebuilt here): a plain HTTP
 * server on a free loopback port that answers each endpoint RemoteDataSource calls, in its reply form
 * ({"c": 0, "d": {...}}, or a non-zero "c"), from what it is sent and what it holds in memory: accounts
 * with their tokens, the orders it has recorded, and whether third-party payment is open.
 * It checks the SDK's signs with the app id and key that it is given.
 */
public class GameServer {
    static final long TOKEN_LIFETIME_SECONDS = 7 * 24 * 60 * 60;

    private static class Account {
        String uid, token, regTime, device = "", fbId = "", fbName = "", email = "", password, instantId;
        long exceedTime;
    }

    private final int appId;
    private final String appKey;
    private final HttpServer server;
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> orders = new HashMap<>();
    private boolean thirdPayOpen;

    public GameServer(int appId, String appKey) throws IOException {
        this.appId = appId;
        this.appKey = appKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public synchronized void setThirdPayOpen(boolean open) {
        thirdPayOpen = open;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try (Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8")) {
            String body = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "{}";
            synchronized (this) {
                reply = answer(exchange.getRequestURI().getPath(), exchange.getRequestHeaders().getFirst("Authorization"),
                        new JSONObject(body));
            }
        } catch (JSONException e) {
            reply = fail(400);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, String authorization, JSONObject body) throws JSONException {
        String basic = authorization != null && authorization.startsWith("Basic ")
                ? new String(Base64.decode(authorization.substring(6), Base64.NO_WRAP), StandardCharsets.UTF_8) : ":";
        String email = basic.substring(0, basic.indexOf(':'));
        String password = basic.substring(basic.indexOf(':') + 1);
        Account bearer = null;
        for (Account a : accounts) {
            if (authorization != null && authorization.equals("Bearer " + a.token)) {
                bearer = a;
            }
        }

        switch (path) {
            case "/app_user_v2/login_third": {
                int type = body.getInt("third_party_type");
                String partyId = body.getString("third_party_id");
                String rawId = type == 2 ? partyId.substring(partyId.indexOf('_') + 1) : partyId;
                String device = body.getString("device_id");
                if (body.getInt("app_id") != appId || rawId.isEmpty() || !body.getString("sign").equals(
                        md5(appId + rawId + body.getString("third_party_name") + type + device + appKey))) {
                    return fail(1);
                }
                Account account = find(type == 2 ? "fb" : "device", partyId);
                if (account == null) {
                    account = create();
                    if (type == 2) {
                        account.fbId = partyId;
                        account.fbName = body.getString("third_party_name");
                    } else {
                        account.device = device;
                    }
                }
                return login(account);
            }
            case "/app_user_v2/login": {
                Account account = find("email", email);
                if (!signed(body, email, password) || account == null || !account.password.equals(password)) {
                    return fail(2);
                }
                return login(account);
            }
            case "/app_user_v2/regist": {
                if (!signed(body, email, password) || email.isEmpty() || password.isEmpty() || find("email", email) != null) {
                    return fail(3);
                }
                Account account = create();
                account.email = email;
                account.password = password;
                return login(account);
            }
            case "/app_user_v2/refresh_token":
                return bearer == null ? fail(401) : login(bearer);
            case "/app_user_v2/login_instant_game": {
                String instantId = body.getString("third_party_id");
                if (body.getInt("app_id") != appId || instantId.isEmpty()) {
                    return fail(1);
                }
                Account account = find("instant", instantId);
                if (account == null) {
                    account = create();
                    account.instantId = instantId;
                }
                return login(account);
            }
            case "/app_user_v2/bind": {
                if (bearer == null) {
                    return fail(401);
                }
                // an e-mail bind sends no Facebook name: nothing of Facebook to add then
                if (!body.getString("fb_name").isEmpty()) {
                    if (find("fb", body.getString("fb_id")) != null) {
                        return fail(4);
                    }
                    bearer.fbId = body.getString("fb_id");
                    bearer.fbName = body.getString("fb_name");
                }
                if (!body.getString("email").isEmpty()) {
                    if (find("email", body.getString("email")) != null) {
                        return fail(4);
                    }
                    bearer.email = body.getString("email");
                }
                return ok(new JSONObject());
            }
            case "/app_user_v2/get_url":
                return body.getString("type").equals("2")
                        ? ok(new JSONObject().put("url", getUrl() + "/forgot_password")) : fail(1);
            case "/app_pay_v2/open_third":
                return bearer == null ? fail(401) : thirdPayOpen ? ok(new JSONObject()) : fail(1);
            case "/app_pay_v2/google": {
                String purchaseData = new String(Base64.decode(body.getString("google_original_json"), Base64.NO_WRAP), StandardCharsets.UTF_8);
                JSONObject purchase = new JSONObject(purchaseData);
                String order = purchase.getString("orderId");
                if (bearer == null || body.getString("customer_id").isEmpty() || orders.containsKey(order)
                        || !body.getString("google_signature").equals(com.android.vending.billing.PlayStoreBilling.sign(purchaseData))) {
                    return fail(5);
                }
                orders.put(order, purchase.getString("productId"));
                return ok(new JSONObject().put("sku", purchase.getString("productId")).put("order", order));
            }
            case "/app_pay_mycard/start_payment": {
                if (bearer == null || body.getString("sku").isEmpty() || body.getString("customer_id").isEmpty()) {
                    return fail(5);
                }
                String order = "MC" + (orders.size() + 1);
                orders.put(order, body.getString("sku"));
                return ok(new JSONObject().put("order", order).put("url", getUrl() + "/mycard/pay?order=" + order));
            }
            default:
                return fail(404);
        }
    }

    private boolean signed(JSONObject body, String email, String password) throws JSONException {
        return body.getInt("app_id") == appId && body.getString("sign").equals(md5(appId + email + password + appKey));
    }

    private Account find(String by, String value) {
        for (Account a : accounts) {
            String field = by.equals("fb") ? a.fbId : by.equals("device") ? a.device : by.equals("email") ? a.email : a.instantId;
            if (!value.isEmpty() && value.equals(field)) {
                return a;
            }
        }
        return null;
    }

    private Account create() {
        Account account = new Account();
        account.uid = String.valueOf(100001 + accounts.size());
        account.regTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        accounts.add(account);
        return account;
    }

    /** A login hands out a new token that holds for TOKEN_LIFETIME_SECONDS. */
    private JSONObject login(Account account) throws JSONException {
        account.token = UUID.randomUUID().toString();
        account.exceedTime = System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_SECONDS;
        return ok(new JSONObject().put("uid", account.uid).put("access_token", account.token)
                .put("reg_time", account.regTime).put("device", account.device).put("fb_id", account.fbId)
                .put("fb_name", account.fbName).put("email", account.email).put("exceed_time", account.exceedTime));
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("c", 0).put("d", data);
    }

    private static JSONObject fail(int code) {
        try {
            return new JSONObject().put("c", code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
