/*
 * Displays the activity_discovery layout and adds no behaviour beyond what BaseActivity provides.
 */
package com.belnenia.ui.discovery;

import android.os.Bundle;

import com.belnenia.R;
import com.belnenia.base.BaseActivity;

public class DiscoveryActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_discovery);
	}
}
