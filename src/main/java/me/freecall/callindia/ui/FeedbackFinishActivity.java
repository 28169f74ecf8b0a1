/*
 * Shows a static confirmation screen after feedback is sent, with a toolbar back arrow that just
 * finishes it.
 */
package me.freecall.callindia.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import me.freecall.indiacall.R;

public class FeedbackFinishActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedbck_finish);

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("");
		this.setSupportActionBar(toolbar);

		// FeedbackActivity has already finished itself, so leaving here returns to whatever screen
		// opened the feedback form.
		toolbar.setNavigationIcon(R.drawable.toolbar_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackFinishActivity.this.finish();
			}
		});
	}
	
}
