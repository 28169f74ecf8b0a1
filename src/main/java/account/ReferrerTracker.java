package account;

/**
 * Launch and referral counters kept in the preferences: the pending inviter from the install
 * referrer, the first launch time and the prompt states after calls and spins.
 */
public class ReferrerTracker {

    private static ReferrerTracker instance;

    public static synchronized ReferrerTracker getInstance() {
        if (instance == null) {
            instance = new ReferrerTracker();
        }
        return instance;
    }

    public String getPendingInviter() {
        return PrefsManager.getInstance().getString("pending_inviter", "");
    }

    public void setPendingInviter(String uid) {
        PrefsManager.getInstance().putString("pending_inviter", uid).apply();
    }

    public long getFirstLaunchTime() {
        return PrefsManager.getInstance().getLong("first_launch", 0L);
    }

    public void setFirstLaunchTime(long time) {
        PrefsManager.getInstance().putLong("first_launch", time).apply();
    }

    public int getRewardStatus() {
        return PrefsManager.getInstance().getInt("reward_status", 0);
    }

    public void setRewardStatus(int status) {
        PrefsManager.getInstance().putInt("reward_status", status).apply();
    }

    public int getPromptCount() {
        return PrefsManager.getInstance().getInt("prompt_count", 0);
    }

    public void setPromptCount(int count) {
        PrefsManager.getInstance().putInt("prompt_count", count).apply();
    }

    public int getCheckState() {
        return PrefsManager.getInstance().getInt("check_state", 0);
    }

    public void setCheckState(int state) {
        PrefsManager.getInstance().putInt("check_state", state).apply();
    }

    /**
     * How many times the five-star prompt after spins has been shown.
     */
    public int getStarPromptCount() {
        return PrefsManager.getInstance().getInt("star_count", 0);
    }

    public void setStarPromptCount(int count) {
        PrefsManager.getInstance().putInt("star_count", count).apply();
    }
}
