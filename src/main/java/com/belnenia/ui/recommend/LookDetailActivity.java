/*
 * Shows a swipeable pager of outfit looks. Each ordinary look becomes a look-image page followed
 * by a page of its goods, and a snap look can add a one-off animated page. The list, the start
 * position and a date come from the launching intent. The adapter turns each look into page
 * entries, and the per-page builders inflate layouts and bind images through the shared
 * ImageLoader. Building a snap page, or dragging past the last page, calls getDateLookList; its
 * result arrives in onSuccessful, new pages are appended and lastDateStr moves back one day.
 * Showing the snap page removes it, records the read date and tells the server, and the edited
 * list goes back to the caller on back.
 */
package com.belnenia.ui.recommend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.data.pref.PrefManager;
import com.belnenia.entity.GoodsBaseInfo;
import com.belnenia.entity.LookDetailAdapterInfo;
import com.belnenia.entity.LookDetailInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.LookListInfoParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.third.ShareHelper;
import com.belnenia.third.onekeyshare.ShareContentCustomizeCallback;
import com.belnenia.ui.activity.GoodsDetailActivity;
import com.belnenia.ui.activity.LoginActivity;
import com.belnenia.ui.map.GetShopByLookMapActivity;
import com.belnenia.ui.view.BounceBackViewPager;
import com.belnenia.ui.view.CustomVerticalTextView;
import com.belnenia.ui.view.ProgressImageView;
import com.belnenia.ui.view.SweepCircleView;
import com.belnenia.util.DensityUtil;
import com.belnenia.util.StringUtil;
import com.belnenia.util.TimeUtil;
import com.belnenia.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements UICallBack so the HTTP manager reports results here; the token passed with each
 * request tells the callbacks apart.
 */
public class LookDetailActivity extends BaseActivity implements OnClickListener, UICallBack {
	/**
	 * Token for day-list requests. onCacel, onSuccessful and onNetError each clear isLoadLookData
	 * when they see it.
	 */
	private static final int REQUEST_NEW_LIST = 4;
	/**
	 * Token for the snap-read report; no callback branch acts on it, so its result has no effect
	 * here.
	 */
	private static final int SET_SNAP = 5;
	private View backBtn; 
	private TextView dayTextView, monthTextView;
	private SweepCircleView circleView;
	private BounceBackViewPager viewPager;
	private LookDetailPagerAdapter adapter;
	private ImageLoader imageLoader;
	/**
	 * The snap page's view after it is built and before it is shown. While it is non-null,
	 * onPageSelected checks whether the snap page was selected, and it is cleared once the
	 * animation starts.
	 */
	private View snapView;
	private ArrayList<LookDetailInfo> lookDetailList;
	/**
	 * Index into lookDetailList, not a pager index; initData converts it.
	 */
	private int firstPosition = 0;
	/**
	 * Date passed to the next day-list request. It starts from the intent, steps back one day
	 * after each successful load and drives the header day and month.
	 */
	private String lastDateStr;
	/**
	 * Set when setReadSnap removes a snap entry from lookDetailList, so leaving returns the edited
	 * list to the caller.
	 */
	private boolean isDataChange = false;
	/**
	 * True while a day-list request is in flight; getDateLookList starts no new request while it
	 * is set.
	 */
	private boolean isLoadLookData = false;
	/**
	 * Pager index of the starting look. getNormalLookDetailView also compares it with the current
	 * item when choosing how to load the image.
	 */
	private int firstPagerIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Position defaults to 0 and lastDate may be absent; without a list there is nothing to
		// page, so the activity closes at once.
		super.onCreate(savedInstanceState);
		lookDetailList = (ArrayList<LookDetailInfo>) getIntent().getSerializableExtra("lookDetailList");
		firstPosition = getIntent().getIntExtra("position",0);
		lastDateStr = getIntent().getStringExtra("lastDate");
		if (lookDetailList == null) {
			finish();
		} else {
			initView();
			initData();
		}
	}
	
	private void initView() {
		setContentView(R.layout.activity_look_detail);
		backBtn = findViewById(R.id.backBtn);
		dayTextView = (TextView) findViewById(R.id.dayTextView);
		monthTextView = (TextView) findViewById(R.id.monthTextView);
		circleView = (SweepCircleView) findViewById(R.id.sweepCircleView);
		viewPager = (BounceBackViewPager) findViewById(R.id.viewpager);
		backBtn.setOnClickListener(this);
	}

	private void initData() {
		imageLoader = ImageLoader.getInstance();
		adapter = new LookDetailPagerAdapter();
		viewPager.setAdapter(adapter);
		// The adapter is attached before the list is filled, so refreshList's notifyDataSetChanged
		// reports the full page count to the pager.
		adapter.refreshList(lookDetailList);
		// Pager pages come in pairs for non-snap looks (a look page then its goods page), and a
		// snap entry yields at most one page, so the pager index counts the pages built for the
		// entries before the target.
		firstPagerIndex = adapter.changeListType(new ArrayList<LookDetailInfo>(lookDetailList.subList(0, Math.min(firstPosition, lookDetailList.size())))).size();
		// Example: two ordinary looks before the target at position 2 give four pages, so the
		// pager opens on index 4. A position past the end of the list is clamped to the list size.
		viewPager.setCurrentItem(firstPagerIndex);
		// The bounce listener drives the circle progress and the load at the end of the pager; the
		// page listener handles the snap page.
		viewPager.setOnBounceBackViewListener(bounceBackViewListener);
		viewPager.setOnPageChangeListener(lookPageChangeListener);
		setBgDate(lastDateStr);
	}
	
	private void setBgDate(String date) {
		// getDateFormatStr returns an array; index 2 fills the day view and index 1 the month
		// view, the same split every page uses.
		String[] dateStr = TimeUtil.getDateFormatStr(date);
		dayTextView.setText(dateStr[2]);
		monthTextView.setText(dateStr[1]);
	}
	
	private View getNormalLookDetailView(LookDetailInfo info) {
		// Inflated with no parent; instantiateItem adds it to the pager at match-parent size.
		View convertView = LayoutInflater.from(this).inflate(R.layout.look_detail_normal_layout, null);
		ProgressImageView lookImageView = (ProgressImageView) convertView.findViewById(R.id.lookImageView);
		View shareBtn = convertView.findViewById(R.id.shareBtn);
		ImageView goodBtn = (ImageView) convertView.findViewById(R.id.goodBtn);
		TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
		TextView dayTextView = (TextView) convertView.findViewById(R.id.dayTextView);
		TextView monthTextView = (TextView) convertView.findViewById(R.id.monthTextView);
		goodBtn.setVisibility(View.GONE);//设置点赞不可见
		// This compares the current pager item, not the page being built. While the pager rests on
		// the starting page, the image reuses RecommendFragment.smoothBitmap when it is set, or
		// else loads without a progress listener. Other pages load with the view's own progress
		// listener.
		if (firstPagerIndex == viewPager.getCurrentItem()) {
			Bitmap smoothBitmap = RecommendFragment.smoothBitmap; 
			if (smoothBitmap != null) {
				lookImageView.setImageBitmap(smoothBitmap);
			} else {
				imageLoader.displayImage(info.image, lookImageView);
			}
		} else {
			imageLoader.displayImage(info.image, lookImageView, null, null, lookImageView.getImageProgressListener());
		}
		titleTextView.setText(info.title);
		String[] dateFormatStr = TimeUtil.getDateFormatStr(info.createTime);
		dayTextView.setText(dateFormatStr[2]);
		monthTextView.setText(dateFormatStr[1]);
		// A good value of 0 shows the unselected icon; any other value shows the selected one.
		goodBtn.setImageResource(info.good == 0 ? R.drawable.look_detail_good_unselect : R.drawable.look_detail_good_selected);
		// One listener serves the share button, the like button and the image, and dispatches on
		// the view id.
		OnClickListener listner = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.shareBtn:
					ShareHelper.instance().showShare(LookDetailActivity.this, new ShareContentCustomizeCallback() {
						@Override
						public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
							// The title joins the month part and then the day part from the look's
							// createTime.
							paramsToShare.setTitle("美衣地图-["+dateFormatStr[1]+dateFormatStr[2]+"]造型搭配");
							File imageFile = ImageLoader.getInstance().getDiskCache().get(info.image);
							// The image is shared from the disk-cached file, copied through
							// Utils.copyFileTo; the remote URL is used only when the file is not
							// cached.
							if (imageFile != null && imageFile.exists()) {
								paramsToShare.setImagePath(Utils.copyFileTo(imageFile));
							} else {
								paramsToShare.setImageUrl(info.image);
							}
							paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
							paramsToShare.setUrl(info.shareUrl);
							paramsToShare.setTitleUrl(info.shareUrl);
							// Sina Weibo text carries the share link inline. Other platforms get
							// the link only through setUrl and setTitleUrl.
							if (SinaWeibo.NAME.equals(platform.getName())) {
								paramsToShare.setText("#美衣地图#["+info.title+"],"+getResources().getString(R.string.share_text_suffix)+" "+info.shareUrl);
							} else {
								paramsToShare.setText("["+info.title+"],美衣地图－"+getResources().getString(R.string.share_text_suffix));
							}
						}
					});
					break; 
				case R.id.lookImageView:
					if (adapter.getCount() >= viewPager.getCurrentItem() + 1) {
						// Tapping the look image moves, animated, to the next page, which for an
						// ordinary look is its own goods page.
						viewPager.setCurrentItem(viewPager.getCurrentItem()+1, true);
					}
					break;
				case R.id.goodBtn:
					if (GApp.instance().isLogin()) {
						showProgressDialog("操作中,请稍候...");
						if (info.good == 0) {
						}
					} else {
						LoginActivity.startLoginActivity(LookDetailActivity.this, -1);
					}
					break;
				default:
					break;
				}
			}
		};
		shareBtn.setOnClickListener(listner);
		goodBtn.setOnClickListener(listner);
		lookImageView.setOnClickListener(listner);
		return convertView;
	}
	
	private View getSnapLookDetailView(LookDetailInfo info) {
		View convertView = LayoutInflater.from(this).inflate(R.layout.look_detail_snap_layout, null);
		ProgressImageView lookImageView = (ProgressImageView) convertView.findViewById(R.id.lookImageView);
		TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
		imageLoader.displayImage(info.image, lookImageView, null, null, lookImageView.getImageProgressListener());
		titleTextView.setText(info.title);
		// The view is kept so onPageSelected can animate its text when this page is selected.
		setSnapView(convertView);
		// Building the snap page starts a day-list request early, so new looks may have arrived by
		// the time the animation ends. The call does nothing if a request is already running.
		getDateLookList(lastDateStr);
		return convertView;
	}
	
	private void setSnapView(View v) {
		snapView = v;
	}
	
	private View getSnapView() {
		return snapView;
	}
	
	/**
	 * Goods page for a single item. It binds the subject texts, the first goods image and its
	 * brand, and the date from createTime. The image opens goods detail and the map button opens
	 * the shop map for the look.
	 */
	private View getOneGoodsView(final LookDetailInfo info) {
		View convertView = LayoutInflater.from(this).inflate(R.layout.look_detail_one_goods_layout, null);
		TextView subjectTextView = (TextView) convertView.findViewById(R.id.subjectTextView);
		TextView subjectEnTextView = (TextView) convertView.findViewById(R.id.subjectEnTextView);
		ProgressImageView goodsImageView = (ProgressImageView) convertView.findViewById(R.id.goodsImageView);
		TextView brandNameTextView = (TextView) convertView.findViewById(R.id.brandNameTextView);
		TextView dayTextView = (TextView) convertView.findViewById(R.id.dayTextView);
		TextView monthTextView = (TextView) convertView.findViewById(R.id.monthTextView);
		TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
		View gotoMapBtn = convertView.findViewById(R.id.gotoMapBtn);
		subjectTextView.setText(info.subject);
		subjectEnTextView.setText(info.subjectEn);
		ArrayList<GoodsBaseInfo> goodsList = info.goodsList;
		// With a null or empty goods list, the image, the brand and both click handlers stay
		// unset; only the texts and the date are filled.
		if (goodsList != null && goodsList.size() >=1) {
			final GoodsBaseInfo goodsBaseInfo = goodsList.get(0);
			imageLoader.displayImage(goodsBaseInfo.image, goodsImageView, null, null, goodsImageView.getImageProgressListener());
			brandNameTextView.setText(goodsBaseInfo.brandName);
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.gotoMapBtn:
						gotoMapActivity(info.lookId);
						break;
					case R.id.goodsImageView:
						gotoGoodsDetailActivity(info.lookId, goodsBaseInfo.id);
						break;
					default:
						break;
					}
				}};
			goodsImageView.setOnClickListener(listener);
			gotoMapBtn.setOnClickListener(listener);
		}
		String[] dates = TimeUtil.getDateFormatStr(info.createTime);
		dayTextView.setText(dates[2]);
		monthTextView.setText(dates[1]);
		titleTextView.setText(info.desc);
		return convertView;
	}
	
	/**
	 * Goods page for two items. Besides the same binding as the one-item page, it lays out desc as
	 * vertical text columns inside titleTextView_layout.
	 */
	private View getTwoGoodsView(final LookDetailInfo info) {
		View convertView = LayoutInflater.from(this).inflate(R.layout.look_detail_two_goods_layout, null);
		TextView subjectTextView = (TextView) convertView.findViewById(R.id.subjectTextView);
		TextView subjectEnTextView = (TextView) convertView.findViewById(R.id.subjectEnTextView);
		ProgressImageView goodsImageView1 = (ProgressImageView) convertView.findViewById(R.id.goodsImageView1);
		TextView brandNameTextView1 = (TextView) convertView.findViewById(R.id.brandNameTextView1);
		ProgressImageView goodsImageView2 = (ProgressImageView) convertView.findViewById(R.id.goodsImageView2);
		TextView brandNameTextView2 = (TextView) convertView.findViewById(R.id.brandNameTextView2);
		TextView dayTextView = (TextView) convertView.findViewById(R.id.dayTextView);
		TextView monthTextView = (TextView) convertView.findViewById(R.id.monthTextView);
		TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
		LinearLayout titleLayout = (LinearLayout) convertView.findViewById(R.id.titleTextView_layout);
		CustomVerticalTextView tv1 = new CustomVerticalTextView(LookDetailActivity.this);
		if(info != null){
			if(info.desc != null && !"".equals(info.desc)){
				String txt = info.desc;
				// A desc longer than 15 characters is split into two columns: the first 15
				// characters, then the rest with a 10 dp left margin. For example, a 20-character
				// desc gives columns of 15 and 5. A desc of 15 or fewer characters stays in one
				// column, and an empty or null desc adds none.
				if(txt.length() > 15){
					String tx1 = txt.substring(0, 15);
					String tx2 = txt.substring(15, txt.length());
					tv1.setText(tx1);
					titleLayout.addView(tv1);
					
					CustomVerticalTextView tv2 = new CustomVerticalTextView(LookDetailActivity.this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(DensityUtil.dip2px(10), 0, 0, 0);
					tv2.setLayoutParams(lp);
					tv2.setText(tx2);
					titleLayout.addView(tv2);
				}else{
					tv1.setText(txt);
					titleLayout.addView(tv1);
				}
			}
		}
		View gotoMapBtn = convertView.findViewById(R.id.gotoMapBtn);
		subjectTextView.setText(info.subject);
		subjectEnTextView.setText(info.subjectEn);
		ArrayList<GoodsBaseInfo> goodsList = info.goodsList;
		if (goodsList != null && goodsList.size() >=2) {
			final GoodsBaseInfo goodsBaseInfo1 = goodsList.get(0);
			imageLoader.displayImage(goodsBaseInfo1.image, goodsImageView1, null, null, goodsImageView1.getImageProgressListener());
			brandNameTextView1.setText(goodsBaseInfo1.brandName);
			final GoodsBaseInfo goodsBaseInfo2 = goodsList.get(1);
			imageLoader.displayImage(goodsBaseInfo2.image, goodsImageView2, null, null, goodsImageView2.getImageProgressListener());
			brandNameTextView2.setText(goodsBaseInfo2.brandName);
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.gotoMapBtn:
						gotoMapActivity(info.lookId);
						break;
					case R.id.goodsImageView1:
						gotoGoodsDetailActivity(info.lookId, goodsBaseInfo1.id);
						break;
					case R.id.goodsImageView2:
						gotoGoodsDetailActivity(info.lookId, goodsBaseInfo2.id);
						break;
					default:
						break;
					}
				}};
			goodsImageView1.setOnClickListener(listener);
			goodsImageView2.setOnClickListener(listener);
			gotoMapBtn.setOnClickListener(listener);
		}
		String[] dates = TimeUtil.getDateFormatStr(info.createTime);
		dayTextView.setText(dates[2]);
		monthTextView.setText(dates[1]);
		// The plain title view gets desc converted by StringUtil.getTextHtoV with 13 as its second
		// argument.
		titleTextView.setText(StringUtil.getTextHtoV(info.desc, 13));
		return convertView;
	}
	
	/**
	 * Goods page for three items, built like the one-item page, with each image opening the detail
	 * page for its own goods id.
	 */
	private View getThreeGoodsView(final LookDetailInfo info) {
		View convertView = LayoutInflater.from(this).inflate(R.layout.look_detail_three_goods_layout, null);
		TextView subjectTextView = (TextView) convertView.findViewById(R.id.subjectTextView);
		TextView subjectEnTextView = (TextView) convertView.findViewById(R.id.subjectEnTextView);
		ProgressImageView goodsImageView1 = (ProgressImageView) convertView.findViewById(R.id.goodsImageView1);
		TextView brandNameTextView1 = (TextView) convertView.findViewById(R.id.brandNameTextView1);
		ProgressImageView goodsImageView2 = (ProgressImageView) convertView.findViewById(R.id.goodsImageView2);
		TextView brandNameTextView2 = (TextView) convertView.findViewById(R.id.brandNameTextView2);
		ProgressImageView goodsImageView3 = (ProgressImageView) convertView.findViewById(R.id.goodsImageView3);
		TextView brandNameTextView3 = (TextView) convertView.findViewById(R.id.brandNameTextView3);
		TextView dayTextView = (TextView) convertView.findViewById(R.id.dayTextView);
		TextView monthTextView = (TextView) convertView.findViewById(R.id.monthTextView);
		TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
		View gotoMapBtn = convertView.findViewById(R.id.gotoMapBtn);
		subjectTextView.setText(info.subject);
		subjectEnTextView.setText(info.subjectEn);
		ArrayList<GoodsBaseInfo> goodsList = info.goodsList;
		if (goodsList != null && goodsList.size() >=3) {
			final GoodsBaseInfo goodsBaseInfo1 = goodsList.get(0);
			imageLoader.displayImage(goodsBaseInfo1.image, goodsImageView1, null, null, goodsImageView1.getImageProgressListener());
			brandNameTextView1.setText(goodsBaseInfo1.brandName);
			final GoodsBaseInfo goodsBaseInfo2 = goodsList.get(1);
			imageLoader.displayImage(goodsBaseInfo2.image, goodsImageView2, null, null, goodsImageView2.getImageProgressListener());
			brandNameTextView2.setText(goodsBaseInfo2.brandName);
			final GoodsBaseInfo goodsBaseInfo3 = goodsList.get(2);
			imageLoader.displayImage(goodsBaseInfo3.image, goodsImageView3, null, null, goodsImageView3.getImageProgressListener());
			brandNameTextView3.setText(goodsBaseInfo3.brandName);
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.gotoMapBtn:
						gotoMapActivity(info.lookId);
						break;
					case R.id.goodsImageView1:
						gotoGoodsDetailActivity(info.lookId, goodsBaseInfo1.id);
						break;
					case R.id.goodsImageView2:
						gotoGoodsDetailActivity(info.lookId, goodsBaseInfo2.id);
						break;
					case R.id.goodsImageView3:
						gotoGoodsDetailActivity(info.lookId, goodsBaseInfo3.id);
						break;
					default:
						break;
					}
				}};
			goodsImageView1.setOnClickListener(listener);
			goodsImageView2.setOnClickListener(listener);
			goodsImageView3.setOnClickListener(listener);
			gotoMapBtn.setOnClickListener(listener);
		}
		String[] dates = TimeUtil.getDateFormatStr(info.createTime);
		dayTextView.setText(dates[2]);
		monthTextView.setText(dates[1]);
		titleTextView.setText(info.desc);
		return convertView;
	}
	
	/**
	 * Goods page for four items, built the same way with four image and brand pairs.
	 */
	private View getFourGoodsView(final LookDetailInfo info) {
		View convertView = LayoutInflater.from(this).inflate(R.layout.look_detail_four_goods_layout, null);
		TextView subjectTextView = (TextView) convertView.findViewById(R.id.subjectTextView);
		TextView subjectEnTextView = (TextView) convertView.findViewById(R.id.subjectEnTextView);
		ProgressImageView goodsImageView1 = (ProgressImageView) convertView.findViewById(R.id.goodsImageView1);
		TextView brandNameTextView1 = (TextView) convertView.findViewById(R.id.brandNameTextView1);
		ProgressImageView goodsImageView2 = (ProgressImageView) convertView.findViewById(R.id.goodsImageView2);
		TextView brandNameTextView2 = (TextView) convertView.findViewById(R.id.brandNameTextView2);
		ProgressImageView goodsImageView3 = (ProgressImageView) convertView.findViewById(R.id.goodsImageView3);
		TextView brandNameTextView3 = (TextView) convertView.findViewById(R.id.brandNameTextView3);
		ProgressImageView goodsImageView4 = (ProgressImageView) convertView.findViewById(R.id.goodsImageView4);
		TextView brandNameTextView4 = (TextView) convertView.findViewById(R.id.brandNameTextView4);
		TextView dayTextView = (TextView) convertView.findViewById(R.id.dayTextView);
		TextView monthTextView = (TextView) convertView.findViewById(R.id.monthTextView);
		TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
		View gotoMapBtn = convertView.findViewById(R.id.gotoMapBtn);
		subjectTextView.setText(info.subject);
		subjectEnTextView.setText(info.subjectEn);
		ArrayList<GoodsBaseInfo> goodsList = info.goodsList;
		if (goodsList != null && goodsList.size() >= 4) {
			final GoodsBaseInfo goodsBaseInfo1 = goodsList.get(0);
			imageLoader.displayImage(goodsBaseInfo1.image, goodsImageView1, null, null, goodsImageView1.getImageProgressListener());
			brandNameTextView1.setText(goodsBaseInfo1.brandName);
			final GoodsBaseInfo goodsBaseInfo2 = goodsList.get(1);
			imageLoader.displayImage(goodsBaseInfo2.image, goodsImageView2, null, null, goodsImageView2.getImageProgressListener());
			brandNameTextView2.setText(goodsBaseInfo2.brandName);
			final GoodsBaseInfo goodsBaseInfo3 = goodsList.get(2);
			imageLoader.displayImage(goodsBaseInfo3.image, goodsImageView3, null, null, goodsImageView3.getImageProgressListener());
			brandNameTextView3.setText(goodsBaseInfo3.brandName);
			final GoodsBaseInfo goodsBaseInfo4 = goodsList.get(3);
			imageLoader.displayImage(goodsBaseInfo4.image, goodsImageView4, null, null, goodsImageView4.getImageProgressListener());
			brandNameTextView4.setText(goodsBaseInfo4.brandName);
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.gotoMapBtn:
						gotoMapActivity(info.lookId);
						break;
					case R.id.goodsImageView1:
						gotoGoodsDetailActivity(info.lookId, goodsBaseInfo1.id);
						break;
					case R.id.goodsImageView2:
						gotoGoodsDetailActivity(info.lookId, goodsBaseInfo2.id);
						break;
					case R.id.goodsImageView3:
						gotoGoodsDetailActivity(info.lookId, goodsBaseInfo3.id);
						break;
					case R.id.goodsImageView4:
						gotoGoodsDetailActivity(info.lookId, goodsBaseInfo4.id);
						break;
					default:
						break;
					}
				}};
			goodsImageView1.setOnClickListener(listener);
			goodsImageView2.setOnClickListener(listener);
			goodsImageView3.setOnClickListener(listener);
			goodsImageView4.setOnClickListener(listener);
			gotoMapBtn.setOnClickListener(listener);
		}
		String[] dates = TimeUtil.getDateFormatStr(info.createTime);
		dayTextView.setText(dates[2]);
		monthTextView.setText(dates[1]);
		titleTextView.setText(info.desc);
		return convertView;
	}
	
	/**
	 * Goods page for five items, the largest layout the adapter chooses.
	 */
	private View getFiveGoodsView(final LookDetailInfo info) {
		View convertView = LayoutInflater.from(this).inflate(R.layout.look_detail_five_goods_layout, null);
		TextView subjectTextView = (TextView) convertView.findViewById(R.id.subjectTextView);
		TextView subjectEnTextView = (TextView) convertView.findViewById(R.id.subjectEnTextView);
		ProgressImageView goodsImageView1 = (ProgressImageView) convertView.findViewById(R.id.goodsImageView1);
		TextView brandNameTextView1 = (TextView) convertView.findViewById(R.id.brandNameTextView1);
		ProgressImageView goodsImageView2 = (ProgressImageView) convertView.findViewById(R.id.goodsImageView2);
		TextView brandNameTextView2 = (TextView) convertView.findViewById(R.id.brandNameTextView2);
		ProgressImageView goodsImageView3 = (ProgressImageView) convertView.findViewById(R.id.goodsImageView3);
		TextView brandNameTextView3 = (TextView) convertView.findViewById(R.id.brandNameTextView3);
		ProgressImageView goodsImageView4 = (ProgressImageView) convertView.findViewById(R.id.goodsImageView4);
		TextView brandNameTextView4 = (TextView) convertView.findViewById(R.id.brandNameTextView4);
		ProgressImageView goodsImageView5 = (ProgressImageView) convertView.findViewById(R.id.goodsImageView5);
		TextView brandNameTextView5 = (TextView) convertView.findViewById(R.id.brandNameTextView5);
		TextView dayTextView = (TextView) convertView.findViewById(R.id.dayTextView);
		TextView monthTextView = (TextView) convertView.findViewById(R.id.monthTextView);
		TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
		View gotoMapBtn = convertView.findViewById(R.id.gotoMapBtn);
		subjectTextView.setText(info.subject);
		subjectEnTextView.setText(info.subjectEn);
		ArrayList<GoodsBaseInfo> goodsList = info.goodsList;
		if (goodsList != null && goodsList.size() >= 5) {
			final GoodsBaseInfo goodsBaseInfo1 = goodsList.get(0);
			imageLoader.displayImage(goodsBaseInfo1.image, goodsImageView1, null, null, goodsImageView1.getImageProgressListener());
			brandNameTextView1.setText(goodsBaseInfo1.brandName);
			final GoodsBaseInfo goodsBaseInfo2 = goodsList.get(1);
			imageLoader.displayImage(goodsBaseInfo2.image, goodsImageView2, null, null, goodsImageView2.getImageProgressListener());
			brandNameTextView2.setText(goodsBaseInfo2.brandName);
			final GoodsBaseInfo goodsBaseInfo3 = goodsList.get(2);
			imageLoader.displayImage(goodsBaseInfo3.image, goodsImageView3, null, null, goodsImageView3.getImageProgressListener());
			brandNameTextView3.setText(goodsBaseInfo3.brandName);
			final GoodsBaseInfo goodsBaseInfo4 = goodsList.get(3);
			imageLoader.displayImage(goodsBaseInfo4.image, goodsImageView4, null, null, goodsImageView4.getImageProgressListener());
			brandNameTextView4.setText(goodsBaseInfo4.brandName);
			final GoodsBaseInfo goodsBaseInfo5 = goodsList.get(4);
			imageLoader.displayImage(goodsBaseInfo5.image, goodsImageView5, null, null, goodsImageView5.getImageProgressListener());
			brandNameTextView5.setText(goodsBaseInfo5.brandName);
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.gotoMapBtn:
						gotoMapActivity(info.lookId);
						break;
					case R.id.goodsImageView1:
						gotoGoodsDetailActivity(info.lookId, goodsBaseInfo1.id);
						break;
					case R.id.goodsImageView2:
						gotoGoodsDetailActivity(info.lookId, goodsBaseInfo2.id);
						break;
					case R.id.goodsImageView3:
						gotoGoodsDetailActivity(info.lookId, goodsBaseInfo3.id);
						break;
					case R.id.goodsImageView4:
						gotoGoodsDetailActivity(info.lookId, goodsBaseInfo4.id);
						break;
					case R.id.goodsImageView5:
						gotoGoodsDetailActivity(info.lookId, goodsBaseInfo5.id);
						break;
					default:
						break;
					}
				}};
			goodsImageView1.setOnClickListener(listener);
			goodsImageView2.setOnClickListener(listener);
			goodsImageView3.setOnClickListener(listener);
			goodsImageView4.setOnClickListener(listener);
			goodsImageView5.setOnClickListener(listener);
			gotoMapBtn.setOnClickListener(listener);
		}
		String[] dates = TimeUtil.getDateFormatStr(info.createTime);
		dayTextView.setText(dates[2]);
		monthTextView.setText(dates[1]);
		titleTextView.setText(info.desc);
		return convertView;
	}
	
	private void gotoGoodsDetailActivity(long lookId, long goodsId) {
		// GoodsDetailActivity receives both ids as long extras named lookId and goodsId.
		Intent intent = new Intent(this,GoodsDetailActivity.class);
		intent.putExtra("lookId", lookId);
		intent.putExtra("goodsId", goodsId);
		startActivity(intent);
	}
	
	private void gotoMapActivity(long lookId) {
		// The shop map is opened for the whole look by its lookId.
		Intent intent = new Intent(this,GetShopByLookMapActivity.class);
		intent.putExtra("lookId", lookId);
		startActivity(intent);
	}

	@Override
	public void onClick(View vs) {
		// Only the back button is registered with the activity itself. It goes through
		// onBackPressed, so the edited list is still returned.
		switch (vs.getId()) {
		case R.id.backBtn:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Each entry pairs a look with a page type. A new view is inflated on every instantiateItem;
	 * nothing is recycled.
	 */
	public class LookDetailPagerAdapter extends PagerAdapter {
		private ArrayList<LookDetailAdapterInfo> list = new ArrayList<LookDetailAdapterInfo>();
		/**
		 * Callers switch this to POSITION_NONE only around notifyDataSetChanged after removing an
		 * entry, so the pager drops and rebuilds every page. They switch it back to
		 * POSITION_UNCHANGED so later appends keep the existing pages.
		 */
		public void setItemPositionType(int type) {
			currentItemPositionType = type;
		}
		
		private int currentItemPositionType = PagerAdapter.POSITION_UNCHANGED;
		
		@Override
		public int getItemPosition(Object object) {
			return currentItemPositionType;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// When only one page remains, its view is left in the container.
			if (getCount() > 1) {
				container.removeView((View)object);
			}
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LookDetailAdapterInfo adapterInfo = list.get(position);
			LookDetailInfo info = adapterInfo.lookDetailInfo;
			View convertView = null;
			// type 0: look page, 1: goods page, 2: snap page
			switch (adapterInfo.type) {
			case 0:
				convertView = getNormalLookDetailView(info);
				break;
			case 2:
				convertView = getSnapLookDetailView(info);
				break;
			case 1:
				// The goods layout is chosen by the exact goods count, from 1 to 5. Any other
				// count, or a null list, leaves no view.
				if (info.goodsList != null) {
					switch (info.goodsList.size()) {
					case 1:
						convertView = getOneGoodsView(info);
						break;
					case 2:
						convertView = getTwoGoodsView(info);
						break;
					case 3:
						convertView = getThreeGoodsView(info);
						break;
					case 4:
						convertView = getFourGoodsView(info);
						break;
					case 5:
						convertView = getFiveGoodsView(info);
						break;

					default:
						break;
					}
				}
				break;
			default:
				break;
			}
			// An empty placeholder view keeps the page count in step with the list when no layout
			// matched.
			if (convertView == null) {
				convertView = new View(LookDetailActivity.this);
			}
			// The page view itself is the key object, which isViewFromObject matches by identity.
			container.addView(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return convertView;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		} 
		
		/**
		 * Replaces every entry; pages already shown are rebuilt only if the pager asks for them
		 * again.
		 */
		public void refreshList(ArrayList<LookDetailInfo> list) {
			this.list = changeListType(list);
			notifyDataSetChanged();
		}
		
		/**
		 * Appends pages after the existing ones. A null input converts to null and adds nothing,
		 * but the change is still announced.
		 */
		public void addList(ArrayList<LookDetailInfo> list) {
			ArrayList<LookDetailAdapterInfo> adapterList = changeListType(list); 
			if (this.list == null) {
				this.list = adapterList;
			} else {
				if (adapterList != null) {
					this.list.addAll(adapterList);
				}
			}
			notifyDataSetChanged();
		}
		
		public LookDetailAdapterInfo getItem(int position) {
			// An out-of-range position returns a new empty entry instead of throwing.
			return list != null && list.size() > position ? list.get(position) : new LookDetailAdapterInfo();
		}
		
		public void removeView(int position) {
			// Removes the entry without notifying the pager. Callers follow with the POSITION_NONE
			// notifyDataSetChanged sequence.
			if (list != null && list.size() > position) {
				list.remove(position);
			}
		}
		
		/**
		 * Expects a position within the list.
		 */
		private boolean isSnapPage(int position) {
			return list.get(position).type == 2;
		}
		
		/**
		 * An ordinary look becomes a type 0 look page followed by a type 1 goods page. A snap look
		 * becomes a single type 2 page, and only if the last-read date saved in preferences is not
		 * today; otherwise it yields nothing. Example: ordinary, snap, ordinary gives five pages
		 * before the snap is read today and four after.
		 */
		private ArrayList<LookDetailAdapterInfo> changeListType(ArrayList<LookDetailInfo> list) {
			ArrayList<LookDetailAdapterInfo> adapterList;
			if (list == null) {
				adapterList = null;
			} else {
				adapterList = new ArrayList<LookDetailAdapterInfo>();
				for (LookDetailInfo info : list) {
					if (info.snap == 1) {
						// Today's date and the saved date are compared as formatted strings, so
						// once a snap is read, snap pages stay hidden until the formatted date
						// changes.
						String today = TimeUtil.getFormatDate(System.currentTimeMillis());
						String lastDate = PrefManager.getPrefString("pref.key.last.snap.read.date", "");
						if (!today.equals(lastDate)) {
							LookDetailAdapterInfo adapterInfo = new LookDetailAdapterInfo();
							adapterInfo.lookDetailInfo = info;
							adapterInfo.type = 2;
							adapterList.add(adapterInfo);
						}
					} else {
						LookDetailAdapterInfo adapterNormalInfo = new LookDetailAdapterInfo();
						adapterNormalInfo.lookDetailInfo = info;
						adapterNormalInfo.type = 0;
						adapterList.add(adapterNormalInfo);
						
						LookDetailAdapterInfo adapterSnapInfo = new LookDetailAdapterInfo();
						adapterSnapInfo.lookDetailInfo = info;
						adapterSnapInfo.type = 1;
						adapterList.add(adapterSnapInfo);
					}
				}
			}
			return adapterList;
		}
	}
	
	private ViewPager.SimpleOnPageChangeListener lookPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Acts only while a snap view is waiting to be shown, and only when the selected entry
			// is the snap page.
			if (getSnapView() != null) {
				LookDetailAdapterInfo info = adapter.getItem(position);
				if (info.type == 2) {
					// Touch is locked so the user cannot swipe away during the animation;
					// onAnimationEnd or a network error unlocks it.
					viewPager.lockScreenTouchEvent(true);
					View convertView = getSnapView();
					TextView yueTextView = (TextView) convertView.findViewById(R.id.yueTextView);
					TextView houTextView = (TextView) convertView.findViewById(R.id.houTextView);
					TextView jiTextView = (TextView) convertView.findViewById(R.id.jiTextView);
					TextView fenTextView = (TextView) convertView.findViewById(R.id.fenTextView);
					// The four text views run the same animation, each starting 750 ms after the
					// previous one, at offsets 0, 750, 1500 and 2250 ms.
					Animation animation = AnimationUtils.loadAnimation(LookDetailActivity.this, R.anim.look_detail_snap_text_anim);
					yueTextView.startAnimation(animation);
					animation = AnimationUtils.loadAnimation(LookDetailActivity.this, R.anim.look_detail_snap_text_anim);
					animation.setStartOffset(750);
					houTextView.startAnimation(animation);
					animation = AnimationUtils.loadAnimation(LookDetailActivity.this, R.anim.look_detail_snap_text_anim);
					animation.setStartOffset(1500);
					jiTextView.startAnimation(animation);
					animation = AnimationUtils.loadAnimation(LookDetailActivity.this, R.anim.look_detail_snap_text_anim);
					animation.setStartOffset(2250);
					fenTextView.startAnimation(animation);
					// The listener is attached to the last animation, so it runs once the whole
					// sequence has ended.
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							viewPager.lockScreenTouchEvent(false);
							int deleteIndex = viewPager.getCurrentItem();
							// If the day-list request is still running, only a progress dialog is
							// shown. onSuccessful sees the dialog and removes the snap page when
							// the data arrives.
							if (isLoadLookData) {
								showProgressDialog("获取数据中，请稍候...");
							} else {
								int count = adapter.getCount();
								if (deleteIndex < count) {
									int lastIndex = adapter.getCount() - 1;
									// When the snap page is not the last page but the last page is
									// also a snap page, that trailing page is removed first.
									// Removing a later index leaves deleteIndex pointing at the
									// same entry.
									if (deleteIndex != lastIndex) {
										if (adapter.isSnapPage(lastIndex)) {
											adapter.removeView(lastIndex);
										}
									}
									adapter.removeView(deleteIndex);
									// Forces every page to be rebuilt so the removed page
									// disappears and the next one takes its place.
									adapter.setItemPositionType(PagerAdapter.POSITION_NONE);
									adapter.notifyDataSetChanged();
									adapter.setItemPositionType(PagerAdapter.POSITION_UNCHANGED);
								}
							}
						}
					});
					// The snap is marked read and the view cleared right away, before the
					// animation ends, so selecting the page again does not replay it.
					setReadSnap();
					setSnapView(null);
				}
			}
		}};
	
	/**
	 * Scans from the end and removes only the last snap entry in lookDetailList. Today's date is
	 * saved as the last-read date even if no snap entry was found; the server is told only when a
	 * nonzero lookId was found.
	 */
	private void setReadSnap() {
		int size = lookDetailList.size();
		long snapId = 0;
		for (int i = size - 1; i >= 0 ; i--) {
			LookDetailInfo info = lookDetailList.get(i);
			if (info.snap == 1) {
				snapId = info.lookId;
				lookDetailList.remove(i);
				isDataChange = true;
				break;
			}
		}
		PrefManager.setPrefString("pref.key.last.snap.read.date", TimeUtil.getFormatDate(System.currentTimeMillis()));
		if (snapId != 0) {
			GApp.instance().getWtHttpManager().setLookSnap(this, snapId, SET_SNAP);
		}
	}
	
	private void getDateLookList(String date) {
		// Only one day-list request runs at a time. The flag is cleared by the cancel, success and
		// network-error callbacks.
		if (!isLoadLookData) {
			isLoadLookData = true;
			GApp.instance().getWtHttpManager().getDateLookList(this, date, REQUEST_NEW_LIST);
		}
	}
	
	private BounceBackViewPager.BounceBackViewListener bounceBackViewListener = new BounceBackViewPager.BounceBackViewListener() {
		@Override
		public void onMove(float maxX, float x) {
			// The circle fills as the drag passes one sixth of maxX, and it is full a further
			// quarter of maxX later. For example, with maxX 600, x 100 gives 0, x 250 gives 1 and
			// x 400 gives 2.
			float percent = (x - maxX / 6) / (maxX / 4);
			circleView.setPercent(percent);
		}

		@Override
		public void onRightMoveUp() {
			// Loading starts only when the finger is released with the circle at least full.
			if (circleView.getPercent() >= 1) {
				showProgressDialog("获取数据中，请稍候...");
				// If a request is already running, only the dialog appears, and it is dismissed
				// when that request ends.
				getDateLookList(lastDateStr);
			}
		}
		
		@Override
		public void onLeftMoveUp() {
		}
	};
	
	/**
	 * Returns the day before the given date, with Calendar rolling back across month and year. If
	 * parsing fails, the current date is used instead.
	 */
	private String getLastDateStr(String currentDateStr) {  
	    Date dBefore = new Date();
	    try {
			 Date dNow = TimeUtil.parseStringToDate(currentDateStr);
		     Calendar calendar = Calendar.getInstance(); 
		     calendar.setTime(dNow); 
		     calendar.add(Calendar.DAY_OF_MONTH, -1);   
		     dBefore = calendar.getTime();  
	    } catch (ParseException e) {  
	    	e.printStackTrace();  
	    }  
	    return TimeUtil.getFormatDate(dBefore);  
	}
	
	@Override
	public void onCacel(int token) {
		// A cancelled day-list request lets the next pull or snap page start a new one.
		switch (token) {
		case REQUEST_NEW_LIST:
			isLoadLookData = false;
			break;

		default:
			break;
		}
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// Success is checked before the token; the failure branch below resets only the day-list
		// state.
		if (ResultData.hasSuccess(resultData)) {
			switch (token) {
			case REQUEST_NEW_LIST:
				isLoadLookData = false;
				LookListInfoParser parser = (LookListInfoParser)resultData.inflater();
				if (parser != null) {
					// The date steps back only when the result parses, so a null parser leaves the
					// same date for the next request.
					lastDateStr = getLastDateStr(lastDateStr);
					setBgDate(lastDateStr);
					adapter.addList(parser.lookDetailList);
					// A showing dialog means the user is waiting, either after pulling past the
					// end or after the snap animation ended mid-load. A snap page there is removed
					// now; otherwise the pager steps to the next page, the first of the appended
					// ones.
					if (isProgressShowing()) {
						int lastIndex = viewPager.getCurrentItem();
						if (adapter.isSnapPage(lastIndex)) {
							adapter.removeView(lastIndex);
							adapter.setItemPositionType(PagerAdapter.POSITION_NONE);
							adapter.notifyDataSetChanged();
							adapter.setItemPositionType(PagerAdapter.POSITION_UNCHANGED);
						} else {
							viewPager.setCurrentItem(lastIndex + 1, true);
						}
					}
				}
				dismissDialog();
				break;
			}
		} else if (token == REQUEST_NEW_LIST) {
			// A failed day-list result clears the flag so another attempt can start, and it closes
			// any waiting dialog.
			isLoadLookData = false;
			dismissDialog();
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		// The dialog is dismissed for any token. A day-list error also unlocks pager touch, which
		// the snap animation may have locked.
		dismissDialog();
		switch (token) {
		case REQUEST_NEW_LIST:
			isLoadLookData = false;
			viewPager.lockScreenTouchEvent(false);
			break;

		default:
			break;
		}
	}
	
	private void finishActivityEvent() {
		// After a snap entry is removed, the edited list goes back under the extra "list" with
		// RESULT_OK; otherwise the default back behaviour runs.
		if (isDataChange) {
			Intent data = new Intent();
			data.putExtra("list", lookDetailList);
			setResult(RESULT_OK, data);
			finish();
		} else {
			super.onBackPressed();
		}
		// Removes the exit transition in both branches.
		overridePendingTransition(0, 0);
	} 
	
	@Override
	public void onBackPressed() {
		// Every back path, including the back button, goes through finishActivityEvent so the
		// result is set before closing.
		finishActivityEvent();
	}
}
