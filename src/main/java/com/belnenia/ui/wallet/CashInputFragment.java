/*
 * Collects a payee name, account and phone number to submit a cash-out request, using a "tag"
 * argument to pick between two channels. initView reads the fragment arguments, binds the three
 * inputs and their clear icons, sets the channel, then prefills the fields from saved preferences.
 * Pressing the save view validates the fields and the password argument, shows a progress dialog
 * and sends the request through the shared HTTP manager. The reply arrives through the UICallBack
 * methods, filtered by TOKEN_SAVE_CASH. On success the entered values are saved for next time and
 * the cash info screen is opened.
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

public class CashInputFragment extends BaseFragment implements UICallBack,View.OnClickListener,View.OnTouchListener{

	private EditText unameEt,acountEt,telEt;
	
	private TextView wxtagTv,acountTv,commitBt;
	
	/**
	 * Expected values are "zfb" or "wx". Any other value keeps the layout's default label, the
	 * "alipay" channel and the "pref.person_alipay" prefill key.
	 */
	private String tag = "zfb";
	
	private ImageView tagDelUname,tagDelAccount,tagDelTel;
	
	private String pwd = "";
	
	/**
	 * Request token passed to saveCash and compared in onSuccessful, so replies to other requests
	 * are ignored there.
	 */
	private static int TOKEN_SAVE_CASH = 35;
	
	private RecieptInfo info;
	
	private int funId = 1;
	
	private String channel = "alipay";
	
	ProgressDialog pd;
	
	long sid = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_input_cash, container, false);
		initView(rootView);
		return rootView;
	}
	@SuppressLint("NewApi")
	private void initView(View v){
		// The password arrives as an argument rather than being typed here, and may be null; the
		// save handler rejects a null or empty value.
		Bundle b = getArguments();
		tag = b.getString("tag","zfb");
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
		// Each field's watcher shows its own clear icon only while it has text. beforeTextChanged
		// sees the old text and also hides the other two icons, so at most the field being edited
		// keeps its icon. Typing into an empty field hides the icon in beforeTextChanged, and
		// afterTextChanged then shows it.
		unameEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (s != null && s.length() > 0) {
					tagDelUname.setVisibility(View.VISIBLE);
				} else {
					tagDelUname.setVisibility(View.GONE);
				}
				tagDelAccount.setVisibility(View.GONE);
				tagDelTel.setVisibility(View.GONE);
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && s.length() > 0) {
					tagDelUname.setVisibility(View.VISIBLE);
				} else {
					tagDelUname.setVisibility(View.GONE);
				}
			}
		});
		acountEt = (EditText) v.findViewById(R.id.et_cash_acount);
		acountEt.setOnTouchListener(this);
		acountEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (s != null && s.length() > 0) {
					tagDelAccount.setVisibility(View.VISIBLE);
				} else {
					tagDelAccount.setVisibility(View.GONE);
				}
				tagDelUname.setVisibility(View.GONE);
				tagDelTel.setVisibility(View.GONE);
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && s.length() > 0) {
					tagDelAccount.setVisibility(View.VISIBLE);
				} else {
					tagDelAccount.setVisibility(View.GONE);
				}
			}
		});
		acountTv = (TextView) v.findViewById(R.id.tv_cash_acount);
		wxtagTv = (TextView) v.findViewById(R.id.tv_wx_tag);
		telEt = (EditText) v.findViewById(R.id.et_cash_tel);
		telEt.setOnTouchListener(this);
		telEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (s != null && s.length() > 0) {
					tagDelTel.setVisibility(View.VISIBLE);
				} else {
					tagDelTel.setVisibility(View.GONE);
				}
				tagDelUname.setVisibility(View.GONE);
				tagDelAccount.setVisibility(View.GONE);
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && s.length() > 0) {
					tagDelTel.setVisibility(View.VISIBLE);
				} else {
					tagDelTel.setVisibility(View.GONE);
				}
			}
		});
		commitBt = (TextView) v.findViewById(R.id.save_cash);
		pd = new ProgressDialog(getActivity());
		commitBt.setOnClickListener(this);
		// Sets the account label, the visibility of the extra tag text and the channel sent with
		// the request.
		if (tag.equals("zfb")) {
			//zfb
			acountTv.setText("支付宝账户");
			wxtagTv.setVisibility(View.GONE);
			channel = "alipay";
			funId = 1;
		} else if (tag.equals("wx")) {
			//wx
			acountTv.setText("微信账户");
			wxtagTv.setVisibility(View.VISIBLE);
			funId = 2;
			channel = "wechat";
		}
		// Must run after the watchers are attached, because setText fires them. The phone field is
		// filled last, so when the saved phone is non-empty only its clear icon ends up visible.
		initPersonInfo();
	}
	
	/**
	 * Reads the saved values with "" as the default. The account field is filled from the wechat
	 * key only when tag is "wx", and from the alipay key otherwise.
	 */
	private void initPersonInfo(){
		String preName = UserPrefManager.getPrefString(
				"pref.person_name", "");
		String prewechat = UserPrefManager.getPrefString(
				"pref.person_wechat", "");
		String prealipay = UserPrefManager.getPrefString(
				"pref.person_alipay", "");
		
		String pretel = UserPrefManager.getPrefString(
				"pref.person_tel", "");
		unameEt.setText(preName);
		if ("wx".equals(tag)) {
			acountEt.setText(prewechat);
		} else {
			acountEt.setText(prealipay);
		}
		
		telEt.setText(pretel);
	}
	/**
	 * Makes only the clear icon for field 1 (name), 2 (account) or 3 (phone) visible. Any other
	 * value changes nothing.
	 */
	private void initReset(int type){
		if (type == 1) {
			tagDelUname.setVisibility(View.VISIBLE);
			tagDelAccount.setVisibility(View.GONE);
			tagDelTel.setVisibility(View.GONE);
		}
		if (type == 2) {
			tagDelUname.setVisibility(View.GONE);
			tagDelAccount.setVisibility(View.VISIBLE);
			tagDelTel.setVisibility(View.GONE);
		}
		if (type == 3) {
			tagDelUname.setVisibility(View.GONE);
			tagDelAccount.setVisibility(View.GONE);
			tagDelTel.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Sends the request asynchronously with this fragment as the callback. The result arrives in
	 * onSuccessful or onNetError with TOKEN_SAVE_CASH.
	 */
	private void commitCash(String name,String account,String tel,String pwd){
		GApp.instance().getWtHttpManager().saveCash(this,sid,channel,"cashing",name,account,tel,"",1,pwd,"", TOKEN_SAVE_CASH);
	}
	
	@Override
	public void onCacel(int token) {
		
	}
	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// The dialog is dismissed before the result is checked, so it closes both on success and
		// on a rejected request.
		if (TOKEN_SAVE_CASH  == token) {
			if (pd != null) {
				pd.dismiss();
			}
			if (ResultData.hasSuccess(resultData)) {
				RecieptInfoParser rip = (RecieptInfoParser)resultData.inflater();
				if (rip != null) {
					info = rip.recieptInfo;
					// Saves only non-empty fields, so a blank field never overwrites a stored
					// value. The account goes under the key that matches tag, the same key
					// initPersonInfo reads.
					if (unameEt.getText().toString() != null && !"".equals(unameEt.getText().toString())) {
						UserPrefManager.setPrefString("pref.person_name", unameEt.getText().toString());
					}
					if (telEt.getText().toString() != null && !"".equals(telEt.getText().toString())) {
						UserPrefManager.setPrefString("pref.person_tel", telEt.getText().toString());
					}
					if (acountEt.getText().toString() != null && !"".equals(acountEt.getText().toString())) {
						if ("wx".equals(tag)) {
							UserPrefManager.setPrefString("pref.person_wechat", acountEt.getText().toString());
						} else {
							UserPrefManager.setPrefString("pref.person_alipay", acountEt.getText().toString());
						}
					}
					// The caller receives RESULT_OK before the cash info screen is started with
					// the returned record id and this activity is finished. If the parser is null,
					// nothing happens after the dialog closes.
					getActivity().setResult(Activity.RESULT_OK);
					CashInfoActivity.startCashInfoAcitivity(getActivity(), info.id, false);
					getActivity().finish();
				}
			} else {
				ToastUtil.showLong("提现失败！");
			}
		}
	}
	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		// Unlike onSuccessful, this does not check the token, so any network error closes the
		// dialog. No message is shown.
		if (pd != null) {
			pd.dismiss();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tag_del_uname:
			unameEt.setText("");
			break;
		case R.id.tag_del_tel:
			telEt.setText("");
			break;
		case R.id.tag_del_account:
			acountEt.setText("");
			break;
		// Checks run in order name, account, phone, password, and stop at the first empty one with
		// a toast. No request is sent in that case.
		case R.id.save_cash:
			String uname = unameEt.getText().toString();
			String account = acountEt.getText().toString();
			String tel = telEt.getText().toString();
			if (uname == null || "".equals(uname)) {
				ToastUtil.showLong("请填写完整信息!！");
				break;
			}
			if (account == null || "".equals(account)) {
				ToastUtil.showLong("请填写完整信息!");
				break;
			}
			if (tel == null || "".equals(tel)) {
				ToastUtil.showLong("请填写完整信息！");
				break;
			}
			if (pwd == null || "".equals(pwd)) {
				ToastUtil.showLong("请填写完整信息!！");
				break;
			}
			// The dialog is shown before the request is sent, and only onSuccessful or onNetError
			// dismisses it.
			pd.setMessage("正在为您努力提交中，请耐心等待！");
			pd.show();
			commitCash(uname, account, tel, pwd);
			break;
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching a non-empty field moves the single visible clear icon to that field. An empty
		// field leaves the icons unchanged.
		switch (v.getId()) {
		case R.id.et_cash_uname:
			String uStr = unameEt.getText().toString();
			if (uStr != null && uStr.length() > 0) {
				initReset(1);
			}
			break;
		case R.id.et_cash_acount:
			String aStr = acountEt.getText().toString();
			if (aStr != null && aStr.length() > 0) {
				initReset(2);
			}
			break;
		case R.id.et_cash_tel:
			String tStr = telEt.getText().toString();
			if (tStr != null && tStr.length() > 0) {
				initReset(3);
			}
			break;
		}
		// Returning false leaves the touch unconsumed, so the EditText still gets focus and cursor
		// handling.
		return false;
	}
}
