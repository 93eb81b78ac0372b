/*
 * Withdrawal screen for one voucher, whose id and password arrive in the intent. Its two tabs,
 * TAB_ZFB and TAB_WX, each host a CashInputFragment. onCreate closes the screen when either value
 * is missing; otherwise initView fills the tag-to-class map and shows the current tab. Each tab
 * click goes through showFragmentByTag, which restyles both tabs and then shows, or creates, the
 * fragment for that tag while hiding the other. Back finishes with RESULT_CANCELED.
 */
package com.belnenia.ui.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.util.LogUtil;

import java.util.HashMap;

public class CashActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * These tags serve both as map keys and as FragmentManager tags, so each tab's fragment is
     * found again by the same string.
     */
    public static final String TAB_ZFB = "zfb";//支付宝标记
    public static final String TAB_WX = "wx";//微信标记
    LinearLayout zfbLayout;//支付宝提现布局
    LinearLayout wxLayout;//微信提现布局
    TextView zhifubaoTabTextView;//支付宝提现
    TextView weixinTabTextView;//微信提现
    FrameLayout contentFrameLayout;//显示提现输入账号界面
    /**
     * Tab that initView shows first; it is set again after each fragment transaction is committed.
     */
    private String currentTag = TAB_ZFB;//当前的标记
    /**
     * Both tags map to the same class; the "tag" argument tells each instance which tab it serves.
     */
    HashMap<String, Class<? extends Fragment>> mTabMap;//保存FragmentTage和Fragment的键值对
    private String pwd = "";//代金券密码
    /**
     * sid and pwd come from the intent and are copied into the arguments of every fragment created
     * here.
     */
    private long sid = 0;//代金券id
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash);
        pwd = getIntent().getStringExtra("pwd");
        sid = getIntent().getLongExtra("sid", 0);
        // 0 is the getLongExtra default, so a missing id closes the screen before any view is set
        // up.
        if(sid == 0){
            finish();
            return;
        }
        // getStringExtra gives null for a missing extra, and a null or empty password also closes
        // the screen.
        if(pwd == null || "".equals(pwd)){
            finish();
            return;
        }
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        TextView titleText = (TextView) findViewById(R.id.include_title_new);
        titleText.setText("提现");
        findViewById(R.id.include_back_new).setOnClickListener(this);
        zhifubaoTabTextView = (TextView) findViewById(R.id.zfbTabTextView);
        weixinTabTextView = (TextView) findViewById(R.id.wxTabTextView);
        zfbLayout = (LinearLayout) findViewById(R.id.zfbTabLayout);
        zfbLayout.setOnClickListener(this);
        wxLayout = (LinearLayout) findViewById(R.id.wxTabLayout);
        wxLayout.setOnClickListener(this);
        // The map must be filled before showFragmentByTag, because showFragment loops over its
        // keys and looks up the class to create from it.
        mTabMap = new HashMap<String, Class<? extends Fragment>>();
        mTabMap.put(TAB_ZFB, CashInputFragment.class);
        mTabMap.put(TAB_WX, CashInputFragment.class);
        showFragmentByTag(currentTag);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        case R.id.zfbTabLayout:
            showFragmentByTag(TAB_ZFB);
            break;
        case R.id.wxTabLayout:
            showFragmentByTag(TAB_WX);
            break;
        case R.id.include_back_new:
            onBackPressed();
        }
    }
    
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * 由Tag显示对应的Fragment
     * @param tag
     */
    private void showFragmentByTag(String tag){
        // Tabs are restyled first, then the fragment is swapped; a tag other than the two
        // constants leaves the tab styles unchanged.
        updateTagView(tag);
        showFragment(tag, R.id.content_view);
    }
    
    /**
     * 更新TabLayout的样式
     * @param tag
     */
    private void updateTagView(String tag){
        Drawable leftwxDrawble ;
        Drawable leftzfbDrawble;
        // Selected tab: white background, highlight text color and focus icon. The other tab gets
        // background color 0 (fully transparent), muted text and the normal icon.
        if (TAB_ZFB.equals(tag)){
            leftwxDrawble = getResources().getDrawable(R.drawable.icon_wx_normal);
            leftzfbDrawble = getResources().getDrawable(R.drawable.icon_zfb_focus);
            zfbLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
            zhifubaoTabTextView.setTextColor(getResources().getColor(R.color.color_ef5088));
            zhifubaoTabTextView.setCompoundDrawablesWithIntrinsicBounds(leftzfbDrawble, null, null, null);
            wxLayout.setBackgroundColor(0);
            weixinTabTextView.setTextColor(getResources().getColor(R.color.color_d2ccc5));
            weixinTabTextView.setCompoundDrawablesWithIntrinsicBounds(leftwxDrawble, null, null, null);
        } else if(TAB_WX.equals(tag)){
            leftwxDrawble = getResources().getDrawable(R.drawable.icon_wx_focus);
            leftzfbDrawble = getResources().getDrawable(R.drawable.icon_zfb_normal);
            wxLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
            weixinTabTextView.setTextColor(getResources().getColor(R.color.color_ef5088));
            zhifubaoTabTextView.setCompoundDrawablesWithIntrinsicBounds(leftzfbDrawble, null, null, null);
            zfbLayout.setBackgroundColor(0);
            zhifubaoTabTextView.setTextColor(getResources().getColor(R.color.color_d2ccc5));
            weixinTabTextView.setCompoundDrawablesWithIntrinsicBounds(leftwxDrawble, null, null, null);
        }
    }
    
    /**
     * 通过Tag得到存在的Fragment
     * @param tag
     * @return
     */
    private Fragment getFragmentByTag(String tag){
        // Also finds fragments that the FragmentManager restored after the activity was recreated,
        // so none of them is added twice.
        return getSupportFragmentManager().findFragmentByTag(tag);
    }
    
    /**
     * 显示Tag对应的Fragment，如果不存在则创建并显示
     * @param tag 对应的FragmentTag
     * @param viewContainer 对应的Fragment布局的FrameLayout的id
     */
    private void showFragment(String tag , int viewContainer){
        FragmentManager mFragmentManager = getSupportFragmentManager();
        Fragment fragment = getFragmentByTag(tag);
        android.support.v4.app.FragmentTransaction ft = mFragmentManager.beginTransaction();
        //隐藏其他的Fragment，重建后恢复的也一样
        for (String key : mTabMap.keySet()) {
            android.support.v4.app.Fragment oldfragment = mFragmentManager
                    .findFragmentByTag(key);
            if (oldfragment != null && !key.equals(tag)) {
                ft.hide(oldfragment);
            }
        }
        //如果不存在则通过FragmentTag创建Fragment
        if (fragment == null) {
            // For an unknown tag cl is null; the resulting exception is caught like a failed
            // newInstance, fragment stays null, and only a log line is written.
            Class<? extends Fragment> cl = mTabMap.get(tag);
            try {
                // newInstance needs a public no-argument constructor.
                fragment = cl.newInstance();
              // The arguments bundle carries the tab tag, voucher id and password to the fragment.
              Bundle b = new Bundle();
              b.putString("tag", tag);
              b.putLong("sid", sid);
              b.putString("pwd", pwd);
              fragment.setArguments(b);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fragment != null) {
                // The fragment is added under the tab's tag, so later calls find it and show it
                // instead of creating another.
                ft.add(viewContainer, fragment, tag);
                
            } else {
                LogUtil.show("test", "new fragment null");
            }
        } else {
            // An existing fragment is shown again and keeps its state.
            ft.show(fragment);
            LogUtil.show("test", "fragment show isAdd=" + fragment.isAdded()+",hidden" + fragment.isHidden()+",tag=" + fragment.getTag());
        }
        
        // commitAllowingStateLoss lets the switch run even after state is saved, at the cost of
        // losing it if the activity is then restored.
        ft.commitAllowingStateLoss();
        currentTag = tag;
        
    }
    /**
     * 开启CashActivity
     * @param c 上下文
     * @param sid 代金券id
     * @param password 代金券密码
     */
    public static void startCashActivity(Context c , long sid , String password) {
        // Callers must pass a nonzero sid and a non-empty password, or the new screen closes at
        // once.
        Intent itIntent = new Intent(c, CashActivity.class);
        itIntent.putExtra("sid", sid);
        itIntent.putExtra("pwd", password);
        c.startActivity(itIntent);
    }
    /**
     * 开启CashActivity，CashActivity有result
     * @param c 上下文
     * @param sid 代金券id
     * @param password 代金券密码
     * @param code 提现的requestCode
     */
    public static void startCashActivity(Context c , long sid , String password,int code) {
        // c must be an Activity because of the cast below; on back that activity receives
        // RESULT_CANCELED for this request code.
        Intent itIntent = new Intent(c, CashActivity.class);
        itIntent.putExtra("sid", sid);
        itIntent.putExtra("pwd", password);
        ((Activity)c).startActivityForResult(itIntent, code);
    }
}
