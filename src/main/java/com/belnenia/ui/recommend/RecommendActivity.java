package com.belnenia.ui.recommend;

import android.os.Bundle;

import com.belnenia.R;
import com.belnenia.base.BaseActivity;

public class RecommendActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_recommend);
		
	}

}
