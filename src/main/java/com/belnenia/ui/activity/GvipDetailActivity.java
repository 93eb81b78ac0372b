/*
 * Shows the user's GVIP card, or a mask over it when logged out. A click on the card or its
 * background toggles between two 600 ms animation sets. The show set lifts the card, then enlarges
 * it 1.6 times, turns it 90 degrees and moves it toward the screen middle. The hide set plays the
 * same steps in reverse. isGvipCardShowing records which set ran last. After a successful login,
 * initData runs again to fill the card.
 */
package com.belnenia.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.MUserInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;

import com.belnenia.util.Utils;

/**
 * 我的GVIP详情页面
 * 
 */
public class GvipDetailActivity extends BaseActivity implements View.OnClickListener, UICallBack {
	/**
	 * Request code passed to LoginActivity.startLoginActivity and checked in onActivityResult.
	 */
	private static final int RESULT_LOGIN = 0;

	/** 背景遮罩层布局 */
	private View gvipCardMaskLayout;// 遮罩层布局
	/** gvip 用户卡片布局 */
	private View gvipCardLayout;
	/** 左下角的遮罩 */
	private View gvipCardLeftBottomMask;
	/** gvip 会员卡背景布局 */
	private View showCardBgLayout;

	/** 卡片的号 */
	private TextView cardNumberTextView;
	/** 卡片的名字 */
	private TextView cardNameTextView;

	/** 卡片当前是否处于放大显示状态 */
	private boolean isGvipCardShowing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gvip_detail);
		initView();
		initData();
	}

	private void initView() {
		cardNumberTextView = (TextView) findViewById(R.id.cardNumberTextView);
		cardNameTextView = (TextView) findViewById(R.id.cardNameTextView);
		gvipCardMaskLayout = findViewById(R.id.gvipCardMaskLayout);
		gvipCardLayout = findViewById(R.id.gvipCardLayout);
		gvipCardLeftBottomMask = findViewById(R.id.gvipCardLeftBottomMask);
		showCardBgLayout = findViewById(R.id.showCardBgLayout);

		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.loginBtn).setOnClickListener(this);
		findViewById(R.id.gvipBrandListBtn).setOnClickListener(this);

		gvipCardLayout.setOnClickListener(this);
		showCardBgLayout.setOnClickListener(this);

	}

	private void initData() {
		// When logged in, the mask is hidden and the card shows userId and userName; otherwise the
		// mask covers the card.
		if (GApp.instance().isLogin()) {//如果登录显示用户信息
			gvipCardMaskLayout.setVisibility(View.GONE);
			MUserInfo userInfo = GApp.instance().getUserInfo();
			cardNumberTextView.setText("" + userInfo.userId);
			cardNameTextView.setText(userInfo.userName);
		} else {//未登录
			gvipCardMaskLayout.setVisibility(View.VISIBLE);
		}
	}

	/** 开始卡片动画 */
	private void startCardAnim() {
		// The flag flips before the animation starts, so every click runs the opposite set from
		// the previous one, even mid-animation.
		if (isGvipCardShowing) {
			isGvipCardShowing = false;
			hideCardAnim();
		} else {
			isGvipCardShowing = true;
			showCardAnim();
		}
	}

	private void showCardAnim() {
		// offset is 20dp in pixels, w is the card's vertical centre in its parent and t is the
		// vertical move toward the screen middle. For example, at 3x density with screenHeight
		// 1920, top 300 and height 400: offset 60, w 500, t 960-500-120 = 340.
		final int offset = Utils.dipToPx(this, 20);
		final int w = gvipCardLayout.getHeight() / 2 + gvipCardLayout.getTop();
		final int t = Global.screenHeight / 2 - w - offset * 2;

		// 第一次移动
		TranslateAnimation translateAnimation1 = new TranslateAnimation(0, offset, 0, -offset);
		// First step, 0 to 200 ms: shift right by offset and up by offset.
		translateAnimation1.setDuration(200);
		translateAnimation1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// At 200 ms the background is shown. It is brought forward first and the card
				// after it, so the card draws above the background.
				showCardBgLayout.setVisibility(View.VISIBLE);

				// 把卡片视图 放在最上层
				showCardBgLayout.bringToFront();
				gvipCardLayout.bringToFront();
			}
		});

		// 放大
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.6f, 1.0f, 1.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		// 旋转
		RotateAnimation rotateAnimation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		// 第二次移动
		final TranslateAnimation translateAnimation2 = new TranslateAnimation(0, -offset, 0, t);

		// Scale, rotation and the second move all run 400 ms after a 200 ms start offset, so the
		// whole set takes 600 ms.
		scaleAnimation.setDuration(400);
		rotateAnimation.setDuration(400);
		translateAnimation2.setDuration(400);

		scaleAnimation.setStartOffset(200);
		rotateAnimation.setStartOffset(200);
		translateAnimation2.setStartOffset(200);

		// 把所有的动画加入到动画集合里面
		AnimationSet animationSet = new AnimationSet(true);// 第一个参数决定插补器是每一个动画一个插补器还是所有的动画统一插补器
		// Passing true to the AnimationSet makes all children share one interpolator.
		animationSet.addAnimation(translateAnimation1);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(rotateAnimation);
		animationSet.addAnimation(translateAnimation2);
		// fillAfter keeps the card enlarged, turned and moved after the set ends. hideCardAnim
		// starts from exactly these end values.
		animationSet.setFillAfter(true);

		gvipCardLayout.startAnimation(animationSet);
	}

	private void hideCardAnim() {
		final int offset = Utils.dipToPx(this, 20);
		// The same formula as showCardAnim. The animation does not change the layout, so getTop
		// and getHeight give the same t and the hide reverses the show.
		final int w = gvipCardLayout.getHeight() / 2 + gvipCardLayout.getTop();
		final int t = Global.screenHeight / 2 - w - offset * 2;

		// 最后移回原位
		TranslateAnimation translateAnimation1 = new TranslateAnimation(offset, 0, -offset, 0);
		translateAnimation1.setDuration(200);

		// The final move back waits 400 ms for scale, rotation and the reverse move, so this set
		// also takes 600 ms.
		translateAnimation1.setStartOffset(400);

		// 缩小
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.6f, 1.0f, 1.6f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		// 旋转
		RotateAnimation rotateAnimation = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		// 移回中间位置
		TranslateAnimation translateAnimation2 = new TranslateAnimation(-offset, 0, t, 0);

		scaleAnimation.setDuration(400);
		rotateAnimation.setDuration(400);
		translateAnimation2.setDuration(400);

		// 把所有的动画加入到动画集合里面
		AnimationSet animationSet = new AnimationSet(true);// 第一个参数决定插补器是每一个动画一个插补器还是所有的动画统一插补器
		animationSet.addAnimation(translateAnimation1);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(rotateAnimation);
		animationSet.addAnimation(translateAnimation2);
		animationSet.setFillAfter(true);

		gvipCardLayout.startAnimation(animationSet);
		// When the reverse move ends at 400 ms, the background is hidden and the bottom-left mask
		// is brought back above the card.
		translateAnimation2.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 把左下角的图标 逐到最上面
				showCardBgLayout.setVisibility(View.GONE);
				gvipCardLeftBottomMask.bringToFront();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		// Both the card and the enlarged background toggle the animation, so either can close the
		// enlarged card.
		case R.id.gvipCardLayout:
		case R.id.showCardBgLayout:
			// 开始卡片动画
			startCardAnim();
			break;
		case R.id.gvipBrandListBtn:
			// 商家列表按钮点击
			startActivity(new Intent(GvipDetailActivity.this, GvipBrandListActivity.class));
			break;
		case R.id.loginBtn:
			// 登录按钮点击 跳转到 登录页面
			LoginActivity.startLoginActivity(this, RESULT_LOGIN);
			break;
		}
	}

	@Deprecated
	@Override
	public void onCacel(int token) {
	}

	@Override
	public void onSuccessful(ResultData data, int tokenObj, int type) {
		dismissDialog();
		if (ResultData.hasSuccess(data)) {

		}
	}

	@Override
	public void onNetError(int errcode, String errStr, int tokenObj, int type) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On a successful login the card is refilled and the mask hidden.
		if (resultCode == RESULT_OK && requestCode == RESULT_LOGIN) {
			initData();
		}
	}
}
