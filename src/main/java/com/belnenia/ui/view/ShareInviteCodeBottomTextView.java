/*
 * Builds a small centred notice from the user's uid and two credit amounts stored in preferences,
 * and turns its middle phrase into an underlined link to an explanation page. Every constructor
 * ends in init, which fills the text only at run time, not in the layout editor. The inner span
 * draws the link style and opens the web page when tapped.
 */
package com.belnenia.ui.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.data.pref.PrefManager;
import com.belnenia.ui.activity.MWebViewActivity;
import com.belnenia.util.StringUtil;

import com.belnenia.util.Utils;

/**
 * 友情码说明文案，中间一段可点击打开说明页
 */
public class ShareInviteCodeBottomTextView extends TextView {

	public ShareInviteCodeBottomTextView(Context context) {
		super(context);
		init();
	}

	public ShareInviteCodeBottomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ShareInviteCodeBottomTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Text size 10 is in scaled pixels, the unit that setTextSize(float) uses.
	 */
	private void init(){
		setTextSize(10);
		setGravity(Gravity.CENTER);
		// The layout editor preview gets only the size and gravity; the preference, app and
		// resource lookups below run only on a device.
		if (!isInEditMode()) {
			setTextColor(getResources().getColor(R.color.color_666666));
			setLineSpacing(Utils.dipToPx(getContext(), 1), 1);
			// Both credits default to 1 when unset, so with no stored values they compare equal
			// and one shared amount is shown.
			float parentCredit = PrefManager.getPrefFloat("pref.scan.receipt.parent.credit", 1);
			float chlidCredit = PrefManager.getPrefFloat("pref.scan.receipt.child.credit", 1);
			String inviteStr;
			// With equal credits one sentence names a single amount; otherwise, for example parent
			// 2 and child 1, each side's formatted amount is shown separately.
			if (parentCredit == chlidCredit) {
				inviteStr = "你和对方都会额外获得"+StringUtil.getRecieptFormatString(parentCredit)+"!";
			}else {
				inviteStr = "你会额外获得"+StringUtil.getRecieptFormatString(parentCredit)+",对方会额外获得"+StringUtil.getRecieptFormatString(chlidCredit)+"!";
			}
			String infoStr1 = "您的友情码为"+GApp.instance().getUid()+",";
			String infoStr2 = "他人使用此号拍小票";
			String infoStr3 = ",\n"+inviteStr;
			SpannableString ss = new SpannableString(infoStr1+infoStr2+infoStr3);
			// The span starts at infoStr1's length and ends at the combined length, so it covers
			// exactly infoStr2; the uid and the reward sentence stay plain.
			ss.setSpan(new ShareClickableSpan(), infoStr1.length(), (infoStr1+infoStr2).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			setText(ss);
			// Without LinkMovementMethod the ClickableSpan would be drawn but would never receive
			// taps.
			setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
	
	private class ShareClickableSpan extends ClickableSpan{

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(getResources().getColor(R.color.color_ef5088));
			ds.setUnderlineText(true);
		}

		@Override
		public void onClick(View widget) {
			String[] urls = getContext().getResources().getStringArray(R.array.todo_url);
			if (urls != null && urls.length >= 3) {
				MWebViewActivity.startWebView(getContext(), "", urls[2]);
			}
		}
		
	}

}
