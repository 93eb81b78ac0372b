/*
 * Builds a discount landing screen from one feature payload: a banner carousel, rows for favorite
 * brands, brands and malls, and fixed entry points to search, lists, feedback and invites.
 * initFeatureData shows the loading view, renders any cached payload, then requests fresh data.
 * onSuccessful renders the reply through setFeatureData and stores its raw text under cacheKey for
 * the next start. The carousel advances through Handler message 0, which is rescheduled on every
 * page change and cleared on pause and when the view is destroyed. A static uid saved at load time
 * lets onResume reload when the logged-in user has changed.
 */
package com.belnenia.ui.discount;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.base.BaseFragment;
import com.belnenia.entity.BusinessEventInfo;
import com.belnenia.entity.DiscountFeatureInfo;
import com.belnenia.methods.BusinessEventHelper;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.DiscountFeatureParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.activity.BrandDetailActivity;
import com.belnenia.ui.activity.FeedbackActivity;
import com.belnenia.ui.activity.GvipBrandListActivity;
import com.belnenia.ui.activity.MWebViewActivity;
import com.belnenia.ui.activity.MallDetailActivity;
import com.belnenia.ui.activity.SelectFavoriteBrandActivity;
import com.belnenia.ui.me.MyInviteCodeActivity;
import com.belnenia.ui.view.ObservableScrollView;
import com.belnenia.ui.view.ObservableScrollView.OnScrollViewListener;
import com.belnenia.ui.view.ProgressImageView;
import com.belnenia.util.AverageColorCalculus;
import com.belnenia.util.CacheFileUtil;
import com.belnenia.util.CacheFileUtil.CacheListener;
import com.belnenia.util.LogUtil;
import com.belnenia.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import com.belnenia.util.Utils;

public class DiscountFragment2 extends BaseFragment implements OnClickListener, UICallBack {
	/**
	 * Request code for the favorite-brand picker. It is only compared in onActivityResult, so
	 * sharing the value 1 with REQUEST_GET_LIST, which is a network token, causes no clash.
	 */
	private static final int RESULT_ADD_BRAND = 1;

	/**
	 * Token sent with the feature request and matched in the success and network-error callbacks.
	 */
	private static final int REQUEST_GET_LIST = 1;
	/**
	 * Float bar inside the scrolling content; its top offset is the scroll position at which the
	 * pinned copy appears.
	 */
	private View scrollViewTopFloatLayout;
	/**
	 * Pinned copy of the float bar, shown only while the in-content bar is scrolled past. Both
	 * copies get the same click handlers.
	 */
	private View hideTopFloatLayout;
	private ObservableScrollView scrollView;
	private View loadingLayout;
	private View errorLayout;
	/**
	 * Key under which the raw text of the last successful response is stored and read back on the
	 * next load.
	 */
	public static final String cacheKey = "discountFeature2";
	private LinearLayout brandListLayout;
	private LinearLayout favoriteBrandListLayout;
	private LinearLayout mallListLayout;
	private View brandListTitleView;
	private View mallListTitleView;
	public String currentCity = "";
	private View feedbackView;
	private View gotoTopBtn;
	private View addBrandView;
	/**
	 * Shows the back-to-top button only once scrollY exceeds one screen height: on a 1920px-tall
	 * screen, 1920 keeps it hidden and 1921 shows it. Pins the float bar once scrollY reaches the
	 * in-content bar's top.
	 */
	private OnScrollViewListener onScrollViewListener = new OnScrollViewListener() {

		@Override
		public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt) {
			int scrollY = scrollView.getScrollY();
			if (scrollY > Global.screenHeight) {
				gotoTopBtn.setVisibility(View.VISIBLE);
			} else {
				gotoTopBtn.setVisibility(View.GONE);
			}
			int floatLayoutTop = scrollViewTopFloatLayout.getTop();
			if (scrollY >= floatLayoutTop) {
				hideTopFloatLayout.setVisibility(View.VISIBLE);
			} else {
				hideTopFloatLayout.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Static, so it survives fragment recreation and is shared by all instances. It holds the uid
	 * from the last load so onResume can detect a login change.
	 */
	private static long lastUid = 0;
	private ViewPager adViewPager;
	private LinearLayout indexLayout;
	private View adLayout;

	/**
	 * Pager adapter that creates one full-size banner image per entry; tapping a banner opens its
	 * URL. refreshList replaces the whole list at once.
	 */
	private class AdAdapter extends PagerAdapter {
		private ArrayList<DiscountFeatureInfo> adList = new ArrayList<DiscountFeatureInfo>();

		public AdAdapter() {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final DiscountFeatureInfo adInfo = adList.get(position);
			final ProgressImageView imageView = new ProgressImageView(getActivity());
			imageView.setScaleType(ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			ImageLoader.getInstance().displayImage(adInfo.bannerUrl, imageView, null, null,
					imageView.getImageProgressListener());
			container.addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MWebViewActivity.startWebView(getActivity(), "", adInfo.url, adInfo.shareUrl, adInfo.bannerUrl);
					BusinessEventHelper.getInstance().saveEventInfo(
							new BusinessEventInfo("gj3", 0));
				}
			});
			return imageView;
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages, because refreshList stores whatever list the
			// parser produced, including null.
			return adList == null ? 0 : adList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages released after a refresh are removed too, even when the new list has one banner.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Returning POSITION_NONE makes notifyDataSetChanged drop every existing page and rebuild
		 * from the new list, rather than keeping old banners at reused positions.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		public void refreshList(ArrayList<DiscountFeatureInfo> bm) {
			adList = bm;
			notifyDataSetChanged();
		}
	}

	/**
	 * Keeps the index dots in sync and restarts the 3-second auto-advance countdown, so a manual
	 * swipe postpones the next automatic flip. Automatic flips also pass through here, which
	 * schedules the next one and keeps the cycle going.
	 */
	private OnPageChangeListener adOnPageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			setIndexLayoutState(position);
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 3000);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	private AdAdapter adAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_fragment_discount2, container, false);
		initView(v);
		initData();
		return v;
	}

	private void initView(View v) {
		loadingLayout = v.findViewById(R.id.loadingLayout);
		errorLayout = v.findViewById(R.id.errorLayout);
		favoriteBrandListLayout = (LinearLayout) v.findViewById(R.id.favoriteBrandListLayout);
		brandListLayout = (LinearLayout) v.findViewById(R.id.brandListLayout);
		mallListLayout = (LinearLayout) v.findViewById(R.id.mallListLayout);
		brandListTitleView = v.findViewById(R.id.brandListTitleView);
		mallListTitleView = v.findViewById(R.id.mallListTitleView);
		scrollViewTopFloatLayout = v.findViewById(R.id.scrollViewTopFloatLayout);
		hideTopFloatLayout = v.findViewById(R.id.hideTopFloatLayout);
		scrollView = (ObservableScrollView) v.findViewById(R.id.scrollView);

		adLayout = v.findViewById(R.id.adLayout);
		// Banner height is 40% of the screen width; for example, a 1080px-wide screen gives 432px.
		adLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (Global.screenWidth * 0.4f)));
		adViewPager = (ViewPager) adLayout.findViewById(R.id.viewPager);
		adAdapter = new AdAdapter();
		adViewPager.setAdapter(adAdapter);
		adViewPager.setOnPageChangeListener(adOnPageChangeListener);
		indexLayout = (LinearLayout) adLayout.findViewById(R.id.indexLayout);

		feedbackView = v.findViewById(R.id.feedbackView);
		addBrandView = v.findViewById(R.id.addBrandView);
		gotoTopBtn = v.findViewById(R.id.gotoTopBtn);
		scrollView.setOnScrollViewListener(onScrollViewListener);
		gotoTopBtn.setOnClickListener(this);
		feedbackView.setOnClickListener(this);
		addBrandView.setOnClickListener(this);

		v.findViewById(R.id.gotoMyInviteView).setOnClickListener(this);

		v.findViewById(R.id.retryBtn).setOnClickListener(this);
		// Both copies of the float bar get the same handlers, so clicks behave the same whether or
		// not the bar is pinned.
		setTopFloatLayoutClickEvent(scrollViewTopFloatLayout);
		setTopFloatLayoutClickEvent(hideTopFloatLayout);
	}

	private void initData() {
		initFeatureData();
		// Recorded when the first load starts, so a later uid change seen in onResume triggers a
		// reload.
		lastUid = GApp.instance().getUid();
	}

	/**
	 * Cached data, when present, replaces the loading view at once. The network request is still
	 * sent, so the screen is then refreshed with current data.
	 */
	private void initFeatureData() {
		showLoadingView();
		CacheFileUtil.getCache(cacheKey, new CacheListener() {

			@Override
			public void onGetCache(String result) {
				if (!StringUtil.isEmptyString(result)) {
					DiscountFeatureParser parser = new DiscountFeatureParser();
					parser.parser(result);
					showContentView();
					setFeatureData(parser);
				}
			}
		});
		getFeatureData();
	}

	private void setTopFloatLayoutClickEvent(View topFloatView) {
		topFloatView.findViewById(R.id.searchTextView).setOnClickListener(this);
		topFloatView.findViewById(R.id.allBrandBtn).setOnClickListener(this);
		topFloatView.findViewById(R.id.allMallBtn).setOnClickListener(this);
		topFloatView.findViewById(R.id.gotoGvipBtn).setOnClickListener(this);
	}

	/**
	 * Reloads only when the uid differs from the one recorded at the last load, then records the
	 * new uid. For example, a change from 42 to 7 triggers one reload, and later resumes as 7 do
	 * nothing.
	 */
	public void refreshDataIfLoginStateChanged() {
		if (lastUid != GApp.instance().getUid()) {
			getFeatureData();
			lastUid = GApp.instance().getUid();
		}
	}

	/**
	 * Carousel auto-advance: each message 0 moves one page forward and wraps to the first page.
	 * With 3 banners on page 2, the next index 3 reaches the count and becomes 0. The resulting
	 * page change schedules the next message.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int nextIndex = adViewPager.getCurrentItem() + 1;
			if (nextIndex >= adAdapter.getCount()) {
				nextIndex = 0;
			}
			adViewPager.setCurrentItem(nextIndex, true);
		};
	};

	/**
	 * Shows the carousel only when there is at least one banner. Dots and the first 5-second
	 * auto-advance are set up only for two or more banners, so a single banner stays still with no
	 * indicator.
	 */
	private void initAdLayout(ArrayList<DiscountFeatureInfo> adList) {
		Activity activity = getActivity();
		if (activity != null) {
			int count = adList == null ? 0 : adList.size();
			adLayout.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
			adAdapter.refreshList(adList);
			indexLayout.removeAllViews();
			if (count > 1) {
				for (int i = 0; i < count; i++) {
					ImageView imageView = new ImageView(getActivity());
					if (i == 0) {
						imageView.setImageResource(R.drawable.discovery_scene_index_selected);
					} else {
						imageView.setImageResource(R.drawable.discovery_scene_index_unselect);
					}
					// Each dot is at least 15dp wide, converted to pixels for the current screen
					// density.
					int minW = Utils.dipToPx(getActivity(), 15);
					imageView.setMinimumWidth(minW);
					indexLayout.addView(imageView);
				}
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, 5000);
			}
		}
	}

	/**
	 * The guard skips the update when no dot exists for the position, which is the case for a
	 * single banner because no dots are built.
	 */
	private void setIndexLayoutState(int index) {
		if (indexLayout.getChildCount() > index) {
			for (int i = 0; i < indexLayout.getChildCount(); i++) {
				ImageView indexView = ((ImageView) indexLayout.getChildAt(i));
				if (index == i) {
					indexView.setImageResource(R.drawable.discovery_scene_index_selected);
				} else {
					indexView.setImageResource(R.drawable.discovery_scene_index_unselect);
				}
			}
		}
	}

	/**
	 * The three view states exclude each other: each method shows exactly one of content, loading
	 * and error.
	 */
	private void showContentView() {
		scrollView.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
	}

	private void showLoadingView() {
		scrollView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
	}

	private void showErrorView() {
		scrollView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * Renders one parsed payload. It is called for both the cached copy and the network reply, so
	 * every list is rebuilt from scratch rather than appended to. Section titles hide when their
	 * list is null or empty.
	 */
	private synchronized void setFeatureData(DiscountFeatureParser parser) {
		ArrayList<DiscountFeatureInfo> favoriteBrandList = parser.favoriteBrandList;
		ArrayList<DiscountFeatureInfo> brandList = parser.brandList;
		ArrayList<DiscountFeatureInfo> mallList = parser.mallList;

		if (brandList == null || brandList.size() == 0) {
			brandListTitleView.setVisibility(View.GONE);
		} else {
			brandListTitleView.setVisibility(View.VISIBLE);
		}
		if (mallList == null || mallList.size() == 0) {
			mallListTitleView.setVisibility(View.GONE);
		} else {
			mallListTitleView.setVisibility(View.VISIBLE);
		}
		addListContent(favoriteBrandListLayout, favoriteBrandList);
		addListContent(brandListLayout, brandList);
		addListContent(mallListLayout, mallList);

		ArrayList<DiscountFeatureInfo> adList = parser.adList;
		initAdLayout(adList);
		// The add-brand entry replaces the feedback entry when there is at least one brand or mall
		// row. Favorite brands do not count toward this.
		if ((brandList != null && brandList.size() > 0) || (mallList != null && mallList.size() > 0)) {
			feedbackView.setVisibility(View.GONE);
			addBrandView.setVisibility(View.VISIBLE);
		} else {
			feedbackView.setVisibility(View.VISIBLE);
			addBrandView.setVisibility(View.GONE);
		}
	}

	@SuppressLint("NewApi")
	private void addListContent(ViewGroup parentLayout, final ArrayList<DiscountFeatureInfo> list) {
		Activity activity = getActivity();
		if (activity != null) {
			parentLayout.removeAllViews();
			if (parentLayout != null && list != null && !list.isEmpty()) {
				for (final DiscountFeatureInfo info : list) {
					View contentView = null;
					switch (info.type) {
					case 1:
					case 2:
						contentView = LayoutInflater.from(getActivity()).inflate(
								R.layout.activity_fragment_discount_brand_item, null);
						final ImageView iconImageView = (ImageView) contentView.findViewById(R.id.iconImageView);
						TextView nameTextView = (TextView) contentView.findViewById(R.id.nameTextView);
						TextView infoTextgView = (TextView) contentView.findViewById(R.id.infoTextView);
						TextView disTextView = (TextView) contentView.findViewById(R.id.disTextView);
						if (Build.VERSION.SDK_INT >= 11)
							iconImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

						ImageLoader.getInstance().displayImage(info.imageUrl, iconImageView,
								GApp.instance().getRoundDisplayImageOptions((int) getResources().getDimension(R.dimen.five)),
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										startSetItemIconView(loadedImage, iconImageView);
									}
								});
						nameTextView.setText(info.name);
						infoTextgView.setText(info.info);
						String disStr = "";
						try {
							// Distance is divided by 1000 and passed to StringUtil with precision
							// argument 1; for example, 2350 becomes 2.35 before formatting. Zero
							// or less shows the no-store label and hides the unit view. If
							// anything here throws, the text stays empty.
							double dis = info.distance / 1000.0;
							if (dis <= 0) {
								disStr = "暂无门店";
								contentView.findViewById(R.id.disUnitTextView).setVisibility(View.GONE);
							} else {
								disStr = StringUtil.getFormatDecimalString(dis + "", 1);
							}
						} catch (Exception e) {
						}
						disTextView.setText(disStr);
						// Types 1 and 2 add different trailing badges to the name; any other value
						// leaves the name without a badge.
						if (info.gvipType == 1) {
							nameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gvip_credit_icon, 0);
						} else if (info.gvipType == 2) {
							nameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gvip_show_card_icon, 0);
						}
						break;
					}
					if (contentView != null) {
						contentView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								switch (info.type) {
								case 1:// 品牌
									Intent intent = new Intent(getActivity(), BrandDetailActivity.class);
									intent.putExtra("brandId", info.id);
									getActivity().startActivity(intent);
									BusinessEventHelper.getInstance().saveEventInfo(
											new BusinessEventInfo("gj1", 0));
									break;
								case 2:
									MallDetailActivity.startMallDetailActivity(getActivity(), info.id);
									BusinessEventHelper.getInstance().saveEventInfo(
											new BusinessEventInfo("gj2", 0));
									break;
								case 0:
									MWebViewActivity.startWebView(getActivity(), "", info.url);
									BusinessEventHelper.getInstance().saveEventInfo(
											new BusinessEventInfo("gj3", 0));
									break;
								default:
									break;
								}
							}
						});
						parentLayout.addView(contentView);
					}
				}
			}
		}
	}

	/**
	 * Computes the icon's average colour off the main thread, then removes the icon's background
	 * on the UI thread when that colour is not light. Nothing happens if the load produced no
	 * bitmap or the fragment has detached.
	 */
	private void startSetItemIconView(final Bitmap bitmap, final ImageView iconImageView) {
		if (bitmap != null) {
			new Thread() {
				@Override
				public void run() {
					AverageColorCalculus calculus = new AverageColorCalculus();
					// The weights sum to 65536, so shifting right by 16 yields a 0–255 value. Pure
					// white gives 255 and counts as light, while mid grey 128 falls below 220 and
					// clears the background.
					Integer color = calculus.theCalculation(bitmap);
					// Weighted luminance of the icon's average colour
					final boolean lightColor = (((Color.red(color) * 19595 + Color.green(color) * 38469 + Color
							.blue(color) * 7472) >> 16) >= 220);
					// Checked before posting, because the colour work finishes on a background
					// thread and the fragment may have left its activity by then.
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (!lightColor) {
									iconImageView.setBackgroundResource(0);
								}
							}
						});
					}
				}
			}.start();
		}
	}

	/**
	 * Sends the feature request; the result arrives through onSuccessful or onNetError with token
	 * REQUEST_GET_LIST.
	 */
	public void getFeatureData() {
		LogUtil.show("获取运营数据");
		GApp.instance().getWtHttpManager().getDiscountListFeature(this, REQUEST_GET_LIST);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gotoMyInviteView:
			startActivity(new Intent(getActivity(), MyInviteCodeActivity.class));
			BusinessEventHelper.getInstance().saveEventInfo(
					new BusinessEventInfo("gj10", 0));
			break;
		case R.id.gotoTopBtn:
			scrollView.smoothScrollTo(0, 0);
			break;
		case R.id.addBrandView:
			SelectFavoriteBrandActivity.startThisActivity(this, RESULT_ADD_BRAND);
			BusinessEventHelper.getInstance().saveEventInfo(
					new BusinessEventInfo("gj7", 0));
			break;
		case R.id.feedbackView:
			FeedbackActivity.startFeedBackActivity(getActivity(), "suggestion", "");
			break;
		case R.id.searchTextView:
			DiscountFilterListActivity.startSearchActivity(getActivity(), "brand");
			BusinessEventHelper.getInstance().saveEventInfo(
					new BusinessEventInfo("gj4", 0));
			break;
		case R.id.allBrandBtn:
			DiscountFilterListActivity.startThisActivity(getActivity(), "brand");
			BusinessEventHelper.getInstance().saveEventInfo(
					new BusinessEventInfo("gj5", 0));
			break;
		case R.id.allMallBtn:// 全部商城
			DiscountFilterListActivity.startThisActivity(getActivity(), "mall");
			BusinessEventHelper.getInstance().saveEventInfo(
					new BusinessEventInfo("gj6", 0));
			break;
		case R.id.gotoGvipBtn:
			startActivity(new Intent(getActivity(), GvipBrandListActivity.class));
			break;
		// Retry puts the loading view back, so a following unsuccessful reply can switch to the
		// error view again.
		case R.id.retryBtn:
			showLoadingView();
			getFeatureData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null) {
			refreshDataIfLoginStateChanged();
		}
		// Restarts auto-advance after a pause, which cleared any pending message. This happens
		// only when there are at least two banners.
		if (adAdapter != null && adAdapter.getCount() > 1) {
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 3000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops auto-advance while the fragment is not in the foreground.
		handler.removeMessages(0);
	}

	@Override
	public void onDestroyView() {
		// Cleared before the views are torn down, so a pending message cannot flip a detached
		// pager.
		handler.removeMessages(0);
		super.onDestroyView();
	}

	@Deprecated
	@Override
	public void onCacel(int token) {
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// On success, shows content, then renders and caches the raw text only when it parses to a
		// non-null result. An unsuccessful result switches to the error view only while still
		// loading, so cached content already on screen stays visible.
		if (ResultData.hasSuccess(resultData)) {
			switch (token) {
			case REQUEST_GET_LIST:
				showContentView();
				DiscountFeatureParser parser = (DiscountFeatureParser) resultData.inflater();
				if (parser != null) {
					setFeatureData(parser);
					CacheFileUtil.saveCache(cacheKey, resultData.getDataStr());
				}
				break;
			}
		} else if (token == REQUEST_GET_LIST && loadingLayout.getVisibility() == View.VISIBLE) {
			showErrorView();
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		// A network error shows the error view for the feature request, whatever is currently on
		// screen.
		switch (token) {
		case REQUEST_GET_LIST:
			showErrorView();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads when the favorite-brand picker returns RESULT_OK, so the new favorites appear.
		if (resultCode == Activity.RESULT_OK && requestCode == RESULT_ADD_BRAND) {
			getFeatureData();
		}
	}
}
