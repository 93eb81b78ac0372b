/*
 * Lets the user check a receipt before submitting it and shows the brand's rebate for the entered
 * price. The caller passes the brand, shop, date, price, image paths and description as extras
 * through startThisActivity. On start the screen shows the plain price, then asks for the brand
 * rebate. A four-character code typed into a popup asks for a promo rebate, and the submit button
 * posts everything. All three requests report back through the UICallBack methods with a token
 * that says which request answered, and the first rebate result is kept so the screen can fall
 * back to it.
 */
package com.belnenia.ui.wallet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.BrandBaseInfo;
import com.belnenia.entity.BusinessEventInfo;
import com.belnenia.entity.ShopBaseInfo;
import com.belnenia.methods.BusinessEventHelper;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.BrandRebateParser;
import com.belnenia.network.http.packet.RecieptInfoParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.activity.BigPhotoActivity;
import com.belnenia.ui.activity.FeedbackActivity;
import com.belnenia.ui.view.InnerGridView;
import com.belnenia.util.StringUtil;
import com.belnenia.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

import com.belnenia.util.Utils;

/**
 * Handles the screen's button clicks itself and receives every network result through the
 * UICallBack methods below.
 */
public class ConfirmRecieptActivity extends BaseActivity implements
		View.OnClickListener, UICallBack {

	private TextView brandTextView, discountTimeTextView, discountDescTextView,
			originalPriceTextView, newPriceTextView, lastNewPriceTextView,
			noticeTextView, confirmTextView;
	private InnerGridView picGridView;
	private View promoBtn, resetBtn;
	private EditText hiddenEditText;
	private ScrollView scrollView;
	private TextView contactUsTextView;
	/**
	 * Base rebate from the first successful GET_BERATE_LIST reply; null until then. Promo replies
	 * never overwrite it, so reset and an invalid code can restore the base values from it.
	 */
	private BrandRebateParser brandRebateParser;
	private BrandBaseInfo brandInfo = null;
	/**
	 * Created on the first promo click and reused after that, together with hiddenEditText.
	 */
	private PopupWindow promoPopupWindow = null;
	/**
	 * Local file paths; they are wrapped with the FILE scheme before going to the image loader or
	 * the photo viewer.
	 */
	private ArrayList<String> files;
	private String date;
	private String price;
	private String desc;
	private ShopBaseInfo shop;
	/**
	 * Request code for RecieptDetailActivity, matched in onActivityResult; it shares the value 0
	 * with GET_BERATE_LIST but belongs to a separate set of codes.
	 */
	private final static int RESULT_RECIEPT_DETAIL = 0;
	/**
	 * Tokens passed with each HTTP call and handed back to onSuccessful or onNetError to tell the
	 * replies apart.
	 */
	private static final int GET_BERATE_LIST = 0, GET_PROMO_BERATE_LIST = 1,
			POST_RECIEPT_DATA = 2;

	private View errorLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_reciept);
		Intent intent = getIntent();
		brandInfo = (BrandBaseInfo) intent.getSerializableExtra("brand");
		date = intent.getStringExtra("date");
		price = intent.getStringExtra("price");
		shop = (ShopBaseInfo) intent.getSerializableExtra("shop");
		// The grid adapter calls files.size(), so callers must pass a non-null list.
		files = (ArrayList<String>) intent.getSerializableExtra("files");
		desc = intent.getStringExtra("desc");
		// initView must come first, because initData writes into the views it looks up.
		initView();
		initData();
	}

	private void initView() {
		errorLayout = findViewById(R.id.errorLayout);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		brandTextView = (TextView) findViewById(R.id.brandTextView);
		discountTimeTextView = (TextView) findViewById(R.id.discountTimeTextView);
		discountDescTextView = (TextView) findViewById(R.id.discountDescTextView);
		originalPriceTextView = (TextView) findViewById(R.id.originalPriceTextView);
		newPriceTextView = (TextView) findViewById(R.id.newPriceTextView);
		lastNewPriceTextView = (TextView) findViewById(R.id.lastNewPriceTextView);
		noticeTextView = (TextView) findViewById(R.id.noticeTextView);
		contactUsTextView = (TextView) findViewById(R.id.contactUsTextView);
		confirmTextView = (TextView) findViewById(R.id.confirmTextView);
		picGridView = (InnerGridView) findViewById(R.id.picGridView);
		resetBtn = findViewById(R.id.resetBtn);
		promoBtn = findViewById(R.id.promoBtn);
		// Strikes through the base price that is shown beside a promo price.
		lastNewPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		SpannableString ss = new SpannableString("如有疑问,请联系我们");
		// Only the trailing "联系我们" part is clickable: the text has 10 characters, so the span runs
		// from 10 - 4 = 6 to 10.
		ss.setSpan(new ContactUsClickableSpan(),
				ss.length() - "联系我们".length(), ss.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		contactUsTextView.setText(ss);
		// Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
		contactUsTextView.setMovementMethod(LinkMovementMethod.getInstance());
		picGridView.setOnItemClickListener(picGridViewOnItemClick);
		resetBtn.setOnClickListener(this);
		promoBtn.setOnClickListener(this);
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.submitBtn).setOnClickListener(this);
		findViewById(R.id.retryBtn).setOnClickListener(this);
	}

	private class ContactUsClickableSpan extends ClickableSpan {

		@Override
		public void updateDrawState(TextPaint ds) {
			// Link colour, but no underline.
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			// Opens feedback with the "wallet_credit" tag and records the "qb9" event.
			FeedbackActivity.startFeedBackActivity(
					ConfirmRecieptActivity.this, "wallet_credit", "");
			BusinessEventHelper.getInstance().saveEventInfo(
					new BusinessEventInfo("qb9", 0));
		}
	}

	private void initData() {
		// Before any rebate arrives, the original price is shown with two decimals plus 元, and the
		// new price and confirm text use the same raw price.
		brandTextView.setText(brandInfo.brandDisplayName);
		originalPriceTextView.setText(StringUtil.getFormatDecimalString(price,
				2) + "元");
		newPriceTextView.setText(StringUtil.getRecieptFormatString(price));
		setConfirmText(price);
		picGridView.setAdapter(picGridViewAdapter);
		// The dialog is closed again in onSuccessful or onNetError.
		showProgressDialog("请稍候...", true);
		getBrandRebate();
	}

	/**
	 * Fills the discount time, description, new price, notice and confirm text from the given
	 * parser. With the flag set and a base result present, the base reciept is also shown struck
	 * through for comparison; otherwise that view is hidden. Promo replies call it with true, and
	 * base replies, reset and invalid codes call it with false.
	 */
	private void setBrandRebateView(BrandRebateParser brandParser,
			boolean isShowLastNewPriceView) {
		discountTimeTextView.setText(brandParser.timeStr);
		discountDescTextView.setText(brandParser.discountDesc);
		newPriceTextView.setText(StringUtil
				.getRecieptFormatString(brandParser.reciept));
		if (isShowLastNewPriceView && null != brandRebateParser) {
			lastNewPriceTextView.setVisibility(View.VISIBLE);
			lastNewPriceTextView.setText(StringUtil
					.getRecieptFormatString(brandRebateParser.reciept));
		} else {
			lastNewPriceTextView.setVisibility(View.GONE);
		}
		if (!StringUtil.isEmptyString(brandParser.noticeStr)) {
			noticeTextView.setVisibility(View.VISIBLE);
			noticeTextView.setText(brandParser.noticeStr);
		} else {
			noticeTextView.setVisibility(View.GONE);
		}
		// Concatenation turns reciept into the String that setConfirmText takes.
		setConfirmText("" + brandParser.reciept);
	}

	/**
	 * Shown only when the base rebate request fails at the network level; retryBtn lives in this
	 * layout.
	 */
	private void showErrorLayout() {
		scrollView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	private void showContentLayout() {
		scrollView.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
	}

	/**
	 * One 60dp square ImageView per path, loaded by the image loader; a new view is built for each
	 * position.
	 */
	private BaseAdapter picGridViewAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = new ImageView(ConfirmRecieptActivity.this);
			final int size = Utils.dipToPx(ConfirmRecieptActivity.this, 60);
			iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
			// use imageloader to show imageview
			ImageLoader.getInstance().displayImage(
					ImageDownloader.Scheme.FILE.wrap(files.get(position)), iv);
			return iv;
		}
	};

	/**
	 * Passes the whole wrapped list plus the tapped index, so the viewer opens at that photo and
	 * can page through the others.
	 */
	private AdapterView.OnItemClickListener picGridViewOnItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			ArrayList<String> bigPhotoList = new ArrayList<String>();
			for (String path : files) {
				bigPhotoList.add(ImageDownloader.Scheme.FILE.wrap(path));
			}
			BigPhotoActivity.startBigPhotoActivity(
					ConfirmRecieptActivity.this, bigPhotoList, position);
		}
	};

	private void setConfirmText(String price) {
		confirmTextView.setText("您的"
				+ StringUtil.getRecieptFormatString(price) + "待审核通过后存入");
	}

	/**
	 * On the first call this inflates the popup, links the hidden EditText to four display boxes
	 * and sets up dismissal. Each call then shows the popup under promoBtn and asks for the
	 * keyboard 300 ms later.
	 */
	private void showPromoView() {
		if (null == promoPopupWindow) {
			View v = LayoutInflater.from(this).inflate(
					R.layout.activity_confirm_reciept_promo_layout, null);
			hiddenEditText = (EditText) v.findViewById(R.id.hiddenEditText);
			final ArrayList<TextView> textViewList = new ArrayList<TextView>();
			textViewList.add((TextView) v.findViewById(R.id.inputShowTextView1));
			textViewList.add((TextView) v.findViewById(R.id.inputShowTextView2));
			textViewList.add((TextView) v.findViewById(R.id.inputShowTextView3));
			textViewList.add((TextView) v.findViewById(R.id.inputShowTextView4));
			// Tapping anywhere in the popup brings the keyboard back for the hidden field.
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					com.belnenia.util.Utils.showSoftInputMethod(hiddenEditText);
				}
			});

			hiddenEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				// Mirrors the text into the boxes and, once four characters are present, closes
				// the popup and sends the promo request. Clearing the field with setText("") also
				// runs this, with length 0, so it only blanks the boxes.
				@Override
				public void afterTextChanged(Editable s) {
					syncPromoTextView(textViewList);
					if (s.length() >= 4) {
						promoPopupWindow.dismiss();
						showProgressDialog("处理中,请稍候...");
						getPromoRebate();
					}
				}
			});
			promoPopupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			promoPopupWindow.setOutsideTouchable(false);
			// Focusable so the hidden EditText inside the popup can receive keyboard input.
			promoPopupWindow.setFocusable(true);
			promoPopupWindow.setBackgroundDrawable(new ColorDrawable());
			promoPopupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = hiddenEditText;
							handler.sendMessageDelayed(msg, 300);
						}
					});
		}
		promoPopupWindow.showAsDropDown(promoBtn, 0, 0);
		// Set by the first call, so it is non-null here. The keyboard request is delayed through
		// the handler's case 0.
		if (null != hiddenEditText) {
			hiddenEditText.requestFocus();
			Message msg = new Message();
			msg.what = 0;
			msg.obj = hiddenEditText;
			handler.sendMessageDelayed(msg, 300);
		}
	}

	/**
	 * Shows (what 0) or hides (what 1) the soft keyboard for the View carried in msg.obj.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			View view;
			switch (msg.what) {
			case 0:
				view = (View) msg.obj;
				com.belnenia.util.Utils.showSoftInputMethod(view);
				break;
			case 1:
				view = (View) msg.obj;
				com.belnenia.util.Utils.hideSoftInputMethod(view);
				break;
			}
		}
	};

	/**
	 * Puts character i into box i and clears the remaining boxes; for example, "12" gives "1",
	 * "2", "", "".
	 */
	private void syncPromoTextView(ArrayList<TextView> textViewList) {
		String text = hiddenEditText.getText().toString();
		if (text == null)
			text = "";
		int i = 0;
		for (i = 0; i < text.length(); i++) {
			textViewList.get(i).setText(text.charAt(i) + "");
		}
		for (; i < textViewList.size(); i++) {
			textViewList.get(i).setText("");
		}
	}

	/**
	 * Requests the base rebate for this brand and price; the reply arrives with GET_BERATE_LIST.
	 */
	private void getBrandRebate() {
		GApp.instance()
				.getWtHttpManager()
				.getBrandRebate(this, brandInfo.brandId, price, GET_BERATE_LIST);
	}

	/**
	 * The code is empty if the popup was never opened.
	 */
	private void getPromoRebate() {
		String promo = "";
		if (null != hiddenEditText) {
			promo = hiddenEditText.getText().toString();
		}
		GApp.instance()
				.getWtHttpManager()
				.getPromoRebate(this, brandInfo.brandId, promo, price,
						GET_PROMO_BERATE_LIST);
	}

	/**
	 * Shop is optional and sends id 0 when absent; promo is whatever the hidden field holds,
	 * possibly empty.
	 */
	private void postRecieptData() {
		String promo = "";
		if (null != hiddenEditText) {
			promo = hiddenEditText.getText().toString();
		}
		long shopid = 0;
		if (null != shop) {
			shopid = shop.shopId;
		}
		GApp.instance()
				.getWtHttpManager()
				.postRecieptData(this, brandInfo.brandId, shopid, promo, price,
						date, files, desc, POST_RECIEPT_DATA);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.promoBtn:
			showPromoView();
			BusinessEventHelper.getInstance().saveEventInfo(
					new BusinessEventInfo("sxp4", 0));
			break;
		// Does nothing until a base result exists. Otherwise it restores the base values, hides
		// reset again and clears the code, and the text watcher then blanks the boxes.
		case R.id.resetBtn:
			if (null != brandRebateParser) {
				setBrandRebateView(brandRebateParser, false);
				resetBtn.setVisibility(View.GONE);
				if (null != hiddenEditText) {
					hiddenEditText.setText("");
				}
			}
			break;
		case R.id.submitBtn:
			showProgressDialog("提交中，请稍候...", true);
			postRecieptData();
			break;
		// Switches back from the error layout and repeats the base request.
		case R.id.retryBtn:
			showContentLayout();
			showProgressDialog("请稍候...", true);
			getBrandRebate();
			break;
		}
	}

	@Deprecated
	@Override
	public void onCacel(int token) {
	}

	@Override
	public void onSuccessful(ResultData result, int showType, int token) {
		dismissDialog();
		if (ResultData.hasSuccess(result)) {
			switch (token) {
			case GET_BERATE_LIST:
				BrandRebateParser brandParser = (BrandRebateParser) result
						.inflater();
				if (null != brandParser) {
					// The flag is false, so setBrandRebateView does not read brandRebateParser
					// before it is stored.
					setBrandRebateView(brandParser, false);
					brandRebateParser = brandParser;
				}
				break;
			case GET_PROMO_BERATE_LIST:
				BrandRebateParser promoParser = (BrandRebateParser) result
						.inflater();
				if (null != promoParser) {
					// Shows the promo values with the base price struck through and reveals reset.
					setBrandRebateView(promoParser, true);
					resetBtn.setVisibility(View.VISIBLE);
				}
				break;
			case POST_RECIEPT_DATA:
				dismissDialog();
				RecieptInfoParser recieptInfoParser = (RecieptInfoParser) result
						.inflater();
				if (null != recieptInfoParser) {
					RecieptDetailActivity.startThisActivity(this,
							recieptInfoParser.recieptInfo,
							RESULT_RECIEPT_DETAIL);
				}
				break;
			}
		} else {
			// Invalid promo code: a toast, then the base values are restored and the code cleared.
			// Failed results for the other tokens only close the dialog.
			if (token == GET_PROMO_BERATE_LIST) {
				ToastUtil.showShort("输入码无效");
				if (null != brandRebateParser) {
					setBrandRebateView(brandRebateParser, false);
				}
				if (null != hiddenEditText) {
					hiddenEditText.setText("");
				}
			}
		}
	}

	@Override
	public void onNetError(int errorCode, String errorMsg, int showType,
			int token) {
		dismissDialog();
		// Only a failed base request swaps to the error layout with retry; promo and submit
		// failures just show a toast.
		switch (token) {
		case GET_BERATE_LIST:
			showErrorLayout();
			break;
		case GET_PROMO_BERATE_LIST:
			ToastUtil.showShort("操作失败，请重试");
			break;
		case POST_RECIEPT_DATA:
			ToastUtil.showShort("订单提交失败，请重试");
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the detail screen returns OK, this screen passes OK on to its own caller and
		// closes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT_RECIEPT_DETAIL:
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	}

	/**
	 * The resultCode parameter is used as the request code for startActivityForResult. The extra
	 * keys must match those read in onCreate.
	 */
	public static void startThisActivity(Activity activity,
			BrandBaseInfo brandInfo, String date, String price,
			ArrayList<String> imagePathList, ShopBaseInfo shop, String desc,
			int resultCode) {
		Intent intent = new Intent(activity, ConfirmRecieptActivity.class);
		intent.putExtra("brand", brandInfo);
		intent.putExtra("shop", shop);
		intent.putExtra("date", date);
		intent.putExtra("price", price);
		intent.putExtra("desc", desc);
		intent.putExtra("files", imagePathList);
		activity.startActivityForResult(intent, resultCode);
	}
}
