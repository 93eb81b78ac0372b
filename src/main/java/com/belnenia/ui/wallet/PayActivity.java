/*
 * Hosts a payFragment in content_view, passing it the "tag", "sid" and "pwd" extras it was started
 * with. An empty tag defaults to TYPE_CREDIT_CARD. A missing password or a zero sid finishes the
 * activity with RESULT_CANCELED. Both the title's back button and the system back key cancel.
 */
package com.belnenia.ui.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.belnenia.R;
import com.belnenia.base.BaseActivity;

public class PayActivity extends BaseActivity implements View.OnClickListener {
    String pwd = "";
    /**
     * One of the three TYPE_ values below, replaced from the intent in initView.
     */
    String tag = TYPE_CREDIT_CARD;
    /**
     * Read with a default of 0, which is treated as absent.
     */
    long sid = 0;

    public static final String TYPE_CREDIT_CARD = "credit_card";
    public static final String TYPE_GOODS = "goods";
    public static final String TYPE_COUPON = "coupon";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initView();
    }

    private void initView() {
        tag = getIntent().getStringExtra("tag");
        if (tag == null || "".equals(tag)) {
            tag = TYPE_CREDIT_CARD;
        }
        pwd = getIntent().getStringExtra("pwd");
        // An absent and an empty password are handled the same way.
        if(pwd == null || "".equals(pwd)) {
            setResult(RESULT_CANCELED);
            finish();
        }
        sid = getIntent().getLongExtra("sid", 0);
        if(sid == 0) {
            setResult(RESULT_CANCELED);
            finish();
        }

        ((TextView) findViewById(R.id.include_title_new)).setText("兑现");
        findViewById(R.id.include_back_new).setOnClickListener(this);
        payFragment fragment = new payFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        // The fragment receives the same three values under the same keys as the intent extras.
        args.putString("tag", tag);
        args.putLong("sid", sid);
        args.putString("pwd", pwd);
        fragment.setArguments(args);
        transaction.replace(R.id.content_view, fragment);
        transaction.commit();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.include_back_new:
            onBackPressed();
            break;
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back always cancels, so the caller sees RESULT_OK only if another part of the flow sets
        // it.
        setResult(RESULT_CANCELED);
        finish();
    }
    
    /**
     * The context must be an Activity because of the cast. type is stored as "tag", and code is
     * the request code that the caller's onActivityResult receives.
     */
    public static void startPayActivity(Context context, String pwd, long sid, String type, int code) {
        Intent it = new Intent(context, PayActivity.class);
        it.putExtra("pwd", pwd);
        it.putExtra("sid", sid);
        it.putExtra("tag", type);
        ((Activity) context).startActivityForResult(it, code);
    }
}
