/*
 * Pops up a translucent card showing the signed-in user's name and number, the brand name, and the
 * description and barcode taken from the GvipInfo passed in. These fields are only filled when the
 * app has a user. Tapping the card layout closes the dialog. The scan button opens the brand scan
 * list and records a business event when the wallet is active; otherwise it shows a toast and
 * opens the invite-code entry screen.
 */
package com.belnenia.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.entity.BusinessEventInfo;
import com.belnenia.entity.GvipInfo;
import com.belnenia.entity.MUserInfo;
import com.belnenia.methods.BusinessEventHelper;
import com.belnenia.ui.me.InsertInviteCodeActivity;
import com.belnenia.ui.wallet.ScanBrandListActivity;
import com.belnenia.util.StringUtil;
import com.belnenia.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BigGvipDialog extends Dialog implements View.OnClickListener {

    private GvipInfo gvipInfo;
    private String brandName;


    /**
     * This constructor stores the brand name and GvipInfo that onCreate reads to fill the card.
     */
    public BigGvipDialog(Context context, String brandName, GvipInfo gvipInfo) {
        super(context, R.style.translucentDialog);
        this.brandName = brandName;
        this.gvipInfo = gvipInfo;
    }

    private BigGvipDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brand_gvip_dialog_layout);
        // Touching outside the card cancels the dialog.
        setCanceledOnTouchOutside(true);

        // Without a user every text keeps its layout default, but the click listeners below are
        // still attached.
        MUserInfo user = GApp.instance().getUserInfo();
        if (user != null) {
            TextView gvipInfoTextView = (TextView) findViewById(R.id.gvipInfoTextView);
            // Name and number go on two lines; for example, userName "abc" and userId 7 give "abc"
            // above "No.7".
            gvipInfoTextView.setText(user.userName + "\nNo." + user.userId);
            
            TextView brandNameTextView = (TextView) findViewById(R.id.brandNameTextView);
            brandNameTextView.setText(brandName);
            
            // The description only replaces the layout's text when it is non-empty; otherwise the
            // layout default stays.
            if (!StringUtil.isEmptyString(gvipInfo.gvipDesc)) {
                TextView subjectTextView = (TextView) findViewById(R.id.subjectTextView);
                subjectTextView.setText(gvipInfo.gvipDesc);
            }
            
            TextView barCodeDescTextView = (TextView) findViewById(R.id.barCodeDescTextView);
            if(!StringUtil.isEmptyString(gvipInfo.barCodeDesc)) {
                barCodeDescTextView.setVisibility(View.VISIBLE);
                barCodeDescTextView.setText(gvipInfo.barCodeDesc);
            } else {
                barCodeDescTextView.setVisibility(View.GONE);
            }
            
            ImageView barCodeImageView = (ImageView) findViewById(R.id.barCodeImageView);
            // The barcode image is only loaded and shown when a barcode URL exists; otherwise the
            // view is hidden.
            if(!StringUtil.isEmptyString(gvipInfo.barCodeUrl)) {
                barCodeImageView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(gvipInfo.barCodeUrl, barCodeImageView);
            } else {
                barCodeImageView.setVisibility(View.GONE);
            }
        }

        findViewById(R.id.gvipLayout).setOnClickListener(this);
        findViewById(R.id.gvipScanBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.gvipScanBtn: {
            if (GApp.instance().isWalletActive()) {
                ScanBrandListActivity.startThisActivity(getContext());
                BusinessEventHelper.getInstance().saveEventInfo(new BusinessEventInfo("sxp2", 0));
            } else {
                ToastUtil.showShort("请先激活GVIP");
                getContext().startActivity(new Intent(getContext(), InsertInviteCodeActivity.class));
            }
            break;
        }
        // Any other click, here the card layout itself, closes the dialog.
        default:
            dismiss();
            break;
        }
    }

}
