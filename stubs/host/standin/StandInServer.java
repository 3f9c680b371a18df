package standin;

import app.sdk.util.SdkUtils;

import com.quarerel.westwu.network.TipsCode;
import com.quarerel.westwu.utils.Rsa;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's account and payment server, which cannot be had here: a small HTTP server
 * on 127.0.0.1 that speaks the protocol the SDK implements. A request is a POST to
 * {@code <address>?id=<gameId>&sign=<md5(json + salt)>} whose body is the hex of
 * {@code SdkUtils.encryptAes(json, key)}; the reply is the hex AES of a JSON reply with the same
 * key. The init request uses the access key of the app's gzrparam setting (salt: its
 * localSessionId); later requests use the key and secret that init hands out. Events
 * ({@code /api/event}) come as plain JSON. Accounts, orders and balances live in memory: what it
 * answers is computed from what it was sent.
 */
public class StandInServer {

    /** Where the running server is kept: a JVM-wide slot, since each Robolectric sandbox loads this class anew. */
    private static final String RUNNING = "standin.server";
    /** The e-coin balance a new account starts with. */
    public static final int START_BALANCE = 1000;

    public final String initKey;
    public final int port;
    public final String base;
    public final String walletPackage = "com.champion.wallet";
    public final String walletActivity = "com.champion.wallet.PayActivity";
    public final String apiKey = "ApiKeyLocal00016";
    public final String apiSecret = "local-api-secret";
    /** The pay channels init offers: 1 Google Play, 3 e-coin, 5 wallet. */
    public int[] payChannels = {1, 3, 5};
    /** When set, init is refused with this code, as a server that restricts the device would. */
    public TipsCode initRefusal;
    /** While above zero, each reply counts it down and is an error page in place of the protocol's reply. */
    public int garbledReplies;

    public final Map<String, User> accounts = new LinkedHashMap<>();
    public final Map<String, User> thirdParty = new HashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Map<String, String> verifiedTokens = new HashMap<>();
    public final List<JSONObject> events = new ArrayList<>();
    public final List<JSONObject> requests = new ArrayList<>();
    private final Map<Integer, User> users = new HashMap<>();
    private final Set<String> signedInDevices = new HashSet<>();
    private int deviceSeq = 1;
    private int userSeq = 10001;
    private int orderSeq = 1;
    private HttpServer http;

    public static class User {
        public int userId;
        public String account;
        public String boundAccount = "";
        public String password;
        public int touristFlag;
        public String openId;
        public String sign = "";
        public int balance = START_BALANCE;
        public final List<String> tokens = new ArrayList<>();
    }

    public static class Order {
        public String ownOrderId;
        public String cpOrderId;
        public User user;
        public int pType;
        public String productId;
        public int cost;
        public boolean paid;
    }

    /**
     * Starts a fresh server at the init address of the app's gzrparam setting (stopping one that a
     * previous run left), as the app's own code decodes it.
     */
    public static synchronized StandInServer start(String gzrparam) throws IOException {
        Object previous = System.getProperties().get(RUNNING);
        if (previous instanceof HttpServer) {
            ((HttpServer) previous).stop(0);
        }
        StandInServer server = new StandInServer(gzrparam);
        System.getProperties().put(RUNNING, server.http);
        return server;
    }

    private StandInServer(String gzrparam) throws IOException {
        String key = gzrparam.substring(0, 16);
        JSONObject param;
        try {
            param = new JSONObject(SdkUtils.decryptAes(gzrparam.substring(16), key));
        } catch (JSONException e) {
            throw new IOException("gzrparam cannot be read", e);
        }
        initKey = param.optString("ak");
        URI initUri = URI.create(param.optString("iu"));
        port = initUri.getPort();
        base = initUri.getScheme() + "://" + initUri.getAuthority();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized User user(String account) {
        return accounts.get(account);
    }

    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        synchronized (this) {
            reply = answer(exchange.getRequestURI(), read(exchange.getRequestBody()))
                    .getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private String answer(URI uri, String body) {
        String path = uri.getPath();
        if (path.equals("/api/event")) {
            try {
                events.add(new JSONObject(body));
                return "ok";
            } catch (JSONException e) {
                return "bad event";
            }
        }
        if (garbledReplies > 0) {
            garbledReplies--;
            return "<html>503 Service Unavailable</html>";
        }
        boolean init = path.equals("/api/init");
        String key = init ? initKey : apiKey;
        String json = SdkUtils.decryptAes(body, key);
        JSONObject request;
        try {
            request = new JSONObject(json);
        } catch (JSONException e) {
            return SdkUtils.encryptAes(fail(0, TipsCode.Unknown).toString(), key);
        }
        requests.add(request);
        int protocol = request.optInt("protocol");
        String salt = init ? request.optString("localSessionId") : apiSecret;
        JSONObject reply;
        if (!Rsa.getMD5(json + salt).equals(query(uri, "sign"))) {
            reply = fail(protocol, TipsCode.SignatureError);
        } else {
            try {
                reply = dispatch(protocol, request);
            } catch (JSONException e) {
                reply = fail(protocol, TipsCode.Unknown);
            }
            if (reply.optInt("code") == 0 && reply.optJSONObject("data") != null && reply.optJSONObject("data").has("sign")) {
                signedInDevices.add(request.optString("deviceId"));
            }
        }
        return SdkUtils.encryptAes(reply.toString(), key);
    }

    private static String query(URI uri, String name) {
        String query = uri.getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return "";
    }

    private JSONObject dispatch(int protocol, JSONObject req) throws JSONException {
        switch (protocol) {
            case 100001:
                return init(req);
            case 100002:
                return login(req);
            case 100003:
                return thirdLogin(req);
            case 100004:
                return register(req);
            case 100005:
                return createOrder(req);
            case 100006:
                return verify(req);
            case 100011:
                return coinPay(req);
            case 100008:
                return userOf(req) == null ? fail(protocol, TipsCode.AccountError) : ok(protocol, null);
            case 100009:
                return changePassword(req);
            case 100010:
                return bindAccount(req);
            case 100012:
                return balance(req);
            case 100013:
                return bindThirdParty(req);
            case 100014:
                return unconsumed(req);
            default:
                return fail(protocol, TipsCode.Unknown);
        }
    }

    private JSONObject init(JSONObject req) throws JSONException {
        if (initRefusal != null) {
            return fail(100001, initRefusal);
        }
        String deviceId = req.optString("deviceId");
        if (deviceId.isEmpty() || deviceId.equals("null")) {
            deviceId = "standin-device-" + deviceSeq++;
        }
        JSONObject data = new JSONObject()
                .put("deviceId", deviceId)
                .put("configValid", 1)
                .put("loginCache", signedInDevices.contains(deviceId) ? 1 : 0)
                .put("al", base + "/api/account")
                .put("pl", base + "/api/pay")
                .put("ak", apiKey)
                .put("sk", apiSecret)
                .put("ptl", new JSONArray(payChannels));
        return ok(100001, data);
    }

    private JSONObject login(JSONObject req) throws JSONException {
        User user = byName(req.optString("account"));
        if (user == null) {
            return fail(100002, TipsCode.AccountError);
        }
        if (!user.password.equals(req.optString("password"))) {
            return fail(100002, TipsCode.PasswordError);
        }
        return ok(100002, signIn(user, ""));
    }

    private JSONObject thirdLogin(JSONObject req) throws JSONException {
        String thirdUid = req.optString("thirdUid");
        if (thirdUid.isEmpty()) {
            return fail(100003, TipsCode.AccountError);
        }
        String third = req.optInt("thirdType") + ":" + thirdUid;
        User user = thirdParty.get(third);
        if (user == null) {
            user = newUser("third" + req.optInt("thirdType") + "_" + thirdUid, Rsa.getMD5(third + apiSecret), 0);
            thirdParty.put(third, user);
        }
        return ok(100003, signIn(user, ""));
    }

    private JSONObject register(JSONObject req) throws JSONException {
        if (req.optInt("autoFlag") == 1) {
            String plain = Rsa.getMD5("guest" + userSeq + System.nanoTime()).substring(0, 8);
            User guest = newUser("guest" + userSeq, Rsa.getMD5(plain), 1);
            return ok(100004, signIn(guest, plain));
        }
        String account = req.optString("account");
        String password = req.optString("password");
        if (account.length() < 6 || account.length() > 32) {
            return fail(100004, TipsCode.AccountLength);
        }
        if (password.isEmpty()) {
            return fail(100004, TipsCode.PasswordLength);
        }
        if (byName(account) != null) {
            return fail(100004, TipsCode.AccountAlready);
        }
        return ok(100004, signIn(newUser(account, password, 0), password));
    }

    private JSONObject createOrder(JSONObject req) throws JSONException {
        User user = userOf(req);
        if (user == null) {
            return fail(100005, TipsCode.AccountError);
        }
        String cpOrderId = req.optString("cpOrderId");
        for (Order order : orders.values()) {
            if (cpOrderId.equals(order.cpOrderId)) {
                return fail(100005, TipsCode.DuplicateOrder);
            }
        }
        Order order = new Order();
        try {
            order.cost = (int) Math.round(Double.parseDouble(req.optString("productId")) * 100);
        } catch (NumberFormatException e) {
            return fail(100005, TipsCode.ProductIdWrong);
        }
        order.ownOrderId = "SO" + orderSeq++;
        order.cpOrderId = cpOrderId;
        order.user = user;
        order.pType = req.optInt("pType");
        order.productId = req.optString("productId");
        orders.put(order.ownOrderId, order);
        String lastToken = user.tokens.isEmpty() ? "" : user.tokens.get(user.tokens.size() - 1);
        JSONObject data = new JSONObject()
                .put("ownOrderId", order.ownOrderId)
                .put("payProductId", order.productId)
                .put("vc", order.cost)
                .put("vcb", user.balance)
                .put("rvcl", base + "/recharge?userId=" + user.userId)
                .put("packageName", walletPackage)
                .put("startActivity", walletActivity)
                .put("lastPurchaseToken", lastToken);
        return ok(100005, data);
    }

    private JSONObject verify(JSONObject req) throws JSONException {
        JSONObject purchase = req.optJSONObject("purchaseData");
        String token = purchase == null ? "" : purchase.optString("purchaseToken");
        if (token.isEmpty() || purchase.optString("productId").isEmpty()) {
            return fail(100006, TipsCode.GoogleOrderError);
        }
        if (verifiedTokens.containsKey(token)) {
            return ok(100006, paid(verifiedTokens.get(token), 0));
        }
        Order order = null;
        for (Order candidate : orders.values()) {
            if (candidate.pType == 1 && !candidate.paid && candidate.productId.equals(purchase.optString("productId"))) {
                order = candidate;
            }
        }
        if (order == null) {
            return fail(100006, TipsCode.UnknownOrderNum);
        }
        order.paid = true;
        order.user.tokens.add(token);
        String amount = String.valueOf(order.cost / 100.0);
        verifiedTokens.put(token, amount);
        return ok(100006, paid(amount, 1));
    }

    private JSONObject coinPay(JSONObject req) throws JSONException {
        Order order = orders.get(req.optString("payNo"));
        User user = userOf(req);
        if (order == null || order.user != user || order.paid) {
            return fail(100011, TipsCode.UnknownOrderNum);
        }
        if (user.balance < order.cost) {
            return fail(100011, TipsCode.PaymentFail);
        }
        user.balance -= order.cost;
        order.paid = true;
        return ok(100011, paid(String.valueOf(order.cost / 100.0), 1));
    }

    private JSONObject changePassword(JSONObject req) throws JSONException {
        User user = userOf(req);
        if (user == null) {
            return fail(100009, TipsCode.AccountError);
        }
        if (!user.password.equals(req.optString("password"))) {
            return fail(100009, TipsCode.PasswordError);
        }
        user.password = req.optString("newPassword");
        return ok(100009, null);
    }

    private JSONObject bindAccount(JSONObject req) throws JSONException {
        User user = userOf(req);
        String newAccount = req.optString("newAccount");
        if (user == null) {
            return fail(100010, TipsCode.AccountError);
        }
        if (newAccount.length() < 6 || newAccount.length() > 32) {
            return fail(100010, TipsCode.AccountLength);
        }
        if (byName(newAccount) != null) {
            return fail(100010, TipsCode.AccountAlready);
        }
        user.boundAccount = newAccount;
        user.password = req.optString("password");
        user.touristFlag = 0;
        return ok(100010, null);
    }

    private JSONObject balance(JSONObject req) throws JSONException {
        User user = userOf(req);
        return user == null ? fail(100012, TipsCode.AccountError)
                : ok(100012, new JSONObject().put("vcb", user.balance));
    }

    private JSONObject bindThirdParty(JSONObject req) throws JSONException {
        User user = userOf(req);
        if (user == null) {
            return fail(100013, TipsCode.AccountError);
        }
        if (!user.password.equals(req.optString("password"))) {
            return fail(100013, TipsCode.PasswordError);
        }
        String third = req.optInt("thirdType") + ":" + req.optString("thirdUid");
        User bound = thirdParty.get(third);
        if (bound != null && bound != user) {
            return fail(100013, TipsCode.AccountHasBeenTied);
        }
        thirdParty.put(third, user);
        return ok(100013, null);
    }

    private JSONObject unconsumed(JSONObject req) throws JSONException {
        User user = userOf(req);
        if (user == null) {
            return fail(100014, TipsCode.AccountError);
        }
        JSONObject reply = ok(100014, null);
        reply.put("data", new JSONArray(user.tokens));
        return reply;
    }

    private User newUser(String account, String password, int touristFlag) {
        User user = new User();
        user.userId = userSeq++;
        user.account = account;
        user.password = password;
        user.touristFlag = touristFlag;
        user.openId = "op" + user.userId;
        accounts.put(account, user);
        users.put(user.userId, user);
        return user;
    }

    private User byName(String account) {
        for (User user : accounts.values()) {
            if (user.account.equals(account) || user.boundAccount.equals(account)) {
                return user;
            }
        }
        return null;
    }

    private User userOf(JSONObject req) {
        try {
            return users.get(Integer.parseInt(req.optString("userId")));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A new login token each time, and the user data the SDK's parsers read. */
    private JSONObject signIn(User user, String pwd) throws JSONException {
        user.sign = Rsa.getMD5(user.openId + apiSecret + System.nanoTime());
        return new JSONObject()
                .put("userId", user.userId)
                .put("touristFlag", user.touristFlag)
                .put("openId", user.openId)
                .put("sign", user.sign)
                .put("account", user.account)
                .put("pwd", pwd);
    }

    private static JSONObject paid(String amount, int firstVerify) throws JSONException {
        return new JSONObject().put("nationalAmount", amount).put("currencyFlag", "USD")
                .put("firstVerify", firstVerify);
    }

    private static JSONObject ok(int protocol, JSONObject data) throws JSONException {
        JSONObject reply = new JSONObject().put("code", 0).put("msg", "success").put("protocol", protocol)
                .put("tips", TipsCode.Success.code);
        return data == null ? reply : reply.put("data", data);
    }

    private static JSONObject fail(int protocol, TipsCode tips) {
        try {
            return new JSONObject().put("code", 1).put("msg", tips.message).put("protocol", protocol)
                    .put("tips", tips.code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
