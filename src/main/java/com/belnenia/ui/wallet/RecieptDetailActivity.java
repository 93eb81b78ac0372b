/*
 * Shows the details of one wallet receipt and, under them, a short list of exchange items the
 * user's wallet credit can or almost can buy. The receipt either arrives serialized in the launch
 * intent or is fetched by id through the HTTP manager, whose answers come back through the
 * UICallBack methods keyed by request tag; a fetched receipt is stored in the recieptInfo field
 * and initData runs again to fill the views. The promotion list is first built from a cached raw
 * response and is refreshed from the network only after an exchange item screen returns RESULT_OK,
 * with each fresh response written back to the same cache key. An error layout replaces the scroll
 * view when the receipt fetch fails, and its retry button repeats that fetch.
 */
package com.belnenia.ui.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.BusinessEventInfo;
import com.belnenia.entity.ExchangeInfo;
import com.belnenia.entity.RecieptInfo;
import com.belnenia.methods.BusinessEventHelper;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ExchangeMallListParser;
import com.belnenia.network.http.packet.RecieptInfoParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.activity.BigPhotoActivity;
import com.belnenia.ui.activity.FeedbackActivity;
import com.belnenia.ui.activity.MainActivity2;
import com.belnenia.ui.view.GifView;
import com.belnenia.ui.view.InnerGridView;
import com.belnenia.util.CacheFileUtil;
import com.belnenia.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import com.belnenia.util.Utils;

public class RecieptDetailActivity extends BaseActivity implements
		OnClickListener, UICallBack {

	/**
	 * Request code for ExchangeItemDetailActivity; its RESULT_OK answer triggers a fresh exchange
	 * list download in onActivityResult.
	 */
	private static final int ACTIVITY_RESULT_EXCHANGE_ITEM = 0;

	/**
	 * HTTP request tags, handed to the manager and returned unchanged to onSuccessful and
	 * onNetError so each answer is routed to its handler.
	 */
	private static final int GET_RECIEPT_DATA = 0;

	private static final int GET_EXCHANGE_LIST = 1;

	/**
	 * Null until the receipt is known, either from the intent extra or from a successful
	 * GET_RECIEPT_DATA response.
	 */
	private RecieptInfo recieptInfo = null;

	/**
	 * Read from the intent only when no serialized receipt was passed, so it stays null for the
	 * serialized-info launch path.
	 */
	private String recieptId;

	private InnerGridView picGridView;

	private TextView brandTextView, discountTimeTextView, discountDescTextView;

	private TextView checkReciepTextView, userPriceTextView, checkPriceTextView;

	private TextView subjectTextView, defaultNoticeTextView1, noticeTextView;

	private ImageView checkStatusImageView;

	private GifView gifView;

	private TextView confirmTextView;

	private View errorLayout;

	private ScrollView scrollView;

	private View promotionLayout, willCanBuyLayout;

	private LinearLayout canBuyLayout;

	private TextView promotionTextView, canBuyTitleTextView;

	/**
	 * Opens the full-size photo viewer with the grid adapter's whole image list and the tapped
	 * position.
	 */
	private OnItemClickListener picGridViewOnItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			BigPhotoActivity.startBigPhotoActivity(
					RecieptDetailActivity.this,
					((PicGridViewAdapter) parent.getAdapter()).getList(),
					position);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_reciept_detail);

		Intent intent = getIntent();
		// The serialized receipt takes priority; the id extra is read only as a fallback.
		recieptInfo = (RecieptInfo) intent.getSerializableExtra("recieptInfo");

		if (recieptInfo == null) {
			recieptId = intent.getStringExtra("recieptId");
		}

		// With neither extra the screen has nothing to load; returning here keeps initView and
		// initData from running on a finishing activity.
		if (recieptInfo == null && StringUtil.isEmptyString(recieptId)) {
			this.finish();
			return;
		}

		initView();

		initData();
	}

	/**
	 * Makes the "contact us" part of the help line tappable, drawn in the link color but without
	 * an underline.
	 */
	private class ContactUsClickableSpan extends ClickableSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			// recieptId is null when the screen was opened with a serialized receipt, so the
			// receipt's own id is used as the feedback order id instead.
			String orderId = recieptId;
			if (StringUtil.isEmptyString(orderId) && recieptInfo != null) {
				orderId = recieptInfo.id;
			}
			FeedbackActivity.startFeedBackActivity(RecieptDetailActivity.this,
					"wallet_credit", orderId);

			BusinessEventInfo eventInfo = new BusinessEventInfo("qb9", 0);
			BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
		}
	}

	private void initView() {
		errorLayout = findViewById(R.id.errorLayout);
		scrollView = (ScrollView) findViewById(R.id.scrollView);

		brandTextView = (TextView) findViewById(R.id.brandTextView);
		discountTimeTextView = (TextView) findViewById(R.id.discountTimeTextView);
		discountDescTextView = (TextView) findViewById(R.id.discountDescTextView);
		checkReciepTextView = (TextView) findViewById(R.id.checkReciepTextView);
		userPriceTextView = (TextView) findViewById(R.id.userPriceTextView);
		checkPriceTextView = (TextView) findViewById(R.id.checkPriceTextView);
		checkStatusImageView = (ImageView) findViewById(R.id.checkStatusImageView);

		subjectTextView = (TextView) findViewById(R.id.subjectTextView);
		defaultNoticeTextView1 = (TextView) findViewById(R.id.defaultNoticeTextView1);
		noticeTextView = (TextView) findViewById(R.id.noticeTextView);

		confirmTextView = (TextView) findViewById(R.id.confirmTextView);

		picGridView = (InnerGridView) findViewById(R.id.picGridView);

		gifView = (GifView) findViewById(R.id.gifView);

		promotionLayout = findViewById(R.id.promotionLayout);
		promotionTextView = (TextView) findViewById(R.id.promotionTextView);
		canBuyTitleTextView = (TextView) findViewById(R.id.canBuyTitleTextView);

		willCanBuyLayout = findViewById(R.id.willCanBuyLayout);

		canBuyLayout = (LinearLayout) findViewById(R.id.canBuyLayout);

		// The user's submitted price is struck through; it is shown only when it differs from the
		// checked price.
		userPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		TextView contactUsTextView = (TextView) findViewById(R.id.contactUsTextView);
		SpannableString ss = new SpannableString("如有疑问,请联系我们");
		// The span covers exactly the trailing "联系我们" characters, found by subtracting that word's
		// length from the full string length.
		ss.setSpan(new ContactUsClickableSpan(),
				ss.length() - "联系我们".length(), ss.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		contactUsTextView.setText(ss);
		// LinkMovementMethod is required or taps on the ClickableSpan are not delivered.
		contactUsTextView.setMovementMethod(LinkMovementMethod.getInstance());

		findViewById(R.id.walletBtn);

		picGridView.setOnItemClickListener(picGridViewOnItemClick);

		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.walletBtn).setOnClickListener(this);
		findViewById(R.id.retryBtn).setOnClickListener(this);
	}

	/**
	 * Safe to call again: when the receipt is still missing it starts the fetch, and onSuccessful
	 * calls it again once the receipt arrives. Each call also reloads the promotion list from
	 * cache.
	 */
	private void initData() {
		if (recieptInfo != null) {
			if (recieptInfo.brandInfo != null) {
				brandTextView.setText(recieptInfo.brandInfo.brandDisplayName);
			}
			discountTimeTextView.setText(recieptInfo.discountEndTime);
			discountDescTextView.setText(recieptInfo.discountDesc);
			checkReciepTextView.setText(StringUtil
					.getRecieptFormatString(recieptInfo.reciept));
			checkPriceTextView.setText(StringUtil
					.getFormatDecimalString("" + recieptInfo.checkPrice, 2)
					+ "元");

			// Prices are compared as exact numbers, so the struck-through user price is hidden
			// only when both values are identical.
			if (recieptInfo.userPrice != recieptInfo.checkPrice) {
				userPriceTextView.setVisibility(View.VISIBLE);
				userPriceTextView.setText(StringUtil.getFormatDecimalString(""
						+ recieptInfo.userPrice, 2)
						+ "元");
			} else {
				userPriceTextView.setVisibility(View.GONE);
			}

			// Defaults set before the status switch, so only the statuses in the first group need
			// to switch the default notice on.
			defaultNoticeTextView1.setVisibility(View.GONE);
			checkStatusImageView.setVisibility(View.VISIBLE);
			// Status groups: 0, 8, 9, 10 use the pending icon and text; 1, 4, 5, 6, 7 and 3 report
			// the amount as deposited (3 with its own icon); 2 shows the rejection text; any other
			// value leaves the icon, text and animation as the layout defines them.
			switch (recieptInfo.status) {
			case 0:
			case 8:
			case 9:
			case 10:
				defaultNoticeTextView1.setVisibility(View.VISIBLE);
				checkStatusImageView
						.setImageResource(R.drawable.reciept_status_pending_icon);
				userPriceTextView.setVisibility(View.GONE);
				// For these statuses the checked price slot shows the user's submitted price
				// instead, and the struck-through copy is hidden.
				checkPriceTextView.setText(StringUtil.getFormatDecimalString(""
						+ recieptInfo.userPrice, 2)
						+ "元");
				confirmTextView.setText("您的"
						+ StringUtil.getRecieptFormatString(recieptInfo.reciept)
						+ "待审核通过后存入");
				gifView.setMovieResource(R.drawable.icon_shenhezhong);
				break;
			case 1:
			case 4:
			case 5:
			case 6:
			case 7:
				checkStatusImageView
						.setImageResource(R.drawable.reciept_status_pass_icon);
				confirmTextView.setText("您的"
						+ StringUtil.getRecieptFormatString(recieptInfo.reciept)
						+ "已经存入您的美衣钱包");
				gifView.setMovieResource(R.drawable.gif_money);
				break;
			case 2:
				checkStatusImageView
						.setImageResource(R.drawable.reciept_status_reject_icon);
				confirmTextView.setText("很抱歉，您的小票审核未通过");
				confirmTextView.setTextColor(getResources().getColor(
						R.color.color_333333));
				gifView.setMovieResource(R.drawable.gif_cry);
				break;
			case 3:
				checkStatusImageView
						.setImageResource(R.drawable.reciept_status_part_pass_icon);
				confirmTextView.setText("您的"
						+ StringUtil.getRecieptFormatString(recieptInfo.reciept)
						+ "已经存入您的美衣钱包");
				gifView.setMovieResource(R.drawable.gif_money);
				break;
			default:
				break;
			}

			subjectTextView.setText("钱包流水号:" + recieptInfo.id + "\n"
					+ recieptInfo.submitTime);

			if (!StringUtil.isEmptyString(recieptInfo.noticeStr)) {
				noticeTextView.setVisibility(View.VISIBLE);
				noticeTextView.setText(recieptInfo.noticeStr);
			} else {
				noticeTextView.setVisibility(View.GONE);
			}

			picGridView.setAdapter(new PicGridViewAdapter(recieptInfo.imageList));
		} else {
			// The dialog is closed in both onSuccessful and onNetError.
			showProgressDialog("请稍候...", true);
			getRecieptData();
		}

		// The cache holds the raw exchange list response saved in onSuccessful; an empty or
		// missing cache leaves the promotion views as they are.
		CacheFileUtil.getCache("exchangeMallCache",
				new CacheFileUtil.CacheListener() {

					@Override
					public void onGetCache(String cacheStr) {
						if (!TextUtils.isEmpty(cacheStr)) {
							ExchangeMallListParser mallParser = new ExchangeMallListParser();
							mallParser.parser(cacheStr);
							setPromotionLayout(mallParser.list);
						}
					}
				});
	}

	private void showErrorLayout() {
		scrollView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	private void showContentLayout() {
		scrollView.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
	}

	private void getRecieptData() {
		GApp.instance().getWtHttpManager().getRecieptData(this, recieptId,
				GET_RECIEPT_DATA);
	}

	private void getExchangeListData() {
		GApp.instance().getWtHttpManager()
				.getExchangeMallList(this, GET_EXCHANGE_LIST);
	}

	/**
	 * Picks the cheapest in-stock item whose price is above the user's available credit as the
	 * "almost affordable" item, plus up to three cheaper in-stock items as "buy now" items.
	 * Example: credit 50, sorted prices 10(stock 5), 30(0), 40(3), 60(2), 80(0) gives 60 at index
	 * 3, then walking back yields 40 and 10, skipping 30 because it has no stock.
	 */
	private void setPromotionLayout(ArrayList<ExchangeInfo> oList) {
		// A null list leaves the current promotion views untouched.
		if (oList == null) {
			return;
		}

		double userCredit = GApp.instance().getUserInfo().walletAvailableCredit;
		// Sorts the caller's list in place, smaller reciept first, so the cache parser's or network
		// parser's list is reordered too.
		Collections.sort(oList, new Comparator<ExchangeInfo>() {

			@Override
			public int compare(ExchangeInfo lhs, ExchangeInfo rhs) {
				return Double.compare(lhs.reciept, rhs.reciept);
			}

		});

		int index = 0, maxCount = 3;
		ExchangeInfo willCanBuy = null;
		// If no item is above the credit, index stays at the list size and the backward walk
		// starts from the most expensive item.
		index = oList.size();

		for (int i = 0, len = oList.size(); i < len; i++) {
			ExchangeInfo eInfo = oList.get(i);
			if (eInfo.reciept > userCredit) {
				// The forward search takes any non-zero stock count, while the backward walk below
				// requires a count above zero.
				if (eInfo.onSellNums != 0) {
					willCanBuy = eInfo;
					index = i;
					break;
				}
			}
		}

		// walk back from the first unaffordable item, collecting up to three items on sale
		ArrayList<ExchangeInfo> canBuyList = new ArrayList<ExchangeInfo>();
		int canBuyIndex = index - 1;
		while (canBuyIndex >= 0 && maxCount > 0) {
			ExchangeInfo eInfo = oList.get(canBuyIndex);
			canBuyIndex--;
			if (eInfo.onSellNums > 0) {
				canBuyList.add(eInfo);
				maxCount--;
			}
		}

		if (willCanBuy != null) {
			willCanBuyLayout.setVisibility(View.VISIBLE);
			// The message states how much more credit is needed: the item's price minus the
			// available credit.
			promotionTextView.setText("还需"
					+ StringUtil.getRecieptFormatString(willCanBuy.reciept
							- userCredit) + "，即可购买:");
			canBuyTitleTextView.setText("或立即购买:");
			// 设置将达到购买的
			ImageView imageView = (ImageView) willCanBuyLayout
					.findViewById(R.id.imageView);
			TextView titleTextView = (TextView) willCanBuyLayout
					.findViewById(R.id.titleTextView);
			TextView onSaleNumsTextView = (TextView) willCanBuyLayout
					.findViewById(R.id.onSaleNumsTextView);
			TextView subjectTextView = (TextView) willCanBuyLayout
					.findViewById(R.id.subjectTextView);
			TextView recieptTextView = (TextView) willCanBuyLayout
					.findViewById(R.id.recieptTextView);
			View sellNumZeroView = willCanBuyLayout
					.findViewById(R.id.sellNumZeroView);

			subjectTextView.setMaxLines(2);
			ImageLoader.getInstance().displayImage(willCanBuy.image, imageView);
			titleTextView.setText(willCanBuy.title);
			subjectTextView.setText(willCanBuy.subject);
			recieptTextView.setText(StringUtil
					.getRecieptFormatString(willCanBuy.reciept));

			// Stock label thresholds: 0 shows the sold-out view, 1 to 50 a red "short supply"
			// label, above 50 a grey "plenty" label.
			if (willCanBuy.onSellNums == 0) {
				sellNumZeroView.setVisibility(View.VISIBLE);
				onSaleNumsTextView.setVisibility(View.GONE);
			} else if (willCanBuy.onSellNums <= 50) {
				sellNumZeroView.setVisibility(View.GONE);
				onSaleNumsTextView.setVisibility(View.VISIBLE);
				onSaleNumsTextView.setText("货源紧张");
				onSaleNumsTextView.setTextColor(getResources().getColor(
						R.color.color_e60012));
			} else {
				sellNumZeroView.setVisibility(View.GONE);
				onSaleNumsTextView.setVisibility(View.VISIBLE);
				onSaleNumsTextView.setText("货源充足");
				onSaleNumsTextView.setTextColor(getResources().getColor(
						R.color.color_d2ccc5));
			}
			willCanBuyLayout
					.setOnClickListener(new GotoMallClickEvent(willCanBuy));

			BusinessEventInfo eventInfo = new BusinessEventInfo("scgt1", 0);
			BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
		} else {
			promotionTextView.setVisibility(View.GONE);
			willCanBuyLayout.setVisibility(View.GONE);
			canBuyTitleTextView.setText("立即购买:");
		}

		// Cleared first because the layout can be rebuilt from the cache and again after a network
		// refresh.
		canBuyLayout.removeAllViews();

		if (canBuyList.size() > 0) {
			BusinessEventInfo eventInfo = new BusinessEventInfo("scgt2", 0);
			BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
			canBuyTitleTextView.setVisibility(View.VISIBLE);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			// Always adds three slots; slots without an item are INVISIBLE rather than GONE so
			// they still keep their space in the row.
			for (int i = 0; i < 3; i++) {

				ExchangeInfo eInfo = null;
				if (canBuyList.size() > i) {
					eInfo = canBuyList.get(i);
				}

				View view = LayoutInflater.from(this).inflate(
						R.layout.item_promotion_can_buy_layout, null);
				if (eInfo != null) {
					ImageView imageView = (ImageView) view
							.findViewById(R.id.imageView);
					TextView priceTextView = (TextView) view
							.findViewById(R.id.priceTextView);
					ImageLoader.getInstance().displayImage(eInfo.image,
							imageView);
					priceTextView
							.setText(StringUtil.getRecieptFormatString(eInfo.reciept));
					view.setOnClickListener(new GotoMallClickEvent(eInfo));
				} else {
					view.setVisibility(View.INVISIBLE);
				}

				// Only the middle slot gets zero width with weight 1, so it takes the width left
				// between the two outer items.
				if (i == 1) {
					canBuyLayout.addView(view, lp);
				} else {
					canBuyLayout.addView(view);
				}

			}

		} else {
			canBuyTitleTextView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Retry restores the content layout before refetching; a second failure hides it again
		// through showErrorLayout.
		switch (v.getId()) {
		case R.id.backBtn:
			onBackPressed();
			break;
		case R.id.walletBtn:
			MainActivity2.startMainActivity(this);
			this.finish();
			break;
		case R.id.retryBtn:
			showContentLayout();
			showProgressDialog("请稍候...", true);
			getRecieptData();
			break;
		default:
			break;
		}
	}

	/**
	 * Required by UICallBack; cancellation needs no handling here.
	 */
	@Deprecated
	@Override
	public void onCacel(int tag) {

	}

	@Override
	public void onSuccessful(ResultData resultData, int dataType, int tag) {
		dismissDialog();
		// A failed exchange list answer is ignored, leaving the cached promotion views in place;
		// only a failed receipt fetch replaces the content with the error layout.
		if (!ResultData.hasSuccess(resultData)) {
			if (tag == GET_RECIEPT_DATA) {
				showErrorLayout();
			}
			return;
		}

		switch (tag) {
		case GET_RECIEPT_DATA:
			RecieptInfoParser rParser = (RecieptInfoParser) resultData
					.inflater();
			if (rParser != null) {
				// Storing the receipt first makes the following initData call take its
				// fill-the-views branch instead of fetching again.
				this.recieptInfo = rParser.recieptInfo;
				initData();
			}

			break;
		case GET_EXCHANGE_LIST:
			ExchangeMallListParser parser = (ExchangeMallListParser) resultData
					.inflater();
			// Content is shown even if parsing returned null.
			showContentLayout();
			if (parser != null) {
				// An empty fresh list leaves the previously shown promotion items in place, but
				// the response is still cached below.
				if (parser.list != null && parser.list.size() > 0) {
					setPromotionLayout(parser.list);
				}

				// Saves the raw response text so initData can rebuild the same list through
				// ExchangeMallListParser next time.
				CacheFileUtil.saveCache("exchangeMallCache",
						resultData.getDataStr());
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onNetError(int responseCode, String msg, int dataType, int tag) {
		dismissDialog();
		switch (tag) {
		case GET_RECIEPT_DATA:
			showErrorLayout();
			break;
		default:
			break;
		}
	}

	/**
	 * Backs the receipt photo grid with the image path list from the receipt; a null list shows as
	 * an empty grid.
	 */
	private class PicGridViewAdapter extends BaseAdapter {

		private ArrayList<String> files;

		public PicGridViewAdapter(ArrayList<String> files) {
			this.files = files;
		}

		@Override
		public int getCount() {
			return (files == null ? 0 : files.size());
		}

		@Override
		public String getItem(int position) {
			// Returns null instead of throwing when the position is past the end of the list.
			return (files != null && files.size() > position ? files
					.get(position) : null);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new fixed 60dp-square ImageView is created for every call, and ImageLoader loads
			// the path into it.
			ImageView imageView = new ImageView(RecieptDetailActivity.this);
			int wdh = Utils.dipToPx(RecieptDetailActivity.this, 60);
			imageView.setLayoutParams(new AbsListView.LayoutParams(wdh, wdh));

			ImageLoader.getInstance().displayImage(files.get(position),
					imageView);

			return imageView;
		}

		/**
		 * Exposes the full list so the photo viewer can page through every image, not just the
		 * tapped one.
		 */
		public ArrayList<String> getList() {
			return files;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from an exchange item screen refreshes the list, since the
		// user's credit or stock may have changed.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == ACTIVITY_RESULT_EXCHANGE_ITEM) {
			getExchangeListData();
		}
	}

	/**
	 * Opens the detail screen for one exchange item for a result, so the list can be refreshed
	 * when it reports RESULT_OK.
	 */
	private class GotoMallClickEvent implements OnClickListener {

		private ExchangeInfo info;

		public GotoMallClickEvent(ExchangeInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			ExchangeItemDetailActivity.startThisActivity(
					RecieptDetailActivity.this, info,
					ACTIVITY_RESULT_EXCHANGE_ITEM);

			BusinessEventInfo eventInfo = new BusinessEventInfo("scgt3", 0);
			BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
		}

	}

	@Override
	public void onBackPressed() {
		// Always reports RESULT_OK, so a caller that used startActivityForResult gets OK even on a
		// plain back press.
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * Opens the screen with a receipt already loaded, for a result; no network fetch is needed
	 * then.
	 */
	public static void startThisActivity(Activity activity, RecieptInfo info,
			int requestCode) {
		Intent intent = new Intent(activity, RecieptDetailActivity.class);
		intent.putExtra("recieptInfo", info);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Opens the screen with only an id, so the receipt is fetched on start, and no result is
	 * returned to the caller.
	 */
	public static void startThisActivity(Context activity, String recieptId) {
		Intent intent = new Intent(activity, RecieptDetailActivity.class);
		intent.putExtra("recieptId", recieptId);
		activity.startActivity(intent);
	}

}
