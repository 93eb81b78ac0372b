/*
 * Static helpers that build and show dialogs and a full-screen coin animation. The two
 * CustomDialog helpers configure a builder, show the dialog, and only then resize its window to
 * four fifths of the screen width. showMenu shows a BottomDialog and then gives it a full-width
 * content view. showGlodView adds a MyGoldView as its own overlay window, starts its animation
 * after a delay, and removes that window when the animation ends.
 */
package com.belnenia.ui.view;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class OptionDialog {
	private static OptionDialog optionDialog = null;
	private OptionDialog() {
		optionDialog = this;
	}

	/**
	 * Lazily creates the shared instance on the first call and returns that same object
	 * afterwards; the private constructor also stores itself in the static field.
	 */
	public static OptionDialog instance(){
		if (optionDialog==null) {
			optionDialog = new OptionDialog();
		}
		return optionDialog;
	}
	
	@SuppressLint("InflateParams")
	public static Dialog showSingleDialog(Context context,String title,String msg,String ok,String cancel,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener){
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
		customBuilder.setTitle(title)
				.setMessage(msg)
				.setNegativeButton(cancel, cancelListener)
				.setPositiveButton(ok, okListener);

		// The window is resized only after show(). The context must be an Activity, because its
		// window manager supplies the screen width; any other Context type fails the cast. On a
		// 1080-pixel-wide screen the dialog becomes 864 pixels wide, and its height wraps the
		// content.
		Dialog dialog = customBuilder.create();
		dialog.show();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity)context).getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		dialog.getWindow().setLayout(width*4/5, LinearLayout.LayoutParams.WRAP_CONTENT);
		return dialog;
	}
	

	@SuppressLint("InflateParams")
	public static Dialog showCustomViewDialog(Context context, String title,
			View conv, String ok, String cancel,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
		customBuilder.setTitle(title).setContentView(conv)
				.setNegativeButton(cancel, cancelListener)
				.setPositiveButton(ok, okListener);
		// Sized the same way as showSingleDialog, with the caller's view in place of the message
		// text.
		Dialog dialog = customBuilder.create();
		dialog.show();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity)context).getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		dialog.getWindow().setLayout(width * 4 / 5,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		return dialog;
	}
	
	public static Dialog showMenu(Context context,View v){
		BottomDialog bottomDialog = new BottomDialog(context);
		bottomDialog.show();
		DisplayMetrics dm = new DisplayMetrics(); 
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dm.widthPixels,LinearLayout.LayoutParams.WRAP_CONTENT);
		// The content view is attached after show(), with a width equal to the full screen width
		// in pixels and a height that wraps the view.
		bottomDialog.setContentView(v, params);
		return bottomDialog;
	}
	
	public static WindowManager showGlodView(Context context, int goldNum, final MyGoldView.GoldAnimationListener listener) {
		int mgoldNum = goldNum;
		// At most 20 coins are animated, whatever count the caller asks for.
		if (mgoldNum > 20) {
			mgoldNum = 20;
		}
		DisplayMetrics dm = new DisplayMetrics();
		final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(dm.widthPixels, dm.heightPixels);
		params.type = WindowManager.LayoutParams.TYPE_PHONE;
		params.format = 1;
		params.gravity = Gravity.CENTER;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		final MyGoldView animView = new MyGoldView(context, mgoldNum);
		animView.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels, dm.heightPixels));
		// Wraps the caller's listener so the overlay window is removed before onAnimationEnd is
		// forwarded. A failure to remove is printed and does not stop the forwarded call. The
		// caller's listener may be null.
		animView.addAnimationListener(new MyGoldView.GoldAnimationListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				if(listener != null){
					listener.onAnimationStart(animation);
				}
			}
			
			@Override
			public void onAnimationEnd(Animator animation,View view) {
				if(wm != null){
					try {
						wm.removeView(animView);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(listener != null ){
					listener.onAnimationEnd(animation,view);
				}
			}
		});
		wm.addView(animView, params);
		// The animation starts 300 ms after the view is added. The Handler binds to the calling
		// thread's looper, so this method must run on a thread that has one.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				animView.startAnimation();
			}
		}, 300);
		return wm;

	}
}
