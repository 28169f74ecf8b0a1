package account;

import android.os.Bundle;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.freecall.callindia.CallIndiaApplication;
import me.freecall.indiacall.R;

import tracking.FeatureFlags;

import z5.CallRecord;
import z5.CallRecordStore;

/**
 * The user's account on the server: requests run on one worker thread in the order they were made,
 * and each result reaches the registered PurchaseCallbacks with its event id (see the constants).
 * The account fields are cached in the preferences, so the last known values show at once.
 */
public class AccountManager {

    public static final int EVENT_CREATED = 1;
    public static final int EVENT_EMAIL_BOUND = 2;
    public static final int EVENT_LOGGED_IN = 3;
    public static final int EVENT_PHONE_BOUND = 4;
    public static final int EVENT_CALL_INFO = 5;
    public static final int EVENT_BALANCE = 6;
    public static final int EVENT_CREDIT_CHANGE = 7;
    public static final int EVENT_CHECKIN = 8;
    public static final int EVENT_INVITER_BOUND = 9;
    public static final int EVENT_REFRESHED = 10;
    public static final int EVENT_INVITE_INFO = 11;
    public static final int EVENT_FEEDBACK = 12;
    public static final int EVENT_SESSION = 13;
    public static final int EVENT_RATE = 15;
    public static final int EVENT_CREDITS_UPDATED = 16;
    public static final int EVENT_SURVEY = 18;
    public static final int EVENT_ORDER = 20;
    public static final int EVENT_FEATURES = 22;
    public static final int EVENT_PHONE_ITEMS = 25;
    public static final int EVENT_NOTICE = 27;
    public static final int EVENT_DELETED = 28;
    public static final int EVENT_ORDER_STATUS = 30;

    /**
     * The rate of calls to one number, as the server priced it.
     */
    public static class CallRate {
        public int pointsPerMinute;
        public String timeZone;
    }

    private static AccountManager instance;

    protected final ExecutorService worker = Executors.newSingleThreadExecutor();
    protected final List<PurchaseCallback> callbacks = new ArrayList<PurchaseCallback>();
    protected final HashMap<String, CallRate> rates = new HashMap<String, CallRate>();
    protected final Random random = new Random();
    protected JSONObject account = new JSONObject();

    protected AccountManager() {
        reloadLocal();
    }

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public void addCallback(PurchaseCallback callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(PurchaseCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    protected void fire(int event, int code, Bundle data, int callerTag) {
        List<PurchaseCallback> list;
        synchronized (callbacks) {
            list = new ArrayList<PurchaseCallback>(callbacks);
        }
        for (PurchaseCallback callback : list) {
            if (callback.isSuccessCode(event, callerTag)) {
                callback.onTaskResult(event, code, data);
            }
        }
    }

    protected void fire(int event, int code, Bundle data) {
        fire(event, code, data, 0);
    }

    protected void fire(int event, JSONObject reply) {
        Bundle data = new Bundle();
        data.putString("message", reply.optString("message"));
        fire(event, reply.optInt("code", -1), data);
    }

    /**
     * The server's address: the prefs key server_url, else the string resource.
     */
    public String getServerUrl() {
        return PrefsManager.getInstance().getString("server_url",
                CallIndiaApplication.getContext().getString(R.string.server_url));
    }

    /**
     * Sends one request and waits for the reply; {"code":-1} when the server cannot be reached.
     * The device, the account and its session go with every request.
     */
    public JSONObject request(String action, JSONObject body) {
        try {
            PrefsManager prefs = PrefsManager.getInstance();
            body.put("device_id", prefs.getDeviceId());
            body.put("user_id", getUserId());
            body.put("token", getAuthToken());
            body.put("country_code", prefs.getCallCountryCode());
            HttpURLConnection conn = (HttpURLConnection) new URL(getServerUrl() + action).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                reply.write(buf, 0, n);
            }
            in.close();
            return new JSONObject(reply.toString("UTF-8"));
        } catch (Exception e) {
            return json("code", -1);
        }
    }

    /**
     * Queues a request whose reply nobody waits for, such as a report.
     */
    public void post(final String action, final JSONObject body) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                request(action, body);
            }
        });
    }

    protected interface Reply {
        void onReply(JSONObject reply) throws Exception;
    }

    /**
     * Queues a request; its reply is handled on the worker thread.
     */
    protected void send(final String action, final JSONObject body, final Reply handler) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.onReply(request(action, body));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A JSON object of name/value pairs.
     */
    public static JSONObject json(Object... pairs) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                body.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (Exception ignored) {
        }
        return body;
    }

    /**
     * Takes the account fields of a reply and keeps them in the preferences. The check-in state
     * goes where CheckinInfo and the score screen read it.
     */
    public synchronized void applyAccount(JSONObject reply) throws Exception {
        JSONObject fields = reply.optJSONObject("account");
        if (fields == null) {
            return;
        }
        JSONArray names = fields.names();
        for (int i = 0; i < names.length(); i++) {
            account.put(names.getString(i), fields.get(names.getString(i)));
        }
        PrefsManager prefs = PrefsManager.getInstance();
        prefs.putString("account", account.toString());
        JSONArray points = account.optJSONArray("checkin_points");
        if (points != null) {
            prefs.putString("checkin_points", points.join(","));
        }
        prefs.putInt("checkin_day", account.optInt("checkin_day"))
                .putInt("checkin_status", account.optInt("checkin_status", 2))
                .apply();
    }

    /**
     * Loads the cached account fields again.
     */
    public synchronized void reloadLocal() {
        try {
            account = new JSONObject(PrefsManager.getInstance().getString("account", "{}"));
        } catch (Exception e) {
            account = new JSONObject();
        }
    }

    /**
     * Forgets the account on this device, as after a logout.
     */
    public synchronized void clearCache() {
        account = new JSONObject();
        rates.clear();
        PrefsManager.getInstance().putString("account", "{}").putString("checkin_points", "")
                .putInt("checkin_day", 0).putInt("checkin_status", 2).apply();
    }

    /**
     * Runs on the caller's thread (the start-up thread): without a user id the server makes the
     * account of this device (event 1); then the session token is fetched (event 13).
     */
    public void initSession() {
        try {
            if (getUserId().length() == 0) {
                JSONObject reply = request("create", new JSONObject());
                applyAccount(reply);
                fire(EVENT_CREATED, reply.optInt("code", -1), new Bundle());
                if (getUserId().length() == 0) {
                    return;
                }
            }
            JSONObject reply = request("session", new JSONObject());
            applyAccount(reply);
            fire(EVENT_SESSION, reply.optInt("code", -1), new Bundle());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the session token; the next start asks for a new one.
     */
    public synchronized void clearSession() {
        account.remove("token");
        account.remove("secret");
        PrefsManager.getInstance().putString("account", account.toString()).apply();
    }

    /**
     * Tells the server which device uses the account.
     */
    public void updateAccount(int type, String deviceId) {
        post("update", json("type", type, "device", deviceId));
    }

    /**
     * Fetches the account: call info (5), balance (6) and phone items (25).
     */
    public void syncAccount() {
        send("account", new JSONObject(), new Reply() {
            @Override
            public void onReply(JSONObject reply) throws Exception {
                applyAccount(reply);
                int code = reply.optInt("code", -1);
                fire(EVENT_CALL_INFO, code, new Bundle());
                fire(EVENT_BALANCE, code, new Bundle());
                fire(EVENT_PHONE_ITEMS, code, new Bundle());
            }
        });
    }

    /**
     * Fetches the account again (event 10, code 5 when the token is no longer valid), then the
     * credits (16) and a notice from the server if it has one (27).
     */
    public void requestRefresh() {
        send("account", new JSONObject(), new Reply() {
            @Override
            public void onReply(JSONObject reply) throws Exception {
                applyAccount(reply);
                int code = reply.optInt("code", -1);
                fire(EVENT_REFRESHED, code, new Bundle());
                fire(EVENT_CREDITS_UPDATED, code, new Bundle());
                JSONObject notice = reply.optJSONObject("notice");
                if (notice != null) {
                    Bundle data = new Bundle();
                    data.putString("notice", notice.toString());
                    fire(EVENT_NOTICE, code, data);
                }
            }
        });
    }

    /**
     * Fetches the feature flags (event 22).
     */
    public void updateStatus() {
        send("status", new JSONObject(), new Reply() {
            @Override
            public void onReply(JSONObject reply) throws Exception {
                FeatureFlags.getInstance().setEnabled(reply.optBoolean("install_entry"));
                fire(EVENT_FEATURES, reply.optInt("code", -1), new Bundle());
            }
        });
    }

    /**
     * Fetches the balance after a call, which the server has charged (event 6).
     */
    public void recordCall() {
        send("account", new JSONObject(), new Reply() {
            @Override
            public void onReply(JSONObject reply) throws Exception {
                applyAccount(reply);
                fire(EVENT_BALANCE, reply.optInt("code", -1), new Bundle());
            }
        });
    }

    public void login(String email, String password) {
        send("login", json("email", email, "password", password), new Reply() {
            @Override
            public void onReply(JSONObject reply) throws Exception {
                applyAccount(reply);
                fire(EVENT_LOGGED_IN, reply);
            }
        });
    }

    public void bindEmail(String email, String password) {
        send("bind_email", json("email", email, "password", password), new Reply() {
            @Override
            public void onReply(JSONObject reply) throws Exception {
                applyAccount(reply);
                fire(EVENT_EMAIL_BOUND, reply);
            }
        });
    }

    /**
     * Event 4, then the phone items (25) on success.
     */
    public void bindPhone(String phone) {
        send("bind_phone", json("phone", phone), new Reply() {
            @Override
            public void onReply(JSONObject reply) throws Exception {
                applyAccount(reply);
                fire(EVENT_PHONE_BOUND, reply);
                if (reply.optInt("code", -1) == 0) {
                    fire(EVENT_PHONE_ITEMS, 0, new Bundle());
                }
            }
        });
    }

    /**
     * The result (event 9) carries the caller's tag, and only that caller's filter accepts it.
     */
    public void bindInviter(String inviterId, final int callerTag) {
        send("bind_inviter", json("inviter", inviterId), new Reply() {
            @Override
            public void onReply(JSONObject reply) throws Exception {
                applyAccount(reply);
                Bundle data = new Bundle();
                data.putInt("caller_tag", callerTag);
                fire(EVENT_INVITER_BOUND, reply.optInt("code", -1), data, callerTag);
            }
        });
    }

    public void checkin() {
        send("checkin", new JSONObject(), new Reply() {
            @Override
            public void onReply(JSONObject reply) throws Exception {
                applyAccount(reply);
                Bundle data = new Bundle();
                data.putInt("sign_credit", reply.optInt("sign_credit"));
                fire(EVENT_CHECKIN, reply.optInt("code", -1), data);
            }
        });
    }

    public void refreshInviteInfo() {
        send("invite_info", new JSONObject(), new Reply() {
            @Override
            public void onReply(JSONObject reply) throws Exception {
                applyAccount(reply);
                fire(EVENT_INVITE_INFO, reply.optInt("code", -1), new Bundle());
            }
        });
    }

    /**
     * Returns whether the request was started; the result is event 12, -1 when it failed.
     */
    public boolean sendFeedback(String content, String email, byte[] logs) {
        send("feedback", json("content", content, "email", email,
                "logs", Base64.encodeToString(logs, Base64.NO_WRAP)), new Reply() {
            @Override
            public void onReply(JSONObject reply) throws Exception {
                fire(EVENT_FEEDBACK, reply.optInt("code", -1) == 0 ? 0 : -1, new Bundle());
            }
        });
        return true;
    }

    /**
     * Asks the server to add credits of the given kind (1 spin, 5 ad, 6 video, 12 restore): event 7
     * with event_type. An accepted spin score becomes the last score.
     */
    public void submitScore(final int type, final int score) {
        send("add_credit", json("event_type", type, "score", score), new Reply() {
            @Override
            public void onReply(JSONObject reply) throws Exception {
                applyAccount(reply);
                int code = reply.optInt("code", -1);
                if (code == 0 && type == 1) {
                    PrefsManager.getInstance().putInt("last_score", score).apply();
                }
                Bundle data = new Bundle();
                data.putInt("event_type", type);
                fire(EVENT_CREDIT_CHANGE, code, data);
            }
        });
    }

    /**
     * Reports a spin score for the statistics.
     */
    public void recordScore(int type, int score) {
        post("event", json("name", "score", "type", type, "value", score));
    }

    /**
     * Asks for the survey credits of the given data (event 18 with survey_credits).
     */
    public void requestSurveyCredits(String data) {
        send("survey", json("data", data), new Reply() {
            @Override
            public void onReply(JSONObject reply) throws Exception {
                applyAccount(reply);
                Bundle result = new Bundle();
                result.putInt("survey_credits", reply.optInt("survey_credits"));
                fire(EVENT_SURVEY, reply.optInt("code", -1), result);
            }
        });
    }

    /**
     * Asks whether the rewarded order of this custom data has been verified and credited (event 30
     * with custom_data and successed: -1 failed, 0 not yet, 1 credited).
     */
    public void sendOrder(final String customData) {
        send("order_status", json("custom_data", customData), new Reply() {
            @Override
            public void onReply(JSONObject reply) throws Exception {
                applyAccount(reply);
                Bundle data = new Bundle();
                data.putString("custom_data", customData);
                data.putInt("successed", reply.optInt("successed", -1));
                fire(EVENT_ORDER_STATUS, reply.optInt("code", -1), data);
            }
        });
    }

    /**
     * Ends the current rewarded order; the server opens the next one.
     */
    public void clearPendingOrder() {
        synchronized (this) {
            account.remove("custom_data");
        }
        send("new_order", new JSONObject(), new Reply() {
            @Override
            public void onReply(JSONObject reply) throws Exception {
                applyAccount(reply);
            }
        });
    }

    public boolean hasRewardPending() {
        return PrefsManager.getInstance().getPendingCustomData().length() > 0;
    }

    /**
     * Tells the server that the ad statistics broke its rules, and drops the open rewarded order.
     */
    public void clearAdState() {
        synchronized (this) {
            account.remove("custom_data");
        }
        post("event", json("name", "ad_breaking"));
    }

    /**
     * Makes a purchase order for a product (event 20 with the server's code and reason).
     */
    public void createOrder(String productId) {
        send("order", json("product_id", productId), new Reply() {
            @Override
            public void onReply(JSONObject reply) throws Exception {
                applyAccount(reply);
                int code = reply.optInt("code", -1);
                Bundle data = new Bundle();
                data.putInt("code", code);
                data.putString("reason", reply.optString("message"));
                fire(EVENT_ORDER, code == -1 ? -1 : 0, data);
            }
        });
    }

    public void deleteAccount() {
        send("delete", new JSONObject(), new Reply() {
            @Override
            public void onReply(JSONObject reply) throws Exception {
                int code = reply.optInt("code", -1);
                if (code == 0) {
                    clearCache();
                }
                fire(EVENT_DELETED, code, new Bundle());
            }
        });
    }

    /**
     * Looks up the rate of a number (country code and number) on the server (event 15).
     */
    public void requestRate(final String number) {
        send("rate", json("number", number), new Reply() {
            @Override
            public void onReply(JSONObject reply) throws Exception {
                int code = reply.optInt("code", -1);
                if (code == 0) {
                    CallRate rate = new CallRate();
                    rate.pointsPerMinute = reply.getInt("rate");
                    rate.timeZone = reply.optString("time_zone");
                    synchronized (rates) {
                        rates.put(number, rate);
                    }
                }
                fire(EVENT_RATE, code, new Bundle());
            }
        });
    }

    /**
     * The rate fetched for this number, or null before requestRate has answered.
     */
    public CallRate getCallRate(String number) {
        synchronized (rates) {
            return rates.get(number);
        }
    }

    /**
     * Takes credits off the shown balance before the server has charged them.
     */
    public synchronized void deductCredits(int credits) {
        try {
            account.put("credits", getCredits() - credits);
        } catch (Exception ignored) {
        }
    }

    public List<CallRecord> getCallRecords() {
        return CallRecordStore.getInstance().getRecords(getUserId());
    }

    protected synchronized String text(String name) {
        return account.optString(name);
    }

    protected synchronized int number(String name) {
        return account.optInt(name);
    }

    public String getUserId() {
        return text("user_id");
    }

    public String getEmail() {
        return text("email");
    }

    public String getPhoneNumber() {
        return text("phone");
    }

    public String getAuthToken() {
        return text("token");
    }

    public String getAuthSecret() {
        return text("secret");
    }

    public String getInviter() {
        return text("inviter");
    }

    public synchronized boolean hasInviteRight() {
        return account.optBoolean("invite_right");
    }

    public int getInviteCount() {
        return number("invite_count");
    }

    public int getInviteCredit() {
        return number("invite_credit");
    }

    public String getInviteText() {
        return text("invite_text");
    }

    public int getCredits() {
        return number("credits");
    }

    /**
     * The account's rate per minute for its call country.
     */
    public int getCallRate() {
        return number("call_rate");
    }

    public int getRandRemaining() {
        return number("rand_remaining");
    }

    public int getDailyLimit() {
        return number("daily_limit");
    }

    /**
     * Whether today's earned credits have reached the daily limit.
     */
    public boolean isBalanceLimitReached() {
        return number("earned_today") >= getDailyLimit();
    }

    /**
     * The next spin's score drawn from the server's range; 0 for an account that has never spun,
     * whose first score the score screen picks itself.
     */
    public int getBaseRandom() {
        int low = number("rand_low");
        int high = number("rand_high");
        if (high <= 0 || high < low) {
            return 0;
        }
        return low + random.nextInt(high - low + 1);
    }

    public synchronized int[] getDelayTable() {
        JSONArray table = account.optJSONArray("delay_table");
        if (table == null) {
            return null;
        }
        int[] delays = new int[table.length()];
        for (int i = 0; i < delays.length; i++) {
            delays[i] = table.optInt(i);
        }
        return delays;
    }

    public int getWatchVideoCredit() {
        return number("watch_video_credit");
    }

    /**
     * The open rewarded order that a watched video is verified against.
     */
    public String getCustomData() {
        return text("custom_data");
    }

    public String getAdUnitId() {
        return text("ad_unit_id");
    }

    public String getOrderId() {
        return text("order_id");
    }
}
