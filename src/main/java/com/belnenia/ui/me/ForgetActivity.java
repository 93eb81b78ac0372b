/*
 * Password recovery screen: the user types an email, which is checked locally for being non-empty
 * and well-formed before the app's HTTP manager sends it with this activity as the callback. A
 * progress dialog covers the request and each callback dismisses it. A successful reply shows a
 * toast and closes the screen, and any other reply shows the server's message.
 */
package com.belnenia.ui.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.util.ToastUtil;
import com.belnenia.util.Utils;

public class ForgetActivity extends BaseActivity implements View.OnClickListener,UICallBack{

	/**
	 * Passed with the request and compared in onSuccessful, so a reply carrying another token only
	 * closes the dialog.
	 */
	private static int TOKEN_FIND = 564;

	EditText emailEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		initView();
	}

	private void initView() {
		findViewById(R.id.include_top_back).setOnClickListener(this);
		findViewById(R.id.tv_find).setOnClickListener(this);
		((TextView)findViewById(R.id.include_top_title)).setText("找回密码");
		((TextView)findViewById(R.id.include_top_title)).setTextColor(Color.WHITE);
		emailEt = (EditText) findViewById(R.id.et_email_name_forget);
		emailEt.setOnClickListener(this);
	}
	public static void startForgetActivity(Context c){
		Intent it = new Intent(c,ForgetActivity.class);
		c.startActivity(it);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_find:
			String em = emailEt.getText().toString();
			checkEmail(em);
			break;
		case R.id.include_top_back:
			finish();
		default:
			break;
		}
	}
	/**
	 * An empty field takes the else branch, and a malformed address returns before the progress
	 * dialog is shown, so neither case leaves a dialog to dismiss.
	 */
	private void checkEmail(String e){
		if(e!=null&&!"".equals(e)){
			if(!Utils.isVaildEmail(e)){
				ToastUtil.showLong("邮箱不合法！");
				return;
			}
			showProgressDialog("正在发送...");
			GApp.instance().getWtHttpManager().findPassword(this,e,TOKEN_FIND);
		}else{
			ToastUtil.showLong("不能提交空邮箱！");
		}
	}

	@Override
	public void onCacel(int token) {
		dismissDialog();
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		dismissDialog();
		if(token == TOKEN_FIND){
			if(ResultData.hasSuccess(resultData)){
				ToastUtil.showLong("已发送成功，请及时查看邮件！");
				finish();
			}else{
				// The server's own description of the failure is shown unchanged.
				String msg = resultData.messageDes;
				ToastUtil.showLong(msg);
			}
			return;
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		dismissDialog();		
	}
	
}
