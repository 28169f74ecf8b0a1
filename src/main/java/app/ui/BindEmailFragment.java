/*
 * Collects an email, a password and a password confirmation, and asks the shared AccountManager to
 * bind the email once they pass local checks. onCreateView inflates the fragment_register layout,
 * routes the confirm and cancel buttons to onClick, and hands the login link's clicks to the
 * hosting activity. The activity must therefore be a LoginActivity, or the cast throws
 * ClassCastException. setShowLoginLink only takes effect if called before the view is created.
 */
package app.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import me.freecall.callindia.ui.LoginActivity;
import me.freecall.indiacall.R;

import account.AccountManager;

public class BindEmailFragment extends Fragment implements View.OnClickListener {
    protected TextView emailView;
    protected TextView passwordView;
    protected TextView confirmPasswordView;
    private TextView linkLoginView;
    /**
     * Defaults to showing the login link, and is read only in onCreateView.
     */
    private boolean showLoginLink = true;

    public void setShowLoginLink(boolean showLoginLink) {
        this.showLoginLink = showLoginLink;
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if (viewID == R.id.bind_email_confirm) {
            String user = emailView.getText().toString();
            String password = passwordView.getText().toString();
            String confirmPassword = confirmPasswordView.getText().toString();
            // The checks run in order and stop at the first failure, each failure showing a long
            // toast. First, '@' must appear after at least one character, so "a@b" passes but "@b"
            // does not. Next, the password needs at least 6 characters. Last, both password fields
            // must match exactly.
            if (user.indexOf("@") > 0) {
                if (password.length() >= 6) {
                    if (!password.equals(confirmPassword)) {
                        Toast.makeText(getActivity(), "The password not equal confirm password.", Toast.LENGTH_LONG).show();
                    } else {
                        AccountManager.getInstance().bindEmail(user, password);
                    }
                } else {
                    Toast.makeText(getActivity(), "The password length should not less 6.", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), "The email is invalide.", Toast.LENGTH_LONG).show();
            }
        } else if (viewID == R.id.bind_email_cancel) {
            // Cancel closes the whole hosting activity, not just this fragment.
            getActivity().finish();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        emailView = view.findViewById(R.id.bind_email);
        passwordView = view.findViewById(R.id.bind_email_password);
        confirmPasswordView = view.findViewById(R.id.bind_email_password_confirm);
        Button confirmButton = view.findViewById(R.id.bind_email_confirm);
        confirmButton.setOnClickListener(this);
        Button cancelButton = view.findViewById(R.id.bind_email_cancel);
        cancelButton.setOnClickListener(this);

        linkLoginView = view.findViewById(R.id.link_login);
        linkLoginView.setOnClickListener((LoginActivity) getActivity());
        if (!showLoginLink) {
            // INVISIBLE hides the link but keeps its space in the layout.
            linkLoginView.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
