/*
 * Shows the user's invite figures and a list of invite channels. The figures are drawn once from
 * AccountManager's current values, then refreshInviteInfo is requested, and the handler redraws
 * them when EVENT_INVITE_INFO returns with status 0. Tapping a channel invites through it if its
 * app is installed; otherwise a toast names the missing app.
 */
package me.freecall.callindia.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import a6.InviteChannel;
import a6.InviteChannelList;
import a6.TrackedInviteChannel;

import app.ui.InviteAdapter;

import me.freecall.indiacall.R;

import account.AccountManager;
import account.PurchaseCallback;

public class InviteActivity extends AppCompatActivity implements PurchaseCallback {

	protected ListView listView;
	protected InviteChannelList inviteList;
	protected InviteAdapter inviteAdapter;
	protected Handler handler;
    protected boolean hasInvited = false;

	/**
	 * Each string resource is a format pattern that is filled with a number and rendered as HTML,
	 * so any markup in the resource is shown styled. The description is always filled with 5000.
	 */
	protected void updateInviteStats() {
		AccountManager accountManager = AccountManager.getInstance();

		//update people count
		String inviteCount = String.format(getString(R.string.invite_count), accountManager.getInviteCount());
		((TextView)findViewById(R.id.invite_count)).setText(Html.fromHtml(inviteCount));

		//update credit count
		String inviteCredit = String.format(getString(R.string.invite_credit), accountManager.getInviteCredit());
		((TextView)findViewById(R.id.invite_credit)).setText(Html.fromHtml(inviteCredit));

		//update desc
		String inviteDesc = String.format(getString(R.string.invite_desc), 5000);
		((TextView)findViewById(R.id.invite_desc)).setText(Html.fromHtml(inviteDesc));
	}

	@Override
	public void onTaskResult(int taskMethod, int status, Bundle data) {
		if (taskMethod == AccountManager.EVENT_INVITE_INFO) {
			// A non-zero status leaves the figures already shown.
			if (status == 0) {
				this.handler.post(new Runnable() {

					@Override
					public void run() {
						updateInviteStats();
					}
				});
			}
		}
	}

	@Override
	public boolean isSuccessCode(int taskMethod, int callerTag) {
		if (callerTag == 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("");
		this.setSupportActionBar(toolbar);

		toolbar.setNavigationIcon(R.drawable.toolbar_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InviteActivity.this.finish();
			}
		});

		// Draws the current figures right away, before the refresh requested below returns.
		this.updateInviteStats();

		// init
		this.handler = new Handler();
		this.setupList();
		AccountManager.getInstance().addCallback(this);
		AccountManager.getInstance().refreshInviteInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AccountManager.getInstance().removeCallback(this);
	}

	protected void setupList() {
		this.listView = findViewById(R.id.invite_list);

		// init(this) fills the channel list before the adapter takes its channels.
		this.inviteList = new InviteChannelList();
		this.inviteList.init(this);

		this.inviteAdapter = new InviteAdapter(this, inviteList.getChannels());
		this.listView.setAdapter(inviteAdapter);

		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				InviteChannel channel = (InviteChannel) inviteAdapter.getItem(position);
				if (channel != null) {
					if (channel.isInstalled()) {
						channel.invite(InviteActivity.this);
					}else{
						Toast.makeText(InviteActivity.this, "You don't install "+channel.getName(), Toast.LENGTH_LONG).show();
					}

                    // Set on the first tap of a tracked channel, whether or not its app is
                    // installed; later taps leave it true.
                    if(!hasInvited && channel instanceof TrackedInviteChannel){
                        hasInvited = true;
                    }
				}
			}
		});
	}

}
