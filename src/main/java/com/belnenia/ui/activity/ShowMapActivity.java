/*
 * Shows a single point on a map screen, taking the coordinates, image, indoor string and title
 * from the launching intent. The map fragment is added in code, and setLogoView is posted to the
 * main thread so it runs after the committed transaction has had its turn.
 */
package com.belnenia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.ui.map.PageDetailMapFragment;

public class ShowMapActivity extends BaseActivity {

	PageDetailMapFragment mapFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_detail);
		// Missing coordinates read as 0.
		final double lat=getIntent().getDoubleExtra("lat", 0);
		final double lng=getIntent().getDoubleExtra("lng", 0);
		final String img=getIntent().getStringExtra("img");
		// Read under the same "indroom" key that startShowMapActivity writes.
		final String doorStr=getIntent().getStringExtra("indroom");
		// startShowMapActivity never puts a title, so its launches fall back to "地图详情".
		final String title=getIntent().getStringExtra("title");
		FragmentManager mgr=getSupportFragmentManager();
		FragmentTransaction ftrans=mgr.beginTransaction();
		mapFragment=new PageDetailMapFragment();
		mapFragment.setClickable(true);
		ftrans.replace(R.id.map_layout, mapFragment);
		ftrans.commit();
		Handler handler=new Handler();
		// commit does not run the transaction at once; posting defers setLogoView behind it.
		handler.post(new Runnable() {
			@Override
			public void run() {
				mapFragment.setLogoView(lat, lng, img, doorStr);
			}
		});
		
		findViewById(R.id.include_backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		TextView titleTv=(TextView)findViewById(R.id.titleTextView);
		titleTv.setText((title==null||"".equals(title))?"地图详情":title);
		titleTv.setVisibility(View.VISIBLE);
	}
	
	public static void startShowMapActivity(Context c,double lat,double lng,String img,String indroom){
		Intent it=new Intent(c,ShowMapActivity.class);
		it.putExtra("lat", lat);
		it.putExtra("lng", lng);
		it.putExtra("img", img);
		it.putExtra("indroom", indroom);
		c.startActivity(it);
	}
}
