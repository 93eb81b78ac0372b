/*
 * Shows the wallet's available and pending balances and, below them, a promotion area built from
 * the exchange mall list. Creating the view shows the loading state and fires two requests in
 * parallel, and onSuccessful routes each reply by its reqId. A wallet reply updates the balances,
 * and if the credit changed after the promotion area was built, it rebuilds that area from the
 * mall list cached by the earlier list reply. The takePicTextView label also acts as a mode flag
 * that onClick reads, and network failures either show the error page or schedule a retry of the
 * list.
 */
package com.belnenia.ui.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.data.pref.UserPrefManager;
import com.belnenia.entity.BusinessEventInfo;
import com.belnenia.entity.ExchangeInfo;
import com.belnenia.methods.BusinessEventHelper;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ExchangeMallListParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.network.http.packet.WalletSummayParser;
import com.belnenia.ui.adapter.ExchangeMallListAdapter;
import com.belnenia.ui.view.InnerListView;
import com.belnenia.util.CacheFileUtil;
import com.belnenia.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class WalletSummayFragment extends Fragment implements UICallBack,View.OnClickListener {
	/**
	 * Request ids passed as reqId to the HTTP manager and compared in onSuccessful and onNetError
	 * to tell the two replies apart.
	 */
	private static final int GET_WALLET_SUMMAY_DATA = 0;
	private static final int GET_EXCHANGE_LIST = 1;

	private ScrollView scrollView;
	private View contentLayout;
	private TextView takePicTextView;
	private TextView availableTextView1,availableTextView2;
	private TextView checkPriceTextView1,checkPriceTextView2;
	private View newImageView;

	private View errorLayout;
	private View loadingLayout;
	
	private View availableLayout;
	private View zeroLayout;
	private View checkLayout;

	/**
	 * setViewData writes this label only when a balance is positive, and onClick compares the
	 * label with it to choose between the detail screen and the scan list.
	 */
	private static final String TAKE_PIC_TEXT = "流水";
	/**
	 * Request code for ExchangeItemDetailActivity; a RESULT_OK return with this code makes
	 * onActivityResult reload the mall list.
	 */
	private static final int ACTIVITY_RESULT_EXCHANGE_ITEM = 0;

	private InnerListView exchangeListView;
	private ExchangeMallListAdapter exchangeAdapter;
	
	private View promotionLayout;
	private View exchangeItemLayout;
	
	private TextView promotionTextView;
	private TextView gotoExchangeTextView;
	
	private TextView canBuyTitleTextView;
	private View willCanBuyLayout;
	private LinearLayout canBuyLayout;
	/**
	 * Becomes true the first time setPromotionLayout gets a non-empty list and is never reset; a
	 * changed credit triggers a rebuild from cache only when this is true.
	 */
	private boolean isFillPromotionLayout = false;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// initView must run first because showLoadingLayout and both response handlers use the
		// fields it assigns; either reply that succeeds later swaps loading for content.
		View view = inflater.inflate(R.layout.activity_fragment_wallet_summay,container, false);
		initView(view);
		showLoadingLayout();
		getWalletSummayData();
		getExchangeListData();
		return view;
	}

	private void initView(View rootView) {
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
		errorLayout = rootView.findViewById(R.id.errorLayout);
		loadingLayout = rootView.findViewById(R.id.loadingLayout);

		contentLayout = rootView.findViewById(R.id.contentLayout);
		availableLayout = rootView.findViewById(R.id.availableLayout);
		checkLayout = rootView.findViewById(R.id.checkLayout);
		zeroLayout = rootView.findViewById(R.id.zeroLayout);
		promotionLayout = rootView.findViewById(R.id.promotionLayout);
		exchangeItemLayout = rootView.findViewById(R.id.exchangeItemLayout);

		promotionTextView = (TextView) rootView.findViewById(R.id.promotionTextView);
		canBuyTitleTextView = (TextView) rootView.findViewById(R.id.canBuyTitleTextView);
		willCanBuyLayout = rootView.findViewById(R.id.willCanBuyLayout);
		canBuyLayout = (LinearLayout) rootView.findViewById(R.id.canBuyLayout);
		gotoExchangeTextView = (TextView) rootView.findViewById(R.id.gotoExchangeTextView);
		
		
		takePicTextView = (TextView) rootView.findViewById(R.id.takePicTextView);

		newImageView = rootView.findViewById(R.id.newImageView);

		availableTextView1 = (TextView) rootView.findViewById(R.id.availableTextView1);
		availableTextView2 = (TextView) rootView.findViewById(R.id.availableTextView2);
		checkPriceTextView1 = (TextView) rootView.findViewById(R.id.checkPriceTextView1);
		checkPriceTextView2 = (TextView) rootView.findViewById(R.id.checkPriceTextView2);

		exchangeListView = (InnerListView) rootView.findViewById(R.id.exchangeListView);
		exchangeAdapter = new ExchangeMallListAdapter(getActivity());
		exchangeListView.setAdapter(exchangeAdapter);
		exchangeListView.setOnItemClickListener(exchangeListItemClickEvent);
		// Whatever height the InnerListView reports is written back as its layout height; the cast
		// assumes the list's parent is a LinearLayout.
		exchangeListView.setOnMeasureListener(new InnerListView.OnMeasureListener() {
			@Override
			public void measure(int width, int height) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) exchangeListView.getLayoutParams();
				params.height = height;
				exchangeListView.setLayoutParams(params);
			}
		});

		// contentLayout and takePicTextView share one branch in onClick, so tapping either does
		// the same thing.
		rootView.findViewById(R.id.retryBtn).setOnClickListener(this);
		gotoExchangeTextView.setOnClickListener(this);
		zeroLayout.setOnClickListener(this);
		takePicTextView.setOnClickListener(this);
		contentLayout.setOnClickListener(this);
	}


	/**
	 * Splits each formatted amount at the first '.', e.g. "12.50" puts "12." in the first view and
	 * "50" plus the reciept name in the second; with no '.' indexOf gives -1, so the first view
	 * gets "" and the second the whole string.
	 */
	private void setViewData(double pendingReciept,double availableReciept) {
		String availableRecieptStr = StringUtil.getFormatDecimalString(availableReciept + "", 2);
		int pointIndex = availableRecieptStr.indexOf(".");
		availableTextView1.setText(availableRecieptStr.substring(0, pointIndex + 1));
		availableTextView2.setText(availableRecieptStr.substring(pointIndex + 1) + getActivity().getString(R.string.recieptName));

	
		String pendingRecieptStr = StringUtil.getFormatDecimalString(pendingReciept + "", 2);
		pointIndex = pendingRecieptStr.indexOf(".");
		checkPriceTextView1.setText(pendingRecieptStr.substring(0, pointIndex + 1));
		checkPriceTextView2.setText(pendingRecieptStr.substring(pointIndex + 1) + getActivity().getString(R.string.recieptName));


		// Any positive balance shows both amount rows; when both are zero or below, the zero
		// layout appears and the label changes, which sends later taps to the scan list instead.
		if (pendingReciept > 0 || availableReciept > 0) {
			showNormalConetntLayout();
			takePicTextView.setText(TAKE_PIC_TEXT);
		} else {
			showZeroLayout();
			takePicTextView.setText("拍小票");
		}
	}

	
	/**
	 * Opens the tapped hot item with ACTIVITY_RESULT_EXCHANGE_ITEM so a RESULT_OK return reloads
	 * the list.
	 */
	private AdapterView.OnItemClickListener exchangeListItemClickEvent = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ExchangeInfo exchangeInfo = exchangeAdapter.getItem(position);
			ExchangeItemDetailActivity.startThisActivity(WalletSummayFragment.this, exchangeInfo, ACTIVITY_RESULT_EXCHANGE_ITEM);
		}
	};

	
	/**
	 * A null activity, null list or empty list hides both sections and returns early. Otherwise
	 * the caller's list is sorted in place by price. The first item priced above the wallet's
	 * available credit whose onSellNums is not zero becomes the target item, and up to three items
	 * below it become the buy-now row. Hot items outside both groups go to the list.
	 */
	private void setPromotionLayout(ArrayList<ExchangeInfo> list) {
		if (getActivity() == null || list == null || list.size() == 0) {
			promotionLayout.setVisibility(View.GONE);
			exchangeItemLayout.setVisibility(View.GONE);
			return;
		}
		
		promotionLayout.setVisibility(View.VISIBLE);
		isFillPromotionLayout = true;
		// Reads the credit stored by GApp.saveUserWalletCredit, which onSuccessful updates from
		// each wallet reply.
		double availableCredit = GApp.instance().getUserInfo().walletAvailableCredit;
		// 对价位进行排序
		Collections.sort(list, new Comparator<ExchangeInfo>() {
			@Override
			public int compare(ExchangeInfo o1, ExchangeInfo o2) {
				return Double.compare(o1.reciept, o2.reciept);
			}
		});

		// 第一档商品提升
		ExchangeInfo firstPromotionInfo = null;
		// Starts at size so that, with no target item, the backward scan below begins from the
		// most expensive item.
		int index = list.size();
		for (int i=0,size=list.size(); i<size; i++) {
			ExchangeInfo info = list.get(i);
			if (info.reciept > availableCredit && info.onSellNums!=0) {
				firstPromotionInfo = info;
				index = i;
				break;
			}
		}
		// 立即可兑项
		ArrayList<ExchangeInfo> canBuyList = new ArrayList<ExchangeInfo>();
		// 依据提升位置寻找立即购买项
		for (int hasCount = 3; hasCount > 0 && --index >= 0;) {
			// Walks backward from the slot just below the target, collecting up to three items
			// with onSellNums > 0, so canBuyList runs from highest to lowest price. Example:
			// credit 100 and sorted prices 50 (stock 10), 80 (stock 0), 90 (stock 5), 120 (stock
			// 3): the target is 120, the gap shown is 20, and canBuyList is [90, 50]. Every
			// collected item costs at most the credit, because any pricier item in stock would
			// have been taken as the target.
			ExchangeInfo tempInfo = list.get(index);
			if (tempInfo.onSellNums > 0) {
				canBuyList.add(tempInfo);
				hasCount--;
			}
		}
		
		// 填充上方提升项
		if (firstPromotionInfo != null) {
			// Fills the upper card with the target item and the amount still missing; the lower
			// row's title changes to match.
			willCanBuyLayout.setVisibility(View.VISIBLE);
			promotionTextView.setVisibility(View.VISIBLE);
			promotionTextView.setText("还需" + StringUtil.getRecieptFormatString(firstPromotionInfo.reciept - availableCredit) + "，即可购买:");
			canBuyTitleTextView.setText("或立即购买:");

			ImageView imageView = (ImageView) willCanBuyLayout.findViewById(R.id.imageView);
			TextView titleTextView = (TextView) willCanBuyLayout.findViewById(R.id.titleTextView);
			TextView onSaleNumsTextView = (TextView) willCanBuyLayout.findViewById(R.id.onSaleNumsTextView);
			TextView subjectTextView = (TextView) willCanBuyLayout.findViewById(R.id.subjectTextView);
			TextView recieptTextView = (TextView) willCanBuyLayout.findViewById(R.id.recieptTextView);
			View sellNumZeroView = willCanBuyLayout.findViewById(R.id.sellNumZeroView);
			
			subjectTextView.setMaxLines(2);
			ImageLoader.getInstance().displayImage(firstPromotionInfo.image, imageView);
			titleTextView.setText(firstPromotionInfo.title);
			subjectTextView.setText(firstPromotionInfo.subject);
			recieptTextView.setText(StringUtil.getRecieptFormatString(firstPromotionInfo.reciept));

			if (firstPromotionInfo.onSellNums == 0) {
				sellNumZeroView.setVisibility(View.VISIBLE);
				onSaleNumsTextView.setVisibility(View.GONE);
			}else if(firstPromotionInfo.onSellNums <=50){
				sellNumZeroView.setVisibility(View.GONE);
				onSaleNumsTextView.setVisibility(View.VISIBLE);
				onSaleNumsTextView.setText("货源紧张");
				onSaleNumsTextView.setTextColor(getResources().getColor(R.color.color_e60012));
			} else {
				sellNumZeroView.setVisibility(View.GONE);
				onSaleNumsTextView.setVisibility(View.VISIBLE);
				onSaleNumsTextView.setText("货源充足");
				onSaleNumsTextView.setTextColor(getResources().getColor(R.color.color_d2ccc5));
			}
			
			// Tapping the card opens the item's detail screen, and GotoMallClickEvent also logs
			// the event.
			willCanBuyLayout.setOnClickListener(new GotoMallClickEvent(firstPromotionInfo));
			// 埋点[首页品牌商品-更多价位]
			BusinessEventHelper.getInstance().saveEventInfo(new BusinessEventInfo("scgt1", 0));

		} else {
			// With no item above the credit, the upper card and the gap text are hidden and only
			// the buy-now title remains.
			promotionTextView.setVisibility(View.GONE);
			willCanBuyLayout.setVisibility(View.GONE);
			canBuyTitleTextView.setText("立即购买:");
		}

		// 填充可购买项(显示3档)
		canBuyLayout.removeAllViews();
		// The row is cleared just before this, so repeated calls after a credit change or a reload
		// do not stack cells.
		if (canBuyList.size() > 0) {
			// 埋点[首页品牌商品-当前可购买]
			BusinessEventHelper.getInstance().saveEventInfo(new BusinessEventInfo("scgt2", 0));
			canBuyTitleTextView.setVisibility(View.VISIBLE);
			// Only the middle cell (i == 1) gets zero size with weight 1, so it takes the space
			// left after the other two, which are added with default parameters.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			
			// Always adds three cells; missing items become INVISIBLE rather than GONE, so with
			// one or two items the slots keep their place.
			for (int i = 0; i < 3; i++) {
				ExchangeInfo temp = null;
				if (canBuyList.size() > i) {
					temp = canBuyList.get(i);
				}

				View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_promotion_can_buy_layout, null);
				if (temp != null) {
					ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
					TextView priceTextView = (TextView) view.findViewById(R.id.priceTextView);
					ImageLoader.getInstance().displayImage(temp.image,imageView);
					priceTextView.setText(StringUtil.getRecieptFormatString(temp.reciept));
					view.setOnClickListener(new GotoMallClickEvent(temp));
				} else {
					view.setVisibility(View.INVISIBLE);
				}
				if (i == 1) {
					canBuyLayout.addView(view, params);
				} else {
					canBuyLayout.addView(view);
				}
			}
		} else {
			canBuyTitleTextView.setVisibility(View.GONE);
		}

		// 填充下方
		if (firstPromotionInfo != null) {
			// Appending the target lets setHotMallList exclude it too, so no item in the cards
			// above repeats in the hot list.
			canBuyList.add(firstPromotionInfo);
		}
		setHotMallList(list, canBuyList);
	}
	
	/**
	 * Holds one item so each card opens its own detail screen and logs the buy-now event.
	 */
	private class GotoMallClickEvent  implements View.OnClickListener{
		private ExchangeInfo info;
		public GotoMallClickEvent(ExchangeInfo info){
			this.info = info;
		}
		@Override
		public void onClick(View v) {
			ExchangeItemDetailActivity.startThisActivity(WalletSummayFragment.this, info, ACTIVITY_RESULT_EXCHANGE_ITEM);
			// 埋点[首页品牌商品-立即购买
			BusinessEventHelper.getInstance().saveEventInfo(new BusinessEventInfo("scgt3", 0));
		}
	}
	
	/**
	 * Keeps items with isHot == 1 whose id is not in removeList. Each match is removed from
	 * removeList, so one entry hides only one item; a second hot item with the same id is still
	 * shown. When nothing is kept, the section turns INVISIBLE and the adapter keeps its earlier
	 * rows. The button title counts every item in mallList, not only the hot ones.
	 */
	private void setHotMallList(ArrayList<ExchangeInfo> mallList, ArrayList<ExchangeInfo> removeList) {
		ArrayList<ExchangeInfo> hotList = new ArrayList<ExchangeInfo>();
		for (ExchangeInfo info : mallList) {
			if (info.isHot == 1) {
				boolean needRemove = false;
				// 如果在removeList中找到,则不显示
				if (removeList != null) {
					for (int i = removeList.size() - 1; i >= 0; i--) {
						ExchangeInfo remove = removeList.get(i);
						if (remove.id == info.id) {
							needRemove = true;
							removeList.remove(i);
							break;
						}
					}
				}
				if (!needRemove) {
					hotList.add(info);
				}
			}
		}
		
		if (!hotList.isEmpty()) {
			exchangeItemLayout.setVisibility(View.VISIBLE);
			exchangeAdapter.refreshList(hotList);
		}else{
			exchangeItemLayout.setVisibility(View.INVISIBLE);
		}
		
		if (mallList == null || mallList.isEmpty()) {
			gotoExchangeTextView.setText("全部商品");
		} else {
			gotoExchangeTextView.setText("全部商品(" + mallList.size() + ")");
		}
	}
	
	private void refreshNewViewState() {
		// A stored value above zero shows the new-badge; zero or a missing key hides it.
		if (UserPrefManager.getPrefInt("pref.key.wallet.detail.state", 0) > 0) {
			newImageView.setVisibility(View.VISIBLE);
		} else {
			newImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Last time a throttled wallet refresh was sent. The request from onCreateView does not set
	 * it, so the first onResume with an active wallet fetches again.
	 */
	private long lastWalletRefreshTime = 0;
	private void refreshWalletData() {
		long current = System.currentTimeMillis();
		// Skips the fetch unless more than 5000 ms have passed, e.g. onResume at t=0 followed by
		// setUserVisibleHint at t=2000 sends one request.
		if (GApp.instance().isWalletActive() && current - lastWalletRefreshTime > 5000) {
			getWalletSummayData();
			lastWalletRefreshTime = current;
		}
	}

	private void getWalletSummayData() {
		GApp.instance().getWtHttpManager().getWalletSummay(WalletSummayFragment.this,GET_WALLET_SUMMAY_DATA);
	}
	
	private void getExchangeListData(){
		GApp.instance().getWtHttpManager().getExchangeMallList(this, GET_EXCHANGE_LIST);
	}

	/**
	 * Loading, error and the scroll content are exclusive; each of the three show methods sets all
	 * of them.
	 */
	private void showErrorLayout() {
		loadingLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.GONE);
	}
	
	private void showContentLayout() {
		loadingLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Both zero and normal states first call showContentLayout, then choose which rows show inside
	 * the scroll content.
	 */
	private void showZeroLayout() {
		showContentLayout();
		checkLayout.setVisibility(View.GONE);
		availableLayout.setVisibility(View.GONE);
		zeroLayout.setVisibility(View.VISIBLE);
	}
	
	private void showNormalConetntLayout() {
		showContentLayout();
		checkLayout.setVisibility(View.VISIBLE);
		availableLayout.setVisibility(View.VISIBLE);
		zeroLayout.setVisibility(View.GONE);
	}
	
	private void showLoadingLayout() {
		loadingLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		scrollView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contentLayout:
		case R.id.takePicTextView:
			// The label's current text, set by setViewData, decides the target: the constant opens
			// WalletDetailActivity and logs, any other text (including before data arrives) opens
			// the scan list.
			if (TAKE_PIC_TEXT.equals(takePicTextView.getText().toString())) {
				startActivity(new Intent(getActivity(), WalletDetailActivity.class));
				// 埋点[钱包-流水]
				BusinessEventHelper.getInstance().saveEventInfo(new BusinessEventInfo("qb7", 0));
			} else {
				ScanBrandListActivity.startThisActivity(getActivity());
			}
			break;
		case R.id.zeroLayout:
			ScanBrandListActivity.startThisActivity(getActivity());
			break;
		case R.id.gotoExchangeTextView:
			startActivity(new Intent(getActivity(), ExchangeMallListActivity.class));
			BusinessEventHelper.getInstance().saveEventInfo(new BusinessEventInfo("qb3", 0));
			break;
		// Retry only asks for the wallet summary again; the mall list retries itself from
		// onNetError.
		case R.id.retryBtn:
			showLoadingLayout();
			getWalletSummayData();
			break;
		}
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int reqId) {
		// A reply that is not successful shows the error page whichever request it answers, hiding
		// the content even if the other request succeeded.
		if (ResultData.hasSuccess(resultData)) {
			if (reqId == GET_WALLET_SUMMAY_DATA) {
				showContentLayout();
				WalletSummayParser parser = (WalletSummayParser) resultData.inflater();
				if (parser != null && getActivity()!=null) {
					// 重新获取活动信息
					double availableCredit = GApp.instance().getUserInfo().walletAvailableCredit;
					// Compares the stored credit with the new reply before it is overwritten; a
					// change rebuilds the promotion from the raw list saved under
					// "exchangeMallCache", and an empty or unparsable cache leaves the area
					// unchanged.
					if (availableCredit != parser.availableReciept && isFillPromotionLayout) {
						CacheFileUtil.getCache("exchangeMallCache",new CacheFileUtil.CacheListener() {
							@Override
							public void onGetCache(String cache) {
								ExchangeMallListParser parser = new ExchangeMallListParser();
								parser.parser(cache);
								if (parser.list != null && parser.list.size() > 0) {
									setPromotionLayout(parser.list);
								}
							}
						});
					}
					// The credit is saved only after the comparison above, since saving it first
					// would make the two values always equal.
					GApp.instance().saveUserWalletCredit(parser.availableReciept, parser.pendingReciept);
					setViewData(parser.pendingReciept, parser.availableReciept);
				}
			} else if (reqId == GET_EXCHANGE_LIST) {
				// The content is shown even if the wallet reply has not arrived, and the raw reply
				// is cached even when its list is empty.
				ExchangeMallListParser parser = (ExchangeMallListParser)resultData.inflater();
				showContentLayout();
				if(parser!=null){
					if (parser.list != null && parser.list.size() > 0) {
						setPromotionLayout(parser.list);
					}
					CacheFileUtil.saveCache("exchangeMallCache", resultData.getDataStr());
				}
			}
		} else {
			showErrorLayout();
		}
	}

	@Override
	public void onCacel(int taskId) {

	}

	@Override
	public void onNetError(int errorCode,String description, int taskId, int reqId) {
		// A failed wallet request shows the error page with its retry button; a failed list
		// request hides both list sections instead.
		if (reqId == GET_WALLET_SUMMAY_DATA) {
			showErrorLayout();
		} else if(reqId == GET_EXCHANGE_LIST){
			exchangeItemLayout.setVisibility(View.INVISIBLE);
			promotionLayout.setVisibility(View.GONE);

			// 失败后定时重试
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getExchangeListData();
				}
			}, 5000);

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning RESULT_OK from the detail screen reloads the mall list, which rebuilds the
		// promotion area.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == ACTIVITY_RESULT_EXCHANGE_ITEM){
				getExchangeListData();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Wallet refresh and the badge run only for a logged-in user; the scroll resets to the top
		// on every resume.
		if (GApp.instance().isLogin()) {
			refreshWalletData();
			refreshNewViewState();
		}
		scrollView.smoothScrollTo(0, 0);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Treats a visibility change of the resumed page as a resume, so wallet refresh and the
		// new-badge state also run when the page is shown. Before that the page has no view yet.
		if (isResumed()) {
			onResume();
		}
	}
}
