/*
 * Shows the app version on a splash screen, then after 800 ms opens MainActivity2 with a custom
 * transition and closes itself.
 */
package com.belnenia.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.util.Utils;

public class SplashActivity extends BaseActivity {

	private TextView verTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		verTextView=(TextView)findViewById(R.id.verTextView);
		try {
			String versionStr = Utils.getBaseAppVersionName(this);
			// Drops the last version part, for example "1.2.3" shows "V1.2"; a name with no dot,
			// or null, throws and the label is hidden.
			int index = versionStr.lastIndexOf(".");
			verTextView.setText("V"
					+ versionStr.substring(0, index));
		} catch (Exception e) {
			e.printStackTrace();
			verTextView.setVisibility(View.INVISIBLE);
		}
		Handler handler = new Handler();
		// After the 800 ms delay this activity finishes, so back from the main screen does not
		// return here.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent goMain = new Intent(SplashActivity.this,
						MainActivity2.class);
				startActivity(goMain);
				overridePendingTransition(R.anim.splash_in_anim, R.anim.splash_out_anim);
				finish();
			}
		}, 800);
	}
	
	/**
	 * Left empty so back does nothing during the splash delay.
	 */
	@Override
	public void onBackPressed() {
	}
}
