/*
 * Shows one shopping mall's details and the list of its shops, which can be filtered by style.
 * onCreate reads the mall id, builds the views, draws any cached copy of the mall data and then
 * always requests fresh data; each server reply is routed by its token to onSuccessful or
 * onNetError. setData fills the header, map, discounts, style tags and shop list from one
 * MallDetailInfo, which later clicks (share, favorite, map) read. Style tags share one current
 * selection, which drives both the filtered list and the highlight on the "更多" button. Going back
 * returns whether the favorite state was toggled.
 */
package com.belnenia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.BrandBaseInfo.Style;
import com.belnenia.entity.MallDetailInfo;
import com.belnenia.entity.SortShopInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.MallDetailInfoParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.third.ShareHelper;
import com.belnenia.third.onekeyshare.ShareContentCustomizeCallback;
import com.belnenia.ui.adapter.MallDetailShopAdapter;
import com.belnenia.ui.map.PageDetailMapFragment;
import com.belnenia.ui.map.ShowOneMallMapActivity;
import com.belnenia.ui.view.DiscountCommonView;
import com.belnenia.ui.view.indexlistview.SideBar;
import com.belnenia.ui.view.indexlistview.SideBar.OnTouchingLetterChangedListener;
import com.belnenia.util.CacheFileUtil;
import com.belnenia.util.StringUtil;
import com.belnenia.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import com.belnenia.util.Utils;

/**
 * 商圈详情Activity
 * 
 */
public class MallDetailActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener, UICallBack {
	/**
	 * Request tokens passed to the HTTP manager and matched in onSuccessful and onNetError to tell
	 * which request a reply belongs to.
	 */
	private final static int GET_MALL_DETAIL = 1;
	private final static int MALL_FAVORITE_ADD = 2;
	private final static int MALL_FAVORITE_DEL = 3;
	/**
	 * Request code used when launching login; onActivityResult matches it to refresh the adapter
	 * after a successful login.
	 */
	public static final int RESULT_LOGIN = 0;

	/**
	 * Zero means no mall id was passed; onCreate finishes the activity in that case.
	 */
	private long mallId = 0;
	private View shareBtn;
	private View backBtn;
	private ImageView favoriteBtn;

	// 头部TopView
	private View headView;
	private ImageView logoImageView;
	private TextView nameTextView;
	private TextView distanceTextView;
	private TextView addressTextView;
	private TextView phoneTextView;
	private PageDetailMapFragment mapFragment;

	private TableLayout hotStyleLayout;
	private TableLayout moreStyleLayout;
	private TextView moreStyleBtn;

	private ListView listView;
	private MallDetailShopAdapter shopAdapter;
	private View errorLayout;

	private SideBar indexListViewSidebar;
	private TextView indexListViewDialog;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Set only by setData, so it stays null until cached or network data arrives; the share and
	 * favorite clicks and onNetError check this to know whether anything has been shown.
	 */
	private MallDetailInfo mallDetailInfo; // 商圈详情

	/**
	 * Holds the shop list currently given to the adapter: the full list or the subset matching the
	 * selected style keyword.
	 */
	private ArrayList<SortShopInfo> filterShopList = new ArrayList<SortShopInfo>();

	/**
	 * Flipped on each successful favorite add or remove, so an add followed by a remove leaves it
	 * false; onBackPressed returns it to the caller.
	 */
	private boolean isChanged = false; // 是否改变标志
	/**
	 * Made unique per mall in onCreate by appending the id, e.g. mall 42 uses "mallDetailCache42".
	 */
	private String cacheKey = "mallDetailCache";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall_detail);

		Intent intent = getIntent();
		if (intent != null) {
			mallId = intent.getLongExtra("mallId", 0);
		}
		if (mallId == 0) {
			finish();
		}
		cacheKey += mallId;
		initView();
		initData();
	}

	private void initView() {
		backBtn = findViewById(R.id.backBtn);
		shareBtn = findViewById(R.id.shareBtn);
		favoriteBtn = (ImageView) findViewById(R.id.favoriteBtn);

		// The top block is inflated separately and added as a list header so it scrolls with the
		// shops; this is why list positions are offset by the header count.
		headView = LayoutInflater.from(this).inflate(
				R.layout.activity_mall_detail_top_layout, null);
		listView = (ListView) findViewById(R.id.listView);
		listView.addHeaderView(headView);
		indexListViewSidebar = (SideBar) findViewById(R.id.indexListViewSidebar);
		indexListViewDialog = (TextView) findViewById(R.id.indexListViewDialog);
		indexListViewSidebar.setTextView(indexListViewDialog);
		errorLayout = findViewById(R.id.errorLayout);

		logoImageView = (ImageView) headView
				.findViewById(R.id.logoImageView);
		nameTextView = (TextView) headView.findViewById(R.id.nameTextView);
		distanceTextView = (TextView) headView
				.findViewById(R.id.distanceTextView);
		addressTextView = (TextView) headView
				.findViewById(R.id.addressTextView);
		phoneTextView = (TextView) headView.findViewById(R.id.phoneTextView);

		mapFragment = (PageDetailMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.mapFragment);

		hotStyleLayout = (TableLayout) findViewById(R.id.hotStyleLayout);
		moreStyleLayout = (TableLayout) findViewById(R.id.moreStyleLayout);

		shopAdapter = new MallDetailShopAdapter(this);
		listView.setAdapter(shopAdapter);

		listView.setOnItemClickListener(this);
		indexListViewSidebar
				.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						int position = -1;
						// The sidebar sends single characters: "热" jumps to the hot section, "藏"
						// to the favorites section, and any other letter is looked up by its first
						// character.
						if ("热".equals(s)) { // 热门处理
							position = shopAdapter
									.getPositionForSection("热门");
						} else if ("藏".equals(s)) {
							position = shopAdapter
									.getPositionForSection("收藏");
						} else {
							position = shopAdapter.getPositionForSection(s
									.charAt(0));
						}
						// -1 means no section starts with that letter, so the list is left where
						// it is; otherwise the header count is added because the adapter position
						// does not include the header.
						if (position != -1) {
							listView.setSelection(listView
									.getHeaderViewsCount() + position);
						}
					}
				});

		backBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		favoriteBtn.setOnClickListener(this);
		findViewById(R.id.retryBtn).setOnClickListener(this);
	}

	private void initData() {
		showProgressDialog("加载数据,请稍候...", true);
		// Cached data, if present and parseable, is shown at once and the loading dialog closed;
		// the network fetch below runs in either case and replaces it when it succeeds.
		CacheFileUtil.getCache(cacheKey,
				new CacheFileUtil.CacheListener() {
					@Override
					public void onGetCache(String resultStr) {
						if (!StringUtil.isEmptyString(resultStr)) {
							MallDetailInfoParser p = new MallDetailInfoParser();
							p.parser(resultStr);
							if (p.mallDetailInfo != null) {
								setData(p.mallDetailInfo);
								dismissDialog();
							}
						}
					}
				});
		getMallData();
	}

	private void setData(MallDetailInfo mallDetailInfo) {
		this.mallDetailInfo = mallDetailInfo;
		imageLoader.displayImage(mallDetailInfo.mallLogo, logoImageView,
				GApp.instance().getRoundDisplayImageOptions(10));
		nameTextView.setText(mallDetailInfo.mallName);
		// The distance is divided by 1000 before the kilometre suffix is added; the "###.#"
		// pattern keeps at most one decimal place, and a distance of zero or less hides the view.
		if (mallDetailInfo.mallDistance > 0) {
			distanceTextView.setVisibility(View.VISIBLE);
			DecimalFormat numberFormat = new DecimalFormat("###.#");
			String disStr = numberFormat
					.format(mallDetailInfo.mallDistance / 1000);
			distanceTextView.setText(disStr + "公里");
		} else {
			distanceTextView.setVisibility(View.GONE);
		}
		if (!StringUtil.isEmptyString(mallDetailInfo.mallTel)) {
			phoneTextView.setVisibility(View.VISIBLE);
			phoneTextView.setText(mallDetailInfo.mallTel);
		} else {
			phoneTextView.setVisibility(View.GONE);
		}
		// The address line is shown only when both coordinates are non-zero.
		if (mallDetailInfo.mallLat == 0 || mallDetailInfo.mallLng == 0) {
			addressTextView.setVisibility(View.GONE);
		} else {
			addressTextView.setVisibility(View.VISIBLE);
			addressTextView.setText(mallDetailInfo.mallAddress);
		}

		setFavoriteBtn(mallDetailInfo.favorite);

		DiscountCommonView discountCommonView = (DiscountCommonView) findViewById(R.id.discountCommonView);
		discountCommonView.refreshList(mallDetailInfo.discountList);

		// The map marker is placed only when both coordinates are positive.
		if (mallDetailInfo.mallLat > 0 && mallDetailInfo.mallLng > 0) {
			mapFragment.setLogoView(mallDetailInfo.mallLat,
					mallDetailInfo.mallLng, mallDetailInfo.mallLogo,
					mallDetailInfo.mallIndoorMapId);
		}
		// Style tags and the shop list are built only when a shop list exists; the empty keyword
		// shows every shop.
		if (mallDetailInfo.shopList != null) {
			setTopStyleLayout(mallDetailInfo.styleList);
			refreshListDataByStyle("");
		}
	}

	private void getMallData() {
		GApp.instance().getWtHttpManager()
				.getMallDetail(this, mallId, GET_MALL_DETAIL);
	}

	/**
	 * State 1 adds a favorite and any other value removes it, and the token chosen here decides
	 * which branch of onSuccessful updates the button.
	 */
	private void setFavorite(long mallId, int state) {
		GApp.instance()
				.getWtHttpManager()
				.setMallFavorite(this, mallId, state,
						state == 1 ? MALL_FAVORITE_ADD : MALL_FAVORITE_DEL);
	}

	private void showErrorLayout() {
		// The background is set to white so the error page covers the content behind it.
		errorLayout.setBackgroundColor(getResources().getColor(R.color.white));
		errorLayout.setVisibility(View.VISIBLE);
	}

	private void showContentLayout() {
		errorLayout.setVisibility(View.GONE);
	}

	/**
	 * Builds the tag rows: the first row holds "全部", up to three hot styles and, if there are
	 * more, a "更多" toggle; the rest go into hidden rows of five. Example with 10 styles: loop is
	 * 7, lineSize is 7/5 plus 1 for the remainder, so 2 rows covering styles 3 to 7 and 8 to 9,
	 * the second end of 13 being clamped to 10.
	 */
	private void setTopStyleLayout(ArrayList<Style> styleList) {
		if (styleList != null) {
			// Both tables are cleared first so a second setData call does not append duplicate
			// tags.
			hotStyleLayout.removeAllViews();
			moreStyleLayout.removeAllViews();

			int hotStyleSize = 3;
			int columnSize = 5;

			int end = 0;
			if (styleList.size() >= hotStyleSize) {
				end = hotStyleSize;
			} else {
				end = styleList.size();
			}

			TableRow row = new TableRow(this);
			final TextView allTagTextView = getStyleTagTextView("全部", null);
			allTagTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setTagSelectedState(v);
					refreshListDataByStyle("");
				}
			});
			row.addView(allTagTextView);
			addStyleView(row, styleList, 0, end);
			hotStyleLayout.addView(row);

			if (styleList.size() > hotStyleSize) {
				moreStyleBtn = getStyleTagTextView("更多", null);
				moreStyleBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (moreStyleLayout.getVisibility() != View.VISIBLE) {
							showMoreStyleLayout();
						} else {
							hideMoreStyleLayout();
						}
					}
				});
				row.addView(moreStyleBtn);
				hideMoreStyleLayout();
				int loop = styleList.size() - hotStyleSize;
				int lineSize = loop / columnSize
						+ (loop % columnSize > 0 ? 1 : 0);
				for (int i = 0; i < lineSize; i++) {
					row = new TableRow(this);
					int start = hotStyleSize + i * columnSize;
					end = start + columnSize;
					if (end >= styleList.size()) {
						end = styleList.size();
					}
					addStyleView(row, styleList, start, end);
					moreStyleLayout.addView(row);
				}
			} else {
				// With no "更多" button, empty zero-height views pad the row to five columns; with 2
				// styles the row has 3 children and gets 2 spacers.
				int leftSize = columnSize - row.getChildCount();
				for (int i = 0; i < leftSize; i++) {
					View view = new View(this);
					view.setLayoutParams(new TableRow.LayoutParams(
							LayoutParams.WRAP_CONTENT, 0));
					row.addView(view);
				}
			}
			// Selecting "全部" last also reruns hideMoreStyleLayout, which recomputes the "更多"
			// highlight against the new row.
			setTagSelectedState(allTagTextView);
		}
	}

	/**
	 * An empty keyword gives the shop list itself; otherwise only shops whose brand style map has
	 * that keyword as a key are kept, and shops with no map are left out.
	 */
	private void refreshListDataByStyle(String keywork) {
		if (shopAdapter != null && mallDetailInfo.shopList != null) {
			ArrayList<SortShopInfo> filterDateList = new ArrayList<SortShopInfo>();
			if (StringUtil.isEmptyString(keywork)) {
				filterDateList = mallDetailInfo.shopList;
			} else {
				for (SortShopInfo shopInfo : mallDetailInfo.shopList) {
					if (shopInfo.brandObj.brandStyleMap != null
							&& shopInfo.brandObj.brandStyleMap
									.containsKey(keywork)) {
						filterDateList.add(shopInfo);
					}
				}
			}
			filterShopList = filterDateList;
			shopAdapter.refreshView(filterShopList);
		}
	}

	private void addStyleView(TableRow layout,
			ArrayList<Style> styleList, int start, int end) {
		for (int i = start; i < end; i++) {
			Style style = styleList.get(i);
			TextView textView = getStyleTagTextView(style.displayName, style);
			layout.addView(textView);
		}
	}

	/**
	 * Tags carrying a Style get the shared listener that selects them; "全部" and "更多" are passed
	 * null and set their own listeners. Margins are 5dp above and below and 10dp at the sides,
	 * with 2dp padding.
	 */
	private TextView getStyleTagTextView(String name,
			Style objStyle) {
		TextView textView = new TextView(this);
		TableRow.LayoutParams lp = new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int paddng = Utils.dipToPx(this, 2);
		int margin = Utils.dipToPx(this, 5);
		lp.topMargin = margin;
		lp.bottomMargin = margin;
		lp.leftMargin = margin * 2;
		lp.rightMargin = margin * 2;
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(paddng, paddng, paddng, paddng);
		textView.setTextColor(getResources().getColor(R.color.color_ef5088));
		textView.setText(name);
		if (objStyle != null) {
			textView.setTag(objStyle);
			textView.setOnClickListener(styleTagClickListener);
		}
		return textView;
	}

	/**
	 * The single selected tag across both tables; setTagSelectedState moves the highlight from it
	 * to the new tag.
	 */
	private View currentSelectedView = null;
	private OnClickListener styleTagClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			setTagSelectedState(v);
		}
	};

	/**
	 * Clicking the tag already selected does nothing. Only tags carrying a Style refresh the list
	 * here, so the "全部" listener calls refreshListDataByStyle itself. Hiding the extra rows
	 * afterwards closes the panel and updates the "更多" highlight.
	 */
	public void setTagSelectedState(View view) {
		if (currentSelectedView != view) {
			if (currentSelectedView != null) { // 还原上次点击的TagView背景
				setTagViewBg(currentSelectedView, false);
			}
			currentSelectedView = view;
			setTagViewBg(view, true); // 设置本次点击TagView背景

			if (view.getTag() != null) {
				Style objStyle = (Style) view.getTag();
				refreshListDataByStyle(objStyle.keyword);
			}
			hideMoreStyleLayout();
		}
	}

	/** 设置TagView选中或未选中的背景 */
	private void setTagViewBg(View view, boolean isSelected) {
		if (view != null) {
			if (isSelected) {
				view.setBackgroundColor(getResources().getColor(
						R.color.color_fdeef0)); // 选中
			} else {
				view.setBackgroundResource(0);// 未选中
			}
		}
	}

	private void showMoreStyleLayout() {
		if (moreStyleBtn != null) {
			moreStyleBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.arrow_up, 0);
			// While the extra rows are open the arrow points up and the "更多" highlight is cleared,
			// since the selected tag may be visible again.
			setTagViewBg(moreStyleBtn, false);
		}
		moreStyleLayout.setVisibility(View.VISIBLE);
	}

	/** 隐藏更多，以及处理“更多”包含currentSelectedView的情况 */
	private void hideMoreStyleLayout() {
		if (moreStyleBtn != null) {
			moreStyleBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.arrow_down, 0);
			if (currentSelectedView != null) {
				boolean isHotStyleTagSelected = false;
				// The hot row holds "全部", the hot styles and "更多"; if the selection is not among
				// them it must be in the hidden rows, so "更多" is highlighted to show that.
				TableRow row = (TableRow) hotStyleLayout.getChildAt(0);
				for (int i = 0; i < row.getChildCount(); i++) {
					View v = row.getChildAt(i);
					if (currentSelectedView == v) {
						isHotStyleTagSelected = true;
					}
				}
				setTagViewBg(moreStyleBtn, isHotStyleTagSelected ? false : true);
			}
		}
		moreStyleLayout.setVisibility(View.GONE);
	}

	/**
	 * 1 means favorited and shows the pink icon; every other value shows the plain icon.
	 */
	private void setFavoriteBtn(int favorite) {
		favoriteBtn
				.setImageResource(favorite == 1 ? R.drawable.taoxin_pink
						: R.drawable.taoxin);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			onBackPressed();
			break;
		case R.id.shareBtn:
			// Sharing needs the loaded data for the title, logo and link, so the button does
			// nothing until setData has run.
			if (mallDetailInfo != null) {
				ShareHelper.instance().showShare(this,
						new ShareContentCustomizeCallback() {
							@Override
							public void onShare(Platform platform,
									ShareParams paramsToShare) {

								paramsToShare.setTitle("美衣地图-["
										+ mallDetailInfo.mallName + "]");
								// A logo already in the image loader's disk cache is shared as a
								// copied local file; otherwise the remote logo URL is passed.
								File imageFile = ImageLoader.getInstance()
										.getDiskCache()
										.get(mallDetailInfo.mallLogo);
								if (imageFile != null && imageFile.exists()) {
									paramsToShare
											.setImagePath(com.belnenia.util.Utils.copyFileTo(imageFile));
								} else {
									paramsToShare
											.setImageUrl(mallDetailInfo.mallLogo);
								}
								paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
								paramsToShare.setUrl(mallDetailInfo.shareUrl);
								paramsToShare.setTitleUrl(mallDetailInfo.shareUrl);
								// Sina Weibo gets a hashtag text with the share link appended,
								// while other platforms get text without it and rely on the url
								// fields set above.
								if (SinaWeibo.NAME.equals(platform.getName())) {
									// 判断是否是新浪微博,需修改内容
									paramsToShare
											.setText("#美衣地图#["
													+ mallDetailInfo.mallName
													+ "]-["
													+ mallDetailInfo.mallAddress
													+ "],"
													+ getResources()
															.getString(
																	R.string.share_text_suffix)
													+ " "
													+ mallDetailInfo.shareUrl);
								} else {
									paramsToShare.setText("["
											+ mallDetailInfo.mallName + "]-["
											+ mallDetailInfo.mallAddress
											+ "],美衣地图-"
											+ getResources().getString(
													R.string.share_text_suffix));
								}
							}
						});
			}
			break;
		case R.id.favoriteBtn:
			// Without a login the user is sent to the login screen with RESULT_LOGIN and the
			// favorite request is not sent.
			if (GApp.instance().isLogin()) {
				if (mallDetailInfo != null) {
					// The current favorite state picks the opposite request, so each click toggles
					// it.
					if (mallDetailInfo.favorite == 1) {
						showProgressDialog("正在取消收藏中~");
						setFavorite(mallId, 0);
					} else {
						showProgressDialog("正在努力收藏中~");
						setFavorite(mallId, 1);
					}
				}
			} else {
				LoginActivity.startLoginActivity(this, RESULT_LOGIN);
			}
			break;
		case R.id.gotoMainBtn:
			startActivity(new Intent(this, MainActivity2.class));
			finish();
			break;
		case R.id.gotoMapBtn:
			// Opens the one-mall map only when both coordinates are non-zero, passing the whole
			// MallDetailInfo as the "mall" extra.
			if (mallDetailInfo.mallLat != 0 && mallDetailInfo.mallLng != 0) {
				Intent intent = new Intent(this, ShowOneMallMapActivity.class);
				intent.putExtra("mall", mallDetailInfo);
				startActivity(intent);
			}
			break;
		case R.id.retryBtn:
			// Retry hides the error page and repeats the same request, whose reply goes through
			// onSuccessful or onNetError again.
			showContentLayout();
			showProgressDialog("加载数据,请稍候...", true);
			getMallData();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicking the header gives a negative position and is ignored.
		int pos = position - listView.getHeaderViewsCount(); // 真实的position
		if (pos >= 0) {
			SortShopInfo shopInfo = shopAdapter.getItem(pos);
			ShopDetailActivity.startThisActivity(this, shopInfo.shopId);
		}
	}

	@Override
	@Deprecated
	public void onCacel(int token) {
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// The dialog is closed before the result check so it goes away on failed replies too.
		dismissDialog();
		if (ResultData.hasSuccess(resultData)) {
			switch (token) {
			case GET_MALL_DETAIL:
				// The parser comes from the reply; its mall data is shown and the raw data string
				// is saved under cacheKey for the next visit's initData.
				MallDetailInfoParser p = (MallDetailInfoParser) resultData
						.inflater();
				if (p != null) {
					setData(p.mallDetailInfo);
					CacheFileUtil.saveCache(cacheKey, resultData.getDataStr());
				}
				break;
			case MALL_FAVORITE_ADD:
				mallDetailInfo.favorite = 1;
				setFavoriteBtn(mallDetailInfo.favorite);
				ToastUtil.showShort("收藏成功~");
				isChanged = isChanged ? false : true;
				break;
			case MALL_FAVORITE_DEL:
				mallDetailInfo.favorite = 0;
				setFavoriteBtn(mallDetailInfo.favorite);
				ToastUtil.showShort("已取消收藏~");
				isChanged = isChanged ? false : true;
				break;
			}
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		dismissDialog();
		switch (token) {
		case GET_MALL_DETAIL:
			// The error page is shown only when nothing has been loaded yet; if cached data is on
			// screen it stays and a toast reports the failure.
			if (mallDetailInfo == null) {
				showErrorLayout();
			} else {
				ToastUtil.showShort("获取最新数据失败");
			}
			break;
		case MALL_FAVORITE_ADD:
			ToastUtil.showShort("收藏失败");
			break;
		case MALL_FAVORITE_DEL:
			ToastUtil.showShort("取消收藏失败");
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful login the adapter is told to redraw its rows.
		if (resultCode == RESULT_OK && requestCode == RESULT_LOGIN) {
			shopAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		// Always returns RESULT_OK, with isChanged telling the caller whether the favorite state
		// ended up different.
		Intent intent = new Intent();
		intent.putExtra("isChanged", isChanged);
		setResult(RESULT_OK, intent);
		finish();
	}

	/** 启动方法 */
	public static void startMallDetailActivity(Context context, long mallId) {
		// The id goes in the "mallId" extra read by onCreate; because startActivity is used, a
		// caller started this way gets no result back.
		Intent intent = new Intent(context, MallDetailActivity.class);
		intent.putExtra("mallId", mallId);
		context.startActivity(intent);
	}

}
