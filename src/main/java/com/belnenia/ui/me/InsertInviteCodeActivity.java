/*
 * Entry screen for an eight-digit invite code typed on a grid keypad built here rather than the
 * system keyboard. Key taps append to or trim a digit buffer, and each change is mirrored into a
 * row of eight cells; the eighth digit submits the code without a confirm step. On success the
 * reply opens a dialog, the inviter is stored in the application object and the wallet is marked
 * active. Otherwise an error is shown and the cells and buffer are reset for another try. The
 * activity returns RESULT_OK only when the success dialog closes, and RESULT_CANCELED on back.
 */
package com.belnenia.ui.me;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.data.pref.PrefManager;
import com.belnenia.entity.BusinessEventInfo;
import com.belnenia.entity.KeyItem;
import com.belnenia.methods.BusinessEventHelper;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.network.http.packet.SetInviteParentParser;
import com.belnenia.ui.activity.FeedbackActivity;
import com.belnenia.ui.activity.MWebViewActivity;
import com.belnenia.ui.view.CommonDialog;
import com.belnenia.util.DensityUtil;
import com.belnenia.util.StringUtil;
import com.belnenia.util.ToastUtil;

import java.util.ArrayList;

import com.belnenia.util.Utils;

public class InsertInviteCodeActivity extends BaseActivity implements
		UICallBack, View.OnClickListener,AdapterView.OnItemClickListener {

	/**
	 * Number of digits in a code; it sets how many cells are built and the buffer length at which
	 * the code is submitted.
	 */
	private static final int CODE_MAX_LENGTH=8;
	private KeybordAdapter adapter;
	private GridView gv;
	private LinearLayout passwordLayout;
    /**
     * Tag for the set-inviter request; onSuccessful switches on it.
     */
    private static final int TOKEN_ACTIVE_WALLET = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_active);
		initView();
	}


	private void initView() {
		((TextView) findViewById(R.id.include_title_new)).setText("录入友情码");
		findViewById(R.id.include_back_new).setOnClickListener(this);
		passwordLayout=(LinearLayout) findViewById(R.id.passwordLayout);
    	// Margin of 3dp on every side of each cell.
    	int px10=Utils.dipToPx(this, 3);
    	for(int i = 0; i < CODE_MAX_LENGTH; i++){
    		TextView imageView = new TextView(this); 
    		imageView.setBackgroundResource(R.drawable.icon_fen_input);
    		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		imageView.setTextSize(16);
    		lp.leftMargin=px10;
            lp.rightMargin=px10;
            lp.topMargin=px10;
            lp.bottomMargin=px10;
    		lp.weight=1;
    		lp.gravity=Gravity.CENTER;
    		imageView.setTextColor(getResources().getColor(R.color.color_333333));
    		imageView.setLayoutParams(lp);
    		imageView.setGravity(Gravity.CENTER);
    		passwordLayout.addView(imageView);
    		// A short grey dash follows every cell but the last, giving 8 cells and 7 dashes. Only
    		// the cells go into inputViewList, so a list index equals a digit position.
    		if(i!=7){
    			ImageView lineIv=new ImageView(this);
    			LinearLayout.LayoutParams linep=new LinearLayout.LayoutParams(DensityUtil.dip2px(6), DensityUtil.dip2px(1));
    			linep.gravity=Gravity.CENTER;
    			lineIv.setLayoutParams(linep);
    			lineIv.setBackgroundColor(getResources().getColor(R.color.color_999999));
    			passwordLayout.addView(lineIv);
    		}
    		inputViewList.add(imageView);
    	}
    	gv = (GridView) findViewById(R.id.keyboardGridView);

		adapter = new KeybordAdapter();
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(this);
		this.findViewById(R.id.illustrationTextView).setOnClickListener(this);
	}
	/**
	 * Cells in display order, one per digit position, filled by addInput and emptied by
	 * removeInput.
	 */
	private ArrayList<TextView> inputViewList = new ArrayList<TextView>();
	/**
	 * Digits entered so far. Its length is the index of the next empty cell and never exceeds
	 * CODE_MAX_LENGTH.
	 */
	private StringBuffer pwd = new StringBuffer(8);
	
	private void activeWallet(String inviteCode){
		showProgressDialog("正在绑定中...");
        GApp.instance().getWtHttpManager().setInviteParent(this,inviteCode,TOKEN_ACTIVE_WALLET);////设置邀请人
	}
	/**
	 * Writes currentStr into the given cell, so onItemClick must set currentStr before calling
	 * this.
	 */
	private void addInput(int position){
		inputViewList.get(position).setBackgroundResource(R.drawable.icon_white_input);
		inputViewList.get(position).setText(currentStr);
	}
	
	private void removeInput(int position){
		inputViewList.get(position).setBackgroundResource(R.drawable.icon_fen_input);
		inputViewList.get(position).setText("");
	}
	/**
	 * Empties every cell and the digit buffer, so after a rejected code the user starts again from
	 * the first cell.
	 */
	private void clearInput(){
		for(int i = 0 ; i < inputViewList.size() ; i++){
			removeInput(i);	
		}
		if(pwd.length()>0){
			pwd.delete(0,pwd.length());
		}
	}

	/**
	 * Digit text for the next addInput call.
	 */
	String currentStr = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id. include_back_new:
			onBackPressed();
			break;
		case R.id.illustrationTextView:
			// Opens the third configured link only if the array has at least three entries; the
			// event is logged either way.
			String[] urls = getResources().getStringArray(R.array.todo_url);
			if(null != urls && urls.length >= 3){
				MWebViewActivity.startWebView(this, "", urls[2]);
			}
			BusinessEventHelper.getInstance().saveEventInfo(new BusinessEventInfo("yqm4", 0));
			break;
		default:
			break;
		}
	}
	
	private void showResultSuccessDialog(String parentName){
		View layout = LayoutInflater.from(this).inflate(R.layout.dialog_insert_invite_code_result_layout, null);
		TextView titleTextView = (TextView)layout.findViewById(R.id.titleTextView);
		TextView infoTextView = (TextView)layout.findViewById(R.id.infoTextView);
		TextView contactUsTextView = (TextView)layout.findViewById(R.id.contactUsTextView);
		titleTextView.setText("录入成功");
		// Bonus amounts come from preferences, defaulting to 1 when unset. Equal values give one
		// shared sentence and different ones list each amount: for example, parent 2 and child 1
		// take the second branch.
		float parentCredit = PrefManager.getPrefFloat("pref.scan.receipt.parent.credit", 1);
		float childCredit = PrefManager.getPrefFloat("pref.scan.receipt.child.credit", 1);
		if(parentCredit == childCredit){
			infoTextView.setText("你每次成功拍小票，你与"+parentName+"\n都将额外获得"+StringUtil.getRecieptFormatString(parentCredit)+"!");
		}else{
			infoTextView.setText("你每次成功拍小票，你将额外获得"+StringUtil.getRecieptFormatString(childCredit)+","+parentName+"将额外获得"+StringUtil.getRecieptFormatString(parentCredit)+"!");
		}
		contactUsTextView.setVisibility(View.GONE);
		CommonDialog dialog = new CommonDialog(this, layout);
		// Closing the dialog, however that happens, is what returns RESULT_OK and ends the screen.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				setResult(RESULT_OK);
				finish();
			}
		});
		dialog.show();		
	}
	
	private void showResultFailDialog(){
		View layout = LayoutInflater.from(this).inflate(R.layout.dialog_insert_invite_code_result_layout, null);
		TextView titleTextView = (TextView)layout.findViewById(R.id.titleTextView);
		TextView infoTextView = (TextView)layout.findViewById(R.id.infoTextView);
		TextView contactUsTextView = (TextView)layout.findViewById(R.id.contactUsTextView);
		titleTextView.setText("录入失败");
		infoTextView.setText("每台设备只能录入一次友情码");
		contactUsTextView.setVisibility(View.VISIBLE);
		// The clickable span covers only the last four characters, from length minus four to the
		// end. The LinkMovementMethod set below is what lets taps reach it.
		SpannableString ss = new  SpannableString("如有疑问,请联系我们");  
		ss.setSpan(new ClickableSpan() {
			
			@Override
			public void updateDrawState(TextPaint ds) {
				// Keeps the link colour but drops the underline.
				ds.setColor(ds.linkColor);  
			    ds.setUnderlineText(false);   
			}
			
			@Override
			public void onClick(View widget) {
				FeedbackActivity.startFeedBackActivity(InsertInviteCodeActivity.this);
				BusinessEventHelper.getInstance().saveEventInfo(new BusinessEventInfo("yqm3", 0));
			}
		},ss.length()-"联系我们".length() , ss.length() ,
		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		contactUsTextView.setText(ss);
		contactUsTextView.setMovementMethod(LinkMovementMethod.getInstance());
		CommonDialog dialog = new CommonDialog(this, layout);
		dialog.show();		
	}

	@Override
	public void onCacel(int token) {
		dismissDialog();
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		dismissDialog();
		switch(token){
		case TOKEN_ACTIVE_WALLET:
			// The parsed inviter fills the dialog and is saved in the application object along
			// with the wallet-active flag.
			if (resultData != null &&ResultData.hasSuccess(resultData)) {
				SetInviteParentParser parser = (SetInviteParentParser) resultData.inflater();
				showResultSuccessDialog(parser.parentName);
				GApp.instance().setInviteCodeParent(parser.parentUid, parser.parentName);
				GApp.instance().setUserWalletActive(true);
             } else {
            	 // A null result is treated as code 0 and reaches default. Code 601 gets a
            	 // wrong-code toast, 604 opens the once-per-device dialog, and other codes show
            	 // nothing.
            	 switch (resultData == null ? 0 : resultData.code) {
				case 601:
					ToastUtil.showShort("友情码用户不正确，请重新输入！");
					break;
				case 604:
					showResultFailDialog();
					break;
				default:
					break;
				}
            	 // Every rejection resets the cells and buffer, whatever the code.
            	 clearInput();
             }
		 break;
		default:
			break;
		}
		
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		// The digits stay in place. With the buffer full, another submission happens only after a
		// digit is deleted and typed again.
		dismissDialog();
		ToastUtil.showLong(getResources().getString(R.string.wtools_network_conn_fail));
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	public void onDestroy() {
		inputViewList.clear();
		super.onDestroy();
	}
	
	/**
	 * Supplies the twelve keys of the keypad grid; each KeyItem's itemNum decides how its view is
	 * drawn and what a tap does.
	 */
	public class KeybordAdapter extends BaseAdapter{
		ArrayList<KeyItem> data = new ArrayList<KeyItem>();
		
		public KeybordAdapter(){
			initKeyboardData();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public KeyItem getItem(int arg0) {
			return data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}


		@Override
		public View getView(int arg0, View vs, ViewGroup arg2) {
			if(vs == null){
				vs = LayoutInflater.from(InsertInviteCodeActivity.this).inflate(R.layout.activity_password_griditem, null);
			}
			
			KeyItem info = data.get(arg0);

			TextView titleTv = (TextView)vs.findViewById(R.id.num_grid_item);
			ImageView delIv = (ImageView)vs.findViewById(R.id.bt_grid_item_del);
			titleTv.setClickable(false);
			// Keys with index 2 (positions 3, 6, 9 and 12) lose their right margin.
			if(info.index == 2){
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)titleTv.getLayoutParams();
				lp.rightMargin = 0;
				titleTv.setLayoutParams(lp);
			}

			// itemNum 0 to 9 shows the digit, -1 shows the delete icon, and -2 is the blank key
			// painted white.
			if(info.itemNum >= 0 ){
				titleTv.setVisibility(View.VISIBLE);
				delIv.setVisibility(View.GONE);
				titleTv.setText(info.itemText);
			}else if(info.itemNum == -1){
				titleTv.setText("");
				delIv.setVisibility(View.VISIBLE);
			}else if(info.itemNum == -2){
				titleTv.setBackgroundColor(Color.WHITE);
			}
			return vs;
		}
		private void initKeyboardData(){
			KeyItem obj = null;
			// Positions 1 to 9 are the digits 1 to 9, followed by the blank key (-2), 0 and delete
			// (-1) in that order.
			for(int i = 1 ; i<= 12 ; i++){
				obj = new KeyItem();
				if(i < 10 ){
					obj.itemNum = i;
					obj.itemText = i+"";
				}else if(i == 10){
					obj.itemNum = -2;
					obj.itemText= "";
				}else if(i == 11){
					obj.itemNum = 0;
					obj.itemText= "0";
				}else if(i == 12){
					obj.itemNum = -1;
					obj.itemText= "-1";
				}
				
				
				// Positions 3, 6, 9 and 12 get index 2, and positions 1, 4, 7 and 10 get index 1.
				// The rest keep KeyItem's default.
				if(i%3 == 0){
					obj.index  = 2;
				}
				if(i%3 == 1){
					obj.index  = 1;
				}if(i%3 == 3){
					obj.index  = 0;
				}
				data.add(obj);
			}
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		KeyItem info = (KeyItem)adapter.getItem(position);
		int num = info.itemNum;
		// A digit fills the cell at the current buffer length before being appended. For example,
		// with "123" entered, tapping 4 fills cell index 3. The eighth digit submits at once, and
		// taps after that are ignored.
		if(num >= 0){
			if(pwd.length()<CODE_MAX_LENGTH){
				currentStr =  num+"";
				addInput(pwd.length());
				pwd.append(num+"");
				if(pwd.length() == CODE_MAX_LENGTH){
					activeWallet(pwd.toString());
				}
			}
		}else if(num == -1){
			if(pwd.length()>0){
				pwd = pwd.deleteCharAt(pwd.length()-1);
				removeInput(pwd.length());
			}
		}
	}
}
