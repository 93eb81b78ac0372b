/*
 * Base dialog pinned to the bottom of the screen. Subclasses assign mContentView, and show()
 * installs it at full screen width before displaying. dismiss() clears mContentView, so a later
 * show() will not reinstall content unless a subclass sets it again.
 */
package com.belnenia.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belnenia.R;

public class BottomDialog extends Dialog implements View.OnClickListener {

	protected Context mContext;
	protected View mContentView = null;
	protected Handler mHandler = new Handler();

	public BottomDialog(Context context) {
		super(context, R.style.customDialog);
		getWindow().setGravity(Gravity.BOTTOM);
		this.mContext = context;
	}

	@Override
	public void show() {
		// With no content view assigned, the dialog is shown without installing content or
		// changing the cancel settings.
		if (null != mContentView) {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			// The width comes from the display metrics, so a 1080-pixel-wide screen gives a
			// 1080-pixel-wide dialog whose height wraps its content.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
			setContentView(mContentView, params);
			setCancelable(true);
			setCanceledOnTouchOutside(true);
		}
		super.show();
	}

	@Override
	public void dismiss() {
		// The content view is cleared and the window dismissed in the same call.
		if (null != mContentView) {
			mContentView = null;
		}
		super.dismiss();
	}

	@Override
	public void onClick(View v) {}

}
