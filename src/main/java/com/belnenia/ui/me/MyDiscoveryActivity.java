/*
 * Hosts the UserDiscoveryFragment declared in the layout and points it at the logged-in user's uid
 * taken from GApp. The title bar's back button closes the screen.
 */
package com.belnenia.ui.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.ui.discovery.UserDiscoveryFragment;

/***
 * 我的-发现
 * 
 */
public class MyDiscoveryActivity extends BaseActivity implements View.OnClickListener
{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydiscovery);
		initView();
	}

	public void initView(){

		TextView titleTv = (TextView) findViewById(R.id.include_top_title);
		titleTv.setTextColor(Color.WHITE);
		findViewById(R.id.include_top_back).setOnClickListener(this);
		titleTv.setText("我的发现");
		// The fragment comes from the layout by id, so this lookup only works after setContentView
		// and depends on the layout declaring it.
		UserDiscoveryFragment userDiscoveryFragment = (UserDiscoveryFragment) getSupportFragmentManager().findFragmentById(R.id.userDiscoveryFragment);
		// Passes the uid of the app's current user, so this screen always shows the signed-in
		// user's own discoveries.
		userDiscoveryFragment.setUserId(GApp.instance().getUid());

	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id) {
			case R.id.include_top_back:
				finish();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Launches the screen with no extras; everything it needs comes from GApp.
	 */
	public static void startMydiscovery(Context c){
		Intent it = new Intent(c, MyDiscoveryActivity.class);
		c.startActivity(it);
	}
	
	
}
