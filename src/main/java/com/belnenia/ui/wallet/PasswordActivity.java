/*
 * Collects a four-digit consumption password on a custom 12-key grid and either sets it (enter,
 * then confirm) or verifies it with the server. funid holds the mode: 0 first entry, 1
 * confirmation, 2 verification. httpIsSetPwd picks mode 2 from a cached preference or asks the
 * server. Each digit tap appends to pwd and lights the dot numbered by pos. At four digits, mode 0
 * hands off through a background thread and the Handler to switchRepeat, mode 1 compares the entry
 * with oldPwd and calls setPassword, and mode 2 calls checkPwd. onSuccessful routes replies by
 * token and, on success, returns the digits as the "pwd" extra with RESULT_OK.
 */
package com.belnenia.ui.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.data.pref.UserPrefManager;
import com.belnenia.entity.KeyItem;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.activity.FeedbackActivity;
import com.belnenia.util.LogUtil;
import com.belnenia.util.ToastUtil;

import java.util.ArrayList;

public class PasswordActivity extends BaseActivity implements UICallBack, View.OnClickListener {

    /**
     * Twelve KeyItems built once by initKeyboardData; the adapter reads them by grid position.
     */
    ArrayList<KeyItem> data = new ArrayList<KeyItem>();
    GridView gv;
    GridAdapter adapter;
    FrameLayout fv;
    LinearLayout parentView;

    ImageView dot1;
    ImageView dot2;
    ImageView dot3;
    ImageView dot4;
    LinearLayout forgetLayout;
    TextView tipPwd;
    TextView forgetTv;

    /**
     * Digits typed in the current attempt. It is set to null between attempts and created again on
     * the next key press.
     */
    StringBuffer pwd = null;

    /**
     * Number of digits entered, kept between 0 and 4, and also the number of the dot to light or
     * clear.
     */
    int pos = 0;

    /**
     * Passed with each request and returned in onSuccessful so the three replies can be told
     * apart.
     */
    private static final int TOKEN_SETTING = 23;
    private static final int TOKEN_CHECK = 27;
    private static final int TOKEN_ISSET = 33;
    
    /**
     * Mode: 0 first entry, 1 confirm entry, 2 verify an existing password. It starts at 0 until
     * httpIsSetPwd or the TOKEN_ISSET reply changes it.
     */
    private int funid = 0;
    /**
     * The password last sent to the server, returned to the caller when the server accepts it.
     */
    String repwd = "";

    /**
     * The first entry, saved by switchRepeat for comparison with the confirmation.
     */
    private String oldPwd = "";

    /**
     * The launch intent, reused as the result data carrying "pwd".
     */
    private Intent it;

    private View inputView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        it = this.getIntent();
        initView();
        // Must follow initView because the verify branch touches tipPwd and forgetLayout.
        httpIsSetPwd();
    }

    private void initView() {
        ((TextView) findViewById(R.id.include_title_new)).setText("设置消费密码");
        findViewById(R.id.include_back_new).setOnClickListener(this);
        parentView = (LinearLayout) findViewById(R.id.input_view);
        // Inflated without a parent and added to parentView by hand, so it can be animated and
        // shaken as one unit.
        inputView = LayoutInflater.from(this).inflate(R.layout.view_pwd_input, null);
        dot1 = (ImageView) inputView.findViewById(R.id.iv_input_dot1);
        dot2 = (ImageView) inputView.findViewById(R.id.iv_input_dot2);
        dot3 = (ImageView) inputView.findViewById(R.id.iv_input_dot3);
        dot4 = (ImageView) inputView.findViewById(R.id.iv_input_dot4);
        forgetLayout = (LinearLayout) inputView.findViewById(R.id.layout_forget_pwd);
        tipPwd = (TextView) inputView.findViewById(R.id.tv_tip_input_pwd);
        forgetTv = (TextView) inputView.findViewById(R.id.tv_forget_pwd);
        forgetTv.setOnClickListener(this);
        parentView.addView(inputView);
        initKeyboardData();
        gv = (GridView) findViewById(R.id.keyboard_grid);
        adapter = new GridAdapter();
        gv.setAdapter(adapter);
    }

    private void httpIsSetPwd() {
        // A cached true goes straight to verify mode with no request. Otherwise the server is
        // asked, and funid stays 0 (setting mode) until the reply arrives.
        boolean isSet = UserPrefManager.getPrefBoolean("pref.user.is_setting_pwd", false);
        if(isSet == false) {
            showProgressDialog("正在加载中...");
            GApp.instance().getWtHttpManager().isSetPassword(this, TOKEN_ISSET); 
        } else {
            funid = 2;
            tipPwd.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.include_title_new)).setText("输入消费密码");
            forgetLayout.setVisibility(View.VISIBLE);
        }
    }

    private void httpSettingPwd(String pwd) {
        showProgressDialog("正在设置消费密码");
        repwd = pwd;
        // The same value is sent as both the password and its confirmation, since the two entries
        // were already compared locally.
        GApp.instance().getWtHttpManager().setPassword(this, pwd, pwd, TOKEN_SETTING);
    }

    private void httpCheckPwd(String pwd) {
        // A four-digit entry is never empty, so this guard only stops direct calls with no input.
        if (pwd == null || "".equals(pwd)) {
            ToastUtil.showLong("提交消费密码不能为空！");
            return;
        }
        showProgressDialog("正在验证消费密码");
        repwd = pwd;
        GApp.instance().getWtHttpManager().checkPwd(this, pwd, TOKEN_CHECK);
    }

    /**
     * Slides the dots view horizontally by pixel offsets, and fill-after keeps it at the end
     * position. When a slide starts at 0, its end starts a second slide from -screenWidth to 0.
     * For example, switchRepeat's (0, width) moves the view out to the right, then back in from
     * the left. The second slide does not start at 0, so the chain stops.
     */
    private void goToAnimation(int start, int end) {
        Animation animation = new TranslateAnimation(start, end, 0f, 0f);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                if(start == 0) {
                    goToAnimation(-Global.screenWidth,0);
                }
            }
        });
        inputView.setAnimation(animation);
        inputView.startAnimation(animation);
    }

    /**
     * Played when the two entries differ and when the server rejects a password.
     */
    private void ShakeAnimation() {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        inputView.startAnimation(shake);
    }
    
    /**
     * Keys 1 to 9 are digits, key 10 is a blank key (itemNum -2), key 11 is zero and key 12 is
     * delete (itemNum -1). index is set to 1 for the left column (i % 3 == 1) and to 2 for the
     * right column (i % 3 == 0). The middle column is not assigned here.
     */
    private void initKeyboardData() {
        for (int i = 1; i <= 12; i++) {
            KeyItem item = new KeyItem();
            if (i < 10) {
                item.itemNum = i;
                item.itemText = i + "";
            } else if (i == 10) {
                item.itemNum = -2;
                item.itemText = "";
            } else if (i == 11) {
                item.itemNum = 0;
                item.itemText = "0";
            } else if (i == 12) {
                item.itemNum = -1;
                // This text is never shown, because getView blanks the text of the delete key and
                // shows the icon instead.
                item.itemText = "-1";

            }

            if (i % 3 == 0) {
                item.index = 2;
            }
            if (i % 3 == 1) {
                item.index = 1;
            }

            if (i % 3 == 3) {
                item.index = 0;
            }
            data.add(item);
        }
    }

    public class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int arg0) {
            return data.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            // Row views are reused, but the click listener is set again on every call, so it
            // always acts on the item at the current position.
            if (convertView == null)
                convertView = LayoutInflater.from(PasswordActivity.this)
                        .inflate(R.layout.activity_password_griditem, null);

            final KeyItem info = data.get(position);
            final TextView titleTv = (TextView) convertView.findViewById(R.id.num_grid_item);
            ImageView delIv = (ImageView) convertView.findViewById(R.id.bt_grid_item_del);

            // Right-column keys lose their right margin.
            if (info.index == 2) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleTv.getLayoutParams();
                params.rightMargin = 0;
                titleTv.setLayoutParams(params);
            }

            if (info.itemNum >= 0) {
                titleTv.setVisibility(View.VISIBLE);
                delIv.setVisibility(View.GONE);
                titleTv.setText(info.itemText);
            } else if (info.itemNum == -1) {
                titleTv.setText("");
                delIv.setVisibility(View.VISIBLE);
            } else if (info.itemNum == -2) {
                // The blank key only gets a white background. Its listener still runs, but itemNum
                // -2 matches neither branch, so a tap does nothing.
                titleTv.setBackgroundColor(0xffffffff);
            }

            titleTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data != null) {

                        if (pwd == null) {
                            pwd = new StringBuffer(4);
                        }

                        int num = info.itemNum;
                        if (num >= 0) {
                            // pos is incremented before the check, so a fifth digit is rejected.
                            // For example, pos goes 4 to 5, is clamped back to 4, and the method
                            // returns without appending or lighting a dot.
                            pos++;

                            if (pos > 4) {
                                pos = 4;
                                return;
                            }

                            addDot(pos);
                            pwd = pwd.append(num);

                            // In mode 0, pos is reset at once. The thread waits 100 ms so the
                            // fourth dot is seen, then posts to the main-thread Handler, which
                            // runs switchRepeat. funid becomes 1 before that message is handled.
                            if (funid == 0) {
                                if (pos == 4) {
                                    pos = 0;
                                    new Thread() {
                                        public void run() {
                                            try {
                                                Thread.sleep(100);
                                                // 发消息让主线程切换到再次输入
                                                updateHanderHandler.sendEmptyMessage(0);

                                            } catch (InterruptedException e) {
                                                // An interrupted sleep still posts the switch, so
                                                // the flow never stalls in mode 0.
                                                updateHanderHandler.sendEmptyMessage(0);
                                                e.printStackTrace();
                                            } 
                                        };
                                    }.start();
                                    funid = 1; 
                                }
                            } else if (funid == 1) {
                                if (pos == 4) {
                                    // A mismatch sends the flow back to mode 0 and clears the
                                    // dots, the buffer and the count, so both entries are typed
                                    // again.
                                    if (oldPwd.equals(pwd.toString())) {
                                        httpSettingPwd(pwd.toString());
                                    } else {
                                        ShakeAnimation();
                                        ToastUtil.showLong("两次消费密码不一致！");
                                        removeDot(-1);
                                        tipPwd.setText("请重新输入消费密码");
                                        funid = 0;
                                        pwd = null;
                                        pos = 0;
                                    }
                                }
                            } else if (funid == 2) {
                                if (pos == 4) {
                                    httpCheckPwd(pwd.toString());
                                }
                            }
                        } else if (num == -1) {
                            // The dot at the current count is cleared before decrementing. For
                            // example, at pos 3, dot3 goes grey, pos becomes 2 and the last digit
                            // is removed. pos is clamped at 0.
                            removeDot(pos);
                            pos--;
                            if (pwd.length() > 0) {
                                pwd = pwd.deleteCharAt(pwd.length() - 1);
                            }
                            if (pos <= 0) {
                                pos = 0;
                            }
                        }
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs on the UI
     * thread where the views may be changed. The message itself carries nothing.
     */
    private Handler updateHanderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switchRepeat();
        }
    };

    /**
     * pos was already reset by the caller. Here the first entry is saved, the buffer is dropped so
     * the confirmation starts fresh, and the view slides out and back.
     */
    private void switchRepeat() {
        if (pwd != null) {
            oldPwd = pwd.toString();
        }
        pwd = null;
        removeDot(-1);
        tipPwd.setText("请再次输入消费密码");
        goToAnimation(0,inputView.getWidth());
    }
    
    private void addDot(int i) {
        // Values outside 1 to 4 light nothing.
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

    private void removeDot(int i) {
        // -1 clears all four dots, and 1 to 4 clear a single one.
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
        if(pwd != null && pwd.length() > 0) {
            pwd.substring(0, pwd.length()-1);
        }
    }

    /**
     * The context must be an Activity because of the cast. No extras are sent; the activity picks
     * its mode itself. A negative code means the caller receives no result.
     */
    public static void startPassword(Context context, int code) {
        Intent it = new Intent(context, PasswordActivity.class);
        ((Activity) context).startActivityForResult(it, code);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.include_back_new:
            onBackPressed();
            break;
        case R.id.tv_forget_pwd:
            // The forgot-password link opens the feedback screen with the "pwd" category.
            FeedbackActivity.startFeedBackActivity(this, "pwd", "");
            break;
        }
    }

    @Override
    public void onCacel(int token) {
        // Only the dialog is closed, and the mode and typed digits stay as they are.
        dismissDialog();
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        LogUtil.show(resultData.messageDes);
        dismissDialog();
        switch (token) {
        case TOKEN_ISSET:
            // If the server reports a password is set, the screen switches to verify mode and
            // caches the preference so later launches skip this request. Otherwise it stays in
            // mode 0.
            if (resultData != null && ResultData.hasSuccess(resultData)) {
                funid = 2;
                UserPrefManager.setPrefBoolean("pref.user.is_setting_pwd", true);
                tipPwd.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.include_title_new)).setText("输入消费密码");
                forgetLayout.setVisibility(View.VISIBLE);
            } else {
                funid = 0;
            }
            break;
        case TOKEN_CHECK:
            // On failure the dots and count are reset and the buffer is emptied in place, keeping
            // it non-null. funid stays 2, so the user simply types again.
            if (resultData != null && ResultData.hasSuccess(resultData)) {
                it.putExtra("pwd", repwd);
                setResult(RESULT_OK, it);
                finish();
            } else {
                ShakeAnimation();
                removeDot(-1);
                pos = 0;
                if(pwd != null) {
                    pwd.delete(0, pwd.length());
                }
                ToastUtil.showLong("消费密码验证不正确！");
            }
            break;
        case TOKEN_SETTING:
            if (resultData != null && ResultData.hasSuccess(resultData)) {
                it.putExtra("pwd", repwd);
                // Caching the preference sends later launches straight to verify mode.
                UserPrefManager.setPrefBoolean("pref.user.is_setting_pwd", true);
                setResult(RESULT_OK, it);
                finish();
            } else {
                // A rejected setting restarts from the first entry.
                funid = 0;
                removeDot(-1);
                pwd = null;
                pos = 0;
                tipPwd.setText("请输入四位消费密码");
            }

            break;
        default:
            break;
        }
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        // Mode and digits are left as they were. In verify mode pos stays at 4, so a digit must be
        // deleted before retyping.
        dismissDialog();
        ToastUtil.showLong(getResources().getString(R.string.wtools_network_conn_fail));
    }

    @Override
    public void onBackPressed() {
        // Back always cancels with no data, whatever mode the screen is in.
        setResult(RESULT_CANCELED);
        finish();
    }
}
