/*
 * Base screen that gives each activity a single progress dialog and tracks whether the whole app
 * is in the foreground. The static isActive flag is cleared in onStop when no app screen is in
 * front and set again in the next onResume, which raises the foreground event. Each screen visit
 * is timed by an event created in onResume and saved in onPause. finish can also open the main
 * screen.
 */
package com.belnenia.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.belnenia.Global;
import com.belnenia.entity.BusinessEventInfo;
import com.belnenia.methods.BusinessEventHelper;
import com.belnenia.methods.ResumeEventManager;
import com.belnenia.ui.activity.MainActivity2;
import com.belnenia.util.LogUtil;
import com.belnenia.util.Utils;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {
	
	private ProgressDialog progressDialog;
	/**
	 * Starts true, so the first launch is not reported as a return from the background.
	 */
	private  static boolean isActive = true;
	private BusinessEventInfo eventInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	public void showProgressDialog(String msg) {
		showProgressDialog(msg, false, true, false);
	}
	
	public void showProgressDialog(String msg, boolean canFinishActivity) {
		showProgressDialog(msg, false, true, canFinishActivity);
	}
	
	/**
	 * One dialog per activity is reused: a dialog already showing is dismissed and then
	 * reconfigured. A BadTokenException from showing it on a window that is gone is caught rather
	 * than crashing.
	 */
	public void showProgressDialog(String msg, boolean cancelOnTouch, boolean isBackCancel, final boolean canFinishActivity) {
		if(this != null) {
			if(isProgressShowing()){
				dismissDialog();
			}
			if(progressDialog == null) {
				progressDialog = new ProgressDialog(this);
			}
			progressDialog.setCancelable(isBackCancel);
			progressDialog.setCanceledOnTouchOutside(cancelOnTouch);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					if(this != null) {
						if(canFinishActivity) {
							finish();
						}
					}
				}
			});
			progressDialog.setMessage(msg);
			try {
				progressDialog.show();
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	public boolean isProgressShowing() {
        if(progressDialog != null){
          return progressDialog.isShowing();
        }else {
          return false;
        }
    }
	
	public void dismissDialog(){
		if(progressDialog != null && this != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public static boolean isActive(){
		return isActive;
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs only on the first resume after onStop marked the app as backgrounded, so the
		// foreground hook, event and listeners fire once per return.
		if (!isActive) {
			isActive = true;
			onForeGround();
			LogUtil.show("APP从后台唤醒,进入前台");
			
			BusinessEventInfo eventInfo = new BusinessEventInfo(Global.BUSINESS_EVENT_APP_FOREGROUND, 0);
			BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
			
			ResumeEventManager.executeForeGroundListener();
		}
		
		// Each resume starts a new visit record named after the concrete activity class; onPause
		// closes it.
		eventInfo = new BusinessEventInfo(this.getClass().getName(), 1);
		
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if(eventInfo != null) {
			eventInfo.endTime = System.currentTimeMillis();
			// The duration is the end time minus the startTime the event already holds, in
			// milliseconds.
			eventInfo.durationTime = eventInfo.endTime - eventInfo.startTime;
			BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
		}
	}
	
	
	@Override
	protected void onStop() {
		
		super.onStop();
		
		// Pending data is reported before the flag is cleared and the background event is saved.
		if (!Utils.isAppOnForeground(this)) {
			
			LogUtil.show("APP当前已经进入后台");
			BusinessEventHelper.getInstance().reportData();
			isActive = false;
			
			BusinessEventInfo eventInfo = new BusinessEventInfo(Global.BUSINESS_EVENT_APP_BACKGROUND, 0);
			BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	protected void onForeGround(){
		
	}
	
	
	@Override
	public void finish() {
		// A true needBackToMain extra opens MainActivity2 before this screen closes; a missing or
		// false extra finishes normally.
		if(getIntent().hasExtra("needBackToMain")) {  // 结束的时候判断是否要打开主页
			boolean needToOpenMain = getIntent().getBooleanExtra("needBackToMain", false);
			if(needToOpenMain) {
				startActivity(new Intent(this, MainActivity2.class));
			}
		}
		super.finish();
	}
	
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	
	}
	
	
	
}
