/*
 * Screen for a four-character invite code: typing goes into one EditText, and a text watcher
 * spreads its trimmed content over four display cells. The watcher remembers the previous text, so
 * a shorter string is read as a deletion and the cell just past the new end is cleared. Confirming
 * joins the four cells, checks that there are exactly four characters and sends them for
 * verification. Success returns RESULT_OK, and a rejection shows the server's message under the
 * cells and as a toast.
 */
package com.belnenia.ui.me;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.util.ToastUtil;

public class InviteActivity extends BaseActivity implements UICallBack,View.OnClickListener{
	private TextView editText1;
	private TextView editText2;
	private TextView editText3;
	private TextView editText4;
	EditText editor;
	private TextView errorTv;
	/**
	 * Tag for the verification request, checked in onSuccessful.
	 */
	private int TOKEN_REQUEST_INVITE = 35;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		initView();
	}
	public void initView(){
		findViewById(R.id.invite_cancel).setOnClickListener(this);
		findViewById(R.id.invite_ok).setOnClickListener(this);
		initCode();
	}

	private void initCode() {
		errorTv = (TextView) findViewById(R.id.invite_error);
		editText1 = (TextView) findViewById(R.id.invite_num1);
		editText2 = (TextView) findViewById(R.id.invite_num2);
		editText3 = (TextView) findViewById(R.id.invite_num3);
		editText4 = (TextView) findViewById(R.id.invite_num4);
		editText1.setOnClickListener(this);
		editText2.setOnClickListener(this);
		editText3.setOnClickListener(this);
		editText4.setOnClickListener(this);
		
		editor = (EditText) findViewById(R.id.edit_input);
		editor.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				// Length is counted after trimming, so leading or trailing spaces never fill a
				// cell.
				CharSequence sequence = s.toString().trim();
				int len = sequence.length();
				// With an empty field, now is never longer than oldStr, so the first cell and the
				// error line are always cleared here.
				if(len == 0){
					editText1.setText(sequence);
					now = "";
					if(now.length()<=oldStr.length()){
						editText1.setText("");
						errorTv.setText("");
						errorTv.setVisibility(View.INVISIBLE);
					}
					oldStr = "";
				}
				if(len == 1){
					all = sequence.toString();
					now = all;
					// Growing from 0 to 1 writes the first cell, and shrinking from 2 to 1 clears
					// the second.
					if(all.length()>oldStr.length()){
						editText1.setText(now);
					}else{
						editText2.setText("");
						errorTv.setText("");
						errorTv.setVisibility(View.INVISIBLE);
					}
					oldStr = all;
				}
				if(len == 2){
					all = sequence.toString();
					// Same pattern at length 2: "12" typed after "1" fills cells one and two,
					// while "12" left after "123" clears cell three.
					if(all.length()>oldStr.length()){
						now = all.substring(1, 2);
						editText1.setText(all.substring(0, 1));
						editText2.setText(now);
					}else{
						editText3.setText("");
						errorTv.setText("");
						errorTv.setVisibility(View.INVISIBLE);
					}
					oldStr = all;
				}
				if(len == 3){
					all = sequence.toString();
					if(all.length()>oldStr.length()){
						now = all.substring(2, 3);
						editText1.setText(all.substring(0, 1));
						editText2.setText(all.substring(1, 2));
						editText3.setText(now);
					}else{
						editText4.setText("");
						errorTv.setText("");
						errorTv.setVisibility(View.INVISIBLE);
					}
					oldStr = all;
				}
				// Length 4 fills all four cells, whatever came before. Longer text matches no
				// branch and leaves the cells as they were.
				if(len == 4){
					all = sequence.toString();
					now = all.substring(3, 4);
					editText1.setText(all.substring(0, 1));
					editText2.setText(all.substring(1, 2));
					editText3.setText(all.substring(2, 3));
					editText4.setText(now);
					oldStr = all;
				}
			}
			@Override
			public void beforeTextChanged(CharSequence str, int arg1, int arg2, int arg3) {}
			@Override
			public void afterTextChanged(Editable edit) {}
		});
		
		// Focus goes to the editor so typed characters reach the watcher.
		editor.requestFocus();

	}

	/**
	 * Last handled text, its newest character, and the text before it. oldStr drives the
	 * grow-or-shrink test in the watcher.
	 */
	private String all = "";
	private String now = "";
	private String oldStr = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invite_ok:
			String codes = editText1.getText().toString()+editText2.getText().toString()+editText3.getText().toString()+editText4.getText().toString();
			// Only exactly four characters after trimming are sent; anything else stops here with
			// a toast.
			if(codes == null || "".equals(codes)||codes.trim().length()!=4){
				ToastUtil.showLong("输入错误，请检查！");
				return ;
			}
			showProgressDialog("正在验证邀请码...");
			GApp.instance().getWtHttpManager().checkCode(this,codes,TOKEN_REQUEST_INVITE);
			break;
		case R.id.invite_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		// Tapping any cell hides the error line.
		case R.id.invite_num1:
		case R.id.invite_num2:
		case R.id.invite_num3:
		case R.id.invite_num4:
			errorTv.setText("");
			errorTv.setVisibility(View.INVISIBLE);
			break;
		}
	}

	@Override
	public void onCacel(int token) {
		dismissDialog();
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		dismissDialog();
		if(token == TOKEN_REQUEST_INVITE){
			if (ResultData.hasSuccess(resultData)) {
				ToastUtil.showLong("验证成功！"); 
				setResult(RESULT_OK);
				finish();
			} else{ 
				// A null result shows nothing beyond closing the progress dialog.
				if(resultData != null){
					errorTv.setText(resultData.messageDes);
					errorTv.setVisibility(View.VISIBLE);
					ToastUtil.showLong(resultData.messageDes);
				}
			}
		}	
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		dismissDialog();
		ToastUtil.showLong(getResources().getString(R.string.wtools_network_conn_fail));
	}
	@Override
	public void onBackPressed() {
 		   super.onBackPressed();
	}
}
