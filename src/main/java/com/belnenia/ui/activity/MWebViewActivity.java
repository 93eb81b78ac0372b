/*
 * Hosts a WebView that loads a page address passed in the starting Intent, shows the page's title
 * in a header and can share the page through the share helper. onCreate reads the title, url,
 * share url and share logo from the extras. initView fills in defaults, wires the header, enables
 * JavaScript and ties a loading dialog to page start and finish. It then loads the url with an
 * extra v query parameter. Pages can call the AndroidJs methods under the name "android" to open
 * other screens. The share button appears only when a share url was supplied, and the share text
 * uses the title the page reported last.
 */
package com.belnenia.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.third.ShareHelper;
import com.belnenia.third.onekeyshare.ShareContentCustomizeCallback;
import com.belnenia.ui.me.MyInviteCodeActivity;
import com.belnenia.ui.wallet.ExchangeMallListActivity;
import com.belnenia.ui.wallet.ScanBrandListActivity;
import com.belnenia.util.LogUtil;
import com.belnenia.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

@SuppressLint("JavascriptInterface")
public class MWebViewActivity extends BaseActivity implements View.OnClickListener {
	
	WebView web=null;
	/**
	 * Extra keys shared by the start helpers and onCreate. Only getShareIntent writes the two
	 * share keys.
	 */
	private static String KEY_TITLE="title";
	private static String KEY_URL="url";
	private static String KEY_SHARE_URL="shareUrl";
	private static String KEY_SHARE_LOGO="shareLogo";
	
	/**
	 * Starts empty, is set from the Intent, and is replaced by a default if missing. It is then
	 * overwritten each time the page reports its title.
	 */
	private String title="";
	private String url="http://www.fashionguide.example";
	private TextView titleTv;
	private String shareUrl;
	private String shareLogoUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		//获取传回来的网页标题以及链接
		Intent intent=getIntent();
		url = intent.getStringExtra(KEY_URL);
		title = intent.getStringExtra(KEY_TITLE);
		shareUrl = intent.getStringExtra(KEY_SHARE_URL);
		shareLogoUrl = intent.getStringExtra(KEY_SHARE_LOGO);
		initView();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		// Title and url both fall back to defaults when the extra is missing or empty. So the
		// two-argument startWebView with null values still shows a page.
		if(title==null||("").equals(title)){
			title="网页标题";
		}
		if(url==null||("").equals(url)){
			url="http://www.fashionguide.example";
		}
		// INVISIBLE rather than GONE keeps the button's space in the header when there is no share
		// url.
		if (!TextUtils.isEmpty(shareUrl)) {
			findViewById(R.id.shareImageView).setVisibility(View.VISIBLE);
			findViewById(R.id.shareImageView).setOnClickListener(this);
		} else {
			findViewById(R.id.shareImageView).setVisibility(View.INVISIBLE);
		}
		findViewById(R.id.backBtn).setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.titleTextView);
		titleTv.setText(title);
		titleTv.setVisibility(View.VISIBLE);
		//找到需要展示的页面
		web=(WebView)findViewById(R.id.view_web);
		//设置浏览器属性
		WebSettings ws= web.getSettings();
		//设置浏览器可以加载JS
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(false);
		//使页面在浏览器打开而不是在第三方浏览器打开
		web.setWebViewClient(new WebViewClient(){
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dismissDialog();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Every page start, including link clicks and redirects, opens the dialog again;
				// onPageFinished closes it.
				showProgressDialog("正在加载中...");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The title is stored as well as shown, because the share text built in onClick
				// reads this field.
				MWebViewActivity.this.title = title;
				titleTv.setText(title);
			}
		});

		// Pages reach AndroidJs as window.android; for example, android.gotoGuide() opens the help
		// list. The url then gets a v parameter, joined with & if it already has a query and with
		// ? otherwise. For example, page?a=1 becomes page?a=1&v=1.3.
		web.addJavascriptInterface(new AndroidJs(), "android");

		// 追加版本参数
		url += (url.contains("?") ? "&" : "?") + "v=1.3";
		//开启页面
		web.loadUrl(url);
	}
		@Override
		    public void onResume() {
				super.onResume();
				web.onResume();
				// Timers are resumed here and paused in onPause. Because pauseTimers acts on every
				// WebView in the process, each pause needs its matching resume.
				web.resumeTimers();
		    }
	    @Override
		public void onPause() {
			super.onPause();
			web.pauseTimers();
			web.onPause();	    	
		}
	// 页面跳转加载页面，在string中传入标题以及链接
	public static void startWebView(Context context, String title, String url) {
		Intent intent = new Intent(context,MWebViewActivity.class);
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_URL, url);
		context.startActivity(intent);
	}

	public static void startWebView(Context context, String title, String url, String shareUrl, String logoUrl) {
		context.startActivity(getShareIntent(context, title, url, shareUrl, logoUrl));
	}

	/**
	 * Returns the Intent instead of starting it, so callers can add flags or start it for a result
	 * before launching.
	 */
	public static Intent getShareIntent(Context context, String title, String url, String shareUrl, String logoUrl) {
		Intent intent = new Intent(context, MWebViewActivity.class);
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_URL, url);
		intent.putExtra(KEY_SHARE_URL, shareUrl);
		intent.putExtra(KEY_SHARE_LOGO, logoUrl);
		return intent;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.shareImageView:
			if (!TextUtils.isEmpty(shareUrl)) {
				ShareHelper.instance().showShare(this, new ShareContentCustomizeCallback() {
					@Override
					public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
						paramsToShare.setTitle("美衣地图-" + title);
						// If ImageLoader already holds the logo in its disk cache, a copy made by
						// Utils.copyFileTo is shared as a local image path. Otherwise the platform
						// gets the logo url to fetch itself.
						File logoFile = ImageLoader.getInstance().getDiskCache().get(shareLogoUrl);
						if (logoFile != null && logoFile.exists()) {
							paramsToShare.setImagePath(Utils.copyFileTo(logoFile));
						} else {
							paramsToShare.setImageUrl(shareLogoUrl);
						}
						paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
						paramsToShare.setUrl(shareUrl);
						paramsToShare.setTitleUrl(shareUrl);
						// Weibo gets a hashtag-style prefix before the title and link. Other
						// platforms get the title in brackets followed by the link.
						if (SinaWeibo.NAME.equals(platform.getName())) {
							paramsToShare.setText("#美衣地图#:[" + title + "], " + shareUrl);
						} else {
							paramsToShare.setText("[" + title + "],美衣地图－" + shareUrl);
						}
					}
				});
			}
			break;
		}
	}
	@Override
		public void onDestroy() {
			super.onDestroy();
			web.stopLoading();
		}

	// 供网页JS调用的接口
	public class AndroidJs {
		// 1品牌详情
		@JavascriptInterface
		public void gotoBrandDetail(String brandId) {
			LogUtil.show("gotoBrandDetail:" + brandId);
			// brandId must be a decimal number, or Long.valueOf throws NumberFormatException. For
			// example, "123" opens brand 123.
			BrandDetailActivity.startBrandDetailActivity(MWebViewActivity.this, Long.valueOf(brandId));
		}

		// 2赚GP币
		@JavascriptInterface
		public void gotoGpMall() {
			LogUtil.show("gotoGpMall");
			startActivity(new Intent(MWebViewActivity.this, ExchangeMallListActivity.class));
		}

		// 3钱包
		@JavascriptInterface
		public void gotoWallet() {
			LogUtil.show("gotoWallet");
			MainActivity2.startMainActivity(MWebViewActivity.this);
		}

		// 4跳转到扫码购物
		@JavascriptInterface
		public void gotoReceipt() {
			LogUtil.show("gotoReceipt");
			ScanBrandListActivity.startThisActivity(MWebViewActivity.this);

		}

		// 5跳转到gvip权益
		@JavascriptInterface
		public void gotoWelfare() {
			LogUtil.show("gotoWelfare");
			startActivity(new Intent(MWebViewActivity.this, GvipBrandListActivity.class));
		}
		// 6跳转邀请码
		@JavascriptInterface
		public void gotoFriendship() {
			LogUtil.show("gotoFriendship");
			startActivity(new Intent(MWebViewActivity.this, MyInviteCodeActivity.class));
		}
		
		// 7跳转到用户反馈
		@JavascriptInterface
		public void gotoFeedback() {
			LogUtil.show("gotoFeedback");
			FeedbackActivity.startFeedBackActivity(MWebViewActivity.this, "suggestion", "");
		}
		
		// 8跳转到用户指南
		@JavascriptInterface
		public void gotoGuide() {
			LogUtil.show("gotoGuide");
			HelperActivity.startHelpActivity(MWebViewActivity.this);
		}
		
	}

}
