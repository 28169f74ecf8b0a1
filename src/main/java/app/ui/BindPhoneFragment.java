/*
 * Binds the user's phone number. The confirm button starts a verify activity through
 * PhoneVerifyHelper; when no number is stored yet, a message posted 300 ms after view creation
 * starts it automatically. onActivityResult hands the verify result to PhoneVerifyHelper with this
 * fragment as its callback. onPhoneNumberReady shows a loading dialog, registers as an
 * AccountManager callback and requests the bind, whose outcome arrives in onTaskResult. On a first
 * launch the outcome finishes the activity with a result. Otherwise it is posted to
 * messageHandler, which refreshes the view, dismisses the dialog and, after a success, closes the
 * activity a second later.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import me.freecall.callindia.ui.MainActivity;
import me.freecall.indiacall.R;

import call.CallService;
import account.AccountManager;
import x5.PhoneVerifyHelper;
import account.PurchaseCallback;

public class BindPhoneFragment extends Fragment implements View.OnClickListener, PhoneVerifyHelper.VerifyCallback, PurchaseCallback {
    /**
     * Set in onCreateView when no phone number is stored. It switches result handling from
     * in-place UI updates to finishing the activity with a result.
     */
    protected boolean firstLaunch = false;
    protected TextView bindHintView;
    protected TextView myPhoneView;
    protected Dialog loadingDialog = null;
    /**
     * Carries the server's failure message from onTaskResult to the MSG_BIND_ERROR handler, which
     * runs later.
     */
    protected String errorMessage = "";
    /**
     * Reset before each verify attempt and set only by a successful bind task. It is sent to
     * MainActivity as the "success" extra.
     */
    protected boolean bindSucceeded = false;

    /**
     * These are the message codes that messageHandler switches on.
     */
    protected static final int MSG_START_VERIFY = 1;
    protected static final int MSG_PHONE_RESET_SUCCESS = 2;
    protected static final int MSG_BIND_ERROR = 3;
    protected static final int MSG_EXIT = 4;

    /**
     * Matches onActivityResult calls to the verify activity started by this fragment.
     */
    private static final int REQUEST_VERIFY_PHONE = 188;
    /**
     * While this fragment is registered, AccountManager reports any task to it, so only this task
     * ID is acted on.
     */
    private static final int TASK_BIND_PHONE = 4;
    private static final int RESULT_SUCCESS = 0;

    protected Handler messageHandler;

    public BindPhoneFragment() {
    }

    @Override
    public void onTaskResult(int taskID, int resultCode, Bundle extraData) {
        // Results for other tasks are ignored.
        if (taskID != TASK_BIND_PHONE) {
            return;
        }
        if (resultCode == RESULT_SUCCESS) {
            bindSucceeded = true;
            // After success, CallService is given the number that AccountManager now holds.
            CallService.getInstance().setPhone(AccountManager.getInstance().getPhoneNumber());
        }
        if (firstLaunch) {
            String message = "";
            // extraData is read only on failure, so it may be null on success.
            if (resultCode != RESULT_SUCCESS) {
                message = extraData.getString("message", "");
            }
            // On a first launch, both success and failure end the activity, and the task's result
            // code becomes the activity result code.
            finishWithResult(message, resultCode);
        } else if (resultCode != RESULT_SUCCESS) {
            errorMessage = extraData.getString("message", "");
            // The UI work is posted to messageHandler, which onCreateView created on the main
            // thread, so it runs there.
            messageHandler.sendEmptyMessage(MSG_BIND_ERROR);
        } else {
            messageHandler.sendEmptyMessage(MSG_PHONE_RESET_SUCCESS);
        }
    }

    @Override
    public boolean isSuccessCode(int taskID, int callerTag) {
        // Success depends only on callerTag being 0; taskID is not consulted.
        return callerTag == RESULT_SUCCESS;
    }

    @Override
    public void onPhoneNumberReady(String phoneNumber) {
        if (getActivity() == null) {
            return;
        }
        // Null numbers, and numbers of 8 or fewer characters, are dropped with no message. For
        // example, "12345678" is ignored while "123456789" proceeds.
        if (phoneNumber == null || phoneNumber.length() <= 8) {
            return;
        }
        showPhoneNumber(phoneNumber);
        // Registration happens with each bind request and is undone only in onDestroy.
        AccountManager.getInstance().addCallback(this);
        errorMessage = "";
        // This dialog is dismissed when a bind error or a reset's success is handled; on a first
        // launch's success the activity finishes instead.
        loadingDialog = DialogHelper.showLoadingDialog(getActivity());
        AccountManager.getInstance().bindPhone(phoneNumber);
    }

    @Override
    public void onBindError(int errorCode, String message) {
        // On a first launch the error code becomes the activity result code. Later, only a
        // non-empty message is toasted.
        if (firstLaunch) {
            finishWithResult(message, errorCode);
        } else {
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    protected void finishWithResult(String message, int resultCode) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The result intent tells MainActivity whether this was the first launch and whether the
        // bind succeeded, and carries a message.
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("first", firstLaunch);
        intent.putExtra("success", bindSucceeded);
        // TextUtils.isEmpty also treats null as empty, so the message extra is "" rather than
        // null.
        if (TextUtils.isEmpty(message)) {
            intent.putExtra("message", "");
        } else {
            intent.putExtra("message", message);
        }
        activity.setResult(resultCode, intent);
        activity.finish();
    }

    /**
     * Reports success with an empty message, but bindSucceeded is sent unchanged, so it may still
     * be false.
     */
    public void finishBinding() {
        finishWithResult("", RESULT_SUCCESS);
    }

    protected void showPhoneNumber(String phoneNumber) {
        if (getActivity() == null) {
            return;
        }
        // phoneNumber must not be null. An empty number shows the my_phone_empty text and fills
        // the hint with the your_phone_number string.
        if (phoneNumber.length() > 0) {
            myPhoneView.setText(String.format(getString(R.string.my_phone), phoneNumber));
            bindHintView.setText(String.format(getString(R.string.bind_correct_number), phoneNumber));
        } else {
            myPhoneView.setText(getString(R.string.my_phone_empty));
            bindHintView.setText(String.format(getString(R.string.bind_correct_number),
                    getString(R.string.your_phone_number)));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped.
        if (isDetached()) {
            return;
        }
        if (requestCode == REQUEST_VERIFY_PHONE) {
            PhoneVerifyHelper.handleVerifyResult(data, this);
        }
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        if (viewID == R.id.bind_phone_confirm) {
            // Clearing the flag first keeps an earlier success from being reported for this
            // attempt.
            bindSucceeded = false;
            startActivityForResult(PhoneVerifyHelper.createVerifyIntent(getActivity()), REQUEST_VERIFY_PHONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bind_phone, container, false);
        Button bindButton = view.findViewById(R.id.bind_phone_confirm);
        bindButton.setOnClickListener(this);

        bindHintView = view.findViewById(R.id.bind_correct_number);
        myPhoneView = view.findViewById(R.id.my_phone);

        String phoneNumber = AccountManager.getInstance().getPhoneNumber();
        showPhoneNumber(phoneNumber);

        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages delivered after the fragment loses its activity are ignored.
                if (getActivity() == null) {
                    return;
                }
                switch (msg.what) {
                    case MSG_BIND_ERROR:
                        // The view is redrawn from AccountManager's stored number, not from the
                        // number just submitted.
                        showPhoneNumber(AccountManager.getInstance().getPhoneNumber());
                        if (errorMessage != null && errorMessage.length() > 0) {
                            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                        }
                        DialogHelper.dismissDialog(loadingDialog);
                        loadingDialog = null;
                        break;
                    case MSG_PHONE_RESET_SUCCESS:
                        showPhoneNumber(AccountManager.getInstance().getPhoneNumber());
                        Toast.makeText(getActivity(), getString(R.string.reset_phone_succ), Toast.LENGTH_SHORT).show();
                        DialogHelper.dismissDialog(loadingDialog);
                        loadingDialog = null;
                        // Closing the activity one second later leaves the success toast visible
                        // briefly.
                        messageHandler.sendEmptyMessageDelayed(MSG_EXIT, 1000);
                        break;
                    case MSG_START_VERIFY:
                        startActivityForResult(PhoneVerifyHelper.createVerifyIntent(getActivity()), REQUEST_VERIFY_PHONE);
                        break;
                    case MSG_EXIT:
                        getActivity().finish();
                        break;
                    default:
                        break;
                }
            }
        };
        // An empty stored number marks a first launch, so verification starts on its own after 300
        // ms instead of waiting for a tap.
        if (phoneNumber.length() == 0) {
            firstLaunch = true;
            bindSucceeded = false;
            messageHandler.sendEmptyMessageDelayed(MSG_START_VERIFY, 300);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops AccountManager from calling into a destroyed fragment.
        AccountManager.getInstance().removeCallback(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (messageHandler != null) {
            // Passing null removes every pending message, including a delayed MSG_EXIT or
            // MSG_START_VERIFY.
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

}
