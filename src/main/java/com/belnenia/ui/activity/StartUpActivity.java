/*
 * Routes app launch by login state: a logged-in user goes straight to the splash, while others
 * first see the login screen and reach the splash only if it returns RESULT_OK.
 */
package com.belnenia.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.belnenia.GApp;
import com.belnenia.base.BaseActivity;

public class StartUpActivity extends BaseActivity{
	/**
	 * Request code matched in onActivityResult to the login screen's result.
	 */
	public static final int RESULT_LOGIN = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//未登录，显示登录页。
		if(!GApp.instance().isLogin()){
			//版本检查
			GApp.instance().getWtHttpManager().checkNewVersion(null, 1);
			
			// Started for a result, so this activity stays open until the login screen answers.
			LoginActivity.startLoginActivity(this, RESULT_LOGIN);
		}else{
			//已登录，显示splash.
			gotoMain();
		}
	}
	
	private void gotoMain(){
		Intent it = new Intent(this,SplashActivity.class);
		startActivity(it);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==RESULT_LOGIN){
			// A successful login moves on to the splash; any other result closes this activity.
			if(resultCode==RESULT_OK){
				gotoMain();
			}else{
				finish();
			}
		}
	}

}
