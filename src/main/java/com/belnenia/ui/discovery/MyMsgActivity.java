/*
 * A message center with two tabs, notices (MessageFragment) and the user's own discoveries
 * (UserDiscoveryFragment), that share one container. Each fragment is created on its first
 * selection and only hidden when the other tab is chosen. The notices fragment reports its unread
 * count through OnNewMsgListener, which shows or hides a dot icon. Leaving clears the stored
 * new-message preference only when that dot is hidden.
 */
package com.belnenia.ui.discovery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.data.pref.UserPrefManager;
import com.belnenia.util.LogUtil;

import java.util.HashMap;

public class MyMsgActivity extends BaseActivity implements View.OnClickListener, MessageFragment.OnNewMsgListener {

	private View myDiscoveryTabLayout;
	private View noticeTabLayout;
	private HashMap<String, Class<? extends Fragment>> mTabMap;
	/**
	 * Shared by showFragment and newFragment: showFragment begins it, newFragment adds to it, and
	 * showFragment then commits, so newFragment only works inside that sequence.
	 */
	private FragmentTransaction fragmentTransaction;

	public static final String TAB_NOTICE = "notice";
	public static final String TAB_MY_DISCOVERY = "mydiscovery";
	/**
	 * showFragment walks these tags to hide the other tabs, so they must match mTabMap's keys.
	 */
	private String[] tags = { TAB_NOTICE, TAB_MY_DISCOVERY };
	private View noticePointIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discovery_msg);
		myDiscoveryTabLayout = findViewById(R.id.myDiscoveryTabLayout);
		noticeTabLayout = findViewById(R.id.noticeTabLayout);
		noticePointIcon = findViewById(R.id.noticePointIcon);

		findViewById(R.id.backBtn).setOnClickListener(this);
		myDiscoveryTabLayout.setOnClickListener(this);
		noticeTabLayout.setOnClickListener(this);

		mTabMap = new HashMap<String, Class<? extends Fragment>>();
		mTabMap.put(TAB_NOTICE, MessageFragment.class);
		mTabMap.put(TAB_MY_DISCOVERY, UserDiscoveryFragment.class);

		// The notices tab opens first, so its fragment is created and starts its request at once.
		showFragmentByTag(TAB_NOTICE);
	}

	private void showFragmentByTag(String tag) {
		updateTagView(tag);
		addFragment(tag, null);
	}

	private void addFragment(String tag, Bundle data) {
		showFragment(tag, data, R.id.tab_frament_container, true);
	}

	private Fragment getFragmentByTag(String tag) {
		FragmentManager mFragmentManager = getSupportFragmentManager();
		return mFragmentManager.findFragmentByTag(tag);
	}

	/**
	 * addFragment, the only caller, passes null data and true, so other tabs are always hidden and
	 * new fragments get null arguments.
	 */
	private void showFragment(String tag, Bundle data, int viewContainer,
			boolean hideBehind) {
		FragmentManager mFragmentManager = getSupportFragmentManager();
		Fragment fragment = getFragmentByTag(tag);

		fragmentTransaction = mFragmentManager.beginTransaction();

		if (hideBehind) {
			for (String t : tags) {
				if (!t.equals(tag)) {
					Fragment oldfragment = mFragmentManager
							.findFragmentByTag(t);
					if (oldfragment != null) {
						fragmentTransaction.hide(oldfragment);
					}
				}
			}
		}

		if (fragment == null) {
			fragment = newFragment(tag, data);
		} else {
			fragmentTransaction.show(fragment);
			LogUtil.show("test", "fragment show isAdd=" + fragment.isAdded()
					+ ",hidden" + fragment.isHidden() + ",tag="
					+ fragment.getTag() + "");
		}
		fragmentTransaction.commitAllowingStateLoss();
	}

	// 将新建的fragment加入当前的fragmentTransaction
	private Fragment newFragment(String tag, Bundle data) {
		// newInstance needs a public no-argument constructor; on failure the stack trace is
		// printed and the returned null adds nothing.
		Class<? extends Fragment> cl = mTabMap.get(tag);
		Fragment fragment = null;
		try {
			fragment = cl.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (fragment != null) {
			fragment.setArguments(data);
			// The discoveries fragment gets the logged-in user's id before it is added.
			if (TAB_MY_DISCOVERY.equals(tag)) {
				((UserDiscoveryFragment) fragment).setUserId(GApp.instance()
						.getUid());
			}
			fragmentTransaction.add(R.id.tab_frament_container, fragment, tag);
		} else {
			LogUtil.show("test", "new fragment null");
		}
		return fragment;
	}

	private void updateTagView(String tag) {
		if (TAB_NOTICE.equals(tag)) {
			// Resource 0 removes the background from the unselected tab.
			myDiscoveryTabLayout.setBackgroundResource(0);
			noticeTabLayout
					.setBackgroundResource(R.drawable.msg_center_tab_selected_bg);
			((TextView) findViewById(R.id.noticeTabTextView)).setTextColor(getResources().getColor(
					R.color.color_666666));
			((TextView) findViewById(R.id.myDiscoveryTabTextView)).setTextColor(getResources().getColor(
					R.color.color_d2ccc5));
		} else if (TAB_MY_DISCOVERY.equals(tag)) {
			myDiscoveryTabLayout
					.setBackgroundResource(R.drawable.msg_center_tab_selected_bg);
			noticeTabLayout.setBackgroundResource(0);
			((TextView) findViewById(R.id.myDiscoveryTabTextView)).setTextColor(getResources().getColor(
					R.color.color_666666));
			((TextView) findViewById(R.id.noticeTabTextView)).setTextColor(getResources().getColor(
					R.color.color_d2ccc5));
		}
	}

	@Override
	public void onMsgNumChange(int newMsgNum) {
		if(newMsgNum > 0){
			noticePointIcon.setVisibility(View.VISIBLE);
		}else{
			noticePointIcon.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			onBackPressed();
			break;
		case R.id.noticeTabLayout:
			showFragmentByTag(TAB_NOTICE);
			break;
		case R.id.myDiscoveryTabLayout:
			showFragmentByTag(TAB_MY_DISCOVERY);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The flag is cleared only when no unread messages remain, e.g. after the last one is
		// read; finish is called directly instead of super.onBackPressed.
		if(noticePointIcon.getVisibility() != View.VISIBLE){
			UserPrefManager.setPrefBoolean("pref.new.msg", false);
		}	
		finish();
	}

	@Override
	protected void onActivityResult(int req, int res, Intent arg2) {
		super.onActivityResult(req, res, arg2);
	}

	public static void startMessageCenterActivity(Context c) {
		Intent itIntent = new Intent(c, MyMsgActivity.class);
		c.startActivity(itIntent);
	}
}
