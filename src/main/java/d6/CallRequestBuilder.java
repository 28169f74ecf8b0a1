/*
 * Collects the fields of a call request into one JSON body through chained setters, then posts it
 * to the server as action "call_request" through AccountManager.
 */
package d6;

import org.json.JSONException;
import org.json.JSONObject;

import account.AccountManager;

/**
 * Tells the server that a call is being placed.
 */
public class CallRequestBuilder {

    /**
     * Filled by the setters; send() posts it as built, and it is not cleared afterwards.
     */
    protected final JSONObject body = new JSONObject();

    /**
     * Setting the same key again replaces the earlier value, and each setter returns this so calls
     * can be chained up to send().
     */
    protected CallRequestBuilder put(String key, Object value) {
        try {
            body.put(key, value);
        } catch (JSONException e) {
            // A failed put only logs, so the key is left out of the body and the chain goes on.
            e.printStackTrace();
        }
        return this;
    }

    /** The number without the country code. */
    public CallRequestBuilder setNumber(String number) {
        return put("number", number);
    }

    public CallRequestBuilder setCountryCode(String countryCode) {
        return put("country_code", countryCode);
    }

    public CallRequestBuilder setRate(int rate) {
        return put("rate", rate);
    }

    public CallRequestBuilder setBalance(int balance) {
        return put("balance", balance);
    }

    public CallRequestBuilder setFrom(int from) {
        return put("from", from);
    }

    public CallRequestBuilder setCallGapThreshold(int threshold) {
        return put("call_gap_threshold", threshold);
    }

    public CallRequestBuilder setCallGapAlarmSpan(int span) {
        return put("call_gap_alarm_span", span);
    }

    public CallRequestBuilder setAutoGuide(int autoGuide) {
        return put("auto_guide", autoGuide);
    }

    public CallRequestBuilder setAutoRecord(int autoRecord) {
        return put("auto_record", autoRecord);
    }

    public CallRequestBuilder setAutoRedial(int autoRedial) {
        return put("auto_redial", autoRedial);
    }

    /**
     * Call this after the setters: it posts whatever keys are in the body at that moment.
     */
    public void send() {
        AccountManager.getInstance().post("call_request", body);
    }
}
