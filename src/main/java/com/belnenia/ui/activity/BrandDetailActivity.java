/*
 * Shows one brand: a header with logo, name, discounts and their shops, news and goods, above a
 * list of sub-brands. onCreate rejects a missing or non-positive brandId, builds the views, then
 * initData shows any cached detail while fresh detail and news are requested. Replies come back
 * through onSuccessful and onNetError, told apart by the token constants; a good detail reply
 * repaints through setData and rewrites the cache. Favourite toggles send the opposite state and
 * change brandDetailInfo.favorite and isChanged only after the server confirms. onBackPressed
 * hands isChanged back to the caller.
 */
package com.belnenia.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.BrandDetailInfo;
import com.belnenia.entity.Discount;
import com.belnenia.entity.DiscountFeatureInfo;
import com.belnenia.entity.GoodsBaseInfo;
import com.belnenia.entity.ShopBaseInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.BrandDetailInfoParser;
import com.belnenia.network.http.packet.BrandNewsParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.third.ShareHelper;
import com.belnenia.third.onekeyshare.ShareContentCustomizeCallback;
import com.belnenia.ui.adapter.BrandDetailDiscountShopListAdapter;
import com.belnenia.ui.adapter.MainBrandItemAdapter;
import com.belnenia.ui.map.GetShopByBrandMapActivity;
import com.belnenia.ui.view.BigGvipDialog;
import com.belnenia.ui.view.DiscountCommonView;
import com.belnenia.ui.wallet.ScanBrandListActivity;
import com.belnenia.util.CacheFileUtil;
import com.belnenia.util.StringUtil;
import com.belnenia.util.ToastUtil;
import com.belnenia.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * 品牌详情：品牌信息、资讯、优惠及其门店、单品、旗下品牌；可收藏、分享。
 * 返回时把收藏状态是否变了放在 "isChanged" 里交给调用者。
 */
public class BrandDetailActivity extends BaseActivity implements OnClickListener, UICallBack {
	/**
	 * Tokens that tell the network callbacks apart; RESULT_LOGIN is the request code for the login
	 * screen.
	 */
	private static final int GET_BRAND_DETAIL = 1;
	private static final int GET_BRAND_NEWS = 2;
	private static final int BRAND_FAVORITE_ADD = 3;
	private static final int BRAND_FAVORITE_DEL = 4;
	private static final int RESULT_LOGIN = 5;

	/**
	 * 0 means the extra was missing, and onCreate closes the screen in that case.
	 */
	private long brandId = 0;
	private ImageView favoriteBtn;
	private ImageView bgImageView;
	private ListView listView;
	private View errorLayout;

	// 头部
	private ImageView brandLogoImageView;
	private TextView brandNameTextView;
	private View brandDescBtn;
	private TextView allShopBtn;
	private DiscountCommonView discountCommonView;
	private ViewStub noDiscountStub;
	/**
	 * Stays null until the stub is first inflated; a ViewStub inflates only once, so the inflated
	 * view is kept here and later only shown or hidden.
	 */
	private View noDiscountView;
	private ListView brandDetailShopListView;
	private TextView shopFootTextView;
	private View newsLayout;
	private LinearLayout newsListLayout;
	private View goodsLayout;
	private LinearLayout goodsListLayout;
	private View recommendLayout;

	private BrandDetailDiscountShopListAdapter shopAdapter;
	private MainBrandItemAdapter brandAdapter;
	/**
	 * The same list object backs brandAdapter, so setData changes it in place and then notifies
	 * the adapter.
	 */
	private ArrayList<BrandDetailInfo> subBrandList = new ArrayList<BrandDetailInfo>();

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Null until the cache or the server supplies data; the error paths use it as the "something
	 * is already on screen" flag.
	 */
	private BrandDetailInfo brandDetailInfo;
	/**
	 * Built once, on the first VIP tap, from the name and VIP info held at that moment, and then
	 * reused.
	 */
	private BigGvipDialog gvipDialog = null;

	/**
	 * Flipped on each confirmed favourite change, so adding and then removing leaves it false.
	 */
	private boolean isChanged = false; // 收藏状态是否改变
	/**
	 * Made per brand in onCreate, e.g. brandId 42 gives "brandDetailCache42".
	 */
	private String cacheKey = "brandDetailCache";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_detail);
		brandId = getIntent().getLongExtra("brandId", 0);
		if (brandId <= 0) {
			finish();
			return;
		}
		cacheKey += brandId;
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.shareBtn).setOnClickListener(this);
		favoriteBtn = (ImageView) findViewById(R.id.favoriteBtn);
		favoriteBtn.setOnClickListener(this);
		bgImageView = (ImageView) findViewById(R.id.bgImageView);
		errorLayout = findViewById(R.id.errorLayout);
		findViewById(R.id.retryBtn).setOnClickListener(this);

		// The header is inflated without a parent and then added as the list's header view, so it
		// scrolls together with the sub-brand rows.
		View headView = LayoutInflater.from(this).inflate(R.layout.activity_brand_detail_top, null);
		brandLogoImageView = (ImageView) headView.findViewById(R.id.brandLogoImageView);
		brandNameTextView = (TextView) headView.findViewById(R.id.brandNameTextView);
		brandDescBtn = headView.findViewById(R.id.brandDescBtn);
		allShopBtn = (TextView) headView.findViewById(R.id.allShopBtn);
		discountCommonView = (DiscountCommonView) headView.findViewById(R.id.discountCommonView);
		noDiscountStub = (ViewStub) headView.findViewById(R.id.emptyDiscountLayout);
		newsLayout = headView.findViewById(R.id.brand_detail_brand_news_layout);
		newsListLayout = (LinearLayout) headView.findViewById(R.id.brand_detail_brand_news);
		goodsLayout = headView.findViewById(R.id.brand_detail_item_main_layout);
		goodsListLayout = (LinearLayout) headView.findViewById(R.id.brand_detail_item_main);
		recommendLayout = headView.findViewById(R.id.brand_detail_item_recommend_layout);
		brandDescBtn.setOnClickListener(this);
		allShopBtn.setOnClickListener(this);
		discountCommonView.setOnDiscountListener(discountListener);

		// 所选优惠的门店：先显示一家，脚部展开全部、看地图
		brandDetailShopListView = (ListView) headView.findViewById(R.id.brandDetailShopListView);
		View footView = LayoutInflater.from(this).inflate(R.layout.view_brand_detail_foot, null);
		shopFootTextView = (TextView) footView.findViewById(R.id.brand_detail_foot);
		shopFootTextView.setOnClickListener(this);
		footView.findViewById(R.id.brand_detail_brand_map_layout).setOnClickListener(this);
		// The footer is not selectable as a list item; its own child views get the click
		// listeners. It is added before setAdapter, which older Android versions require.
		brandDetailShopListView.addFooterView(footView, null, false);
		shopAdapter = new BrandDetailDiscountShopListAdapter(this, null);
		brandDetailShopListView.setAdapter(shopAdapter);
		brandDetailShopListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Footers come after the items, so position here is a direct index into the shop
				// adapter.
				ShopDetailActivity.startThisActivity(BrandDetailActivity.this, shopAdapter.getItem(position).shopId);
			}
		});

		// 列表本身是旗下品牌（买手店）
		listView = (ListView) findViewById(R.id.listView);
		listView.addHeaderView(headView);
		brandAdapter = new MainBrandItemAdapter(this, subBrandList);
		listView.setAdapter(brandAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header takes position 0, e.g. with one header, position 3 is subBrandList
				// index 2; a tap on the header gives a negative pos and is ignored.
				int pos = position - listView.getHeaderViewsCount();
				if (pos >= 0) {
					startBrandDetailActivity(BrandDetailActivity.this, subBrandList.get(pos).brandId);
				}
			}
		});
	}

	/** 先显示缓存，再请求详情和资讯 */
	private void initData() {
		// If the cache parses, its data is shown and the dialog is closed. Both requests are sent
		// either way, so a later server reply replaces the cached view.
		showProgressDialog("加载数据,请稍候...", true);
		CacheFileUtil.getCache(cacheKey, new CacheFileUtil.CacheListener() {
			@Override
			public void onGetCache(String resultStr) {
				if (!StringUtil.isEmptyString(resultStr)) {
					BrandDetailInfoParser p = new BrandDetailInfoParser();
					p.parser(resultStr);
					if (p.brandDetailInfo != null) {
						setData(p.brandDetailInfo);
						dismissDialog();
					}
				}
			}
		});
		getBrandData();
		// News is requested only here, so the retry button reloads the detail but not the news.
		GApp.instance().getWtHttpManager().getBrandNews(this, brandId, GET_BRAND_NEWS);
	}

	/**
	 * Used by initData, by the retry button and after a login; each reply goes through the
	 * GET_BRAND_DETAIL case.
	 */
	private void getBrandData() {
		GApp.instance().getWtHttpManager().getBrandDetail(this, brandId, GET_BRAND_DETAIL);
	}

	private void setData(BrandDetailInfo info) {
		brandDetailInfo = info;
		// setData may run twice, first from the cache and then from the server, so every section
		// below resets its state before filling.
		imageLoader.displayImage(info.brandBgImage, bgImageView);
		imageLoader.displayImage(info.logo, brandLogoImageView, GApp.instance().getRoundDisplayImageOptions(10));
		brandNameTextView.setText(info.brandDisplayName);
		brandDescBtn.setVisibility(StringUtil.isEmptyString(info.description) ? View.GONE : View.VISIBLE);
		// e.g. shopCount 12 reads "全部12家门店"; with 0 the button is hidden.
		allShopBtn.setText("全部" + info.shopCount + "家门店");
		allShopBtn.setVisibility(info.shopCount > 0 ? View.VISIBLE : View.GONE);
		setFavoriteBtn(info.favorite);

		// 没有优惠时不显示优惠和门店，换成无优惠的提示
		ArrayList<Discount> discountList = info.getAllDiscount();
		discountCommonView.refreshList(discountList);
		if (discountList == null) {
			if (noDiscountView == null) {
				noDiscountView = noDiscountStub.inflate();
			}
			noDiscountView.setVisibility(View.VISIBLE);
			brandDetailShopListView.setVisibility(View.GONE);
		} else {
			if (noDiscountView != null) {
				noDiscountView.setVisibility(View.GONE);
			}
			brandDetailShopListView.setVisibility(View.VISIBLE);
		}

		// Cleared first so a second setData does not add the goods rows twice. info.goodsList and
		// info.brandList are read without null checks.
		goodsListLayout.removeAllViews();
		for (final GoodsBaseInfo goods : info.goodsList) {
			View view = LayoutInflater.from(this).inflate(R.layout.item_brand_detail_goods, goodsListLayout, false);
			imageLoader.displayImage(goods.image, (ImageView) view.findViewById(R.id.item_brand_detail_img));
			((TextView) view.findViewById(R.id.item_brand_detail_title)).setText(goods.name);
			((TextView) view.findViewById(R.id.item_brand_detail_des)).setText(goods.desc);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GoodsDetailActivity.startGoodsDetailActivity(BrandDetailActivity.this, goods.id);
				}
			});
			goodsListLayout.addView(view);
		}
		goodsLayout.setVisibility(info.goodsList.size() > 0 ? View.VISIBLE : View.GONE);

		// Replaces the sub-brand rows and shows the recommend section only when at least one
		// sub-brand exists.
		subBrandList.clear();
		subBrandList.addAll(info.brandList);
		brandAdapter.notifyDataSetChanged();
		recommendLayout.setVisibility(subBrandList.size() > 0 ? View.VISIBLE : View.GONE);
	}

	/** 品牌资讯，点开是网页 */
	private void setNews(ArrayList<DiscountFeatureInfo> newsList) {
		// A null list hides the section, while an empty list shows the section with no rows.
		newsListLayout.removeAllViews();
		if (newsList == null) {
			newsLayout.setVisibility(View.GONE);
			return;
		}
		newsLayout.setVisibility(View.VISIBLE);
		// 10dp of padding converted to pixels once and used on all four sides of every row.
		int padding = Utils.dipToPx(this, 10);
		for (final DiscountFeatureInfo news : newsList) {
			TextView textView = new TextView(this);
			textView.setPadding(padding, padding, padding, padding);
			textView.setTextColor(getResources().getColor(R.color.color_666666));
			textView.setText(news.subject);
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MWebViewActivity.startWebView(BrandDetailActivity.this, news.subject, news.url);
				}
			});
			newsListLayout.addView(textView);
		}
	}

	/** 选中的优惠换了：门店列表换成它的门店，收起 */
	private void refreshShopList(ArrayList<ShopBaseInfo> shopList) {
		// Collapses on every change of discount, so a newly chosen discount always starts with its
		// short shop list.
		shopAdapter.refreshView(shopList);
		shopAdapter.collaps();
		refreshShopFoot();
	}

	/**
	 * The footer appears only when there are at least 2 shops; e.g. 5 shops collapsed reads
	 * "查看全部5家门店", and expanded it reads "收起".
	 */
	private void refreshShopFoot() {
		int total = shopAdapter.getTotalCount();
		shopFootTextView.setVisibility(total > 1 ? View.VISIBLE : View.GONE);
		shopFootTextView.setText(shopAdapter.isExpand() ? "收起" : "查看全部" + total + "家门店");
	}

	private DiscountCommonView.OnDiscountListener discountListener = new DiscountCommonView.OnDiscountListener() {
		@Override
		public void onItemSelected(Discount discount, int position) {
			refreshShopList(discount.shopList);
		}

		@Override
		public void onScanClick(Discount discount, int position) {
			// Passes -1 as the last argument, while this brand's id goes in as the second.
			ScanBrandListActivity.startThisActivity(BrandDetailActivity.this, brandId, -1);
		}

		@Override
		public void onGvipClick(Discount discount, int position) {
			// A tap while the dialog is showing closes it; otherwise the dialog is shown, built
			// first if needed. Logged-out users are sent to log in instead.
			if (GApp.instance().isLogin()) {
				// 再点一次关掉
				if (gvipDialog != null && gvipDialog.isShowing()) {
					gvipDialog.dismiss();
				} else {
					if (gvipDialog == null) {
						gvipDialog = new BigGvipDialog(BrandDetailActivity.this, brandDetailInfo.brandDisplayName, brandDetailInfo.gvipInfo);
					}
					gvipDialog.show();
				}
			} else {
				// The login result returns to onActivityResult, which reloads the detail so the
				// favourite state matches the account.
				LoginActivity.startLoginActivity(BrandDetailActivity.this, RESULT_LOGIN);
			}
		}
	};

	/**
	 * Builds a new dialog each time it is called; the button that opens it is visible only when
	 * description is non-empty.
	 */
	private void showBrandDesc() {
		View view = LayoutInflater.from(this).inflate(R.layout.view_brand_desc, null);
		((TextView) view.findViewById(R.id.nameTextView)).setText(brandDetailInfo.brandDisplayName);
		((TextView) view.findViewById(R.id.descTextView)).setText(brandDetailInfo.description);
		Dialog dialog = new Dialog(this, R.style.customDialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void setFavoriteBtn(int favorite) {
		// 1 shows the filled heart; any other value shows the plain one.
		favoriteBtn.setImageResource(favorite == 1 ? R.drawable.taoxin_pink : R.drawable.taoxin);
	}

	/**
	 * Hides the list; the retry button reverses this before requesting again.
	 */
	private void showErrorLayout() {
		errorLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	private void share() {
		// The share parameters are filled in a callback for each platform the user picks.
		ShareHelper.instance().showShare(this, new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, ShareParams paramsToShare) {
				String appName = getString(R.string.app_name);
				paramsToShare.setTitle(appName + "-[" + brandDetailInfo.brandDisplayName + "]");
				// 图片加载器已缓存的 logo 复制成文件分享，否则给网址
				File imageFile = imageLoader.getDiskCache().get(brandDetailInfo.logo);
				if (imageFile != null && imageFile.exists()) {
					paramsToShare.setImagePath(Utils.copyFileTo(imageFile));
				} else {
					paramsToShare.setImageUrl(brandDetailInfo.logo);
				}
				paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				paramsToShare.setUrl(brandDetailInfo.shareUrl);
				paramsToShare.setTitleUrl(brandDetailInfo.shareUrl);
				// The Weibo text carries the share URL inline; other platforms get it only through
				// setUrl and setTitleUrl.
				if (SinaWeibo.NAME.equals(platform.getName())) {
					paramsToShare.setText("#" + appName + "#了解品牌:[" + brandDetailInfo.brandDisplayName + "],"
							+ getResources().getString(R.string.share_text_suffix) + " " + brandDetailInfo.shareUrl);
				} else {
					paramsToShare.setText("了解品牌:[" + brandDetailInfo.brandDisplayName + "]," + appName + "-"
							+ getResources().getString(R.string.share_text_suffix));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			onBackPressed();
			break;
		case R.id.shareBtn:
			// Share needs loaded data, so the tap does nothing until setData has run.
			if (brandDetailInfo != null) {
				share();
			}
			break;
		case R.id.favoriteBtn:
			if (GApp.instance().isLogin()) {
				if (brandDetailInfo != null) {
					// 发当前状态的反面，服务器确认后才改本地状态
					if (brandDetailInfo.favorite == 1) {
						showProgressDialog("正在取消收藏中~");
						GApp.instance().getWtHttpManager().setBrandFavorite(this, brandId, 0, BRAND_FAVORITE_DEL);
					} else {
						showProgressDialog("正在努力收藏中~");
						GApp.instance().getWtHttpManager().setBrandFavorite(this, brandId, 1, BRAND_FAVORITE_ADD);
					}
				}
			} else {
				LoginActivity.startLoginActivity(this, RESULT_LOGIN);
			}
			break;
		case R.id.brandDescBtn:
			showBrandDesc();
			break;
		case R.id.allShopBtn:
			GetShopByBrandMapActivity.startGetShopByBrandMap(this, brandId, false);
			break;
		case R.id.brand_detail_brand_map_layout:
			GetShopByBrandMapActivity.startGetShopByBrandMap(this, brandId, true);
			break;
		case R.id.brand_detail_foot:
			// Toggles the shop adapter, then redraws the footer text to match.
			if (shopAdapter.isExpand()) {
				shopAdapter.collaps();
			} else {
				shopAdapter.expand();
			}
			refreshShopFoot();
			break;
		// Undoes showErrorLayout and requests the detail again; news is not requested again.
		case R.id.retryBtn:
			errorLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			showProgressDialog("加载数据,请稍候...", true);
			getBrandData();
			break;
		}
	}

	@Override
	@Deprecated
	public void onCacel(int token) {
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		switch (token) {
		case GET_BRAND_DETAIL:
			dismissDialog();
			// On success the raw data string is saved under cacheKey, so initData can parse it
			// next time. A null parser result changes nothing.
			if (ResultData.hasSuccess(resultData)) {
				BrandDetailInfoParser p = (BrandDetailInfoParser) resultData.inflater();
				if (p != null) {
					setData(p.brandDetailInfo);
					CacheFileUtil.saveCache(cacheKey, resultData.getDataStr());
				}
			} else if (brandDetailInfo == null) {
				// 品牌不存在等：给出服务器的提示后关闭
				if (resultData != null && !StringUtil.isEmptyString(resultData.messageDes)) {
					ToastUtil.showLong(resultData.messageDes);
				}
				finish();
			}
			break;
		case GET_BRAND_NEWS:
			// News failures leave the news section as it was; there is no network-error case for
			// news either.
			if (ResultData.hasSuccess(resultData)) {
				BrandNewsParser p = (BrandNewsParser) resultData.inflater();
				if (p != null) {
					setNews(p.newFeatureList);
				}
			}
			break;
		case BRAND_FAVORITE_ADD:
			dismissDialog();
			if (ResultData.hasSuccess(resultData)) {
				// brandDetailInfo is non-null here because the favourite request is sent only when
				// it is set.
				brandDetailInfo.favorite = 1;
				setFavoriteBtn(brandDetailInfo.favorite);
				ToastUtil.showShort("收藏成功~");
				// 加了又取消就等于没变
				isChanged = !isChanged;
			} else {
				ToastUtil.showShort("收藏失败");
			}
			break;
		case BRAND_FAVORITE_DEL:
			dismissDialog();
			if (ResultData.hasSuccess(resultData)) {
				brandDetailInfo.favorite = 0;
				setFavoriteBtn(brandDetailInfo.favorite);
				ToastUtil.showShort("已取消收藏~");
				isChanged = !isChanged;
			} else {
				ToastUtil.showShort("取消收藏失败");
			}
			break;
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		switch (token) {
		case GET_BRAND_DETAIL:
			dismissDialog();
			// 已有（缓存的）数据时只提示
			if (brandDetailInfo == null) {
				showErrorLayout();
			} else {
				ToastUtil.showShort("获取最新数据失败");
			}
			break;
		case BRAND_FAVORITE_ADD:
			dismissDialog();
			ToastUtil.showShort("收藏失败");
			break;
		case BRAND_FAVORITE_DEL:
			dismissDialog();
			ToastUtil.showShort("取消收藏失败");
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 登录后重新取详情，收藏状态随账号
		if (requestCode == RESULT_LOGIN && resultCode == RESULT_OK) {
			getBrandData();
		}
	}

	@Override
	public void onBackPressed() {
		// The result is always RESULT_OK; the back button also goes through here. The early finish
		// in onCreate skips this and sets no result.
		Intent intent = new Intent();
		intent.putExtra("isChanged", isChanged);
		setResult(RESULT_OK, intent);
		finish();
	}

	public static void startBrandDetailActivity(Context context, long brandId) {
		Intent intent = new Intent(context, BrandDetailActivity.class);
		intent.putExtra("brandId", brandId);
		context.startActivity(intent);
	}

	/**
	 * Unboxes the Long, so a null brandId throws NullPointerException.
	 */
	public static void startBrandDetailActivity(Context context, Long brandId) {
		startBrandDetailActivity(context, brandId.longValue());
	}

	/**
	 * The only starter whose caller receives the "isChanged" result, because the other two use
	 * startActivity.
	 */
	public static void startBrandDetailActivityForResult(Activity activity, long brandId, int requestCode) {
		Intent intent = new Intent(activity, BrandDetailActivity.class);
		intent.putExtra("brandId", brandId);
		activity.startActivityForResult(intent, requestCode);
	}
}
