/*
 * Collects the date, price and optional description for a receipt whose photos were already taken,
 * checks them, and hands everything to ConfirmRecieptActivity. Callers open it through
 * startThisActivity, which refuses to start without at least one image path and puts the brand,
 * the image paths and the optional shop into the intent. onCreate reads them back, and the screen
 * closes when no brand arrived. The brand's availableDayBeforeToday sets the accepted date window,
 * which drives both the hint text and the check on the next button. When the confirm screen
 * returns RESULT_OK, this screen passes RESULT_OK to its own caller and closes.
 */
package com.belnenia.ui.wallet;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.ScanBrandInfo;
import com.belnenia.entity.ShopBaseInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.BrandEnableParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.adapter.EditRecieptBrandListAdapter;
import com.belnenia.util.DensityUtil;
import com.belnenia.util.StringUtil;
import com.belnenia.util.TimeUtil;
import com.belnenia.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EditRecieptActivity extends BaseActivity implements View.OnClickListener, UICallBack {
    
    /**
     * Request code for the confirm screen; onActivityResult matches it to pass success upward.
     */
    private static final int RESULT_CONFIRM_RECIEPT = 0;
    
    /**
     * Brand from the intent. getAvailableDate and the next-button check read it without a null
     * check, which is why onCreate runs initData only when it is present.
     */
    private ScanBrandInfo currentBrandInfo;
    /**
     * Image paths from the intent; this screen only forwards them to the confirm screen.
     */
    private ArrayList<String> files;
    /**
     * Optional shop. When present, its name is appended to the brand title, and it is forwarded to
     * the confirm screen.
     */
    private ShopBaseInfo shop = null;
    
    private View brandLayout;
    private TextView brandTextView;
    
    private View brandListLoadingLayout;
    private View brandListLayout;
    private ListView brandListView;
    private EditRecieptBrandListAdapter brandListAdapter;
    
    private TextView infoTextView;
    private TextView dateTextView;
    private TextView tipTextView;
    private EditText priceEditText;
    private EditText descEditText;
    private TextView noticeTextView;
    private View nextBtn;
    
    /**
     * Token given to the HTTP manager for the brand list request and matched in the callbacks.
     */
    private static final int GET_BRAND_LIST = 0;
    /**
     * Milliseconds in one day (86,400,000), used to turn a time difference into whole days; the
     * value fits in an int.
     */
    private static final int TIME_DAY_MILLISECOND = 1000 * 60 * 60 * 24;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_reciept);
        Intent intent = getIntent();
        // startThisActivity writes the three extras under these keys.
        currentBrandInfo = (ScanBrandInfo) intent.getSerializableExtra("brand");
        files = (ArrayList<String>) intent.getSerializableExtra("files");
        shop = (ShopBaseInfo) intent.getSerializableExtra("shop");
        initView();
        // initData reads the brand, so it runs only when one was passed; otherwise initView has
        // already called finish.
        if (currentBrandInfo != null) {
            initData();
        }
    }
    
    private void initView() {
        brandLayout = findViewById(R.id.brandLayout);
        brandTextView = (TextView) findViewById(R.id.brandTextView);
        // Without a brand no date can be checked, so the screen closes and the remaining views
        // stay unbound.
        if (currentBrandInfo == null) {
             finish();
        } else {
            String brandText = currentBrandInfo.brandDisplayName;
            if (shop != null) {
                String shopText = "(" + shop.shopName + ")";
                // The span covers only the characters after the brand name, so only the shop part
                // is shrunk to 12dp. For example, with a 4-character brand the span runs from
                // index 4 to the end.
                SpannableString sb = new SpannableString(brandText + shopText);
                sb.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(12)), brandText.length(),
                        sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                brandTextView.setText(sb);
            } else {
                brandTextView.setText(brandText);
            }
            
            infoTextView = (TextView) findViewById(R.id.infoTextView);
            tipTextView = (TextView) findViewById(R.id.tipTextView);
            dateTextView = (TextView) findViewById(R.id.dateTextView);
            priceEditText = (EditText) findViewById(R.id.priceEditText);
            descEditText = (EditText) findViewById(R.id.descEditText);
            
            noticeTextView = (TextView) findViewById(R.id.noticeTextView);
            nextBtn = findViewById(R.id.nextBtn);
            brandListLayout = findViewById(R.id.brandListLayout);
            brandListLoadingLayout = findViewById(R.id.loadingLayout);
    
            brandLayout.setOnClickListener(this);
            dateTextView.setOnClickListener(this);
            nextBtn.setOnClickListener(this);
            brandListLoadingLayout.setOnClickListener(this);
    
            findViewById(R.id.backBtn).setOnClickListener(this);
        }
    }
    
    /**
     * Shows the accepted range as a hint, from the earliest accepted day in yyyy/MM/dd up to
     * today.
     */
    private void initData() {
        String availalbeDate = TimeUtil.dateFormatToString(getAvailableDate(), "yyyy/MM/dd");
        tipTextView.setText("仅接受" + availalbeDate +"到今天的小票");
        priceEditText.clearFocus();
    }
    
    /**
     * Returns now minus availableDayBeforeToday days, keeping the current time of day; with a
     * value of 7 it is the same clock time seven days back.
     */
    private Date getAvailableDate() {
        Calendar cal =  Calendar.getInstance();
        cal.add(Calendar.DATE, - currentBrandInfo.availableDayBeforeToday);
        return cal.getTime();
    }   
    
    /**
     * Opens a date picker preset to today. Today's date is formatted as yyyy/MM/dd and split on
     * the slashes to get the year, month and day.
     */
    private void showTimePicker() {
        int y = 2014;
        int m = 10;
        int d = 1;
        String todayStr = TimeUtil.dateFormatToString(new Date(), "yyyy/MM/dd");
        String dateStr = todayStr;
        if (!StringUtil.isEmptyString(dateStr)) {
            String[] darray = dateStr.split("/");
            y = Integer.valueOf(darray[0]);
            m = Integer.valueOf(darray[1]);
            d = Integer.valueOf(darray[2]);
        }
        // The preset month is passed as m - 1 because DatePickerDialog expects a zero-based month.
        DatePickerDialog dp = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based, so one is added. The result has no zero
                // padding (month index 2 and day 5 give .../3/5), which the yyyy/MM/dd parser in
                // onClick still reads.
                String date = String.format("%d/%d/%d", year, monthOfYear + 1, dayOfMonth);
                if (!StringUtil.isEmptyString(date)) {
                    dateTextView.setText(date);
                }
            }
            
        },y, m - 1, d);
        dp.show();
        // Any earlier validation message is hidden once the user opens the picker.
        noticeTextView.setVisibility(View.GONE);
    }
    
    /**
     * Requests the brand list; the response arrives in onSuccessful or onNetError with the
     * GET_BRAND_LIST token.
     */
    private void getBrandList() {
        GApp.instance().getWtHttpManager().getRecieptBrandList(this, GET_BRAND_LIST);
    }
    
    @Override
    @Deprecated
    public void onCacel(int token) {
        
    }

    /**
     * For a successful brand-list response with a parsed body, only the loading layout is hidden.
     */
    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        if (ResultData.hasSuccess(resultData)) {
            switch (token) {
                case GET_BRAND_LIST:
                    BrandEnableParser parser = (BrandEnableParser) resultData.inflater();
                    if (parser != null) {
                        if (brandListLayout.getVisibility() == View.VISIBLE) {
                        } 
                        brandListLoadingLayout.setVisibility(View.GONE);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        switch (token) {
            case GET_BRAND_LIST:
                brandListView.setVisibility(View.GONE);
                brandListLayout.setVisibility(View.GONE);
                ToastUtil.showShort("获取品牌列表失败");
                break;
    
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dateTextView:
                showTimePicker();
                break;
            case R.id.nextBtn:
                // Checks run in order: date present, date within window, price present. The first
                // failure shows its message in noticeTextView and stops.
                String date = dateTextView.getText().toString();
                if (date == null || "".equals(date)) {
                    noticeTextView.setVisibility(View.VISIBLE);
                    noticeTextView.setText("需要填写小票时间");
                } else {
                    String desc = descEditText.getText().toString();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
                    try {
                        boolean isNeedNotice = false;
                        // The parsed date is midnight of the chosen day, while today carries the
                        // current time, so midnight of the current day counts as before now.
                        Date inputDate = df.parse(date);
                        Date today = new Date();
                        // only receipts from the accepted window up to today are allowed
                        if (inputDate.before(today)) {
                            // Whole days between the two, truncated. Choosing today gives 0. With
                            // a window of 7, a date eight days back gives 8 days plus some hours,
                            // truncated to 8, which exceeds 7 and shows the notice; seven days
                            // back gives 7 and passes.
                            Long mils = Math.abs((inputDate.getTime() - today.getTime()) / TIME_DAY_MILLISECOND);
                            if (mils > currentBrandInfo.availableDayBeforeToday) {
                                isNeedNotice = true;
                            }
                        } else {
                            // A date not before the current moment, which means any later day, is
                            // rejected.
                            isNeedNotice = true;
                        }
                        if (isNeedNotice) {
                            noticeTextView.setVisibility(View.VISIBLE);
                            String availalbeDate = TimeUtil.dateFormatToString(getAvailableDate(), "yyyy/MM/dd");
                            noticeTextView.setText("仅接受" + availalbeDate +"到今天的小票");
                            return;
                        }
                    } catch (ParseException e) {
                        // Date text that cannot be parsed ends the click without showing any
                        // notice.
                        e.printStackTrace();
                        return;
                    }
                    if (StringUtil.isEmptyString(priceEditText.getText().toString())) {
                        noticeTextView.setVisibility(View.VISIBLE);
                        noticeTextView.setText("请先输入小票价格");
                    } else {
                        // RESULT_CONFIRM_RECIEPT is the request code, so the confirm screen's
                        // result returns to onActivityResult; the description may be empty.
                        ConfirmRecieptActivity.startThisActivity(this, currentBrandInfo, 
                                dateTextView.getText().toString(), priceEditText.getText().toString(), files, shop, desc,
                                RESULT_CONFIRM_RECIEPT);
                    }
                }
                break;
            case R.id.backBtn:
                finish();
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onActivityResult(int req, int res, Intent intent) {
        super.onActivityResult(req, res, intent);
        // Only a successful confirm closes this screen and reports RESULT_OK upward; other results
        // leave it open for edits.
        if (res == RESULT_OK) {
            switch (req) {
                case RESULT_CONFIRM_RECIEPT:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }
    
    /**
     * The resultCode argument is used as the request code for the caller's onActivityResult. With
     * no image paths only a toast is shown and nothing starts.
     */
    public static void startThisActivity(Activity activity, ScanBrandInfo brandInfo, 
            ArrayList<String> imagePathList, ShopBaseInfo shop, int resultCode) {
        if (imagePathList == null || imagePathList.size() == 0) {
            ToastUtil.showShort("请先拍小票");
        } else {
            Intent intent = new Intent(activity, EditRecieptActivity.class);
            intent.putExtra("brand", brandInfo);
            intent.putExtra("files", imagePathList);
            intent.putExtra("shop", shop);
            activity.startActivityForResult(intent, resultCode);
        }
    }
}
