/*
 * Shows a full-width dialog after a share with one message: a reward line when the caller says
 * credit was earned and a positive credit is stored, otherwise a plain success line. The close
 * button or a tap outside dismisses it.
 */
package com.belnenia.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.belnenia.R;
import com.belnenia.data.pref.PrefManager;
import com.belnenia.util.StringUtil;

/**
 * 分享弹框
 */
public class ShareInviteCodeResultDialog extends Dialog {

	/**
	 * Set by the public constructor; on its own it does not show the reward text, because onCreate
	 * also needs a stored credit above 0.
	 */
	boolean isEarnCredit = false;
	
	private ShareInviteCodeResultDialog(Context context, int theme) {
		super(context, theme);
	}

	public ShareInviteCodeResultDialog(Context context,boolean isEarnCredit) {
		super(context, R.style.customDialog);
		this.isEarnCredit = isEarnCredit;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_share_invite_code_result_layout);
		
		setCanceledOnTouchOutside(true);
		
		// The window size is set after setContentView so the themed dialog spans the screen width
		// and wraps its height.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		TextView infoTextView = (TextView) findViewById(R.id.infoTextView);
		
		float credit = PrefManager.getPrefFloat("pref.share.invite.code.credit", 0);
		
		// Both conditions must hold: with credit 0 the plain success text appears even when
		// isEarnCredit is true.
		if (credit > 0 && isEarnCredit) {
			infoTextView.setText("分享友情码,"+"额外获得"+StringUtil.getRecieptFormatString(Float.valueOf(credit))+"奖励");
		}else {
			infoTextView.setText("分享成功");
		}
		
		//设置点击事件
		findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareInviteCodeResultDialog.this.dismiss();
			}
		});
		
		
	}
	
}
