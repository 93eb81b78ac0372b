/*
 * Shows one exchangeable item, passed in as the info extra, and walks the user through buying it
 * with their receipt balance. The header comes from the item's fields. The detail page loads in a
 * WebView whose callbacks switch among the loading, error and content layouts, and a retry button
 * reloads it. Tapping buy fetches the wallet summary, which fills a confirm layout comparing
 * balance and cost; if the balance is enough, the confirm button opens a password screen. The
 * returned password starts a cash or pay screen chosen by item type, and a successful payment
 * closes this screen with RESULT_OK.
 */
package com.belnenia.ui.wallet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.BusinessEventInfo;
import com.belnenia.entity.ExchangeInfo;
import com.belnenia.methods.BusinessEventHelper;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.network.http.packet.WalletSummayParser;
import com.belnenia.util.StringUtil;
import com.belnenia.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 钱包兑换 商品详情页面
 * 
 */
public class ExchangeItemDetailActivity extends BaseActivity implements UICallBack, View.OnClickListener {

    /**
     * Token for the wallet summary request. It shares the value 0 with RESULT_INPUT_PASSWORD, but
     * tokens and request codes arrive through different callbacks.
     */
    private static final int GET_MY_RECIEPT_DATA = 0;
    private static final int RESULT_INPUT_PASSWORD = 0;
    /**
     * Request code for the cash or pay screen; an OK result from it closes this screen with OK.
     */
    private static final int RESULT_PAY = 1;

    private ExchangeInfo exchangeInfo;
    
    private View errorLayout;
    private View contentLayout;
    private View loadingLayout;
    private View detailLayout;
    private View confirmLayout;
    private WebView detailWebView;
    /**
     * Set by onReceivedError and reset by onPageStarted, so onPageFinished can tell whether the
     * load it ends has failed.
     */
    private boolean loadError;
    
    private ImageView imageView;
    private TextView titleTextView;
    private TextView onSaleNumsTextView;
    private View sellNumZeroView;
    private TextView subjectTextView;
    private TextView recieptTextView;
    private View buyBtn;
    private View outOfSellView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_mall_item_detail);
        exchangeInfo = (ExchangeInfo) (getIntent().getSerializableExtra("info"));
        if (exchangeInfo == null) {
            finish();
        } else {
            initView();
            initData();
        }
    }
    
    private void initView() {
        errorLayout = findViewById(R.id.errorLayout);
        contentLayout = findViewById(R.id.contentLayout);
        loadingLayout = findViewById(R.id.loadingLayout);
        detailLayout = findViewById(R.id.detailLayout);
        confirmLayout = findViewById(R.id.confirmLayout);
        detailWebView = (WebView) findViewById(R.id.detailWebView);
        imageView = (ImageView) findViewById(R.id.imageView);
        titleTextView = (TextView) contentLayout.findViewById(R.id.titleTextView);
        onSaleNumsTextView = (TextView) findViewById(R.id.onSaleNumsTextView);
        
        sellNumZeroView = findViewById(R.id.sellNumZeroView);
        subjectTextView = (TextView) findViewById(R.id.subjectTextView);
        recieptTextView = (TextView) findViewById(R.id.recieptTextView);
        
        buyBtn = findViewById(R.id.buyBtn);
        outOfSellView = findViewById(R.id.outOfSellView);
        
        // The web view's load events decide which of the loading, error or content layouts is
        // visible.
        detailWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A new load starts without an error, including a reload from the retry button.
                loadError = false;
                showLoadingLayout();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Checks the flag set by onReceivedError during this load, so a failed page keeps
                // the error layout instead of switching to content.
                if (loadError) {
                    showErrorLayout();
                } else {
                    showContentLayout();
                }
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                // On a load error the web view is hidden and the error layout is shown.
                loadError = true;
                detailWebView.setVisibility(View.INVISIBLE);
                showErrorLayout();
            }
            
        });
        
        buyBtn.setOnClickListener(this);
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.retryBtn).setOnClickListener(this);
    }
    
    /**
     * Fills the header from exchangeInfo and starts the detail page load only when a URL is
     * present; without a URL the web view callbacks do not run from here.
     */
    private void initData() {
        ImageLoader.getInstance().displayImage(exchangeInfo.image, imageView);
        titleTextView.setText(exchangeInfo.title);
        // This count text is replaced by a supply label whenever the count is above zero, and
        // hidden at zero.
        onSaleNumsTextView.setText(exchangeInfo.onSellNums + "件");
        
        // A count of 0 shows the sold-out view, 1 to 50 shows the short-supply label in
        // color_e60012, and 51 or more shows the ample-supply label in color_d2ccc5. For example,
        // 30 items gives the short-supply label.
        if (exchangeInfo.onSellNums == 0) {
            sellNumZeroView.setVisibility(View.VISIBLE);
            onSaleNumsTextView.setVisibility(View.GONE);
        } else if (exchangeInfo.onSellNums <= 50) {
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
        subjectTextView.setText(exchangeInfo.subject);
        recieptTextView.setText(StringUtil.getRecieptFormatString(exchangeInfo.reciept));
        if (!StringUtil.isEmptyString(exchangeInfo.detailUrl)) {
            detailWebView.loadUrl(exchangeInfo.detailUrl);
        }
        
        // Negative counts also show the out-of-stock view here, while the branch above treats them
        // like counts from 1 to 50.
        if (exchangeInfo.onSellNums <= 0) {
            outOfSellView.setVisibility(View.VISIBLE);
        } else {
            outOfSellView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Fills the payment summary from the fetched balance. For example, a balance of 100 and a cost
     * of 30 show 100, -30 and a remainder of 70 with the confirm button active. A balance of 20
     * gives -10, so the remainder line shows the shortage text and the confirm button is hidden.
     */
    private void setConfirmLayout(double myReciept) {
        TextView availableTextView = (TextView) findViewById(R.id.availableTextView);
        TextView consumptionTextView = (TextView) findViewById(R.id.consumptionTextView);
        TextView lastRecieptTextView = (TextView) findViewById(R.id.lastRecieptTextView);
        View confirmBuyBtn = findViewById(R.id.confirmBuyBtn);
        
        availableTextView.setText(StringUtil.getRecieptFormatString(myReciept));
        String preStr = "";
        // The minus sign is added only for a positive cost, so a zero cost shows without a sign.
        if (exchangeInfo.reciept > 0) {
            preStr = "-";
        }
        consumptionTextView.setText(preStr + StringUtil.getRecieptFormatString(exchangeInfo.reciept));
        double lastReciept = myReciept - exchangeInfo.reciept;
        if (lastReciept >= 0) {
            lastRecieptTextView.setText(StringUtil.getRecieptFormatString(lastReciept));
            // The listener is attached only when the balance covers the cost; otherwise the button
            // is hidden.
            confirmBuyBtn.setOnClickListener(this);
        } else {
            lastRecieptTextView.setText(getString(R.string.recieptName) + "不足");
            confirmBuyBtn.setVisibility(View.GONE);
        }
    }
    
    private void getMyRecieptData() {
        GApp.instance().getWtHttpManager().getWalletSummay(this, GET_MY_RECIEPT_DATA);
    }
    
    private void showLoadingLayout() {
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
    }
    
    private void showErrorLayout() {
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }
    
    private void showContentLayout() {
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Switches the content area from the product detail to the payment summary and hides the buy
     * button.
     */
    private void showConfirmLayout() {
        showContentLayout();
        detailLayout.setVisibility(View.GONE);
        buyBtn.setVisibility(View.GONE);
        confirmLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.retryBtn:
                // Makes the web view visible again after onReceivedError hid it, then reloads the
                // same URL.
                detailWebView.setVisibility(View.VISIBLE);
                detailWebView.loadUrl(exchangeInfo.detailUrl);
                break;
            case R.id.confirmBuyBtn:
                // This case is reached only after setConfirmLayout attached the listener, that is,
                // when the balance covers the cost.
                PasswordActivity.startPassword(this, RESULT_INPUT_PASSWORD);
                BusinessEventHelper.getInstance().saveEventInfo(new BusinessEventInfo("qb6", 0));
                break;
            case R.id.buyBtn:
                // A tap on a sold-out item does nothing. Otherwise the progress dialog stays up
                // until a callback for GET_MY_RECIEPT_DATA dismisses it.
                if (exchangeInfo.onSellNums > 0) {
                    showProgressDialog("数据加载中...");
                    getMyRecieptData();
                    BusinessEventHelper.getInstance().saveEventInfo(new BusinessEventInfo("qb5", 0));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCacel(int token) {

    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        // Every outcome for this token dismisses the progress dialog: success here, an
        // unsuccessful result in the else branch, or a network error in onNetError.
        if (ResultData.hasSuccess(resultData)) {
            switch (token) {
                case GET_MY_RECIEPT_DATA:
                    dismissDialog();
                    // Content is shown even when parsing yields null; the confirm layout appears
                    // only with a parsed balance.
                    showContentLayout();
                    WalletSummayParser recieptParser = (WalletSummayParser) resultData.inflater();
                    if (recieptParser != null) {
                        showConfirmLayout();
                        setConfirmLayout(recieptParser.availableReciept);
                    }
                    break;
    
                default:
                    break;
            }
        } else if (token == GET_MY_RECIEPT_DATA) {
            dismissDialog();
            ToastUtil.showShort("加载失败，请稍候再试");
        }
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        switch (token) {
            case GET_MY_RECIEPT_DATA:
                dismissDialog();
                ToastUtil.showShort("加载失败，请稍候再试");
                break;
    
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int req, int res, Intent intent) {
        super.onActivityResult(req, res, intent);
        switch (req) {
            case RESULT_INPUT_PASSWORD:
                if (res == Activity.RESULT_OK) {
                    // The password screen returns the entered password under pwd, and an empty one
                    // starts nothing.
                    String pwd = intent.getStringExtra("pwd");
                    if (!StringUtil.isEmptyString(pwd)) {
                        // Type 0 opens the cash screen; types 1, 2 and 3 open the pay screen with
                        // coupon, credit_card or goods; any other type does nothing.
                        switch (exchangeInfo.type) {
                            case 0:
                                CashActivity.startCashActivity(this,
                                        exchangeInfo.id, pwd, RESULT_PAY);
                                break;
                            case 1:
                                //电子券
                                PayActivity.startPayActivity(this, pwd, exchangeInfo.id,
                                        "coupon", RESULT_PAY);
                                break;
                            case 2:
                                PayActivity.startPayActivity(this, pwd, exchangeInfo.id,
                                        "credit_card", RESULT_PAY);
                                break;
                            case 3:
                                //商品
                                PayActivity.startPayActivity(this, pwd, exchangeInfo.id,
                                        "goods", RESULT_PAY);
                                break;
    
                            default:
                                break;
                        }
                    }
                } 
                break;
            case RESULT_PAY:
                // A successful payment finishes this screen with OK, so the caller receives it
                // through its own onActivityResult.
                if (res == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
        }
    }
    
    public static void startThisActivity(Activity activity, ExchangeInfo info, int requestCode) {
        Intent intent = new Intent(activity, ExchangeItemDetailActivity.class);
        intent.putExtra("info", info);
        activity.startActivityForResult(intent, requestCode);
    }
    
    /**
     * Starting through the fragment sends the result to that fragment's onActivityResult instead
     * of the activity's.
     */
    public static void startThisActivity(Fragment fragment, ExchangeInfo info, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), ExchangeItemDetailActivity.class);
        intent.putExtra("info", info);
        fragment.startActivityForResult(intent, requestCode);
    }
}
