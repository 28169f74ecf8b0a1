/*
 * A plain stand-in for the app's backend server, not the real service: a small HTTP+JSON server
 * on the loopback interface with its state in memory. Tests and the start command run it in the
 * same process on a free port and point the app's "server_url" setting at getUrl().
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendServer {

    /** Check-in points of the seven days of a streak. */
    public static final int[] CHECKIN_POINTS = { 100, 120, 150, 200, 250, 300, 500 };

    public static class Account {
        public String userId;
        public String deviceId = "";
        public String token = "";
        public String secret = "";
        public String email = "";
        public String password = "";
        public String phone = "";
        public String inviter = "";
        public String countryCode = "91";
        public int credits = 500;
        public int inviteCount;
        public int inviteCredit;
        public int spinsToday;
        public int totalSpins;
        public int earnedToday;
        public String day = "";
        public int checkinStreak;
        public LocalDate lastCheckin;
        public int surveyCredits;
        public String customData = "";
        public String orderId = "";
    }

    /** A rewarded-video order: 0 open, 1 verified by the ad network, 2 credited. */
    public static class RewardOrder {
        public String userId;
        public int status;
    }

    public final Map<String, Account> accounts = new HashMap<>();
    public final Map<String, RewardOrder> rewardOrders = new HashMap<>();
    public final Map<String, String[]> purchaseOrders = new HashMap<>();
    public final List<JSONObject> events = new ArrayList<>();
    public final List<JSONObject> feedbacks = new ArrayList<>();
    public final List<JSONObject> calls = new ArrayList<>();
    public final Map<String, Integer> rates = new HashMap<>();
    public final Map<String, String> timeZones = new HashMap<>();
    public JSONObject notice;
    public boolean installEntry = true;
    public int newestVersionCode;
    public String newestVersionName = "";
    public int spinsPerDay = 10;
    public int dailyLimit = 5000;
    public int watchVideoCredit = 100;
    public LocalDate today;

    protected HttpServer http;
    protected int nextId = 10000001;
    protected int nextOrder = 1;

    public BackendServer() {
        rates.put("91", 30);
        rates.put("1", 20);
        rates.put("44", 25);
        rates.put("86", 40);
        timeZones.put("91", "Asia/Kolkata");
        timeZones.put("1", "America/New_York");
        timeZones.put("44", "Europe/London");
        timeZones.put("86", "Asia/Shanghai");
    }

    public BackendServer start() throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String getUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    public synchronized Account findByEmail(String email) {
        for (Account account : accounts.values()) {
            if (account.email.equals(email)) {
                return account;
            }
        }
        return null;
    }

    protected void serve(HttpExchange exchange) {
        try {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            String action = exchange.getRequestURI().getPath().substring(1);
            JSONObject reply = handle(action, new JSONObject(body.toString("UTF-8")));
            byte[] out = reply.toString().getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    protected static JSONObject reply(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message);
    }

    protected LocalDate today() {
        return today != null ? today : LocalDate.now();
    }

    /** The rate of the longest known country prefix of a number, 50 for the rest of the world. */
    public int rateOf(String number) {
        String prefix = prefixOf(number);
        return prefix == null ? 50 : rates.get(prefix);
    }

    protected String prefixOf(String number) {
        for (int len = 4; len > 0; len--) {
            if (number.length() >= len && rates.containsKey(number.substring(0, len))) {
                return number.substring(0, len);
            }
        }
        return null;
    }

    protected Account newAccount(String deviceId) {
        Account account = new Account();
        account.userId = String.valueOf(nextId++);
        account.deviceId = deviceId;
        account.secret = UUID.randomUUID().toString();
        accounts.put(account.userId, account);
        return account;
    }

    protected String openRewardOrder(Account account) {
        RewardOrder order = new RewardOrder();
        order.userId = account.userId;
        account.customData = "cd" + account.userId + "x" + (nextOrder++);
        rewardOrders.put(account.customData, order);
        return account.customData;
    }

    /** A success reply with the account as the app keeps it. */
    protected JSONObject withAccount(Account a) throws Exception {
        newDay(a);
        if (a.customData.isEmpty()) {
            openRewardOrder(a);
        }
        int day = 0;
        int status = 2;
        if (a.lastCheckin != null && a.lastCheckin.equals(today())) {
            day = a.checkinStreak;
            status = 0;
        } else if (a.lastCheckin != null && a.lastCheckin.plusDays(1).equals(today())) {
            day = a.checkinStreak;
            status = 1;
        }
        JSONObject fields = new JSONObject()
                .put("user_id", a.userId).put("token", a.token).put("secret", a.secret)
                .put("email", a.email).put("phone", a.phone).put("inviter", a.inviter)
                .put("credits", a.credits).put("call_rate", rateOf(a.countryCode))
                .put("invite_right", a.inviter.isEmpty()).put("invite_count", a.inviteCount)
                .put("invite_credit", a.inviteCredit)
                .put("invite_text", "Call India almost free with this app. My user ID: " + a.userId)
                .put("rand_remaining", Math.max(0, spinsPerDay - a.spinsToday))
                .put("rand_low", a.totalSpins == 0 ? 0 : 10).put("rand_high", a.totalSpins == 0 ? 0 : 300)
                .put("daily_limit", dailyLimit).put("earned_today", a.earnedToday)
                .put("delay_table", new JSONArray(new int[] { 0, 0, 10, 20, 50 }))
                .put("watch_video_credit", watchVideoCredit).put("custom_data", a.customData)
                .put("ad_unit_id", "rv" + a.userId).put("order_id", a.orderId)
                .put("checkin_day", day).put("checkin_status", status)
                .put("checkin_points", new JSONArray(CHECKIN_POINTS));
        return reply(0, "").put("account", fields);
    }

    /** Spins and earned credits count per calendar day. */
    protected void newDay(Account a) {
        if (!a.day.equals(today().toString())) {
            a.day = today().toString();
            a.spinsToday = 0;
            a.earnedToday = 0;
        }
    }

    protected void earn(Account a, int credits) {
        a.credits += credits;
        a.earnedToday += credits;
    }

    protected synchronized JSONObject handle(String action, JSONObject req) throws Exception {
        if (action.equals("event")) {
            events.add(req);
            return reply(0, "");
        }
        if (action.equals("version")) {
            return reply(0, "").put("version_code", newestVersionCode).put("version_name", newestVersionName);
        }
        if (action.equals("ad_verify")) {
            RewardOrder order = rewardOrders.get(req.optString("custom_data"));
            if (order == null) {
                return reply(1, "Unknown order");
            }
            if (order.status == 0) {
                order.status = 1;
            }
            return reply(0, "");
        }
        if (action.equals("create")) {
            String device = req.optString("device_id");
            Account account = null;
            for (Account a : accounts.values()) {
                if (a.deviceId.equals(device)) {
                    account = a;
                }
            }
            if (account == null) {
                account = newAccount(device);
            }
            account.token = UUID.randomUUID().toString();
            return withAccount(account);
        }
        if (action.equals("login")) {
            Account account = findByEmail(req.optString("email"));
            if (account == null || !account.password.equals(req.optString("password"))) {
                return reply(1, "Wrong email or password.");
            }
            account.token = UUID.randomUUID().toString();
            return withAccount(account);
        }
        Account a = accounts.get(req.optString("user_id"));
        if (a == null) {
            return reply(5, "The account does not exist.");
        }
        if (action.equals("session")) {
            a.token = UUID.randomUUID().toString();
            return withAccount(a);
        }
        if (!a.token.equals(req.optString("token"))) {
            return reply(5, "The session has expired.");
        }
        a.countryCode = req.optString("country_code", a.countryCode);
        switch (action) {
            case "account":
            case "invite_info":
                JSONObject account = withAccount(a);
                return notice == null ? account : account.put("notice", notice);
            case "status":
                return reply(0, "").put("install_entry", installEntry);
            case "update":
            case "call_request":
                return reply(0, "");
            case "bind_email": {
                Account other = findByEmail(req.optString("email"));
                if (other != null && other != a) {
                    return reply(2, "This email is already registered.");
                }
                a.email = req.optString("email");
                a.password = req.optString("password");
                return withAccount(a);
            }
            case "bind_phone":
                for (Account other : accounts.values()) {
                    if (other != a && other.phone.equals(req.optString("phone"))) {
                        return reply(3, "This phone number is bound to another account.");
                    }
                }
                a.phone = req.optString("phone");
                return withAccount(a);
            case "bind_inviter": {
                Account inviter = accounts.get(req.optString("inviter"));
                if (inviter == null) {
                    return reply(101, "No such user.");
                }
                if (inviter == a) {
                    return reply(102, "You cannot invite yourself.");
                }
                if (!a.inviter.isEmpty()) {
                    return reply(103, "The inviter is already set.");
                }
                a.inviter = inviter.userId;
                inviter.inviteCount++;
                inviter.inviteCredit += 5000;
                inviter.credits += 5000;
                return withAccount(a);
            }
            case "checkin": {
                if (a.lastCheckin != null && a.lastCheckin.equals(today())) {
                    return reply(4, "You have checked in today.");
                }
                boolean streak = a.lastCheckin != null && a.lastCheckin.plusDays(1).equals(today())
                        && a.checkinStreak < 7;
                a.checkinStreak = streak ? a.checkinStreak + 1 : 1;
                a.lastCheckin = today();
                int points = CHECKIN_POINTS[a.checkinStreak - 1];
                earn(a, points);
                return withAccount(a).put("sign_credit", points);
            }
            case "add_credit": {
                newDay(a);
                int type = req.optInt("event_type");
                int score = req.optInt("score");
                if (score <= 0 || score >= 2000) {
                    return reply(8, "Invalid score.");
                }
                if (type == 12) {
                    a.credits += score;
                } else if (type == 1) {
                    if (a.spinsToday >= spinsPerDay) {
                        return reply(6, "No spins left today.");
                    }
                    if (a.earnedToday >= dailyLimit) {
                        return reply(7, "Today's limit is reached.");
                    }
                    a.spinsToday++;
                    a.totalSpins++;
                    earn(a, score);
                } else {
                    earn(a, score);
                }
                return withAccount(a);
            }
            case "survey":
                return withAccount(a).put("survey_credits", a.surveyCredits);
            case "new_order":
                openRewardOrder(a);
                return withAccount(a);
            case "order_status": {
                RewardOrder order = rewardOrders.get(req.optString("custom_data"));
                int successed = -1;
                if (order != null && order.userId.equals(a.userId)) {
                    if (order.status == 1) {
                        order.status = 2;
                        earn(a, watchVideoCredit);
                    }
                    successed = order.status == 0 ? 0 : 1;
                }
                return withAccount(a).put("successed", successed);
            }
            case "order": {
                String product = req.optString("product_id");
                if (!product.matches("credits_\\d+")) {
                    return reply(10, "This product is not sold.");
                }
                a.orderId = "ord" + (nextOrder++);
                purchaseOrders.put(a.orderId, new String[] { a.userId, product, "" });
                return withAccount(a);
            }
            case "purchase": {
                String[] order = purchaseOrders.get(req.optString("order_id"));
                if (order == null || !order[0].equals(a.userId) || !order[1].equals(req.optString("product_id"))
                        || req.optString("purchase_token").isEmpty()) {
                    return reply(-1001, "The purchase could not be verified.");
                }
                if (!order[2].isEmpty()) {
                    return reply(7, "The purchase is already credited.");
                }
                order[2] = req.optString("purchase_token");
                a.credits += Integer.parseInt(order[1].substring("credits_".length()));
                return withAccount(a).put("credits", a.credits);
            }
            case "rate": {
                String number = req.optString("number");
                String prefix = prefixOf(number);
                return reply(0, "").put("rate", rateOf(number))
                        .put("time_zone", prefix == null ? "" : timeZones.get(prefix));
            }
            case "call_end": {
                calls.add(req);
                int seconds = req.optInt("duration");
                if (req.optInt("state") == 3 && seconds > 0) {
                    a.credits = Math.max(0, a.credits - (seconds + 59) / 60 * rateOf(a.countryCode));
                }
                return withAccount(a);
            }
            case "feedback":
                feedbacks.add(req);
                return reply(0, "");
            case "delete":
                accounts.remove(a.userId);
                return reply(0, "");
            default:
                return reply(404, "Unknown action " + action);
        }
    }
}
