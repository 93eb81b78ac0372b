/*
 * Runs the account settings screen. It builds its views from the user info held by GApp, and each
 * tap or switch opens another screen, clears cached images, or sends a request through the app's
 * HTTP manager with this activity as the UICallBack. Answers come back to onSuccessful, onNetError
 * or onCacel, which tell requests apart by the int token passed with each call. Changing the
 * password takes two dialogs in a row, joined by a message to updateHandler that carries the old
 * password into the second dialog. Logout ends in finishApp, which clears the stored user and
 * closes the activity with RESULT_OK.
 */
package com.belnenia.ui.me;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.MUserInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.activity.MWebViewActivity;
import com.belnenia.ui.view.OptionDialog;
import com.belnenia.util.ToastUtil;
import com.belnenia.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SettingActivity extends BaseActivity implements View.OnClickListener,UICallBack,CompoundButton.OnCheckedChangeListener{
	
	/**
	 * Progress dialog used only by logout; other requests use showProgressDialog, so the callbacks
	 * close both kinds.
	 */
	ProgressDialog dialog = null;
	TextView userServiceTv;
	CheckBox saleBt;
	CheckBox newBt;
	CheckBox eventBt;
	MUserInfo userinfo;
	
	/**
	 * Tokens sent with the logout and password-change requests; the callbacks compare against them
	 * to know which request answered.
	 */
	private int CODE_LOGOUT = 565;
	private int TOKEN_CHANGE = 581;
	Dialog dd = null;
	/**
	 * Created together with the activity, so it handles messages on the thread that built the
	 * activity. what 1 ends cache clearing; what 2 opens the second password dialog with the old
	 * password stored under the key "pwd".
	 */
	public Handler updateHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 1){
				dismissDialog();
				ToastUtil.showLong("清除成功！");
			}else if(msg.what == 2){
				Bundle b = msg.getData();
				String pwd = b.getString("pwd");
				changePassword(pwd);
			}
			
		};
	};
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_setting);
		initView();
		
	}

	private void initView() {
		userinfo = GApp.instance().getUserInfo();
		ImageButton backButton = (ImageButton)findViewById(R.id.include_top_back);
		backButton.setOnClickListener(this);
		TextView titleTv = (TextView)findViewById(R.id.include_top_title);
		titleTv.setText(getString(R.string.setting));
		
		
		TextView logoutBt = (TextView)findViewById(R.id.bt_logout);
		logoutBt.setOnClickListener(this);
		dialog = new ProgressDialog(this);
		// The switches show the user's saved settings; they are set before their listener, so
		// loading them sends nothing.
		if(userinfo != null){
			// A value of 1 means on and anything else shows off; with no user info all three
			// fields stay 0, so every switch starts off.
			discount = userinfo.getAlert_discount();
			news = userinfo.getAlert_newarrival();
			event = userinfo.getAlert_function();
		}
		saleBt = (CheckBox)findViewById(R.id.bt_setting_sale);
		saleBt.setChecked(discount == 1);
		saleBt.setOnCheckedChangeListener(this);
		newBt = (CheckBox)findViewById(R.id.bt_setting_new);
		newBt.setChecked(news == 1);
		newBt.setOnCheckedChangeListener(this);
		eventBt = (CheckBox)findViewById(R.id.bt_setting_event);
		eventBt.setChecked(event == 1);
		eventBt.setOnCheckedChangeListener(this);
		// The first look must be set here to match the loaded state, because the listener that
		// normally swaps these drawables was not attached while setChecked ran.
		for(CheckBox bt : new CheckBox[]{saleBt, newBt, eventBt}){
			bt.setBackgroundResource(bt.isChecked() ? R.drawable.icon_switchon : R.drawable.icon_switchoff);
		}
		TextView clearTv = (TextView)findViewById(R.id.tv_clear_cache);
		clearTv.setOnClickListener(this);
		userServiceTv = (TextView)findViewById(R.id.tv_user_service);
		userServiceTv.setOnClickListener(this);
		TextView chPwd = (TextView) findViewById(R.id.tv_change_password);
		chPwd.setOnClickListener(this);
		
		if(userinfo != null){
			// The change-password entry stays visible only when getFrom() is -1, or when there is
			// no user info at all.
			if(userinfo.getFrom() != -1){
				chPwd.setVisibility(View.GONE);
			}
		}
		TextView meiyiHelpTv = (TextView)findViewById(R.id.tv_meiyi);
		meiyiHelpTv.setOnClickListener(this);
		
		findViewById(R.id.tv_suggest).setOnClickListener(this);
	}

	/**
	 * RESULT_OK is set at once, before any answer arrives. The request only goes out when a user
	 * is stored, and its answer reaches onSuccessful or onNetError with CODE_LOGOUT.
	 */
	private void logout(){
		dialog.setMessage("正在登出...");
		dialog.show();
		setResult(RESULT_OK);
		MUserInfo u = GApp.instance().getUserInfo();
		if(u != null){
			GApp.instance().getWtHttpManager().Logout(SettingActivity.this, CODE_LOGOUT);
		}
	}
	
	/**
	 * The Handler is created on the calling UI thread, so the posted work runs there after the
	 * click returns. It empties the ImageLoader disk cache, deletes the pictures under
	 * Global.PHOTO_PATH, then sends what 1 so updateHandler closes the progress dialog and shows
	 * the toast.
	 */
	private void clearCache(){
		final String cachePath = Global.PHOTO_PATH;
		showProgressDialog("正在清除缓存...");
		Handler h = new Handler();
		h.post(new Runnable() {
			
			@Override
			public void run() {
				ImageLoader.getInstance().clearDiskCache();
				Utils.delPicByPath(cachePath);
				updateHandler.sendEmptyMessage(1);
			}
		});
	}
	
	/**
	 * Both tokens are 563, and all three alert switches send TOKEN_DISCOUNT; onSuccessful has no
	 * branch for 563, so these answers only close open dialogs.
	 */
	int TOKEN_DISCOUNT = 563;
	int TOKEN_SETTING_NEWS = 563;
	
	/**
	 * Current alert values, 1 for on and 0 for off, sent as strings with each switch request.
	 */
	int discount = 0;
	int news = 0;
	int event = 0;

	/**
	 * pwd selects the step. Null or empty shows one field for the original password. Non-empty
	 * shows fields for the new password and its repeat, with pwd kept in pwd1 as the original.
	 * Example: tapping the entry calls changePassword(""), the user types "abc", the first dialog
	 * posts what 2 with "abc" and closes, and the handler then calls changePassword("abc") to open
	 * the second dialog.
	 */
	public void changePassword(String pwd) {
		
		View vs = LayoutInflater.from(this).inflate(R.layout.dialog_item_changepwd, null);
		final EditText pwdTv = (EditText)vs.findViewById(R.id.et_change_pwd);
		final EditText repwdTv = (EditText)vs.findViewById(R.id.et_change_re_pwd);
		String okStr = "确认";
		final String pwd1 = pwd;
		if(pwd != null && !"".equals(pwd)){
			repwdTv.setVisibility(View.VISIBLE);
			pwdTv.setHint("请填写新密码");
			repwdTv.setHint("重复新密码");
			okStr = "确认修改";
		}else{
			repwdTv.setVisibility(View.GONE);
		}
		
		dd = OptionDialog.showCustomViewDialog(SettingActivity.this, "修改密码", vs, okStr, "取消", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Second step: the request goes out only when both fields are non-empty, the two
				// are equal, and a user is stored. It sends the new password p, the original pwd1,
				// the user id and the token, tagged TOKEN_CHANGE.
				if(pwd1 != null && !"".equals(pwd1)){
					String p = pwdTv.getText().toString();
					String rp = repwdTv.getText().toString();
					if(p != null && !"".equals(p)){
						if(rp != null && !"".equals(rp)){
							if(!rp.equals(p)){
								ToastUtil.showLong("两次密码不相同！");
							}else{
								if(userinfo != null){
									long uid = userinfo.userId;
									String token = userinfo.getToken();
							 GApp.instance().getWtHttpManager().changePassword(SettingActivity.this, p, pwd1, uid, token, TOKEN_CHANGE);
									showProgressDialog("正在发送修改密码请求...");
								}
							}
						}else{
							ToastUtil.showLong("重复密码不能为空！");
						}
					}else{
						ToastUtil.showLong("新密码不能为空！");
					}
				}else{
					// First step: the old password is passed through updateHandler, so the second
					// dialog opens only after this click handler returns. Because of that, dd
					// still refers to this first dialog when it is dismissed here; the handler
					// reassigns dd later.
					String un= pwdTv.getText().toString();
					if(un != null && !"".equals(un)){
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("pwd", un);
						msg.what = 2;
						msg.setData(b);
						updateHandler.sendMessage(msg);
							dd.dismiss();
					}else{
						ToastUtil.showLong("原密码不能为空！");
					}
				}
			}
		}, new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				dd.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_clear_cache:
			clearCache();
			break;
		case R.id.tv_meiyi:
			MWebViewActivity.startWebView(this, "美衣小助手", "http://client.app-host.example/help/index.html?device=201");
			break;
		case R.id.tv_suggest:
			SuggestActivity.startSuggest(this);
			break;
		case R.id.tv_user_service:
			MWebViewActivity.startWebView(this, "用户服务协议", "http://client.app-host.example/help/legal.html?");
			break;
		case R.id.tv_change_password:
			// An empty string starts the first step of the password dialogs.
			changePassword("");
			break;
		case R.id.bt_logout:
			logout();
			break;
		case R.id.include_top_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCacel(int token) {
		if(dialog.isShowing()){
			dialog.dismiss();
		}
		dismissDialog();
	}

	/**
	 * Every dialog closes whatever the token, including any password dialog still held in dd.
	 * Logout finishes only on a success result. A password change shows success or the server's
	 * messageDes, and shows nothing when resultData is null.
	 */
	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		if(dialog.isShowing()){
			dialog.dismiss();
		}
		if(dd != null){
			dd.dismiss();
		}
		dismissDialog();
		if(token == CODE_LOGOUT){
			if(ResultData.hasSuccess(resultData)){
				finishApp();
			}
		}
		if(token == TOKEN_CHANGE){
			if(resultData != null){
				if(ResultData.hasSuccess(resultData)){
					ToastUtil.showLong("修改成功");
				}else{
					ToastUtil.showLong("修改失败，"+resultData.messageDes);
				}
			}
		}
		
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		if(dialog.isShowing()){
			dialog.dismiss();
		}
		dismissDialog();
		// A logout that fails on the network still clears the local user and closes the screen.
		if(token == CODE_LOGOUT){
			finishApp();
		}
	}
	/**
	 * Saving null as the user info is what logs out locally.
	 */
	public void finishApp(){
		GApp.instance().saveUserInfo(null);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Only user taps fire this, because initView attaches the listener after the first setChecked.
	 * Each switch updates the cached user info and its own field, then sends only its own value,
	 * in its own argument position of changeUserInfo, with the rest null. With no user info the
	 * field keeps its old value, and that old value is what gets sent. Example: turning the
	 * new-arrival switch on with a user stored sets news to 1 and sends "1".
	 */
	@Override
	public void onCheckedChanged(CompoundButton bt, boolean checked) {
		
		switch (bt.getId()) {
		case R.id.bt_setting_sale:
			if(bt.getId() == R.id.bt_setting_sale){
				if(bt.isChecked()){
					if(userinfo != null){
						userinfo.setAlert_discount(1);
						
						discount = 1;
					}
				}else{
					if(userinfo != null){
						userinfo.setAlert_discount(0);
						discount = 0;
					}
				}
				GApp.instance().getWtHttpManager().changeUserInfo(SettingActivity.this, null,null, null, String.valueOf(discount), null, null, TOKEN_DISCOUNT);
			}
			break;
		case R.id.bt_setting_new:
			if(bt.getId() == R.id.bt_setting_new){
				if(checked){
					if(userinfo != null){
						userinfo.setAlert_newarrival(1);
						
						news = 1;
					}
				}else{
					if(userinfo != null){
						userinfo.setAlert_newarrival(0);
						news = 0;
					}
				}
				GApp.instance().getWtHttpManager().changeUserInfo(SettingActivity.this,null, null, null, null, String.valueOf(news), null, TOKEN_DISCOUNT);
			}
			break;
		case R.id.bt_setting_event:
			if(bt.getId() == R.id.bt_setting_event){
				if(checked){
					if(userinfo != null){
						userinfo.setAlert_function(1);
						event = 1;
					}
				}else{
					if(userinfo != null){
						userinfo.setAlert_function(0);
						event = 0;
					}
				}
				GApp.instance().getWtHttpManager().changeUserInfo(SettingActivity.this, null, null, null, null, null,String.valueOf(event), TOKEN_DISCOUNT);
			}
			break;
		default:
			break;
		}
		// Redraws the switch from its new state for every button, including ids not matched above.
		if(bt.isChecked()){
			bt.setBackgroundResource(R.drawable.icon_switchon);
		}else{
			bt.setBackgroundResource(R.drawable.icon_switchoff);
		}
	}
}
