/*
 * Acts as an entry point with no layout for intents from outside the normal screens. If the intent
 * carries a downloaded package path, it cancels the download notification and opens the package
 * installer. Otherwise it maps the "page" extra to a target screen, adding KEY_NEED_BACK_TO_MAIN
 * to non-main targets. It always finishes itself afterwards, including for unknown pages or
 * intents with neither extra.
 */
package com.belnenia.ui.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.ui.me.PersonInfoActivity;
import com.belnenia.ui.wallet.ExchangeMallListActivity;
import com.belnenia.ui.wallet.WalletDetailActivity;

public class HandlerOutsideIntentActivity extends BaseActivity {
	/**
	 * The presence of this extra alone selects the install branch. Its value is the file path of
	 * the downloaded package.
	 */
	public static final String KEY_INSTALL_APP_FROM_NOTIFY = "installAppFromNotify";
	/**
	 * Boolean extra set to true on every target except the MainActivity2 pages.
	 */
	public static final String KEY_NEED_BACK_TO_MAIN = "needBackToMain";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		if (intent.hasExtra(KEY_INSTALL_APP_FROM_NOTIFY)) {//安装新下载的app
			//取消通知栏的下载安装通知
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Cancels the notification posted under the id R.string.dummy_button. That id must
			// match the one used when posting.
			mNotificationManager.cancel(R.string.dummy_button);
			String path = intent.getStringExtra(KEY_INSTALL_APP_FROM_NOTIFY);
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			// A file URI with the package-archive MIME type makes ACTION_VIEW resolve to the
			// system package installer.
			installIntent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
			startActivity(installIntent);

		} else if (intent.hasExtra("page")) {
			String pageName = intent.getStringExtra("page");
			// Each "main" variant opens MainActivity2; the wallet and inspiration variants add a
			// "tab" extra.
			if ("main".equals(pageName)) {
				startActivity(new Intent(this, MainActivity2.class));
			} else if ("main_wallet".equals(pageName)) {
				Intent newIntent = new Intent(this, MainActivity2.class);
				newIntent.putExtra("tab", "wallet");
				startActivity(newIntent);
			} else if ("main_inspiration".equals(pageName)) {
				Intent newIntent = new Intent(this, MainActivity2.class);
				newIntent.putExtra("tab", "inspiration");
				startActivity(newIntent);
			} else if ("wallet_detail".equals(pageName)) {
				Intent newIntent = new Intent(this, WalletDetailActivity.class);
				newIntent.putExtra(KEY_NEED_BACK_TO_MAIN, true);
				startActivity(newIntent);
			} else if ("my_info".equals(pageName)) {
				Intent newIntent = new Intent(this, PersonInfoActivity.class);
				newIntent.putExtra(KEY_NEED_BACK_TO_MAIN, true);
				startActivity(newIntent);
			} else if ("feedback_list".equals(pageName)) {
				Intent newIntent = new Intent(this, FeedBackListActivity.class);
				newIntent.putExtra(KEY_NEED_BACK_TO_MAIN, true);
				startActivity(newIntent);
			} else if ("exchange_mall".equals(pageName)) {
				Intent newIntent = new Intent(this, ExchangeMallListActivity.class);
				newIntent.putExtra(KEY_NEED_BACK_TO_MAIN, true);
				startActivity(newIntent);
			} else if ("brand_detail".equals(pageName)) {
				// If "id" is missing, -1 is forwarded as brandId.
				long brandId = intent.getLongExtra("id", -1);
				Intent newIntent = new Intent(this, BrandDetailActivity.class);
				newIntent.putExtra(KEY_NEED_BACK_TO_MAIN, true);
				newIntent.putExtra("brandId", brandId);
				startActivity(newIntent);
			} else if ("web".equals(pageName)) {
				String url = intent.getStringExtra("url");

				// An empty or missing url opens nothing, and the activity just finishes.
				if (!TextUtils.isEmpty(url)) {
					String shareUrl = intent.getStringExtra("share_url");
					String logoUrl = intent.getStringExtra("logo_url");
					// The share intent gets an empty title, plus the share and logo URLs, which
					// may be null.
					Intent newIntent = MWebViewActivity.getShareIntent(this, "", url, shareUrl, logoUrl);
					newIntent.putExtra(KEY_NEED_BACK_TO_MAIN, true);
					startActivity(newIntent);
				}
			} else if ("inspiration_detail".equals(pageName)) {

			}

		}
		// Called on every branch, so this activity only routes and never stays open.
		finish();
	}

	/**
	 * Puts the saved package path under KEY_INSTALL_APP_FROM_NOTIFY so onCreate takes the install
	 * branch.
	 */
	public static void startInstallNewApp(Context context, String savePath) {
		Intent intent = new Intent(context, HandlerOutsideIntentActivity.class);
		intent.putExtra(KEY_INSTALL_APP_FROM_NOTIFY, savePath);
		context.startActivity(intent);
	}
}
