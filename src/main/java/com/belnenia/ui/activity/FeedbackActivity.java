/*
 * Lets the user file a feedback entry: pick one of seven categories, enter text plus a phone
 * number and/or an email, optionally attach images from the gallery, then send it. The category
 * comes from the "type" extra and lives in the type field, which CheckBt keeps in step with the
 * radio buttons. Picked images flow from the picker result through updatePicView into flist and a
 * thumbnail strip. Submitting validates the fields and sends them with flist via saveFeedback
 * under token SAVE_FEEDBACK. A successful response sets RESULT_OK and closes the screen, which
 * callers using startActivityForResult read to refresh.
 */
package com.belnenia.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.util.DensityUtil;
import com.belnenia.util.LogUtil;
import com.belnenia.util.ToastUtil;
import com.belnenia.util.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * 反馈的界面
 * 
 */
public class FeedbackActivity extends BaseActivity implements UICallBack,
		View.OnClickListener {

	/** 登录不了 ***/
	public static final String TYPE_PWD = "pwd";
	/** 用错过程中出现了错误 ***/
	public static final String TYPE_BUG = "bug";
	/** 求优惠券等方面问题 ***/
	public static final String TYPE_COMMENT = "comment";
	/** 商务合作 ***/
	public static final String TYPE_CORPORATION = "corporation";
	/** 我有好的建议 ***/
	public static final String TYPE_SUGGESTION = "suggestion";
	/** 钱包为什么少了这笔补贴?**/
	public static final String TYPE_WALLET_CREDIT = "wallet_credit";
	/** 介绍有奖**/
	public static final String TYPE_INVITE = "invite";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
	}
	
	/***  发送一条反馈的接口编号*/
	private static final int SAVE_FEEDBACK = 0x231;
	/***单子的编号*/
	private String tid;
	
	private RadioButton jfRb,suggestRb,hzRb,errorRb,pzRb,pwdRb;
	private RadioButton inviteRb;
	private EditText walletEt,emailEt,telEt,suggestEt;
	
	/**
	 * Holds the TYPE_ value sent as the category on commit.
	 */
	private String type;
	/**
	 * Files attached to the feedback. The list is created on the first picked image and stays null
	 * when none were picked; it is passed to saveFeedback as it stands.
	 */
	private ArrayList<File> flist;
	
	private void initView(){
		type = getIntent().getStringExtra("type");
		tid = getIntent().getStringExtra("tid");
		
		findViewById(R.id.include_title_new).setVisibility(View.VISIBLE);
		findViewById(R.id.include_back_new).setOnClickListener(this);
		findViewById(R.id.include_top_right_tv).setOnClickListener(this);
		// A missing or empty type falls back to suggestion. An unknown non-empty value is kept as
		// it is and checks no button below.
		if(type == null || "".equals(type)){
			type = TYPE_SUGGESTION;
		}
		jfRb = (RadioButton) findViewById(R.id.suggest_rb_jf);
		jfRb.setOnClickListener(this);
		
		suggestRb = (RadioButton) findViewById(R.id.suggest_rb_suggest);
		suggestRb.setOnClickListener(this);
		
		hzRb = (RadioButton) findViewById(R.id.suggest_rb_hz);
		hzRb.setOnClickListener(this);
		
		errorRb = (RadioButton) findViewById(R.id.suggest_rb_error);
		errorRb.setOnClickListener(this);
		
		pzRb = (RadioButton) findViewById(R.id.suggest_rb_pz);
		pzRb.setOnClickListener(this);
		
		pwdRb = (RadioButton) findViewById(R.id.suggest_rb_pwd);
		pwdRb.setOnClickListener(this);
		
		inviteRb = (RadioButton) findViewById(R.id.suggest_rb_jijie);
		inviteRb.setOnClickListener(this);
		
		walletEt = (EditText) findViewById(R.id.suggest_wallet);
		emailEt = (EditText) findViewById(R.id.suggest_email);
		telEt = (EditText) findViewById(R.id.suggest_tel);
		suggestEt = (EditText) findViewById(R.id.suggest_feedback_text);
		
		addBt = (ImageView) findViewById(R.id.suggest_add_bt);
		addBt.setOnClickListener(this);
		imgLayout = (LinearLayout) findViewById(R.id.suggest_img_layout);
		
		// The tid extra is shown in walletEt, but commit sends the tid field taken from the
		// intent.
		if(tid != null && !"".equals(tid)){
			walletEt.setText(tid);
		}
		if(type != null && !"".equals(type)){
			// Maps each type string to its button: pwd→pwdRb, bug→errorRb, comment→pzRb,
			// corporation→hzRb, suggestion→suggestRb, wallet_credit→jfRb, invite→inviteRb.
			if(TYPE_PWD.equals(type)){
				CheckBt(pwdRb);
			}else if(TYPE_BUG.equals(type)){
				CheckBt(errorRb);
			}else if(TYPE_COMMENT.equals(type)){
				CheckBt(pzRb);
			}else if(TYPE_CORPORATION.equals(type)){
				CheckBt(hzRb);
			}else if(TYPE_SUGGESTION.equals(type)){
				CheckBt(suggestRb);
			}else if(TYPE_WALLET_CREDIT.equals(type)){
				CheckBt(jfRb);
			}else if(TYPE_INVITE.equals(type)){
				CheckBt(inviteRb);
			}
		}
		findViewById(R.id.suggest_commit).setOnClickListener(this);
		
		
	}
	
	/**
	 * 提交反馈
	 */
	private void commitSuggest(String tel,String email,String tid,String content,ArrayList<File> fs){
		showProgressDialog("正在努力提交中...");
		// Sends the current type field rather than a parameter. The progress dialog is dismissed
		// in onSuccessful, onNetError or onCacel.
		GApp.instance().getWtHttpManager().saveFeedback(this,type,tel,email,tid, content,fs, SAVE_FEEDBACK);
	}
	
	/**
	 * Works as a hand-made radio group: each of the seven buttons is checked only if it is the
	 * given view, and the matching TYPE_ value is written to type. For example, tapping errorRb
	 * sets type to "bug" and unchecks the other six. A view matching none of them unchecks all
	 * seven and leaves type unchanged.
	 */
	private void CheckBt(View view){
		if(view.getId() == R.id.suggest_rb_jf){
			type = TYPE_WALLET_CREDIT;
			jfRb.setChecked(true);
		}else{
			jfRb.setChecked(false);
		}
		if(view.getId() == R.id.suggest_rb_suggest){
			type = TYPE_SUGGESTION;
			suggestRb.setChecked(true);
		}else{
			suggestRb.setChecked(false);
		}
		if(view.getId() == R.id.suggest_rb_hz){
			type = TYPE_CORPORATION;
			hzRb.setChecked(true);
		}else{
			hzRb.setChecked(false);
		}
		if(view.getId() == R.id.suggest_rb_error){
			type = TYPE_BUG;
			errorRb.setChecked(true);
		}else{
			errorRb.setChecked(false);
		}
		if(view.getId() == R.id.suggest_rb_pz){
			type = TYPE_COMMENT;
			pzRb.setChecked(true);
		}else{
			pzRb.setChecked(false);
		}
		if(view.getId() == R.id.suggest_rb_pwd){
			type = TYPE_PWD;
			pwdRb.setChecked(true);
		}else{
			pwdRb.setChecked(false);
		}
		if(view.getId() == R.id.suggest_rb_jijie){
			type = TYPE_INVITE;
			inviteRb.setChecked(true);
		}else{
			inviteRb.setChecked(false);
		}
		LogUtil.show("type:" + type);
	}
	
	private ImageView addBt;
	private LinearLayout imgLayout;
	/**
	 * Keeps flist and the thumbnails in step: each picked path adds one File and one thumbnail
	 * tagged with that path.
	 */
	public void updatePicView(String path){
		if(flist == null){
			flist = new ArrayList<File>();
		}
		flist.add(new File(path));
		
		ImageView imageView = new ImageView(this);
		// dip2px converts dp to pixels, giving a 50dp square thumbnail with a 10dp right gap on
		// any screen density.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(50), DensityUtil.dip2px(50));
		lp.rightMargin = DensityUtil.dip2px(10);
		imageView.setImageDrawable(Drawable.createFromPath( path));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setTag(path);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getTag() != null){
					// The tag is the path String, so a File built from it removes the matching
					// entry from flist along with the thumbnail.
					flist.remove(new File((String) v.getTag()));
					addBt.setVisibility(View.VISIBLE);
				}
				imgLayout.removeView(v);
			}
		});
		imgLayout.addView(imageView, lp);
		// The add button is hidden once imgLayout holds four or more children; removing a
		// thumbnail shows it again.
		if(imgLayout.getChildCount() >= 4){
			addBt.setVisibility(View.GONE);
		}else{
			addBt.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.suggest_rb_jf:
		case R.id.suggest_rb_suggest:
		case R.id.suggest_rb_hz:
		case R.id.suggest_rb_error:
		case R.id.suggest_rb_pz:
		case R.id.suggest_rb_pwd:
		case R.id.suggest_rb_jijie:
			CheckBt(view);
			break;
		case R.id.suggest_add_bt:
			 Intent getPicit = new Intent(Intent.ACTION_GET_CONTENT);  
			 getPicit.addCategory(Intent.CATEGORY_OPENABLE);  
             // Below API 19 the GET_CONTENT chooser is used; from API 19 on, the picker is opened
             // on the MediaStore external images collection.
             if(android.os.Build.VERSION.SDK_INT<19){  
            	 getPicit.setAction(Intent.ACTION_GET_CONTENT);  
            }else{  
            	getPicit = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
            }  
             getPicit.setType("image/*");  
             // 12 is the request code that onActivityResult matches.
             startActivityForResult(getPicit, 12);
			
			break;
		case R.id.suggest_commit:
			String sugStr = suggestEt.getText().toString();
			String tellStr = telEt.getText().toString();
			String emailStr = emailEt.getText().toString();
			// Validation stops at the first failure, shows a toast and sends nothing. Content is
			// required, and at least one of phone or email must be given.
			if (sugStr == null || "".equals(sugStr)) {
				ToastUtil.showLong("反馈内容不能为空！");
				break;
			}
			if ((tellStr == null || "".equals(tellStr))&&(emailStr == null || "".equals(emailStr))) {
				ToastUtil.showLong("邮箱和电话号码至少一个不能为空！");
				break;
			}
			// A phone number, when given, must be 5 to 11 characters long. "13800000000" (11)
			// passes, while "1234" (4) and "123456789012" (12) fail.
			if ( tellStr != null && !"".equals(tellStr)
					&& (tellStr.length() > 11 || tellStr.length() < 5)) {
				ToastUtil.showLong("电话号码不合法！");
				break;
			}
			// The email is checked only when one was entered.
			if (emailStr != null && !"".equals(emailStr)
					&& !Utils.isVaildEmail(emailStr)) {
				ToastUtil.showLong("邮箱不合法！");
				break;
			}
			// flist is null here if no image was attached.
			commitSuggest(tellStr, emailStr, tid, sugStr, flist);

			break;
		case R.id.include_back_new:
			onBackPressed();
			break;
		case R.id.include_top_right_tv:
			FeedBackListActivity.startFeedBackList(this);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// A cancelled result keeps a caller waiting on a request code, such as the list's 0x18,
		// from refreshing.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public void onCacel(int token) {
		dismissDialog();
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		dismissDialog();
		switch (token) {
		case SAVE_FEEDBACK:
			if (resultData != null && ResultData.hasSuccess(resultData)) {
				// Setting RESULT_OK before finish is what makes FeedBackListActivity reload its
				// list.
				setResult(Activity.RESULT_OK);
				ToastUtil.showLong("反馈成功！");
				finish();
			} else {
				ToastUtil.showLong("反馈失败！");
			}
			break;
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		dismissDialog();
		ToastUtil.showLong(getResources().getString(
				R.string.wtools_network_conn_fail));
	}

	/**
	 * 启动反馈
	 */
	public static void startFeedBackActivity(Context context, String type,
			String tid) {
		// Extras are only added when non-empty, so initView's defaults apply otherwise. The
		// activity is started without a request code, so no result returns.
		Intent intent = new Intent(context, FeedbackActivity.class);
		if (!TextUtils.isEmpty(type)) {
			intent.putExtra("type", type);
		}
		if (!TextUtils.isEmpty(tid)) {
			intent.putExtra("tid", tid);
		}
		context.startActivity(intent);
	}

	public static void startFeedBackActivity(Context context) {
		Intent intent = new Intent(context, FeedbackActivity.class);
		context.startActivity(intent);
	}

	/**
	 * context must be an Activity, because the result is delivered through its
	 * startActivityForResult; any other Context fails the cast.
	 */
	public static void startFeedBackActivity(Context context, int requestCode) {
		Intent intent = new Intent(context, FeedbackActivity.class);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only picker results that carry data are handled. Utils.getFilePath turns the returned
		// Uri into a path, and a null or empty path is dropped without adding a thumbnail.
		if(requestCode==12 && resultCode == Activity.RESULT_OK && data != null){ 
			Uri uri = data.getData();
			String p = Utils.getFilePath(this, uri);
			if(p != null && !"".equals(p)){
				updatePicView(p);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the attachment list along with the activity.
		flist = null;
	}
}
