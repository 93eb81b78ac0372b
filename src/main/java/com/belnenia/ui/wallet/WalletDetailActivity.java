/*
 * Inflates activity_wallet_detail, whose fragment does the actual work, and hooks the back button
 * to finish(), so leaving from the title bar goes through the same finish() path as any other
 * exit.
 */
package com.belnenia.ui.wallet;

import android.os.Bundle;
import android.view.View;

import com.belnenia.R;
import com.belnenia.base.BaseActivity;

/**
 * 钱包流水：标题栏下放 WalletDetailFragment（布局里的 fragment），列表、刷新、点开详情都由它做。
 * 从通知打开时带 needBackToMain，返回时 BaseActivity.finish 会打开主页。
 */
public class WalletDetailActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_detail);
		findViewById(R.id.backBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		}
	}
}
