package z5;

/**
 * One finished call as the call list shows it.
 */
public class CallRecord {

    public String accountId = "";

    public String phoneNumber = "";

    public String countryCode = "";

    public String countryName = "";

    // Furthest phase reached: 1 dialing, 2 ringing, 3 connected.
    public int state;

    public int endCode;

    // Milliseconds.
    public int duration;

    public long startTime;
}
