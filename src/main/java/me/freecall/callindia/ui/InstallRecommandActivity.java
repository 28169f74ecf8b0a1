/*
 * Lists recommended apps in a vertical RecyclerView backed by InstallAppAdapter. This activity
 * acts as the item-click listener and opens the market page for the tapped app's package name.
 */
package me.freecall.callindia.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b6.RecommendAppList;

import g6.InstallAppAdapter;

import util.MarketUtils;

import me.freecall.indiacall.R;

public class InstallRecommandActivity extends AppCompatActivity implements InstallAppAdapter.OnItemClickListener {

	private RecyclerView recyclerView;
	private InstallAppAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_install_recommand);

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("");
		this.setSupportActionBar(toolbar);

		toolbar.setNavigationIcon(R.drawable.toolbar_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InstallRecommandActivity.this.finish();
			}
		});

		recyclerView = findViewById(R.id.install_list);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		// Fixed size tells RecyclerView that adapter changes do not resize the list view itself,
		// so it can skip measuring it again.
		recyclerView.setHasFixedSize(true);

		adapter = new InstallAppAdapter(this);
		adapter.setOnItemClickListener(this);

		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(int position, RecommendAppList.AppInfo app) {
		// Only the tapped item's packageName is used; the position is ignored.
		MarketUtils.openMarket(this, app.packageName);
	}
}
