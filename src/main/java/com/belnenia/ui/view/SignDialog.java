/*
 * Shows the daily check-in dialog: a horizontal strip of day cells built from creditList, a face
 * area chosen by sign type, and buttons that open the exchange mall or the brand list. initView
 * builds the strip in onCreate. onShow scrolls to the current day's cell and runs its highlight
 * animation, and the coin animation starts when the last fade begins. show() displays the dialog
 * only when the type is not "checked" and creditList holds exactly max(30, signDay) entries.
 */
package com.belnenia.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnenia.R;
import com.belnenia.ui.wallet.ExchangeMallListActivity;
import com.belnenia.ui.wallet.ScanBrandListActivity;

import java.util.ArrayList;

import com.belnenia.util.Utils;

/**
 * 签到
 */
public class SignDialog extends Dialog implements View.OnClickListener,DialogInterface.OnShowListener{

	/**
	 * These values are matched against the signType passed in; SIGN_TYPE_CHECKED blocks the dialog
	 * from showing at all.
	 */
	public final static String SIGN_TYPE_NEW = "new";//第一次签到
	public final static String SIGN_TYPE_CONTINOUS = "continous";//连续签到
	public final static String SIGN_TYPE_BREAK = "break";//断签
	public final static String SIGN_TYPE_CHECKED = "checked";//签到过

	
	private String signType;//签到类型
	/**
	 * Cells 1 through signDay get the checked-in styling.
	 */
	private int signDay;//连续签到的天数
	private GifView faceGifView;
	private ImageView faceImageView;
	private TextView startTextView;
	private HorizontalScrollView scrollView;
	private LinearLayout contentLayout;
	/**
	 * Ends as the cell for day signDay; it stays null when signDay is below 1, and then onShow
	 * does nothing.
	 */
	private View todayView;
	/**
	 * Read in onShow, so setAnim must be called before the dialog is shown.
	 */
	private boolean isNeedAnim = true;//是否需要动画
	/**
	 * One reward per day, where day i uses index i-1; the constructor's list replaces this initial
	 * empty list.
	 */
	private ArrayList<Double> creditList = new ArrayList<Double>();
	
	
	private SignDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public SignDialog(Context context,String signType,int signDay,ArrayList<Double> creditList) {
		super(context, R.style.customDialog);
		this.signType = signType;
		this.signDay = signDay;
		this.creditList = creditList;
	}

	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sign_layout);
		setCanceledOnTouchOutside(false);
		scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
		faceImageView = (ImageView) findViewById(R.id.faceImageView);
		faceGifView = (GifView) findViewById(R.id.faceGifView);
		startTextView = (TextView) findViewById(R.id.startTextView);
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		
		findViewById(R.id.closeBtn).setOnClickListener(this);
		findViewById(R.id.bottomLeftBtn).setOnClickListener(this);
		findViewById(R.id.bottomRightBtn).setOnClickListener(this);

		initView();
		
		setOnShowListener(this);
		
		// Fills the whole screen, is pinned to the top, and uses the sign dialog's enter and exit
		// animations.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		getWindow().setGravity(Gravity.TOP);
		getWindow().setWindowAnimations(R.style.signDialogAnimStyle);
	}
	
	/**
	 * 设置是否播放完整动画，默认播放，如果没有动画那么只显示放大动画
	 */
	public void setAnim(boolean isNeedAnim){
		this.isNeedAnim = isNeedAnim;
	}
	
	/**是否签到过*/
	public static boolean isChecked(String signType){
		return SIGN_TYPE_CHECKED.equals(signType);
	}
	
	public void initView(){
		// The strip length is max(30, signDay): signDay 12 gives 30 cells, and signDay 45 gives
		// 45.
		int size = 30;
		if (signDay > 30) {
			size = signDay;
		}
		// A null list, a wrong-size list or an already-checked state builds no strip; show()
		// does not display the dialog in that state.
		if (isNotShowable()) {//已签到或金币数集合不符都不弹签到框
			dismiss();
			return;
		}
		// The face depends on type: "new" shows the first gif and start text, "continous" picks a
		// gif for up to 10 days, 11 to 20, or more, and "break" shows a still image and the
		// restart message. Other types keep the layout defaults.
		if (SIGN_TYPE_NEW.equals(signType)) {
			startTextView.setVisibility(View.VISIBLE);
			faceImageView.setVisibility(View.GONE);
			faceGifView.setVisibility(View.VISIBLE);
			faceGifView.setMovieResource(R.drawable.sign_gif_1);
		}else if (SIGN_TYPE_CONTINOUS.equals(signType)) {
			startTextView.setVisibility(View.INVISIBLE);
			faceImageView.setVisibility(View.GONE);
			faceGifView.setVisibility(View.VISIBLE);
			if (signDay <= 10) {
				faceGifView.setMovieResource(R.drawable.sign_gif_1);
			}else if (signDay <= 20) {
				faceGifView.setMovieResource(R.drawable.sign_gif_2);
			}else {
				faceGifView.setMovieResource(R.drawable.sign_gif_3);
			}
		}else if (SIGN_TYPE_BREAK.equals(signType)) {
			faceImageView.setImageResource(R.drawable.sign_dialog_sleep_icon);
			faceImageView.setVisibility(View.VISIBLE);
			faceGifView.setVisibility(View.GONE);
			startTextView.setVisibility(View.VISIBLE);
			startTextView.setText("你漏签啦!\n重新开始吧~");
			startTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sign_dialog_end_notice_icon, 0, 0);
		}
		
		for (int i = 1; i <= size; i++) {
			final View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_sign_item_layout, null);
			TextView dateTextView = (TextView) v.findViewById(R.id.dateTextView);
			TextView centerDateTextView = (TextView) v.findViewById(R.id.centerDateTextView);
			TextView bottomTextView = (TextView) v.findViewById(R.id.bottomTextView);
			dateTextView.setText(i+"天");
			// isNotShowable guarantees the list size equals size, so index i-1 is always in range
			// here.
			double credit = creditList.get(i-1);//金币奖励数
			// Every cell up to signDay turns red, and todayView ends on cell signDay. Cell 1 reads
			// "第1天" when signDay is 1; otherwise only cell signDay gets the "连续N天" label.
			if (i<= signDay) {
				todayView = v;
				if(signDay == 1)
				dateTextView.setText("第1天");
				else if(signDay == i)
					dateTextView.setText("连续"+signDay+"天");
				dateTextView.setTextColor(getContext().getResources().getColor(R.color.color_ef5088));//标题红色
				// Rewards of 5 or more use the "high" circle, in both the red and the gray style.
				if (credit >= 5) {
					centerDateTextView.setBackgroundResource(R.drawable.sign_dialog_red_high_circle);
				}else {
					centerDateTextView.setBackgroundResource(R.drawable.sign_dialog_red_circle);//圆形背景红色
				}
				centerDateTextView.setTextColor(getContext().getResources().getColor(R.color.color_ef5088));//圆内文字红色
				bottomTextView.setTextColor(getContext().getResources().getColor(R.color.color_ef5088));
			}else {
				if (credit >= 5) {
					centerDateTextView.setBackgroundResource(R.drawable.sign_dialog_gray_high_circle);
				}else {
					centerDateTextView.setBackgroundResource(R.drawable.sign_dialog_gray_circle);//圆形背景灰色
				}
			}
			// Whole amounts drop the decimal, so 3.0 shows "3" and 2.5 shows "2.5".
			if (credit%1 == 0) {//整数
				centerDateTextView.setText(""+(int)credit);
			}else {
				centerDateTextView.setText(""+credit);
			}
			contentLayout.addView(v);
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closeBtn:
			dismiss();
			break;
		case R.id.bottomLeftBtn:
			getContext().startActivity(new Intent(getContext(), ExchangeMallListActivity.class));
			break;
		case R.id.bottomRightBtn:
			ScanBrandListActivity.startThisActivity(getContext());
			break;
		}
	}
	
	@Override
	public void show() {
		// Uses the same check as initView. A BadTokenException, thrown when the window's owner is
		// no longer valid, is caught and logged.
		if (isNotShowable()) {
			return;
		}
		try {
			super.show();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}

	private boolean isNotShowable() {
		// For example, signDay 31 with a 30-entry list makes the dialog not showable.
		int size = signDay > 30 ? signDay : 30;
		return isChecked(signType) || creditList == null || size != creditList.size();
	}

	@Override
	public void onShow(DialogInterface dialog) {
		if (todayView != null) {
			// Layout is done by now, so widths are real. The offset centres today's cell plus
			// 10dp: with layout left 0, cell left 400, cell width 60 and scroll width 300, this
			// gives 400+30-150 = 280, plus 10dp.
			scrollView.scrollTo(contentLayout.getLeft()+todayView.getLeft()+todayView.getWidth()/2-scrollView.getWidth()/2+Utils.dipToPx(getContext(), 10), 0);
			//开始执行动画
			View centerDateTextView = todayView.findViewById(R.id.centerDateTextView);
			final View yesBgView = todayView.findViewById(R.id.yesBgView);
			View yesIconView = todayView.findViewById(R.id.yesIconView);
			// The tick views become visible before any animation is attached; in the short variant
			// they appear at once.
			yesBgView.setVisibility(View.VISIBLE);
			yesIconView.setVisibility(View.VISIBLE);
			if (isNeedAnim) {
			// First the circle grows from 0.7 to 1.6 over 1 s. A second scale from 1.0 to 0.8 runs
			// from 1.0 s to 1.4 s, and the set multiplies the two, so the circle ends at 1.28.
			// Pivots are the view's centre in pixels.
			ScaleAnimation scaleAnim1 = new ScaleAnimation(0.7f, 1.6f, 0.7f, 1.6f, centerDateTextView.getWidth()/2, centerDateTextView.getHeight()/2);
				scaleAnim1.setDuration(1000);
				scaleAnim1.setFillAfter(true);
				ScaleAnimation scaleAnim2 = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, centerDateTextView.getWidth()/2, centerDateTextView.getHeight()/2);
				scaleAnim2.setDuration(400);
				scaleAnim2.setStartOffset(1000);
				AnimationSet anim = new AnimationSet(false);
				anim.addAnimation(scaleAnim1);
				anim.addAnimation(scaleAnim2);
				anim.setFillAfter(true);
				AlphaAnimation alphaAnim1 = new AlphaAnimation(0.0f, 1.0f);
				alphaAnim1.setDuration(800);
				alphaAnim1.setStartOffset(1400);
				// fillBefore keeps each view at alpha 0 during its start offset, so it cannot
				// flash before fading in.
				alphaAnim1.setFillBefore(true);
				alphaAnim1.setFillAfter(true);
				AlphaAnimation alphaAnim2 = new AlphaAnimation(0.0f, 1.0f);
				alphaAnim2.setDuration(800);
				alphaAnim2.setStartOffset(2000);
				alphaAnim2.setFillBefore(true);
				alphaAnim2.setFillAfter(true);
				
				// setAnimation starts the animation on the view's next draw. The tick background
				// fades in from 1.4 s to 2.2 s, and the icon from 2.0 s to 2.8 s.
				centerDateTextView.setAnimation(anim);
				yesBgView.setAnimation(alphaAnim1);
				yesIconView.setAnimation(alphaAnim2);
				alphaAnim2.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						// The coin animation starts as the icon begins to fade in, using day
						// signDay's reward cut to an int.
						if (creditList != null && creditList.size()>=signDay) {
							Double coin = creditList.get(signDay-1);
							OptionDialog.showGlodView(getContext(), coin.intValue(), null);
						}
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
			}else {
				// Without the full sequence, the circle only grows from 1.0 to 1.3 over 100 ms and
				// stays there.
				ScaleAnimation scaleAnim1 = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, centerDateTextView.getWidth()/2, centerDateTextView.getHeight()/2);
				scaleAnim1.setDuration(100);
				scaleAnim1.setFillAfter(true);
				centerDateTextView.setAnimation(scaleAnim1);
			}
		}
	}


}
