/*
 * Shows a form that collects a name, an optional delivery address, a phone number and an email,
 * then submits it as a cash-out request through the app's HTTP manager. The fragment's arguments
 * set the request kind, session id and password, and the request kind decides which fields are
 * shown and which payment channel is sent. Each text field has a small delete icon, and the touch
 * and text listeners keep at most one icon showing at a time. Saved personal details fill the
 * fields when the view is built. The server reply comes back through the UICallBack methods, which
 * save the entered details and open the receipt screen on success.
 */
package com.belnenia.ui.wallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseFragment;
import com.belnenia.data.pref.UserPrefManager;
import com.belnenia.entity.RecieptInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.RecieptInfoParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.util.ToastUtil;
import com.belnenia.util.Utils;

public class payFragment extends BaseFragment implements UICallBack,View.OnClickListener,View.OnTouchListener{
	private EditText unameEt,acountEt,telEt,emailEt;
	private TextView acountTv;
	private TextView wxtagTv;
	private TextView commitBt;
	private RecieptInfo info;
	/**
	 * Sent with the save request and compared in onSuccessful, so only the reply to that request
	 * is handled there.
	 */
	private  static int TOKEN_SAVE_CASH = 35;
	ProgressDialog pd = null;
	private ImageView tagDelUname,tagDelAccount,tagDelTel,tagDelEmail;
	
	/**
	 * Request kind from the arguments, defaulting to "credit_card"; it chooses the visible fields,
	 * the channel and the validation rules.
	 */
	private String tag ="none";
	private String pwd = "";
	/**
	 * Payment channel sent with the request; it stays "alipay" unless the tag is "coupon" or
	 * "goods", which switch it to "wechat".
	 */
	private String channel = "alipay";
	
	long sid = 0;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View vs = inflater.inflate(R.layout.fragment_input_cash, container,false);
		initView(vs);
		
		return vs;
	}
	@SuppressLint("NewApi")
	private void initView(View v){
		Bundle b = this.getArguments();
		// A missing "tag" argument falls back to "credit_card", which makes the email field
		// required on submit.
		tag = b.getString("tag","credit_card");
		sid = b.getLong("sid");
		pwd = b.getString("pwd");
		
		
		unameEt = (EditText) v.findViewById(R.id.et_cash_uname);
		unameEt.setOnTouchListener(this);
		tagDelUname = (ImageView) v.findViewById(R.id.tag_del_uname);
		tagDelUname.setOnClickListener(this);
		
		tagDelAccount = (ImageView) v.findViewById(R.id.tag_del_account);
		tagDelAccount.setOnClickListener(this);
		tagDelTel = (ImageView) v.findViewById(R.id.tag_del_tel);
		tagDelTel.setOnClickListener(this);
		tagDelEmail = (ImageView) v.findViewById(R.id.tag_del_email);
		tagDelEmail.setOnClickListener(this);
		
		unameEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			// beforeTextChanged sees the text before the edit, so the icon state it sets can be
			// stale; afterTextChanged sets it again from the new text. Deleting the last character
			// shows the icon here (length 1) and hides it in afterTextChanged (length 0).
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (s != null && s.length() > 0) {
					tagDelUname.setVisibility(View.VISIBLE);
				} else{
					tagDelUname.setVisibility(View.GONE);
				}
				// Hiding the other three icons leaves at most one delete icon visible, the one for
				// the field being edited.
				tagDelAccount.setVisibility(View.GONE);
				tagDelTel.setVisibility(View.GONE);
				tagDelEmail.setVisibility(View.GONE);
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && s.length() > 0) {
					tagDelUname.setVisibility(View.VISIBLE);
				} else{
					tagDelUname.setVisibility(View.GONE);
				}
			}
		});
		acountTv = (TextView) v.findViewById(R.id.tv_cash_acount);
		acountEt = (EditText) v.findViewById(R.id.et_cash_acount);
		
		// The address field is shown only for "coupon" and "goods"; for every other tag it is
		// hidden but still filled from preferences by initPersonInfo.
		if("coupon".equals(tag)||"goods".equals(tag)){
			acountEt.setVisibility(View.VISIBLE);
			acountTv.setVisibility(View.VISIBLE);
			
			acountTv.setText("地址");
			
		}else{
			acountEt.setVisibility(View.GONE);
			acountTv.setVisibility(View.GONE);
		}
		acountEt.setOnTouchListener(this);
		acountEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (s != null && s.length() > 0) {
					tagDelAccount.setVisibility(View.VISIBLE);
				} else{
					tagDelAccount.setVisibility(View.GONE);
				}
				tagDelUname.setVisibility(View.GONE);
				tagDelTel.setVisibility(View.GONE);
				tagDelEmail.setVisibility(View.GONE);
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && s.length() > 0) {
					tagDelAccount.setVisibility(View.VISIBLE);
				} else{
					tagDelAccount.setVisibility(View.GONE);
				}
			}
		});
		
		wxtagTv = (TextView) v.findViewById(R.id.tv_wx_tag);
		wxtagTv.setVisibility(View.GONE);
		
		telEt = (EditText) v.findViewById(R.id.et_cash_tel);
		telEt.setOnTouchListener(this);
		telEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (s != null && s.length() > 0) {
					tagDelTel.setVisibility(View.VISIBLE);
				} else{
					tagDelTel.setVisibility(View.GONE);
				}
				tagDelUname.setVisibility(View.GONE);
				tagDelAccount.setVisibility(View.GONE);
				tagDelEmail.setVisibility(View.GONE);
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && s.length() > 0) {
					tagDelTel.setVisibility(View.VISIBLE);
				} else{
					tagDelTel.setVisibility(View.GONE);
				}
				
			}
		});

		emailEt = (EditText) v.findViewById(R.id.et_cash_email);
		emailEt.setOnTouchListener(this);
		emailEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (s != null && s.length() > 0) {
					tagDelEmail.setVisibility(View.VISIBLE);
				} else{
					tagDelEmail.setVisibility(View.GONE);
				}
				tagDelUname.setVisibility(View.GONE);
				tagDelAccount.setVisibility(View.GONE);
				tagDelTel.setVisibility(View.GONE);
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && s.length() > 0) {
					tagDelEmail.setVisibility(View.VISIBLE);
				} else{
					tagDelEmail.setVisibility(View.GONE);
				}
				
			}
		});
		
		commitBt = (TextView) v.findViewById(R.id.save_cash);
		// The dialog is created once here and reused for every submit; both onSuccessful and
		// onNetError dismiss it.
		pd = new ProgressDialog(getActivity());
		commitBt.setOnClickListener(this);
		
		 // Tags other than "credit_card", "coupon" and "goods" match neither branch and keep the
		 // defaults set above, including the "alipay" channel.
		 if(tag.equals("credit_card")){
			acountTv.setVisibility(View.GONE);
			wxtagTv.setVisibility(View.GONE);
			v.findViewById(R.id.tv_email).setVisibility(View.VISIBLE);
			v.findViewById(R.id.layout_email).setVisibility(View.VISIBLE);
			channel = "alipay";
		 }else if("coupon".equals(tag)||"goods".equals(tag)){
			 acountTv.setText("地址");
			 acountTv.setVisibility(View.VISIBLE);
			 wxtagTv.setVisibility(View.GONE);
			 emailEt.setVisibility(View.GONE);
			 channel = "wechat";
		 }
		 initPersonInfo();
		
	}
	
	/**
	 * Shows only the delete icon for the given field (1 name, 2 address, 3 phone, 4 email); any
	 * other step leaves the icons unchanged.
	 */
	private void initReset(int step){
		if(step == 1){
			 tagDelUname.setVisibility(View.VISIBLE);
			 tagDelAccount.setVisibility(View.GONE);
			 tagDelTel.setVisibility(View.GONE);
			 tagDelEmail.setVisibility(View.GONE);
			 
		}
		if(step == 2){
			 tagDelUname.setVisibility(View.GONE);
			 tagDelAccount.setVisibility(View.VISIBLE);
			 tagDelTel.setVisibility(View.GONE);
			 tagDelEmail.setVisibility(View.GONE);
			 
		}
		if(step == 3){
			tagDelUname.setVisibility(View.GONE);
			 tagDelAccount.setVisibility(View.GONE);
			 tagDelTel.setVisibility(View.VISIBLE);
			 tagDelEmail.setVisibility(View.GONE);
			 
		}
		if(step == 4){
			tagDelUname.setVisibility(View.GONE);
			 tagDelAccount.setVisibility(View.GONE);
			 tagDelTel.setVisibility(View.GONE);
			 tagDelEmail.setVisibility(View.VISIBLE);
			 
		}
	}
	
	/**
	 * Fills the form with details saved after an earlier successful submit; empty strings are used
	 * when nothing is stored.
	 */
	private void initPersonInfo(){
		String preName = UserPrefManager.getPrefString("pref.person_name", "");
		String pretel = UserPrefManager.getPrefString("pref.person_tel", "");
		String preaddr = UserPrefManager.getPrefString("pref.person_addr", "");
		String preemail = UserPrefManager.getPrefString("pref.person_email", "");
		
		unameEt.setText(preName);
		acountEt.setText(preaddr);
		telEt.setText(pretel);
		emailEt.setText(preemail);
	}
	
	
	/**
	 * Type falls back to "credit_card" when addr is empty. For example, tag "goods" with address
	 * "X" is sent as "goods", while any other tag reaches here with addr forced to "" by onClick
	 * and is sent as "credit_card".
	 */
	private void commitPay(String name,String addr,String tel,String pwd,String email){
		String type= tag;
		// without a delivery address the request is sent as a credit card cash-out
		if(addr == null || "".equals(addr)){
			type = "credit_card";
		}
		GApp.instance().getWtHttpManager().saveCash(payFragment.this, sid,channel, type , name, "", tel, addr, 1, pwd, email,TOKEN_SAVE_CASH);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tag_del_uname:
				unameEt.setText("");
			break;
			case R.id.tag_del_account:
				acountEt.setText("");
			break;
			case R.id.tag_del_tel:
				telEt.setText("");
			break;
			case R.id.tag_del_email:
				emailEt.setText("");
			break;
			// Validation runs in order: name, then address for coupon or goods, then phone, then
			// email for credit card. The first failing check shows a toast and nothing is sent.
			case R.id.save_cash:
				String uname = unameEt.getText().toString();
				String account = acountEt.getText().toString();
				String tel = telEt.getText().toString();
				String email = emailEt.getText().toString();
				if(uname == null || "".equals(uname)){
					ToastUtil.showLong("亲，我们需要您的姓名咯！");
				}else{
					if("coupon".equals(tag)||"goods".equals(tag)){
						if(account == null || "".equals(account)){
							ToastUtil.showLong("您还没填写您的收货地址呢？");
							// This break leaves the switch, so no request is sent without an
							// address for coupon or goods.
							break;
						}
					}else{
						// Clearing the address for other tags stops a stored address, loaded into
						// the hidden field, from being sent; this also makes commitPay send the
						// type as "credit_card".
						account = "";
					}
					if(tel == null || "".equals(tel)){
						ToastUtil.showLong("留下电话，可以让我们第一时间通知您的审核情况！");
					}else{
						if(pwd == null || "".equals(pwd)){
							ToastUtil.showLong("异常跳转！");
						}
						if(tag.equals("credit_card")){
							if(email == null ||"".equals(email)){
								ToastUtil.showLong("邮箱不能为空！");
								break;
							}else{
								// Only the credit card flow checks the email format; for other
								// tags whatever email text is present is passed through unchecked.
								if(!Utils.isVaildEmail(email)){
									ToastUtil.showLong("邮箱不合法！");
									break;
								}
							}
						}
							// The progress dialog is shown before the asynchronous request and
							// dismissed in the callbacks.
							pd.setMessage("正在为您努力提交中，请耐心等待！");
							pd.show();
							commitPay(uname,account,tel,pwd,email);
					}
				}
			break;
		
			default:
			break;
		}
		
	}
	@Override
	public boolean onTouch(View view, MotionEvent motionEveng) {
		switch (view.getId()) {
			case R.id.et_cash_uname:
				String uStr = unameEt.getText().toString();
				if(uStr!=null&&uStr.length() > 0){
					initReset(1);
				}
			break;
			case R.id.et_cash_acount:
				String aStr = acountEt.getText().toString();
				if(aStr!=null&&aStr.length() > 0){
					initReset(2);
				}
			break;
			case R.id.et_cash_tel:
				String tStr = telEt.getText().toString();
				if(tStr!=null&&tStr.length() > 0){
					initReset(3);
				}
			break;
			case R.id.et_cash_email:
				String eStr = emailEt.getText().toString();
				if(eStr!=null&&eStr.length() > 0){
					initReset(4);
				}
			break;
		
			default:
			break;
		}
		return false;
	}
	@Override
	public void onCacel(int token) {
		
		
	}
	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// Replies whose token is not TOKEN_SAVE_CASH are ignored, and in that case the dialog
		// stays open.
		if(TOKEN_SAVE_CASH == token){
			if (pd != null) {
				pd.dismiss();
			}
			if (ResultData.hasSuccess(resultData)) {
				// On a successful result whose parser is null, the dialog closes but nothing is
				// saved and the screen stays open.
				RecieptInfoParser parser = (RecieptInfoParser) resultData
						.inflater();
				if (parser != null) {
					info = parser.recieptInfo;

					// Each detail is saved only when its field is not empty, so a blank field does
					// not overwrite a stored value; these saved values fill the form next time
					// through initPersonInfo.
					if(unameEt.getText().toString() != null && !"".equals(unameEt.getText().toString())){
						UserPrefManager.setPrefString("pref.person_name", unameEt.getText().toString());
					}
					if(telEt.getText().toString() != null && !"".equals(telEt.getText().toString())){
						UserPrefManager.setPrefString("pref.person_tel", telEt.getText().toString());
					}
					if(acountEt.getText().toString() != null && !"".equals(acountEt.getText().toString())){
						UserPrefManager.setPrefString("pref.person_addr", acountEt.getText().toString());
					}
					if(emailEt.getText().toString() != null && !"".equals(emailEt.getText().toString())){
						UserPrefManager.setPrefString("pref.person_email", emailEt.getText().toString());
					}
					// Opens the receipt screen with the new receipt id and tag, then finishes the
					// host activity with RESULT_OK so its caller can tell the submit went through.
					CashInfoActivity.startPayInfoAcitivity(getActivity(), info.id,tag);
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();

				}

			}else{
				if(resultData != null){
					// The server's message is added to the failure toast when a result object
					// exists.
					ToastUtil.showLong("兑现失败,"+resultData.messageDes);
				}else{
					ToastUtil.showLong("兑现失败！");
				}
				
			}
		}
	}
	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		if (pd != null) {
			pd.dismiss();
		}
		ToastUtil.showLong("请检查网络！");
	}
	
	
}
