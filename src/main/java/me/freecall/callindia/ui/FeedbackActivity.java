/*
 * Collects a feedback message and a contact email, validates both, then passes them with the
 * collected app logs to AccountManager.sendFeedback. The activity is registered as a result
 * callback from onCreate to onDestroy. When EVENT_FEEDBACK returns, the handler closes the loading
 * dialog and then either opens FeedbackFinishActivity and finishes, or shows a network error
 * toast. A send that is refused at once never opens the loading dialog.
 */
package me.freecall.callindia.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ui.DialogHelper;

import util.Logger;
import util.Strings;

import me.freecall.indiacall.R;

import account.AccountManager;
import account.PurchaseCallback;

public class FeedbackActivity extends AppCompatActivity implements
		PurchaseCallback, View.OnClickListener {

	/**
	 * Plain Handler built on the main thread in onCreate; onTaskResult posts to it so dialog and
	 * navigation work run there.
	 */
	protected Handler handler;
	protected Dialog loadingDialog;

	// UI
	protected EditText contentInput;
	protected EditText emailInput;

	protected void openFinishPage(){
		Intent intent = new Intent();
		intent.setClass(FeedbackActivity.this, FeedbackFinishActivity.class);
		this.startActivity(intent);
	}

	@Override
	public void onTaskResult(int taskMethod, int status, Bundle data) {
		if(taskMethod == AccountManager.EVENT_FEEDBACK){
			// Any status other than -1 counts as success.
			if(status != -1){
				// send feed success
				this.handler.post(new Runnable() {
					@Override
					public void run() {
						dismissLoadingDialog();
						openFinishPage();
						// Finishing after starting the finish page takes the form off the back
						// stack, so going back from the finish page skips it.
						FeedbackActivity.this.finish();
					}
				});
			}else{
				// send feedback failed
				this.handler.post(new Runnable() {
					@Override
					public void run() {
						dismissLoadingDialog();
						Toast.makeText(FeedbackActivity.this, 
							FeedbackActivity.this.getString(R.string.network_error),
							Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	@Override
	public boolean isSuccessCode(int taskMethod, int callerTag) {
		// Accepts only callerTag 0, whatever the task.
		if(callerTag == 0){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch(id){
			case R.id.feedback_submit:
				String content = this.contentInput.getText().toString();
				String email = this.emailInput.getText().toString();

				// Checks run in order: empty content first, then the email; each failure focuses
				// its field, shows a toast and stops the send.
				if(content == null || content.length() == 0){
					// check content is valid
					this.contentInput.requestFocus();
					
					Toast.makeText(this, this.getString(R.string.feedback_content_empty),
						Toast.LENGTH_SHORT).show();
				}else if(!Strings.isValidEmail(email)){
					this.emailInput.requestFocus();

					Toast.makeText(this, this.getString(R.string.feedback_email_invalid),
						Toast.LENGTH_SHORT).show();
				}else{
					// generate log
					byte[] logContent = Logger.collectLogs(this, 200 * 1024);

					// send feedback
					boolean isSend = AccountManager.getInstance().sendFeedback(content, email, logContent);
					// A false return means the request never started, so no result callback and no
					// loading dialog follow.
					if(!isSend){
						Toast.makeText(this, this.getString(R.string.interface_error),
							Toast.LENGTH_SHORT).show();
					}else{
						// Kept so that dismissLoadingDialog can close it when the result arrives.
						this.loadingDialog = DialogHelper.createDialog(this, R.layout.dlg_loading);
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("");
		this.setSupportActionBar(toolbar);

		toolbar.setNavigationIcon(R.drawable.toolbar_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackActivity.this.finish();
			}
		});

		//bind button
		Button submitBtn = findViewById(R.id.feedback_submit);
		submitBtn.setOnClickListener(this);

		// input text
		this.contentInput = findViewById(R.id.feedback_content);
		this.emailInput = findViewById(R.id.feedback_email);

		this.handler = new Handler();

		// add manager listener
		AccountManager.getInstance().addCallback(this);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		AccountManager.getInstance().removeCallback(this);
	}

	/**
	 * Does nothing if no dialog is open and always clears the field, so a second call has no
	 * effect.
	 */
	protected void dismissLoadingDialog(){
		if(this.loadingDialog != null && this.loadingDialog.isShowing()){
			this.loadingDialog.dismiss();
		}

		this.loadingDialog = null;
	}
}
