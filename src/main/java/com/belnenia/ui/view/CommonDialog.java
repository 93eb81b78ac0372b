package com.belnenia.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.belnenia.R;

/**
 * 通用弹框：customDialog 样式、与屏同宽，内容是调用方给的 View；点框外可关，
 * 内容里有 closeBtn 时点它也关。
 */
public class CommonDialog extends Dialog {

	public CommonDialog(Context context, View contentView) {
		super(context, R.style.customDialog);
		setContentView(contentView);
		setCanceledOnTouchOutside(true);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		View closeBtn = contentView.findViewById(R.id.closeBtn);
		if (closeBtn != null) {
			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
}
