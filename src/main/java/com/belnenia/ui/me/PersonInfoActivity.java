/*
 * Edits six personal contact values that are kept in per-user preferences under pref.person_*
 * keys. initView wires each EditText to its own clear icon and watcher, and sends a wallet-info
 * request with token 234. It then shows the saved preference values at once. When the response
 * arrives, initData puts the server values into the fields and preferences only if no name is
 * saved locally; otherwise it reloads the local values. initReset shows one field's clear icon and
 * hides the other five. It runs on typing and on touching a non-empty field. Saving checks only
 * the phone length, writes all six values to preferences and closes the screen.
 */
package com.belnenia.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.data.pref.UserPrefManager;
import com.belnenia.entity.CashInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.CashInfoParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.util.ToastUtil;

/**
 * The activity is its own click listener, touch listener and HTTP callback, so those three methods
 * branch on view id or token.
 */
public class PersonInfoActivity extends BaseActivity implements View.OnClickListener,UICallBack,View.OnTouchListener{
	private TextView commitBt;
	private TextView errorTv;
	/**
	 * Clear icons, one per EditText below. initReset numbers them 1 unameEt, 2 zfbEt, 3 wxEt, 4
	 * telEt, 5 addrEt, 6 emailEt.
	 */
	private ImageView tagDelUname;
	private ImageView tagDelZfb;
	private ImageView tagDelWx;
	private ImageView tagDelTel;
	private ImageView tagAddr;
	private ImageView emaildel;
	private EditText unameEt;
	private EditText zfbEt;
	private EditText wxEt;
	private EditText telEt;
	private EditText addrEt;
	private EditText emailEt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);
		initView();
	}

	private void initView() {
		findViewById(R.id.include_back_new).setOnClickListener(this);
		((TextView) findViewById(R.id.include_title_new)).setText("个人信息");
		
		errorTv = (TextView) findViewById(R.id.tv_error_tip);
		
		tagDelUname = (ImageView) findViewById(R.id.tag_del_uname);
		tagDelUname.setOnClickListener(this);
		
		tagDelZfb = (ImageView) findViewById(R.id.tag_del_zfb);
		tagDelZfb.setOnClickListener(this);
		
		tagDelTel = (ImageView) findViewById(R.id.tag_del_tel);
		tagDelTel.setOnClickListener(this);
		
		tagDelWx = (ImageView) findViewById(R.id.tag_del_wx);
		tagDelWx.setOnClickListener(this);
		
		tagAddr = (ImageView) findViewById(R.id.tag_del_addr);
		tagAddr.setOnClickListener(this);
		
		emaildel = (ImageView) findViewById(R.id.tag_del_email);
		emaildel.setOnClickListener(this);
		// Only the email icon is hidden here. The starting visibility of the other icons comes
		// from the layout.
		emaildel.setVisibility(View.GONE);
		
		unameEt = (EditText) findViewById(R.id.et_uname_info);
		unameEt.setOnTouchListener(this);
		
		zfbEt = (EditText) findViewById(R.id.et_zfb_info);
		zfbEt.setOnTouchListener(this);
		
		wxEt = (EditText) findViewById(R.id.et_wx_info);
		wxEt.setOnTouchListener(this);
		
		telEt = (EditText) findViewById(R.id.et_tel_info);
		telEt.setOnTouchListener(this);
		
		addrEt = (EditText) findViewById(R.id.et_addr_info);
		addrEt.setOnTouchListener(this);
		
		emailEt = (EditText) findViewById(R.id.et_email_info);
		emailEt.setOnTouchListener(this);
		
		unameEt.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				// beforeTextChanged sees the old text, so the icon's visibility is fixed again in
				// afterTextChanged. For example, typing the first character into an empty field
				// hides the icon here (length 0) and shows it after (length 1). initReset runs
				// first so the other five icons are hidden before this field's icon is set.
				initReset(1);
				if(s!=null&&s.length()>0){
					tagDelUname.setVisibility(View.VISIBLE);
				}else{
					tagDelUname.setVisibility(View.GONE);
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s!=null&&s.length()>0){
					tagDelUname.setVisibility(View.VISIBLE);
				}else{
					tagDelUname.setVisibility(View.GONE);
				}
			}
		});
		// The same watcher pattern as unameEt, with index 2. The remaining fields use 3 to 6.
		zfbEt.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				initReset(2);
				if(s!=null&&s.length()>0){
					tagDelZfb.setVisibility(View.VISIBLE);
				}else{
					tagDelZfb.setVisibility(View.GONE);
				}
			}
			@Override
			public void afterTextChanged(Editable s) {			
				if(s!=null&&s.length()>0){
					tagDelZfb.setVisibility(View.VISIBLE);
				}else{
					tagDelZfb.setVisibility(View.GONE);
				}
			}
		});
		wxEt.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				initReset(3);
				if(s!=null&&s.length()>0){
					tagDelWx.setVisibility(View.VISIBLE);
				}else{
					tagDelWx.setVisibility(View.GONE);
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s!=null&&s.length()>0){
					tagDelWx.setVisibility(View.VISIBLE);
				}else{
					tagDelWx.setVisibility(View.GONE);
				}
			}
		});
		
		telEt.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				initReset(4);
				if(s!=null&&s.length()>0){
					tagDelTel.setVisibility(View.VISIBLE);
				}else{
					tagDelTel.setVisibility(View.GONE);
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s!=null&&s.length()>0){
					tagDelTel.setVisibility(View.VISIBLE);
				}else{
					tagDelTel.setVisibility(View.GONE);
				}
			}
		});
		addrEt.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				initReset(5);
				if(s!=null&&s.length()>0){
					tagAddr.setVisibility(View.VISIBLE);
				}else{
					tagAddr.setVisibility(View.GONE);
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s!=null&&s.length()>0){
					tagAddr.setVisibility(View.VISIBLE);
				}else{
					tagAddr.setVisibility(View.GONE);
				}
			}
		});
		
		emailEt.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				initReset(6);
				if(s!=null&&s.length()>0){
					emaildel.setVisibility(View.VISIBLE);
				}else{
					emaildel.setVisibility(View.GONE);
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s!=null&&s.length()>0){
					emaildel.setVisibility(View.VISIBLE);
				}else{
					emaildel.setVisibility(View.GONE);
				}
			}
		});
		
		commitBt = (TextView) findViewById(R.id.bt_save_info);
		commitBt.setOnClickListener(this);					
		
		// The watchers are already attached, so the setText calls in initLocalData pass through
		// them. After loading, only the email icon can remain visible, and only when email is
		// non-empty. The request is sent before the local values are shown, and its response may
		// replace them later.
		getInfo();
		initLocalData();
	}
	
	
	/**
	 * All six parameters are Strings, so order matters. The caller passes zfb before wx to match
	 * this signature, and each value goes to its own key. onBackPressed leaves the screen right
	 * after the write.
	 */
	private void saveInfo(String uname,String zfb,String wx,String tel,String addr,String email){
		UserPrefManager.setPrefString("pref.person_name", uname);
		UserPrefManager.setPrefString("pref.person_wechat", wx);
		UserPrefManager.setPrefString("pref.person_alipay", zfb);
		UserPrefManager.setPrefString("pref.person_tel", tel);
		UserPrefManager.setPrefString("pref.person_addr", addr);
		UserPrefManager.setPrefString("pref.person_email", email);
		ToastUtil.showLong("保存成功");
		onBackPressed();
	}
	
	private void getInfo(){		
		// 234 is the token that onSuccessful checks to recognise this response.
		GApp.instance().getWtHttpManager().getPersonWalletInfo(this, 234);
	}
	
	/**
	 * Server values are used only while no name is saved locally. Once a name is saved, local
	 * values win, and the response just reloads them into the fields. The server branch writes the
	 * preferences but shows no toast and does not close the screen.
	 */
	private void initData(CashInfo info){
		String name = UserPrefManager.getPrefString("pref.person_name", "");
		if(name==null||"".equals(name)){
			if(info!=null){
				unameEt.setText(info.name);
				zfbEt.setText(info.alipay);
				wxEt.setText(info.webchat);
				telEt.setText(info.contact);
				addrEt.setText(info.address);
				emailEt.setText(info.email);
				
				UserPrefManager.setPrefString("pref.person_name", info.name);
				UserPrefManager.setPrefString("pref.person_wechat", info.webchat);
				UserPrefManager.setPrefString("pref.person_alipay", info.alipay);
				UserPrefManager.setPrefString("pref.person_tel", info.contact);
				UserPrefManager.setPrefString("pref.person_addr", info.address);
				UserPrefManager.setPrefString("pref.person_email", info.email);
			}
		}else{
			initLocalData();
		}
	}
	
	private void initLocalData(){
		unameEt.setText(UserPrefManager.getPrefString("pref.person_name", ""));
		zfbEt.setText(UserPrefManager.getPrefString("pref.person_alipay", ""));
		wxEt.setText(UserPrefManager.getPrefString("pref.person_wechat", ""));
		telEt.setText(UserPrefManager.getPrefString("pref.person_tel", ""));
		addrEt.setText(UserPrefManager.getPrefString("pref.person_addr", ""));
		emailEt.setText(UserPrefManager.getPrefString("pref.person_email", ""));
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tag_del_uname:
			unameEt.setText("");
			break;
		case R.id.tag_del_zfb:
			zfbEt.setText("");
			break;
		case R.id.tag_del_tel:
			telEt.setText("");
			break;
		case R.id.tag_del_wx:
			wxEt.setText("");
			break;
		case R.id.tag_del_addr:
			addrEt.setText("");
			break;
		case R.id.tag_del_email:
			emailEt.setText("");
			break;
		case R.id.bt_save_info:
			//第一步、读取输入内容
			String name = unameEt.getText().toString();
			String wx = wxEt.getText().toString();
			String zfb = zfbEt.getText().toString();
			String tel = telEt.getText().toString();
			String addr = addrEt.getText().toString();
			String email = emailEt.getText().toString();
			
			//第二步、判断信息是否有误
			if(tel.length()>0&&tel.length()<11){
				ToastUtil.showLong("联系电话不正确！");
				errorTv.setVisibility(View.VISIBLE);
				break;
			}else{
				errorTv.setVisibility(View.GONE);
			}
			
			//第三步、保存信息
			saveInfo(name,zfb,wx,tel,addr,email);
			
			break;
		case R.id.include_back_new:
			onBackPressed();
			break;
		}
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId()){
		case R.id.et_uname_info:
			String uStr = unameEt.getText().toString();
			if(uStr!=null&&uStr.length()>0){
				initReset(1);
			}
			break;
		case R.id.et_zfb_info:
			String aStr = zfbEt.getText().toString();
			if(aStr!=null&&aStr.length()>0){
				initReset(2);
			}
			break;
		case R.id.et_wx_info:
			String wStr = wxEt.getText().toString();
			if(wStr!=null&&wStr.length()>0){
				initReset(3);
			}
			break;
		case R.id.et_tel_info:
			String tStr = telEt.getText().toString();
			if(tStr!=null&&tStr.length()>0){
				initReset(4);
			}
			break;
		
		case R.id.et_addr_info:
			String ddStr = addrEt.getText().toString();
			if(ddStr!=null&&ddStr.length()>0){
				initReset(5);
			}
			break;
		case R.id.et_email_info:
			String emailStr = emailEt.getText().toString();
			if(emailStr!=null&&emailStr.length()>0){
				initReset(6);
			}
			break;
		}
		// Returning false leaves the touch unconsumed, so the EditText still gets focus and moves
		// its cursor as usual.
		return false;
	}

	
	/**
	 * Each branch sets all six icons, so the result does not depend on what was visible before.
	 * Any value outside 1 to 6 changes nothing.
	 */
	private void initReset(int type){
		//只显示当前输入框的删除按钮，隐藏其他的
		if(type==1){
			tagDelUname.setVisibility(View.VISIBLE);
			tagAddr.setVisibility(View.GONE);
			tagDelWx.setVisibility(View.GONE);
			tagDelZfb.setVisibility(View.GONE);
			tagDelTel.setVisibility(View.GONE);
			emaildel.setVisibility(View.GONE);
		}
		if(type==2){
			tagDelUname.setVisibility(View.GONE);
			tagDelZfb.setVisibility(View.VISIBLE);
			tagDelTel.setVisibility(View.GONE);
			tagAddr.setVisibility(View.GONE);
			emaildel.setVisibility(View.GONE);
			tagDelWx.setVisibility(View.GONE);
		}
		if(type==3){
			tagDelUname.setVisibility(View.GONE);
			tagDelZfb.setVisibility(View.GONE);
			tagDelTel.setVisibility(View.GONE);
			tagAddr.setVisibility(View.GONE);
			tagDelWx.setVisibility(View.VISIBLE);
			emaildel.setVisibility(View.GONE);
		}
		if(type==4){
			tagDelUname.setVisibility(View.GONE);
			tagDelZfb.setVisibility(View.GONE);
			tagDelTel.setVisibility(View.VISIBLE);
			tagAddr.setVisibility(View.GONE);
			tagDelWx.setVisibility(View.GONE);
			emaildel.setVisibility(View.GONE);
		}
		if(type==5){
			tagDelUname.setVisibility(View.GONE);
			tagDelZfb.setVisibility(View.GONE);
			tagDelTel.setVisibility(View.GONE);
			tagAddr.setVisibility(View.VISIBLE);
			tagDelWx.setVisibility(View.GONE);
			emaildel.setVisibility(View.GONE);
		}
		if(type==6){
			tagDelUname.setVisibility(View.GONE);
			tagDelZfb.setVisibility(View.GONE);
			tagDelTel.setVisibility(View.GONE);
			tagAddr.setVisibility(View.GONE);
			tagDelWx.setVisibility(View.GONE);
			emaildel.setVisibility(View.VISIBLE);
		}
		
	}
	@Override
	public void onCacel(int token) {
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		if(token==234){
			if(resultData!=null&&resultData.isSuccess()){
				// The inflated parser is then given the raw data string. Only a non-null info
				// object reaches initData, so a success without data leaves the fields as they
				// are.
				CashInfoParser p=(CashInfoParser) resultData.inflater();
				p.parser(resultData.getDataStr());
				if(p.info!=null){
					initData(p.info);
				}
			}
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		// Shown for any failed request, including the wallet-info request started when the screen
		// opens.
		ToastUtil.showLong("请连接网络！");
	}
	
	/**
	 * No extras are passed. The screen loads everything it shows from preferences and its own
	 * request.
	 */
	public static void startPersonInfoActivity(Context c){
		Intent it = new Intent(c,PersonInfoActivity.class);
		c.startActivity(it);
	}

}
