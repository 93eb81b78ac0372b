/*
 * Email registration and login screen; both buttons check the input locally, then send the request
 * through the app-wide HTTP manager with this activity as the UICallBack. Replies reach
 * onSuccessful and are told apart by token. A successful registration starts a login with the same
 * uname and pwd fields. A successful login that returns user info saves it, then either opens the
 * invite-code screen or finishes with RESULT_OK for the caller of startRegedit.
 */
package com.belnenia.ui.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.MUserInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.util.ToastUtil;
import com.belnenia.util.Utils;

/***
 * 注册
 * 
 */
@SuppressWarnings("all")
public class RegeditActivity extends BaseActivity implements View.OnClickListener,UICallBack {
	private static final int TOKEN_LOGIN = 35;
	/**
	 * Evaluates to 36, one above TOKEN_LOGIN, so the two request kinds never share a token in
	 * onSuccessful.
	 */
	private static final int TOKEN_REGEDIT=TOKEN_LOGIN+1;
    /**
     * Request code for the invite-code screen; onActivityResult finishes with RESULT_OK for it
     * whatever result code that screen returns.
     */
    private static final int CODE_INVITE = 804;
	TextView tipTv;
	EditText unameEt;
	EditText passwdEt;
	/**
	 * Kept as fields, not locals, because the registration success branch reads them again for the
	 * follow-up login.
	 */
	String uname;
	String pwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regedit);
		initView();
	}
	
	public void initView() {
		((TextView) findViewById(R.id.include_top_title)).setText("邮箱登陆");
		findViewById(R.id.include_top_back).setOnClickListener(this);
		tipTv=(TextView) findViewById(R.id.tv_login_error_tip);
		findViewById(R.id.tv_login_forget).setOnClickListener(this);
		findViewById(R.id.tv_regedit).setOnClickListener(this);
		findViewById(R.id.tv_login).setOnClickListener(this);
		
		unameEt=(EditText) findViewById(R.id.et_email_name);
		unameEt.setOnClickListener(this);
		passwdEt=(EditText) findViewById(R.id.et_email_password);
		passwdEt.setOnClickListener(this);
	}
	
	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException;
	 * code is the request code the caller's onActivityResult will see.
	 */
	public static void startRegedit(Context context,int code){
		Intent it=new Intent(context, RegeditActivity.class);
		((Activity)context).startActivityForResult(it, code);
	}
	
	private void httpRequestLogin(String name,String pwd){
		GApp.instance().getWtHttpManager().login(this, name, pwd, TOKEN_LOGIN);
	}
	private void httpRequestRegedit(String name,String pwd){
		GApp.instance().getWtHttpManager().regedit(this, name, pwd, TOKEN_REGEDIT);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_top_back:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.tv_regedit:
			uname=unameEt.getText().toString();
			pwd=passwdEt.getText().toString();
			if(uname==null||"".equals(uname)){
				ToastUtil.showLong("邮箱不能为空！");
			}else if(pwd==null||"".equals(pwd)){
				ToastUtil.showLong("密码不能为空！");
			}else{
				if(!Utils.isVaildEmail(uname)){
					ToastUtil.showLong("邮箱不合法！");
				}else if(pwd.length()<6){
					ToastUtil.showLong("密码不能少于6位数！");
					tipTv.setText("密码不能少于6位数！");
					tipTv.setVisibility(View.VISIBLE);
				}else{
				    showProgressDialog("正在努力注册...");
					httpRequestRegedit(uname, pwd);
				}
			}
			break;
		case R.id.tv_login_forget:
			//忘记密码
			ForgetActivity.startForgetActivity(this);
			break;
		case R.id.tv_login:
			uname=unameEt.getText().toString();
			pwd=passwdEt.getText().toString();
			if(uname==null||"".equals(uname)){
				ToastUtil.showLong("邮箱不能为空！");
				tipTv.setText("邮箱不能为空！");
				tipTv.setVisibility(View.VISIBLE);
			}else if(pwd==null||"".equals(pwd)){
				ToastUtil.showLong("密码不能为空！");
				tipTv.setText("密码不能为空！");
				tipTv.setVisibility(View.VISIBLE);
			}else{
				if(!Utils.isVaildEmail(uname)){
					ToastUtil.showLong("邮箱不合法！");
				}else{
				    showProgressDialog("正在努力登陆...");
					httpRequestLogin(uname, pwd);
				}
				
			}
			break;
		// Tapping either input field hides any error tip left from the previous attempt.
		case R.id.et_email_name:
			tipTv.setVisibility(View.INVISIBLE);
			break;
		case R.id.et_email_password:
			tipTv.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}
	@Override
	public void onCacel(int token) {
	}

	@Override
	public void onSuccessful(ResultData result, int httpCode, int token) {
		dismissDialog();
		if (token == TOKEN_LOGIN) {
    		if(ResultData.hasSuccess(result)){
        		ToastUtil.showLong("登录成功！");
        		unameEt.setText("");
        		passwdEt.setText("");
        		tipTv.setVisibility(View.INVISIBLE);
        		MUserInfo info = result.getLoginInfo();
        		// With a success reply but no login info, the screen stays open with the dialog
        		// already dismissed and nothing saved.
        		if(info!=null){
					GApp.instance().saveUserInfo(info);
					int index=info.walletActive;
					if (index==0) {
						// 未填写邀请码
						Intent it = new Intent(this, InsertInviteCodeActivity.class);
						startActivityForResult(it, CODE_INVITE);
					} else {
						// 已填写
						setResult(Activity.RESULT_OK);
						finish();
					}
				}
        	}else{
        		// A failed reply with an empty or null message leaves the tip as it was, so only
        		// the toast-free dismissal shows.
        		String tipStr=result.messageDes;
				if(tipStr!=null&&!"".equals(tipStr)){
					tipTv.setVisibility(View.VISIBLE);
					tipTv.setText(tipStr);
				}
        	}
		} else if (token == TOKEN_REGEDIT) {
			if(ResultData.hasSuccess(result)){
        		tipTv.setVisibility(View.INVISIBLE);
        		ToastUtil.showLong("注册成功！");
        		// The login reuses the values captured when the register button was tapped, not
        		// whatever the fields hold now.
        		showProgressDialog("正在努力登陆...");
        		httpRequestLogin(uname, pwd);
			}else{
				String tipStr=result.messageDes;
				if(tipStr!=null&&!"".equals(tipStr)){
					tipTv.setVisibility(View.VISIBLE);
					tipTv.setText(tipStr);
				}
			}
		} 
		
	}

	@Override
	public void onNetError(int errCode, String netStatu, int httpCode,int token) {
	    dismissDialog();
	    // The same message is shown for both tokens, and the tip text is not changed.
	    ToastUtil.showLong(getResources().getString(R.string.wtools_network_conn_fail));
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes fall through, so results from ForgetActivity leave this screen open.
		if (requestCode == CODE_INVITE) {
			setResult(Activity.RESULT_OK);
			finish();
		}
		
	};

}
