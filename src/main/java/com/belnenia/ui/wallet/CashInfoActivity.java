/*
 * Shows one wallet record's details, loaded from the server by sid. initView wires the views,
 * starts the request in httpCash and builds the contact-us link. A successful reply for
 * TOKEN_GET_CASH passes the parsed CashInfo to initData. initData fills the shared fields, lets
 * resetCash relabel the screen by info.type, loads info.url in a WebView and picks a status image
 * by info.status. A failed reply, a null CashInfo or a network error switches to the error page,
 * whose retry button repeats the request; back finishes with RESULT_OK.
 */
package com.belnenia.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.BusinessEventInfo;
import com.belnenia.entity.CashInfo;
import com.belnenia.methods.BusinessEventHelper;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.CashInfoParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.activity.FeedbackActivity;
import com.belnenia.ui.activity.MainActivity2;
import com.belnenia.ui.view.GifView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CashInfoActivity extends BaseActivity implements UICallBack,
        View.OnClickListener {

    private TextView tipTxt;
    private TextView wallet_id;
    private TextView wallet_date;
    private TextView tvAccount;
    private TextView tvFinishDate;
    private boolean isShowWalletBtn = true;
    private WebView web;
    private GifView statusGif;
    private View errorLayout;
    private View retryBtn;

    /**
     * Request token; onSuccessful handles only replies that carry it.
     */
    private static int TOKEN_GET_CASH = 9026;
    /**
     * Replaced by the intent's "sid" extra, which becomes null when that extra is absent.
     */
    private String sid = "27";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_info);
        Intent sit = getIntent();
        if (null != sit) {
            sid = sit.getStringExtra("sid");
        }
        isShowWalletBtn = sit.getBooleanExtra("isShowWalletBtn", true);
        initView();
    }

    private void initView() {
        TextView titleText = (TextView) findViewById(R.id.include_title_new);
        titleText.setText("提现");
        findViewById(R.id.include_back_new).setOnClickListener(this);
        tipTxt = (TextView) findViewById(R.id.tv_cash_tip_txt);
        wallet_id = (TextView) findViewById(R.id.tv_wallet_sid);
        wallet_date = (TextView) findViewById(R.id.tv_wallet_date);
        tvAccount = (TextView) findViewById(R.id.tv_account);
        tvFinishDate = (TextView) findViewById(R.id.tv_finish_date);
        web = (WebView) findViewById(R.id.cash_web);
        statusGif = (GifView) findViewById(R.id.gif_status);
        errorLayout = findViewById(R.id.errorLayout);
        retryBtn = findViewById(R.id.retryBtn);
        retryBtn.setOnClickListener(this);
        // The request starts before the remaining views are wired; its outcome comes back through
        // onSuccessful, onNetError or onCacel.
        httpCash();
        findViewById(R.id.walletBtn);
        TextView contactUsTextView = (TextView) findViewById(R.id.contactUsTextView);
        SpannableString ss = new SpannableString("如有疑问,请联系我们");
        // The span covers the last four characters, from 10 - 4 = 6 to 10, which is the contact-us
        // part of the text.
        ss.setSpan(new ContactUsClickableSpan(), ss.length() - "联系我们".length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contactUsTextView.setText(ss);
        // Without LinkMovementMethod the TextView would not pass taps on to the span's onClick.
        contactUsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.walletBtn).setOnClickListener(this);
    }

    /**
     * 重新设置提现详情
     */
    private void resetCash(CashInfo info) {
        // Branches on info.type. "coupon" and "goods" show a mailing address and an expected ship
        // date, and "credit_card" hides both rows. Any other type is a withdrawal showing account
        // and channel.
        if(info != null){
            
            if ("coupon".equals(info.type)) {//兑现
                TextView titleText = (TextView) findViewById(R.id.include_title_new);
                titleText.setText("兑现");
                ((TextView) findViewById(R.id.tv_account_title)).setText("邮寄信息");
                ((TextView) findViewById(R.id.tv_finish_date_title))
                        .setText("预计发货时间");
                tvAccount.setText(info.address);
                // Expected ship date is the submit time plus ten days, shown as a date only (flag
                // 1).
                tvFinishDate.setText(changeToFormat(addDate(info.submit_time),1));
                TextView noticeTv = (TextView) findViewById(R.id.tv_notice);
                // The notice keeps its layout visibility unless notice_info is non-empty.
                if(info.notice_info != null && !"".equals(info.notice_info)){
                    noticeTv.setText(info.notice_info);
                    noticeTv.setVisibility(View.VISIBLE);
                }
                
            } else if("credit_card".equals(info.type)){//信用卡
                TextView titleText = (TextView) findViewById(R.id.include_title_new);
                titleText.setText("兑现");
                ((TextView) findViewById(R.id.tv_account_title)).setText("代金券编号");
                // The card code and password are written, but their rows and titles are set to
                // GONE, so neither shows on this screen.
                findViewById(R.id.tv_account_title).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tv_finish_date_title))
                .setText("代金券密码");
                findViewById(R.id.tv_finish_date_title).setVisibility(View.GONE);
                tvAccount.setText(info.card_code);
                tvAccount.setVisibility(View.GONE);
                tvFinishDate.setText(info.card_pwd);
                tvFinishDate.setVisibility(View.GONE);
                tvAccount.setTextSize(18);
                TextView noticeTv = (TextView) findViewById(R.id.tv_notice);
                if(info.notice_info != null && !"".equals(info.notice_info)){
                    noticeTv.setText(info.notice_info);
                    noticeTv.setVisibility(View.VISIBLE);
                }
            }else if("goods".equals(info.type)){//购买
                TextView titleText = (TextView) findViewById(R.id.include_title_new);
                titleText.setText("购买");
                ((TextView) findViewById(R.id.tv_account_title)).setText("邮寄信息");
                ((TextView) findViewById(R.id.tv_finish_date_title))
                        .setText("预计发货时间");
                tvAccount.setText(info.address);
                tvFinishDate.setText(changeToFormat(addDate(info.submit_time),1));
                TextView noticeTv = (TextView) findViewById(R.id.tv_notice);
                if(info.notice_info != null && !"".equals(info.notice_info)){
                    noticeTv.setText(info.notice_info);
                    noticeTv.setVisibility(View.VISIBLE);
                }
            }else {//提现
                TextView titleText = (TextView) findViewById(R.id.include_title_new);
                titleText.setText("提现");
                // Shown as account(channel_name); the finish date below is also the submit time
                // plus ten days.
                tvAccount.setText(info.account + "(" + info.channel_name + ")");
                tvFinishDate.setText(changeToFormat(addDate(info.submit_time),1));
            }
            
        }
        
    }
    
    /**
     * 获取兑现详情
     */
    private void httpCash() {
        // The dialog is closed by whichever callback ends the request.
        showProgressDialog("正在加载中...");
        GApp.instance().getWtHttpManager().getCashing(this, sid, TOKEN_GET_CASH);
    }
    /**
     * 显示提现详情
     * @param info
     */
    private void initData(CashInfo info) {
        // A null CashInfo from the parser also leads to the error page.
        if (info != null) {
            findViewById(R.id.cash_content).setVisibility(View.VISIBLE);
            // Hiding errorLayout undoes an earlier showError, for example after a retry.
            errorLayout.setVisibility(View.GONE);
            tipTxt.setText(info.info);
            wallet_id.setText("钱包流水号："+info.tally_id);
            // Full submit time with slashes (flag 0), unlike the date-only ship dates.
            wallet_date.setText(changeToFormat(info.submit_time,0));
            // resetCash runs after the shared fields and overrides the title and row labels per
            // type.
            resetCash(info);
            showWeb(info.url);
            // Statuses outside these five leave the status image unchanged.
            if ("arrives".equals(info.status) || "draw".equals(info.status)) {
                statusGif.setBackgroundResource(R.drawable.gif_money);
            } else if ("reject".equals(info.status)) {
              statusGif.setBackgroundResource(R.drawable.gif_cry);
            } else if ("review".equals(info.status)||"pending".equals(info.status)) {
                statusGif.setBackgroundResource(R.drawable.icon_shenhezhong);
            }

        } else {
            showError();
        }
    }
    /**
     * 显示WebView
     * @param url
     */
    private void showWeb(String url){
        // A null or empty url hides the page area.
        if (url == null || "".equals(url)){
            web.setVisibility(View.GONE);
        }else{
            web.setVisibility(View.VISIBLE);
            web.setWebViewClient(new WebViewClient(){
                @Override
                public void onReceivedError(WebView view, int errorCode,
                        String description, String failingUrl) {
                    // A load error hides the WebView instead of showing a browser error page.
                    web.setVisibility(View.GONE);
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
                
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    web.loadUrl(url);
                    return false;
                }
            });
            web.loadUrl(url);
        }
    }
    
    /**
     * 添加时间
     * @param d
     * @return
     */
    private String addDate(String d){
        // Parses d as yyyy-MM-dd HH:mm:ss, adds 10 × 86,400,000 = 864,000,000 ms, and formats the
        // result back in the same pattern. Null or empty input gives "", and unparseable input is
        // returned unchanged.
        String s = "";
        if(d != null && !"".equals(d)){
            SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date deDate = sFormat.parse(d);
                long ds = deDate.getTime() + 10l * 86400000l;
                s = sFormat.format(new Date(ds));
            } catch (ParseException e) {
                s = d;
                e.printStackTrace();
            }
        }
        return s;
    }
    /**
     * 格式化时间
     * @param src
     * @param flag
     * @return
     */
    private String changeToFormat(String src , int flag){
        // Reformats a yyyy-MM-dd HH:mm:ss string: flag 1 gives yyyy/MM/dd, any other flag gives
        // yyyy/MM/dd HH:mm:ss. Any failure, including null or the "" that addDate returns, hands
        // back src unchanged.
        String dest ;
        SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        SimpleDateFormat dsFormat = new SimpleDateFormat("yyyy/MM/dd");
        try {
            Date deDate = sFormat.parse(src);
            deDate.getTime();
            
            if(flag == 1){
                dest = dsFormat.format(deDate);
            }else{
                dest = dFormat.format(deDate);
            }
           
        } catch (Exception e) {
            dest = src;
        }
        return dest;
    }

    /**
     * 开启CashInfoAcitivity
     * @param c 上下文
     * @param sid 用户id
     * @param isShowWalletBtn 是否显示回到钱包按钮
     */
    public static void startCashInfoAcitivity(Context c, String sid,boolean isShowWalletBtn) {
        // sid goes in as a String extra because onCreate reads it with getStringExtra; a numeric
        // extra would read back as null.
        Intent it = new Intent(c, CashInfoActivity.class);
        it.putExtra("sid", sid);
        it.putExtra("isShowWalletBtn", false);
        c.startActivity(it);
    }
    /**
     * 开启CashInfoAcitivity
     * @param c 上下文
     * @param sid 用户id
     * @param tag 标记
     */
    public static void startPayInfoAcitivity(Context c, String sid,
            String tag) {
        // Also passes sid as a String extra for onCreate.
        Intent it = new Intent(c, CashInfoActivity.class);
        it.putExtra("sid", sid);
        it.putExtra("tag", tag);
        c.startActivity(it);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCacel(int token) {
        // A cancelled request only closes the dialog; the content and error views stay as they
        // were.
        dismissDialog();
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        // Replies for other tokens are ignored; a failed or empty reply closes the dialog and
        // shows the error page.
        if (token == TOKEN_GET_CASH) {
            dismissDialog();
            if (resultData != null && ResultData.hasSuccess(resultData)) {
                // The cast assumes that replies for TOKEN_GET_CASH are parsed by CashInfoParser.
                CashInfoParser cashParser = (CashInfoParser) resultData
                        .inflater();
                CashInfo cInfo = cashParser.info;
                initData(cInfo);

            } else {
                showError();
            }
        }
    }

    @Override
    public void onNetError(int responseCode, String errorDesc,
            int taskId, int token) {
        // Network errors close the dialog and show the error page.
        dismissDialog();
        showError();
    }

    /**
     * 显示Error页
     */
    private void showError() {
        // initData reverses this when data arrives.
        errorLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.cash_content).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        // Returns to the main screen and closes this one.
        case R.id.walletBtn:
            MainActivity2.startMainActivity(this);
            finish();
            break;
        case R.id.contactUsTextView:
            FeedbackActivity.startFeedBackActivity(this);
            break;
        case R.id.retryBtn:
            // Retry repeats the same request with the same sid.
            httpCash();
            break;
        case R.id.include_back_new:
            onBackPressed();
        }
    }
    
    @Override
    public void onBackPressed() {
        // Reports RESULT_OK to a caller that is waiting for a result.
        setResult(RESULT_OK);
        finish();
    }
    
    /**
     * Link span for the contact-us text, drawn in the paint's link color with no underline. A tap
     * opens feedback with "wallet_credit" and sid and records a business event.
     */
    private class ContactUsClickableSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false); //去除超链接的下划线
        }
        @Override
        public void onClick(View widget) {
            FeedbackActivity.startFeedBackActivity(CashInfoActivity.this ,"wallet_credit",sid);
           BusinessEventHelper.getInstance().saveEventInfo(new BusinessEventInfo("qb9", 0));

        }
    }
}
