/*
 * Collects a feedback message and a contact email and sends them, with the type "normal", through
 * the app's HTTP manager. The answer arrives in the UICallBack methods under
 * TOKEN_REQUEST_SUGGEST. The send button changes its background and only acts while the email
 * field has text, and send() then checks the message, the email and its format before sending. A
 * successful answer clears both fields, and going back with unsent text asks before leaving.
 */
package com.belnenia.ui.me;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.view.OptionDialog;
import com.belnenia.util.ToastUtil;
import com.belnenia.util.Utils;

public class SuggestActivity extends BaseActivity implements View.OnClickListener,UICallBack{
	EditText msgEt;
	EditText emailEt;
	ImageButton sendBt;
	boolean isEmailNotEmpty = false;
	private static int TOKEN_REQUEST_SUGGEST = 567;
	Dialog dd = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		initView();
	}

	private void initView() {
		msgEt = (EditText)findViewById(R.id.suggest_msg);
		emailEt = (EditText)findViewById(R.id.suggest_email);
		// An alpha of 75 out of 255 makes the email field's background mostly transparent.
		emailEt.getBackground().setAlpha(75);
		sendBt = (ImageButton)findViewById(R.id.bt_suggest_send);
		sendBt.setOnClickListener(this);
		msgEt.requestFocus();
		findViewById(R.id.suggest_top_back).setOnClickListener(this);
		
		emailEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// isEmailNotEmpty follows every change to the email text, so it is true exactly
				// while the field holds at least one character.
				if(arg0.length() > 0){
					sendBt.setBackgroundResource(R.drawable.selector_suggest);
					isEmailNotEmpty = true;
				}else{
					isEmailNotEmpty = false;
					sendBt.setBackgroundResource(R.drawable.icon_plane_none);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
	}
	
	/**
	 * A plain launcher with no extras; SettingActivity uses it for the suggestion entry.
	 */
	public static void startSuggest(Context c){
		Intent it = new Intent(c, SuggestActivity.class);
		c.startActivity(it);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// The top back button finishes at once, without the discard prompt that onBackPressed
		// shows.
		case R.id.suggest_top_back:
			finish();
			break;
		case R.id.bt_suggest_send:
			if(isEmailNotEmpty){
				send();
			}
			break;
		default:
			break;
		}
	}

	
	/**
	 * Checks run in order: message, then email, then email format. The first failure shows its
	 * toast and stops, and only a form that passes all three shows the progress dialog and sends.
	 */
	private void send(){
		String msg = msgEt.getText().toString();
		String email = emailEt.getText().toString();
		if(msg != null && !"".equals(msg)){
			if(email != null && !"".equals(email)){
				if(Utils.isVaildEmail(emailEt.getText().toString())){
					showProgressDialog("正在发送中...");
					GApp.instance().getWtHttpManager().sendSuggestInfo(SuggestActivity.this, msg, email, "normal", TOKEN_REQUEST_SUGGEST);
				}else{
					ToastUtil.showLong("Email不合法!");
				}
			}else{
				ToastUtil.showLong("邮箱地址不能为空！");
			}
		}else{
			ToastUtil.showLong("不能提交空内容！");
		}
	}

	@Override
	public void onBackPressed() {
		// Only a non-empty message triggers the prompt; text in the email field alone does not.
		// The first button finishes the activity, and the second only closes the prompt.
		if(msgEt.getText().toString() != null && !"".equals(msgEt.getText().toString())){
			dd = OptionDialog.showSingleDialog(this, "提示", "是否要放弃反馈？", "放弃", "不", new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					finish();
				}
			}, new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					dd.dismiss();
				}
			});
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onCacel(int token) {
		
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// The progress dialog closes for any token; a failure result or a null resultData leaves
		// the fields as they are.
		dismissDialog();
		if(token == TOKEN_REQUEST_SUGGEST){
			if(resultData != null){
				if(ResultData.hasSuccess(resultData)){
					ToastUtil.showLong("谢谢您的反馈！有您的支持，我们会做得更好！");
					emailEt.setText("");
					msgEt.setText("");
				}
			}
			
		}
		
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		// Shows the same connection-failure message for any token and error code.
		dismissDialog();
		ToastUtil.showLong(getString(R.string.wtools_network_conn_fail));
	}
	
	
}
