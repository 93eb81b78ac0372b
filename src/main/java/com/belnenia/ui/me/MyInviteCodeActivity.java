/*
 * Shows the user's 友情码 status and who has used the user's code. onCreate fills the header from the
 * app-wide user info and the preference-stored credit amounts, then requests the list of users.
 * Responses come back through the UICallBack methods, and the token sent with each request
 * (GET_LIST or UNSET_INVITE_CODE) tells them apart. The action button either opens
 * InsertInviteCodeActivity for a result or sends an unset request. Both paths end in
 * initInsertView, so the header follows the updated GApp user info.
 */
package com.belnenia.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.data.pref.PrefManager;
import com.belnenia.entity.BusinessEventInfo;
import com.belnenia.entity.InviteUserInfo;
import com.belnenia.entity.MUserInfo;
import com.belnenia.methods.BusinessEventHelper;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.InviteUserListParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.util.StringUtil;
import com.belnenia.util.ToastUtil;

import java.util.ArrayList;

public class MyInviteCodeActivity extends BaseActivity implements View.OnClickListener,UICallBack{

	private TextView insertCodeInfoTextView;		//提示

	private TextView insertCodeTitleTextView;		//标题

	private TextView gotoListTextView;		//查看列表
	
	private TextView insertCodeBtn;		//填写邀请码，取消邀请码

	/**
	 * Request code for InsertInviteCodeActivity. It shares the value 1 with GET_LIST, but the two
	 * are compared in different callbacks (onActivityResult and onSuccessful), so they never
	 * clash.
	 */
	private static final int RESULT_INSERT_INVITE_CODE = 1;
	
	/**
	 * Tokens handed to the HTTP manager and given back in onSuccessful to pick the branch for that
	 * response.
	 */
	private static final int GET_LIST = 1;
	
	private static final int UNSET_INVITE_CODE = 2;
	
	/**
	 * Set only when a list response holds at least one user. While it is null, tapping the list
	 * row does nothing.
	 */
	private ArrayList<InviteUserInfo> userList;				//我的友情码使用者列表
	
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_invite_code);
		initView();
		initData();
	}
	
	/**
	 * 初始化view
	 */
	private void initView(){
		insertCodeInfoTextView=(TextView) findViewById(R.id.insertCodeInfoTextView);
		insertCodeTitleTextView=(TextView) findViewById(R.id.insertCodeTitleTextView);
		gotoListTextView=(TextView) findViewById(R.id.gotoListTextView);
		insertCodeBtn=(TextView) findViewById(R.id.insertCodeBtn);
		
		findViewById(R.id.backBtn).setOnClickListener(this);
		insertCodeBtn.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		initInsertView();
		getInviteListData();
	}
	
	
	/**
	 * 初始化填写邀请码ui
	 */
	private void initInsertView(){
		// The same check in onClick decides whether the button resets the code or opens the entry
		// screen, so the label set here matches that action.
		if(isSetInviteCode()){
			insertCodeTitleTextView.setVisibility(View.VISIBLE);
			insertCodeTitleTextView.setText("已经录入\""+GApp.instance().getUserInfo().inviteParentName+"\"的友情码");
			insertCodeBtn.setText("重置");
		}else{
			insertCodeTitleTextView.setVisibility(View.INVISIBLE);
			insertCodeBtn.setText("录入友情码,两人赚更多");
		}
		
		// Both amounts default to 1.0 when unset. Equal values give one shared amount, e.g. 1.0
		// and 1.0. Unequal values such as parent 2.0 and child 1.0 show the child amount as the
		// user's own bonus and the parent amount as the other person's.
		float pReceipt=PrefManager.getPrefFloat("pref.scan.receipt.parent.credit", 1.0f);
		float chReceipt=PrefManager.getPrefFloat("pref.scan.receipt.child.credit", 1.0f);
		if(pReceipt==chReceipt){
			insertCodeInfoTextView.setText("录入朋友发布的友情码,你拍小票时\n你和对方都会额外获得"+StringUtil.getRecieptFormatString(pReceipt)+"~");
		}else{
			insertCodeInfoTextView.setText("录入朋友发布的友情码,你拍小票时\n你会额外获得"+StringUtil.getRecieptFormatString(chReceipt)+",对方会额外获得"+StringUtil.getRecieptFormatString(pReceipt)+"~");
		}
	}
	
	
	/**
	 * 是否已经填写邀请码
	 */
	private boolean isSetInviteCode(){
		// A null user info counts as not set, the same as an empty parent name.
		MUserInfo userInfo=GApp.instance().getUserInfo();
		if(userInfo!=null&&!TextUtils.isEmpty(userInfo.inviteParentName)){
			return true;
		}
		return false;
	}
	
	
	/** 获取我的邀请码使用者列表 */
	public void getInviteListData() {

		GApp.instance().getWtHttpManager().getInviteUserList(this, GET_LIST);
	}
	
	
	/** 取消邀请上级 */
	public void unsetInviteParent() {

		GApp.instance().getWtHttpManager().unsetInviteParent(this, UNSET_INVITE_CODE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backBtn:
			finish();
			break;		
		case R.id.insertCodeBtn:
			if(isSetInviteCode()){
				// The dialog is closed by whichever of onSuccessful, onNetError or onCacel
				// arrives.
				showProgressDialog("重置中,请稍候...");
				unsetInviteParent();
				
				//事件统计	录入友情码|取消录入友情码	
				BusinessEventInfo eve=new BusinessEventInfo("yqm2",0);
				BusinessEventHelper.getInstance().saveEventInfo(eve);
			}else{
				Intent intent=new Intent(MyInviteCodeActivity.this, InsertInviteCodeActivity.class);
				startActivityForResult(intent, RESULT_INSERT_INVITE_CODE);
				
				//事件统计	录入友情码|取消录入友情码	
				BusinessEventInfo eve=new BusinessEventInfo("yqm1",0);
				BusinessEventHelper.getInstance().saveEventInfo(eve);
			}
			break;
		case R.id.gotoListTextView:
			if(userList!=null){
				InviteChildListActivity.startThisActivity(MyInviteCodeActivity.this, userList);
			}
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
		
		if(token==GET_LIST){
			if(ResultData.hasSuccess(resultData)){
				InviteUserListParser inviteListResultData=(InviteUserListParser)resultData.inflater();
				if(inviteListResultData!=null){
					// An empty or null list leaves the row without an arrow or click listener, so
					// the list screen can only be opened when users exist.
					if (inviteListResultData.userList != null && inviteListResultData.userList.size() > 0) {
						gotoListTextView.setText("已有"+inviteListResultData.userList.size()+"人使用了我的友情码");
						gotoListTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_small_arrow, 0);
						gotoListTextView.setOnClickListener(this);
						userList=inviteListResultData.userList;
					} else {
						gotoListTextView.setText("暂无朋友使用你的友情码哦~");
					}
				}
			}else{
				String msg =resultData.messageDes;
				ToastUtil.showLong(msg);
			}
		}else if (token == UNSET_INVITE_CODE) {//取消邀请
			if(ResultData.hasSuccess(resultData)){
				// Clears the parent locally first, so isSetInviteCode now returns false and the
				// redraw shows the entry label. A failed unset leaves the header unchanged.
				GApp.instance().unsetInviteCodeParent();
				initInsertView();
			}
		}
	}
	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		dismissDialog();
	}
	
	@Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed entry redraws the header. A cancelled entry screen leaves it as it was.
		if(requestCode==RESULT_INSERT_INVITE_CODE&&resultCode==RESULT_OK){
			initInsertView();
		}
    }
}
