/*
 * Hosts the login, email-binding and phone-binding forms as fragments in one container, and closes
 * when the account manager reports success. The launching intent picks the form with its "type"
 * extra (1 login, 2 bind email, 3 bind phone; default 1), and its "link" extra decides whether the
 * email form shows its login link. On failure for EVENT_LOGGED_IN or EVENT_EMAIL_BOUND, the
 * server's message is shown as a toast. On success, a result intent is set and the activity
 * finishes.
 */
package me.freecall.callindia.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ui.BindEmailFragment;
import app.ui.BindPhoneFragment;
import app.ui.LoginFragment;

import me.freecall.indiacall.R;

import account.AccountManager;
import account.PurchaseCallback;

public class LoginActivity extends AppCompatActivity implements
        View.OnClickListener,
        PurchaseCallback
{
    protected Handler handler;
    protected Fragment currentFragment = null;
    protected TextView toolbarTitle;

    @Override
    public void onTaskResult(int taskMethod, final int status, Bundle data) {
        // A non-zero status for login or email binding is a failure; only status 0 for those two
        // events reaches the success branches below, and all other events are ignored.
        if(status != 0 && (taskMethod==AccountManager.EVENT_LOGGED_IN || taskMethod==AccountManager.EVENT_EMAIL_BOUND)) {
            if(data != null) {
                // The message defaults to empty, and an empty message shows no toast; a null
                // bundle shows nothing either.
                final String msg = data.getString("message", "");
                
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!TextUtils.isEmpty(msg)){
                            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                
            }
        } else if(taskMethod == AccountManager.EVENT_LOGGED_IN){
            Intent intent = new Intent(this, MainActivity.class);
            // The "type" extra tells the caller which flow succeeded: 1 for login, 2 for email
            // binding. Both use result code 0.
            intent.putExtra("type", 1);
            this.setResult(0, intent);

            this.finish();
        } else if(taskMethod == AccountManager.EVENT_EMAIL_BOUND){
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("type", 2);
            this.setResult(0, intent);

            this.finish();
        }
    }

    @Override
    public boolean isSuccessCode(int taskMethod, int callerTag) {
        if(callerTag == 0) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Puts a new fragment into login_fragment_content, replacing the current one, and sets the
     * matching toolbar title. checkPhone is only used by the email form, where it is passed to
     * setShowLoginLink.
     */
    protected void showFragment(int type, boolean checkPhone){
        FragmentManager fm = this.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        switch (type){
            case 1:
                this.currentFragment = new LoginFragment();
                this.toolbarTitle.setText(R.string.fragment_login_toolbar);
                break;
            case 2:
                BindEmailFragment emailFragment = new BindEmailFragment();
                this.currentFragment = emailFragment;
                emailFragment.setShowLoginLink(checkPhone);
                this.toolbarTitle.setText(R.string.fragment_bindemail_toolbar);
                break;
            case 3:
                this.currentFragment = new BindPhoneFragment();
                this.toolbarTitle.setText(R.string.fragment_bindphone_toolbar);
                break;
            default:
                break;
        }

        // commit() schedules the swap, but currentFragment already points at the new instance, so
        // onClick sees the new form at once.
        ft.replace(R.id.login_fragment_content, this.currentFragment);
        
        ft.commit();
    }

    // state is intentionally not saved
    @Override
    protected void onSaveInstanceState(Bundle outState){
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        this.setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.finish();
            }
        });

        this.toolbarTitle = findViewById(R.id.toolbar_text);

        this.handler = new Handler();
        AccountManager.getInstance().addCallback(this);

        Intent intent = this.getIntent();
        // With no extras, the login form opens and the email form's login link is shown.
        boolean checkPhone = intent.getBooleanExtra("link", true);
        this.showFragment(intent.getIntExtra("type", 1), checkPhone);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccountManager.getInstance().removeCallback(this);
    }

    @Override
    public void onClick(View view){
        int id = view.getId();

        // Any ImageButton click acts as back: the phone form finishes its binding through
        // finishBinding, and any other form just closes the activity.
        if(view instanceof ImageButton){
            if(this.currentFragment instanceof BindPhoneFragment){
                ((BindPhoneFragment)this.currentFragment).finishBinding();
            }else{
                this.finish();
            }
        } else if(id == R.id.link_register){
            // The register link opens the email form with its login link shown, and that login
            // link opens the login form again, so the two forms can be switched back and forth.
            this.showFragment(2, true);
        } else if(id == R.id.link_login){
            this.showFragment(1, true);
        }
    }
}
