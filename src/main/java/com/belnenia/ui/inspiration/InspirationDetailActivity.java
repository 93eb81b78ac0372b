/*
 * Shows one inspiration item passed in the launching Intent as a list whose header holds the
 * picture, author, title, excerpt and body, whose footer links to more items of the same category,
 * and whose rows are a two-column related list fetched over HTTP. onCreate reads the serialized
 * item and finishes at once if it is missing; otherwise initView builds the header and footer,
 * sets the adapter and requests the related list. The response comes back through the UICallBack
 * methods, which fill the adapter on success or swap to the error layout on a network failure. The
 * retry button swaps back and requests again, and the share button builds per-platform share
 * content from the same item.
 */
package com.belnenia.ui.inspiration;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.belnenia.GApp;
import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.InspirationInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.InspirationDetailParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.third.ShareHelper;
import com.belnenia.third.onekeyshare.ShareContentCustomizeCallback;
import com.belnenia.ui.adapter.InspirationDetailRelationAdapter;
import com.belnenia.ui.view.ProgressImageView;
import com.belnenia.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.belnenia.util.Utils;

/**
 * 灵感详情页面
 */
public class InspirationDetailActivity extends BaseActivity implements View.OnClickListener, UICallBack {

	/**
	 * Token sent with the related-list request and matched in onSuccessful and onNetError to route
	 * the response.
	 */
	private static final int GET_INSPIRATION_DETAIL_DATA = 0;
	private View errorLayout;
	private ListView listView;
	private InspirationDetailRelationAdapter adapter;

	/**
	 * Set only from the Intent extra in onCreate; every later method dereferences it without a
	 * null check.
	 */
	private InspirationInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inspiration_detail);
		// The key must match the one used by startThisActivity.
		if (getIntent().hasExtra("InspirationInfo")) {
			info = (InspirationInfo) getIntent().getSerializableExtra("InspirationInfo");
		}
		// Finishing without calling initView keeps all view setup from running with a null item.
		if (info == null) {
			finish();
		} else {
			initView();
		}
	}

	private void initView() {
		errorLayout = findViewById(R.id.errorLayout);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new InspirationDetailRelationAdapter(this);
		adapter.setColumn(2);
		adapter.setColumMargin(Utils.dipToPx(InspirationDetailActivity.this, 15));
		// Header and footer are added before setAdapter, because ListView before API 19 throws
		// when a header is added after the adapter is set.
		addHeadView();
		addFooterView();
		listView.setAdapter(adapter);
		// Pauses image loading both while scrolling and while flinging.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		// 非顶部和底部的按钮点击事件在这里设置
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.shareBtn).setOnClickListener(this);
		findViewById(R.id.retryBtn).setOnClickListener(this);

		// The request is sent last, so the adapter already exists when the callback fills it.
		getBottomListData();
	}

	private void addHeadView() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.activity_inspiration_detail_top_layout, null);
		WebView webView = (WebView) contentView.findViewById(R.id.webView);
		ProgressImageView contentImageView = (ProgressImageView) contentView.findViewById(R.id.contentImageView);
		ImageView headImageView = (ImageView) contentView.findViewById(R.id.headImageView);
		TextView nameTextView = (TextView) contentView.findViewById(R.id.nameTextView);
		TextView titleTextView = (TextView) contentView.findViewById(R.id.titleTextView);
		TextView descTextView = (TextView) contentView.findViewById(R.id.descTextView);
		LinearLayout contentLayout = (LinearLayout) contentView.findViewById(R.id.contentLayout);

		// 填充控件
		ImageLoader.getInstance().displayImage(info.picUrl, contentImageView, null, null,
				contentImageView.getImageProgressListener());
		ImageLoader.getInstance().displayImage(
				info.userHeadUrl,
				headImageView,
				GApp.instance().getCircleDisplayImageOptions(R.drawable.icon_default, R.drawable.icon_default,
						R.drawable.icon_default));
		nameTextView.setText(info.userName);
		titleTextView.setText(info.title);
		descTextView.setText(info.excerpt);

		// Type 1 content that starts with "http" (case-insensitive, after trimming) is loaded as a
		// page in the WebView; any other content is split into text and inline images.
		if (!StringUtil.isEmptyString(info.content)) {
			if (info.contentType == 1 && info.content.toLowerCase().trim().startsWith("http")) {
				// 加载html网页
				webView.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
				webView.setWebViewClient(null);
				webView.loadUrl(info.content);
			} else {
				webView.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				// content在这里设置
				Pattern p = Pattern.compile("<img\\s*src=\"([^\"]+)\"\\s*title=\"([^\"]+)\"\\s*/\\s*>");
				Matcher m = p.matcher(info.content);
				// Offset just past the last matched tag; the text from here to the next match
				// becomes its own TextView.
				int textStart = 0;
				while (m.find()) {
					// 到这个位置就说明找到一张图片了
					if (m.groupCount() >= 2) {
						String imageUrl = m.group(1);
						String title = null;
						if (m.groupCount() >= 2) {
							title = m.group(2);
						}

						TextView textView = null;
						String contentStr = info.content.substring(textStart, m.start());
						if (!StringUtil.isEmptyString(contentStr)) {
							textView = getContentTextView();
							textView.setText(contentStr);
						}
						// Moving past the tag keeps its markup out of the next text segment.
						textStart = m.end();

						final ImageView imageView = new ImageView(this);
						final LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						imgLp.topMargin = Utils.dipToPx(this, 30);
						imageView.setLayoutParams(imgLp);
						// Placeholder height in pixels until the bitmap size is known.
						imageView.setMinimumHeight(200); // 最小高度200px
						ImageLoader.getInstance().displayImage(imageUrl, imageView, new SimpleImageLoadingListener() {

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								if (loadedImage != null) {
									int viewW = view.getWidth();
									if (viewW <= 0) { // 控件宽度还未知时按屏幕宽度估算
										viewW = Global.screenWidth - Utils.dipToPx(InspirationDetailActivity.this, 30);
									}
									// Keeps the aspect ratio at the view width; e.g. view 1000 px
									// and bitmap 500x250 give 1000 / 500 * 250 = 500 px. Before
									// layout the width is estimated as screen width minus 30dp.
									int height = (int) ((float) viewW / loadedImage.getWidth() * loadedImage.getHeight());
									imgLp.height = height;
									view.setLayoutParams(imgLp);
								}
							}
						});

						// The text segment is added before the image so the views follow the order
						// of the content.
						if (textView != null) {
							contentLayout.addView(textView);
						}

						// The image view and its caption are added to the layout only inside this
						// branch.
						if (!TextUtils.isEmpty(title)) {
							TextView imageTitleTextView = new TextView(this);
							LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							titleLp.topMargin = Utils.dipToPx(this, 10);
							imageTitleTextView.setLayoutParams(titleLp);
							imageTitleTextView.setTextColor(getResources().getColor(R.color.color_666666));
							imageTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
							imageTitleTextView.setText(title);
							contentLayout.addView(imageView);
							contentLayout.addView(imageTitleTextView);
						}

					}
				}

				// Adds the text after the last tag; with no match at all, textStart is still 0 and
				// the whole content becomes one TextView.
				if (textStart < info.content.length()) {
					TextView textView = getContentTextView();
					String endContentStr = info.content.substring(textStart);
					if (!StringUtil.isEmptyString(endContentStr)) {
						textView.setText(endContentStr);
						contentLayout.addView(textView);
					}
				}

			}
		}
		// The header is added even when the content is empty, showing only the picture and author
		// lines.
		listView.addHeaderView(contentView);
	}

	/**
	 * Returns a new, unattached view each call; the caller sets the text and adds it.
	 */
	private TextView getContentTextView() {
		TextView textView = new TextView(this);
		textView.setTextColor(getResources().getColor(R.color.color_666666));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = Utils.dipToPx(this, 30);
		textView.setLayoutParams(lp);
		return textView;
	}

	private void addFooterView() {
		View footerView = LayoutInflater.from(this).inflate(R.layout.activity_inspiration_detail_footer, null);
		TextView categoryTextView = (TextView) footerView.findViewById(R.id.categoryTextView);
		categoryTextView.setVisibility(View.VISIBLE);
		// Shows the category name in quotes; the click opens the category list in onClick.
		categoryTextView.setText("更多\"" + info.categoryDisplayName + "\"");
		categoryTextView.setOnClickListener(this);

		listView.addFooterView(footerView);
	}

	private void showListView() {
		listView.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
	}

	private void showErrorLayout() {
		listView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取底部的大家都在看的数据列表
	 */
	private void getBottomListData() {
		// The result arrives on this activity's UICallBack methods tagged with the token.
		GApp.instance().getWtHttpManager().getInspirationDetailtData(this, info.id, GET_INSPIRATION_DETAIL_DATA);
	}

	@Deprecated
	@Override
	public void onCacel(int token) {
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// An unsuccessful result is ignored here and leaves the list as it was.
		if (ResultData.hasSuccess(resultData)) {
			switch (token) {
			case GET_INSPIRATION_DETAIL_DATA:
				// The cast assumes this request's response is parsed by InspirationDetailParser.
				InspirationDetailParser p = (InspirationDetailParser) resultData.inflater();
				if (p != null) {
					adapter.refreshView(p.list);
				}
				break;
			}
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		// Only the related-list request switches the screen to the error layout.
		switch (token) {
		case GET_INSPIRATION_DETAIL_DATA:
			showErrorLayout();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.shareBtn:
			// ShareHelper calls back once per chosen platform to fill its parameters.
			ShareHelper.instance().showShare(this, new ShareContentCustomizeCallback() {

				@Override
				public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
					paramsToShare.setTitle("美衣地图-[" + info.title + "]");
					// A cached copy of the picture is shared from disk; if it is not cached, the
					// URL is passed instead.
					File imageFile = ImageLoader.getInstance().getDiskCache().get(info.picUrl);
					if (imageFile != null && imageFile.exists()) {
						paramsToShare.setImagePath(com.belnenia.util.Utils.copyFileTo(imageFile));
					} else {
						paramsToShare.setImageUrl(info.picUrl);
					}
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
					paramsToShare.setUrl(info.shareUrl);
					paramsToShare.setTitleUrl(info.shareUrl);
					// Sina Weibo gets the share URL inside the text; other platforms receive it
					// only through setUrl and setTitleUrl.
					if (SinaWeibo.NAME.equals(platform.getName())) {
						// 新浪微博的文本中附带url
						paramsToShare.setText("#美衣地图#[" + info.title + "]," + getResources().getString(R.string.share_text_suffix)
								+ " " + info.shareUrl);
					} else {
						paramsToShare.setText("[" + info.title + "],美衣地图－" + getResources().getString(R.string.share_text_suffix));
					}
				}
			});
			break;
		case R.id.categoryTextView:
			CategoryInspirationListActivity.startThisActivity(this, info.categoryDisplayName, info.categoryKeyword);
			break;
		case R.id.retryBtn:
			// The list is shown again before re-requesting, so a new failure hides it again
			// through onNetError.
			showListView();
			getBottomListData();
			break;
		}
	}

	/**
	 * Entry point that stores the item under the key onCreate reads back.
	 */
	public static void startThisActivity(Context context, InspirationInfo info) {
		Intent intent = new Intent(context, InspirationDetailActivity.class);
		intent.putExtra("InspirationInfo", info);
		context.startActivity(intent);
	}

}
