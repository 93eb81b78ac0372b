/*
 * Provides a share button that opens the invite share panel and later asks the server for the
 * daily share reward. When a share is prepared, onShare fills in the title, link and image with
 * the uid and schedules the reward request five seconds later behind a progress dialog. The
 * request answers through the UICallBack methods here. On success the label loses its reward
 * wording, a result dialog shows, and the coin animation plays at once or, if no activity is
 * active, when ResumeEventManager reports the app is back in the foreground. A date saved in user
 * preferences limits the reward wording to once per day.
 */
package com.belnenia.ui.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.data.pref.PrefManager;
import com.belnenia.data.pref.UserPrefManager;
import com.belnenia.entity.BusinessEventInfo;
import com.belnenia.methods.BusinessEventHelper;
import com.belnenia.methods.ResumeEventManager;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.third.ShareHelper;
import com.belnenia.third.onekeyshare.ShareContentCustomizeCallback;
import com.belnenia.util.StringUtil;
import com.belnenia.util.TimeUtil;
import com.belnenia.util.ToastUtil;

/**
 * 分享友情码按钮，包括领取奖励动画
 */
public class ShareInviteCodeView extends FrameLayout implements View.OnClickListener,UICallBack,ResumeEventManager.OnResumeListener{

	/**
	 * Assigned only outside edit mode, together with its click listener.
	 */
	private TextView shareTextView;
	
	/**
	 * A token passed with the reward request and returned in each callback.
	 */
	private static final int GET_SHARE_INVITE_CODE_CREDIT = 0;
	
	/**
	 * Created on the first showProgress call and reused after that.
	 */
	private ProgressDialog progressDialog;
	
	public ShareInviteCodeView(Context context) {
		super(context);
		init();
	}

	public ShareInviteCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ShareInviteCodeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		// Inflating with a null parent drops the root's layout_* attributes, so addView gives the
		// content FrameLayout's default params.
		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.include_share_invite_code_layout, null);
		addView(contentView);
		if (!isInEditMode()) {
			shareTextView = (TextView) contentView.findViewById(R.id.shareTextView);
			// A credit of 0, the default, means the label has no reward wording.
			float credit = PrefManager.getPrefFloat("pref.share.invite.code.credit", 0);
			if (isShareCanEarnCredit(credit)) {
				shareTextView.setText("分享友情码,"+"额外获得"+StringUtil.getRecieptFormatString(Float.valueOf(credit))+"奖励");
			}else {
				shareTextView.setText("分享友情码");
			}
			shareTextView.setOnClickListener(this);
		}
	}
	
	/**
	 * 分享功能今天是否可以获得奖励
	 */
	private boolean isShareCanEarnCredit(float credit){
		// True only when credit is above 0 and the stored date differs from today's formatted
		// date; the stored date is written in onSuccessful with the same formatter.
		String date = UserPrefManager.getPrefString("pref.user.is.get.share.credit", "");
		String today = TimeUtil.getFormatDate(System.currentTimeMillis());
		//判断今天是否获得了分享的奖励
		return credit>0 && !today.equals(date);
	}
	
	/**
	 * 设置分享按钮可见性
	 */
	public void setShareBtnVisibility(int visibility){
		// Changes only the inner label; this frame's own visibility is left unchanged.
		shareTextView.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shareTextView:
			// Credit and eligibility are read again when tapped, so the prompt and the logged
			// event match the preferences at that moment, not at init.
			float credit = PrefManager.getPrefFloat("pref.share.invite.code.credit", 0);
			final boolean isShareCanEarnCredit = isShareCanEarnCredit(credit);
			// The prompt is an empty string when no reward can be earned today.
			String s = isShareCanEarnCredit ? "此次分享即可获得"+StringUtil.getRecieptFormatString(Float.valueOf(credit)) : "";
			ShareHelper.instance().showShareInvite(getContext(),s, new ShareContentCustomizeCallback() {
				
				@Override
				public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
					final String titleStr = "潮搭宝拍小票，两人一起挣钱花——我的友情码"+GApp.instance().getUid();
					String shareUrl = "http://share.app-host.example/html/bill.html?uid="+GApp.instance().getUid();
					paramsToShare.setTitle(titleStr);
					paramsToShare.setImageUrl("http://static.app-host.example/brand/share_binding_icon.png");
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
					paramsToShare.setUrl(shareUrl);
					paramsToShare.setTitleUrl(shareUrl);
					paramsToShare.setText(titleStr+" "+shareUrl);
					// The Handler uses the looper of the thread that runs onShare. After 5000 ms
					// it shows progress and sends the request; this is timed from when the content
					// is prepared.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							showProgress("获取奖励中，请稍候");
							getShareCredit();
						}
					}, 5000);
					// The two event codes separate shares made while a reward was available from
					// shares made without one.
					if (isShareCanEarnCredit) {
						BusinessEventHelper.getInstance().saveEventInfo(new BusinessEventInfo("yqm5", 0));
					}else {
						BusinessEventHelper.getInstance().saveEventInfo(new BusinessEventInfo("yqm6", 0));
					}
				}
			},null);
			break;
		}
	}
	
	/**显示progress进度条*/
	private void showProgress(String msg) {
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(getContext());
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(msg);
		}
		// Any showing instance is dismissed and then shown again; an exception from show is caught
		// and logged.
		dismissProgress();
		try {
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/** 取消进度条*/
	private void dismissProgress(){
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 分享获取奖励
	 */
	private void getShareCredit() {
		 // Passes this view as the callback, so the result comes back in onSuccessful, onNetError
		 // or onCacel with the token.
		 GApp.instance().getWtHttpManager().getShareInviteCodeCredit(this,GET_SHARE_INVITE_CODE_CREDIT);
	}

	@Override
	@Deprecated
	public void onCacel(int token) {
		dismissProgress();
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		dismissProgress();
		// On success the label returns to the plain text because today's reward is used up, and
		// the result dialog gets the earned flag.
		if(ResultData.hasSuccess(resultData)) {
			shareTextView.setText("分享友情码");
			new ShareInviteCodeResultDialog(getContext(), true).show();
			// When no activity is active the animation is deferred: the view registers with
			// ResumeEventManager, and onForeGround plays it later.
			if (BaseActivity.isActive()) {
				showGlod();
			}else {
				ResumeEventManager.addListener(this);
			}
		}else {
			new ShareInviteCodeResultDialog(getContext(), false).show();
		}
		//不管是否获得奖励，都把已获得奖励的日期记为今天
		UserPrefManager.setPrefString("pref.user.is.get.share.credit", TimeUtil.getFormatDate(System.currentTimeMillis()));
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		dismissProgress();
		ToastUtil.showShort("网络错误，请重试");
	}
	
	/**显示获得金币动画*/
	public void showGlod(){
		float credit = PrefManager.getPrefFloat("pref.share.invite.code.credit", 0);
		// The stored credit is cut to an int for the animation, so 2.5 shows as 2.
		OptionDialog.showGlodView(getContext(), (int)credit, null);
	}

	@Override
	public void onForeGround() {
		showGlod();
		// The listener removes itself after playing once, so each granted reward animates a single
		// time.
		ResumeEventManager.removeListener(this);
	}

}
