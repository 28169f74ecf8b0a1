/*
 * Email and password login form. onCreateView inflates fragment_login, routes confirm and cancel
 * to onClick, and hands the register link's clicks to the hosting activity, which must therefore
 * be a LoginActivity. On confirm, the fields pass local checks before AccountManager.login is
 * called. Nothing here handles the login's outcome.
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

public class LoginFragment extends Fragment implements View.OnClickListener {
    protected TextView emailView;
    protected TextView passwordView;

    public LoginFragment() {
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if (viewID == R.id.login_confirm) {
            String user = emailView.getText().toString();
            String password = passwordView.getText().toString();
            // These are the same checks as the email-binding form: an '@' after at least one
            // character, then a password of at least 6 characters. The first failure shows a short
            // toast and stops the login.
            if (user.indexOf("@") > 0) {
                if (password.length() >= 6) {
                    AccountManager.getInstance().login(user, password);
                } else {
                    Toast.makeText(getActivity(), "The password length should not less 6.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), "The email is invalide.", Toast.LENGTH_SHORT).show();
            }
        } else if (viewID == R.id.login_cancel) {
            // Cancel closes the whole hosting activity.
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        emailView = view.findViewById(R.id.login_email);
        passwordView = view.findViewById(R.id.login_password);
        Button confirmButton = view.findViewById(R.id.login_confirm);
        confirmButton.setOnClickListener(this);
        Button cancelButton = view.findViewById(R.id.login_cancel);
        cancelButton.setOnClickListener(this);

        TextView registerLink = view.findViewById(R.id.link_register);
        registerLink.setOnClickListener((LoginActivity) getActivity());
        return view;
    }

}
