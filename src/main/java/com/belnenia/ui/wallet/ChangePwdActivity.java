/*
 * Runs a three-stage change of a four-digit spending password on an on-screen keypad. The stage is
 * held in funid: 2 checks the current password with the server, 0 collects the new one, and 1
 * collects it again and sends it when both entries match. Each digit tap in the grid adapter
 * appends to pwd, advances pos and lights one of four dots, and the stage acts at the fourth
 * digit. Server replies come back through the UICallBack methods, matched by token, which reset
 * the entry and move the stage forward or back. The move from stage 0 to 1 goes through a delayed
 * handler message that saves the first entry and plays a slide animation.
 */
package com.belnenia.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.KeyItem;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.util.ToastUtil;

import java.util.ArrayList;

public class ChangePwdActivity extends BaseActivity implements UICallBack, View.OnClickListener{
	/**
	 * These tokens tag each request so onSuccessful can tell a check reply from a setting reply.
	 */
	private static final int TOKEN_SETTING = 26;
	private static final int TOKEN_CHECK = 28;

	GridView gv;
	GridAdapter adapter;

	ArrayList<KeyItem> data = new ArrayList<KeyItem>();
	/**
	 * Holds the digits typed in the current stage. It is null until the first tap and again after
	 * reset or switchRepeat, and it never exceeds four characters because pos is capped.
	 */
	StringBuffer pwd = null;
	/**
	 * Counts the digits entered, from 0 to 4, and is also the number of the dot lit last.
	 */
	int pos = 0;

	private int funid = 2;// 0-输入新密码 1-确认新密码 2-校验原密码
	String repwd = "";
	/**
	 * Holds the first entry of the new password. switchRepeat saves it, and stage 1 compares the
	 * second entry against it.
	 */
	private String oldPwd = "";
	LinearLayout parentView;
	private View inputView;
	ImageView dot1,dot2,dot3,dot4;
	TextView tipPwd;
	TextView forgetTv;
	LinearLayout forgetLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		initView();
	}

	private void initView() {
		((TextView)findViewById(R.id.include_title_new)).setText("修改消费密码");
		findViewById(R.id.include_back_new).setOnClickListener(this);
		parentView  = (LinearLayout)findViewById(R.id.input_view);

		// Inflated without a parent and then added to parentView, so the dots and tip can shake or
		// slide as one view.
		inputView = LayoutInflater.from(this).inflate(R.layout.view_pwd_input, null);
		dot1 = (ImageView)inputView.findViewById(R.id.iv_input_dot1);
		dot2 = (ImageView)inputView.findViewById(R.id.iv_input_dot2);
		dot3 = (ImageView)inputView.findViewById(R.id.iv_input_dot3);
		dot4 = (ImageView)inputView.findViewById(R.id.iv_input_dot4);
		forgetLayout = (LinearLayout)inputView.findViewById(R.id.layout_forget_pwd);
		tipPwd = (TextView)inputView.findViewById(R.id.tv_tip_input_pwd);
		tipPwd.setText("请输入原消费密码");
		forgetTv = (TextView)inputView.findViewById(R.id.tv_forget_pwd);
		forgetTv.setOnClickListener(this);

		parentView.addView(inputView);
		initKeyboardData();
		gv = (GridView) findViewById(R.id.keyboard_grid);
		adapter = new GridAdapter();
		gv.setAdapter(adapter);

		funid = 2;
	}
	
	/**
	 * Builds 12 keys in phone-pad order: 1 to 9, a blank key (-2), 0, and delete (-1). When i%3==0
	 * the index is 2, which marks the right column (keys 3, 6, 9 and delete), and when i%3==1 it
	 * is 1.
	 */
	private void initKeyboardData() {
		for (int i = 1; i <= 12; i++) {
			KeyItem obj = new KeyItem();
			if (i < 10) {
				obj.itemNum = i;
				obj.itemText = String.valueOf(i + "");
			} else if (i == 10) {
				obj.itemNum = -2;
				obj.itemText = "";
			} else if (i == 11) {
				obj.itemNum = 0;
				obj.itemText = String.valueOf(0 + "");
			} else if (i == 12) {
				obj.itemNum = -1;
				obj.itemText = String.valueOf(-1 + "");
			}

			if (i % 3 == 0) {
				obj.index = 2;
			}
			if (i % 3 == 1) {
				obj.index = 1;
			}
			if (i % 3 == 3) {
				obj.index = 0;
			}
			data.add(obj);
		}
	}

	public class GridAdapter extends BaseAdapter {

		public GridAdapter(){
			
		}
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ChangePwdActivity.this).inflate(R.layout.activity_password_griditem,
						null);
			}
			final KeyItem info = data.get(position);
			final TextView titleTv = (TextView) convertView.findViewById(R.id.num_grid_item);
			final ImageView delIv = (ImageView) convertView.findViewById(R.id.bt_grid_item_del);
			// Cells in the right column drop their right margin.
			if (info.index == 2) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleTv.getLayoutParams();
				lp.rightMargin = 0;
				titleTv.setLayoutParams(lp);
			}
			// itemNum picks the rendering: digits show their text, -1 shows the delete icon, and
			// -2 is a blank white cell that neither click branch handles.
			if (info.itemNum >= 0) {
				titleTv.setVisibility(View.VISIBLE);
				delIv.setVisibility(View.GONE);
				titleTv.setText(info.itemText);
			}else if(info.itemNum == -1) {
				titleTv.setText("");
				delIv.setVisibility(View.VISIBLE);
			}else if(info.itemNum == -2) {
				titleTv.setBackgroundColor(Color.WHITE);
			}
			// The listener is reattached on every getView, so a recycled cell acts for the key at
			// its current position.
			titleTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (data == null) {
						return;
					}
					if (pwd == null) {
						pwd = new StringBuffer(4);
					}
					int num = info.itemNum;
					if (num >= 0) {
						// pos is raised before the check, so a fifth digit clamps pos back to 4
						// and is neither appended nor shown.
						pos++;
						if (pos > 4) {
							pos = 4;
						} else {
							addDot(pos);
							pwd = pwd.append(num);
							if (funid == 0) {
								if (pos == 4) {
									// pos is cleared at once, but pwd is kept until switchRepeat
									// runs on the handler about 100 ms later, so the fourth dot
									// stays visible briefly.
									pos = 0;
									new Thread() {
										@Override
										public void run() {
											try {
												Thread.sleep(100);
												updateHanderHandler.sendEmptyMessage(0);
											} catch (InterruptedException e) {
												updateHanderHandler.sendEmptyMessage(0);
												e.printStackTrace();
											}
										}
									}.start();
									// The stage moves to 1 here in the click handler, before the
									// delayed message arrives.
									funid = 1;
								}
							} else if (funid == 1) {
								if (pos == 4) {
									// Example: the first entry 1234 is in oldPwd, so a second
									// entry of 1234 calls the server, while 1243 shakes the view
									// and resets to stage 0.
									if(oldPwd.equals(pwd.toString())){
										httpSettingPwd(pwd.toString());
									}else{
										ShakeAnimation();
										reset();
										tipPwd.setText("请重新输入新消费密码");
										ToastUtil.showLong("两次消费密码不一致！");	
									}
								}
							}else if (funid == 2) {
								if(pos == 4){
									
									httpCheckPwd(pwd.toString());
								}
							}
						}
					} else if (num == -1) { // 删除
						// Greys the dot at the current pos before decrementing. With 3 digits,
						// dot3 goes grey and pos becomes 2. At pos 0, removeDot(0) matches no case
						// and pos is clamped back to 0.
						removeDot(pos);
						pos--;
						if(pwd.length()> 0){
							pwd = pwd.deleteCharAt(pwd.length()-1);
						}
						if (pos <= 0) {
							pos = 0;
						}
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Created during construction on the main thread, so switchRepeat runs on the UI thread, where
	 * it may touch views.
	 */
	private Handler updateHanderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switchRepeat();
		}
	};

	private void httpSettingPwd(String pwds) {
		showProgressDialog("正在更改新消费密码");
		repwd = pwds;
		// The new password is passed twice, as the value and as its confirmation.
		GApp.instance().getWtHttpManager().setPassword(this, pwds, pwds,
				TOKEN_SETTING);
	}

	private void httpCheckPwd(String pwds) {
		if(pwds == null || "".equals(pwds)){
			ShakeAnimation();
			ToastUtil.showLong("提交消费密码不能为空！");
			return;
		}
		showProgressDialog("正在验证消费密码");
		// repwd records the value last sent to the server.
		repwd = pwds;
		GApp.instance().getWtHttpManager().checkPwd(this, pwds,
				TOKEN_CHECK);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_back_new:
			onBackPressed();
			break;
		}
	}

	public static void  startChangePwd(Context context){
		Intent it = new Intent(context,ChangePwdActivity.class);
		context.startActivity(it);
	}

	/**
	 * 重置
	 */
	private void reset() {
		// Sets the stage to 0 and clears the digits and dots. A caller that needs another stage
		// sets funid after calling this, as the failed check does.
		funid = 0;
		removeDot(-1);
		pos = 0;
		pwd = null;
	}

	private void ShakeAnimation() {
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		inputView.startAnimation(shake);
	}
	@Override
	public void onCacel(int token) {
		dismissDialog();
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		dismissDialog();
		if (token == TOKEN_CHECK) {
			if(resultData == null || !ResultData.hasSuccess(resultData)){
				reset();
				// A failed check goes back to stage 2, so the current password is asked for again.
				funid = 2;
				ShakeAnimation();
				ToastUtil.showLong("消费密码验证不正确！");
			}else{
				// On success, funid stays at 0 from reset, so the next four digits form the new
				// password.
				reset();
				tipPwd.setText("请输入新消费密码");
			}
		} 
		
		else if (token == TOKEN_SETTING) {
			if(resultData == null || !ResultData.hasSuccess(resultData)){
				reset();
				ShakeAnimation();
				tipPwd.setText("请输入新消费密码");
				ToastUtil.showLong("设置失败,请重新设置填写新消费密码！");
			}else{
				ToastUtil.showLong("设置新消费密码成功！");
				// A successful change closes the screen.
				finish();
			}
		} 

	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		// Network errors and cancels only dismiss the progress dialog and leave the entry state as
		// it was.
		dismissDialog();
	}


	/**
	 * Copies the first entry into oldPwd before clearing pwd. pos was already set to 0 by the tap
	 * handler.
	 */
	private void switchRepeat() {
		if(pwd != null){
			oldPwd = pwd.toString();
		}
		pwd = null;
		removeDot(-1);
		tipPwd.setText("请再次输入新消费密码");
		goToAnimation(0,inputView.getWidth());
	}
	/**
	 * i is the 1-based dot number, and other values light nothing.
	 */
	private void addDot(int i) {
		switch (i) {
		case 1:
			dot1.setBackgroundResource(R.drawable.icon_dotblue);
			break;
		case 2:
			dot2.setBackgroundResource(R.drawable.icon_dotblue);
			break;
		case 3:
			dot3.setBackgroundResource(R.drawable.icon_dotblue);
			break;
		case 4:
			dot4.setBackgroundResource(R.drawable.icon_dotblue);
			break;
		}
	}

	/**
	 * -1 greys all four dots, and 1 to 4 grey a single dot.
	 */
	private void removeDot(int i) {
		switch (i) {
		case -1:
			dot1.setBackgroundResource(R.drawable.icon_greyblue);
			dot2.setBackgroundResource(R.drawable.icon_greyblue);
			dot3.setBackgroundResource(R.drawable.icon_greyblue);
			dot4.setBackgroundResource(R.drawable.icon_greyblue);
			break;
		case 1:
			dot1.setBackgroundResource(R.drawable.icon_greyblue);
			break;
		case 2:
			dot2.setBackgroundResource(R.drawable.icon_greyblue);
			break;
		case 3:
			dot3.setBackgroundResource(R.drawable.icon_greyblue);
			break;
		case 4:
			dot4.setBackgroundResource(R.drawable.icon_greyblue);
			break;
		}
		if(pwd != null && pwd.length() > 0){
			pwd.substring(0,pwd.length()-1);
		}
	}

	/**
	 * 输入框滑出后再从左侧滑入的切换动画
	 * 
	 * @param start
	 * @param end
	 */
	private void goToAnimation(final int start, final int end) {
		// goToAnimation(0, width) slides the view off to the right over 300 ms. onAnimationEnd
		// then starts a slide from -Global.screenWidth to 0 that brings it back in from the left,
		// and that second call has a nonzero start, so the chain stops there.
		TranslateAnimation an = new TranslateAnimation(start, end, 0, 0);
		an.setFillEnabled(true);
		an.setFillAfter(true);
		an.setDuration(300);
		an.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (start == 0) {
					goToAnimation(-Global.screenWidth, 0);
				}
			}
		});
		inputView.setAnimation(an);
		inputView.startAnimation(an);
	}
}
