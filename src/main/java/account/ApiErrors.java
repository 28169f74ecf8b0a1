package account;

import android.content.Context;

/**
 * Texts for the error codes the server answers with.
 */
public class ApiErrors {

    /**
     * Returns "" for success and for codes without a text of their own.
     */
    public static String getErrorMessage(int code, Context context) {
        switch (code) {
            case -1:
                return "Network error, please try again.";
            case 5:
                return "Your session has expired, please log in again.";
            case 101:
                return "This user ID does not exist.";
            case 102:
                return "You cannot be your own inviter.";
            case 103:
                return "You already have an inviter.";
            default:
                return "";
        }
    }
}
