/*
 * Shows one topic's page: a header over two list tabs, "most" and "new", each a
 * DiscoveryListFragment in the list container. The header is either the title alone or the title
 * plus image, description and an optional video button. The topic comes from a serialized
 * TopicInfo extra or, without one, a plain title extra; an empty title finishes the activity at
 * once. Both lists share one scroll listener, which shifts the header's top margin so it follows
 * the list and collapses by topLayoutHiddenHeight. After a tab switch, a Handler message asks the
 * fragment named by currentTag to scroll into line with the header.
 */
package com.belnenia.ui.discovery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.TopicInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.activity.LoginActivity;
import com.belnenia.ui.activity.MWebViewActivity;
import com.belnenia.util.LogUtil;
import com.belnenia.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import com.belnenia.util.Utils;

public class DiscoveryTopicActivity extends BaseActivity implements
		UICallBack, View.OnClickListener {

	private TextView mostTabTextView;
	private TextView newTabTextView;
	private View topLayout;
	private TextView titleTextView;
	private TopicInfo topicInfo;
	private ImageView topicImageView;
	private TextView topicDescTextView;
	private View topicVideoIcon;
	private String topicStr;

	/**
	 * These tags are both FragmentManager tags and mTabMap keys; both tabs use the same fragment
	 * class and differ only in the listType argument, 2 for most and 3 for new.
	 */
	private static final String TAB_MOST = "most";
	private static final String TAB_NEW = "new";
	private HashMap<String, Class<? extends DiscoveryListFragment>> mTabMap;
	/**
	 * Pixel heights set in initData. The total is passed to each list as emptyViewHeight so its
	 * rows start below the header; hidden is how far up the header may slide, e.g. 210dp total and
	 * 170dp hidden leave a 40dp strip, while the 40dp title-only header has 0 hidden and never
	 * moves.
	 */
	private int topLayoutTotalHeight = 0;
	private int topLayoutHiddenHeight = 0;
	public static final int CODE_LOGIN = 25;

	/**
	 * Tag of the fragment last shown by showFragment, read by the handler to find the list to
	 * scroll; empty until initData shows the first tab.
	 */
	private String currentTag = "";

	/**
	 * Shared by both list fragments; lastListView remembers which list sent the previous callback,
	 * so the first callback from a different list is handled as a tab switch rather than a scroll.
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		private AbsListView lastListView;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// First callback from a newly shown list: align the list to the header instead of
			// moving the header.
			if (lastListView != view) {
				// 切换到另一个列表时，让新列表的位置与顶部布局对齐
				if (firstVisibleItem == 0) {
					// The new list is at its top but row 0 sits below the header's top, e.g. row
					// top 0 while the header is at -170. The message asks the fragment to scroll
					// row 0 to the header's y; sendMessage queues it, so the scroll runs after
					// this callback returns.
					int top = view.getChildAt(0).getTop();
					if (top > topLayout.getTop()) {
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putInt("position", firstVisibleItem);
						data.putInt("y", topLayout.getTop());
						msg.setData(data);
						handler.sendMessage(msg);
					}
				} else {
					// The new list is already past its first row, so the header collapses fully
					// unless it already is.
					if (topLayout.getTop() > -topLayoutHiddenHeight) {
						moveTopLayout(-topLayoutHiddenHeight);
					}
				}
			} else {
				// Same list as before: while row 0 is visible the header's top follows row 0's top
				// so they scroll together; once row 0 is gone the header stays fully collapsed.
				if (firstVisibleItem == 0) {

					// 第二个可见item也是0表示上拉到了顶部，这里对view位置进行更新
					View firstView = (View) view.getChildAt(0);
					// moveTopLayout clamps low values, so a row top of -300 with 170 hidden puts
					// the header at -170.
					moveTopLayout(firstView.getTop());
				} else {
					// 表示是滑动到一半，进行隐藏操作
					moveTopLayout(-topLayoutHiddenHeight);
				}
			}
			lastListView = view;
		}
	};

	/**
	 * Handles only the align messages from the scroll listener; the bundle carries the list
	 * position and the header's y.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// The fragment is looked up when the message is handled, so it is the tab shown by the
			// latest showFragment call.
			DiscoveryListFragment fragment = (DiscoveryListFragment) getFragmentByTag(currentTag);
			int position = data.getInt("position", 0);
			int y = data.getInt("y", 0);
			fragment.scorllY(position, y);
		}

	};

	/**
	 * Reads topicObj first; only without it does topicStr supply the title. With an empty title
	 * the activity finishes and initView never runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discovery_topic);
		Intent intent = getIntent();
		topicInfo = (TopicInfo) intent.getSerializableExtra("topicObj");
		if (topicInfo == null) {
			topicStr = intent.getStringExtra("topicStr");
		} else {
			topicStr = topicInfo.topicTitle;
		}
		if (StringUtil.isEmptyString(topicStr)) {
			this.finish();
		} else {
			initView();
		}
	}

	/**
	 * Finds the header views, registers both tabs, wires clicks, and only then calls initData,
	 * which uses these views.
	 */
	private void initView() {
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		topLayout = findViewById(R.id.topLayout);
		topicImageView = (ImageView) topLayout.findViewById(R.id.topicImageView);
		topicVideoIcon = topLayout.findViewById(R.id.topicVideoIcon);
		topicDescTextView = (TextView) topLayout
				.findViewById(R.id.topicDescTextView);

		newTabTextView = (TextView) topLayout.findViewById(R.id.newTabTextView);
		mostTabTextView = (TextView) topLayout
				.findViewById(R.id.mostTabTextView);

		mTabMap = new HashMap<String, Class<? extends DiscoveryListFragment>>();
		mTabMap.put(TAB_MOST, DiscoveryListFragment.class);
		mTabMap.put(TAB_NEW, DiscoveryListFragment.class);

		newTabTextView.setOnClickListener(this);
		mostTabTextView.setOnClickListener(this);
		topicVideoIcon.setOnClickListener(this);
		topLayout.setOnClickListener(this);

		findViewById(R.id.topLeftBtn).setOnClickListener(this);
		findViewById(R.id.gotoPicBtn).setOnClickListener(this);

		initData();
	}

	/**
	 * Heights are set before showFragmentByTag because showFragment passes topLayoutTotalHeight to
	 * each new fragment.
	 */
	private void initData() {
		titleTextView.setText(topicStr);

		if (topicInfo == null) {
			// 只显示title
			topicImageView.setVisibility(View.GONE);
			topicVideoIcon.setVisibility(View.GONE);
			topicDescTextView.setVisibility(View.GONE);
			topLayoutTotalHeight = Utils.dipToPx(this, 40);
			topLayoutHiddenHeight = 0;
		} else {
			// title+图片+desc
			topicImageView.setVisibility(View.VISIBLE);
			topicDescTextView.setVisibility(View.VISIBLE);
			topLayoutTotalHeight = Utils.dipToPx(this, 210);
			topLayoutHiddenHeight = Utils.dipToPx(this, 170);
			ImageLoader.getInstance().displayImage(topicInfo.topicImage,
					topicImageView);
			topicDescTextView.setText(topicInfo.topicDesc);
			if (!StringUtil.isEmptyString(topicInfo.topicVideoUrl)) {
				topicVideoIcon.setVisibility(View.VISIBLE);
			} else {
				topicVideoIcon.setVisibility(View.GONE);
			}
		}
		showFragmentByTag(TAB_MOST);
	}

	private void showFragmentByTag(String tag) {
		updateTagView(tag);
		addFragment(tag);
	}

	/**
	 * The selected tab gets a white background and color_ef5088 text, the other the unselected
	 * drawable and color_d2ccc5; any other tag changes nothing.
	 */
	private void updateTagView(String tag) {
		if (TAB_MOST.equals(tag)) {
			mostTabTextView
					.setBackgroundColor(getResources().getColor(
							android.R.color.white));
			newTabTextView
					.setBackgroundResource(R.drawable.topic_top_layout_tab_unselect_bg);
			mostTabTextView.setTextColor(getResources().getColor(
					R.color.color_ef5088));
			newTabTextView.setTextColor(getResources().getColor(
					R.color.color_d2ccc5));
		} else if (TAB_NEW.equals(tag)) {
			mostTabTextView
					.setBackgroundResource(R.drawable.topic_top_layout_tab_unselect_bg);
			newTabTextView.setBackgroundColor(getResources().getColor(
					android.R.color.white));
			mostTabTextView.setTextColor(getResources().getColor(
					R.color.color_d2ccc5));
			newTabTextView.setTextColor(getResources().getColor(
					R.color.color_ef5088));
		}
	}

	private void addFragment(String tag) {
		showFragment(tag, R.id.listLayout);
	}

	private Fragment getFragmentByTag(String tag) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		return fragmentManager.findFragmentByTag(tag);
	}

	/**
	 * In one transaction, hides every other tab's fragment, then shows the existing fragment for
	 * tag or creates and adds one. Fragments are made once per tag and only hidden afterwards, so
	 * a tab's list is reused rather than rebuilt.
	 */
	private void showFragment(String tag, int viewContainer) {
		FragmentManager mFragmentManager = getSupportFragmentManager();
		DiscoveryListFragment fragment = (DiscoveryListFragment) getFragmentByTag(tag);

		FragmentTransaction fragmentTransaction = mFragmentManager
				.beginTransaction();
		for (String key : mTabMap.keySet()) {
			Fragment oldfragment = mFragmentManager.findFragmentByTag(key);
			if (oldfragment != null && !key.equals(tag)) {
				fragmentTransaction.hide(oldfragment);
			}
		}

		if (fragment == null) {
			Class<? extends DiscoveryListFragment> cl = mTabMap.get(tag);
			try {
				// newInstance needs a public no-argument constructor; on failure the stack trace
				// is printed and nothing is added for this tag.
				fragment = cl.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (fragment != null) {
				Bundle data = new Bundle();
				// The list gets the header height for its spacer, list type 2 for most or 3 for
				// new, and the topic title.
				data.putInt("emptyViewHeight", topLayoutTotalHeight);
				data.putInt("listType", TAB_MOST.equals(tag) ? 2 : 3);
				data.putString("topicTitle", topicStr);
				fragment.setArguments(data);
				// The shared listener is attached only at creation; a reused fragment keeps the
				// one it was given then.
				fragment.setOnScrollListener(onScrollListener);
				fragmentTransaction.add(viewContainer, fragment, tag);
			} else {
				LogUtil.show("test", "new fragment null");
			}
		} else {
			fragmentTransaction.show(fragment);
			LogUtil.show("test", "fragment show isAdd=" + fragment.isAdded()
					+ ",hidden" + fragment.isHidden() + ",tag="
					+ fragment.getTag() + "");
		}
		// commitAllowingStateLoss lets the transaction run even after the activity state is saved,
		// at the cost of it not being restored. currentTag is updated even when creation failed.
		fragmentTransaction.commitAllowingStateLoss();
		currentTag = tag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topLeftBtn:
			this.finish();
			break;
		case R.id.gotoPicBtn:
			if (GApp.instance().isLogin()) {
				Intent it = new Intent(this, TakePhotoActivity.class);
				startActivity(it);
			} else {
				LoginActivity.startLoginActivity(this, -1);
			}
			break;
		case R.id.topLayout:
			// 打开话题详细
			if (topicInfo != null
					&& !StringUtil.isEmptyString(topicInfo.topicUrl)) {
				MWebViewActivity.startWebView(this, topicStr, topicInfo.topicUrl);
			}
			break;
		case R.id.topicVideoIcon:
			// 打开视频
			if (topicInfo != null
					&& !StringUtil.isEmptyString(topicInfo.topicVideoUrl)) {
				MWebViewActivity.startWebView(this, topicStr, topicInfo.topicVideoUrl);
			}
			break;
		case R.id.mostTabTextView:
			showFragmentByTag(TAB_MOST);
			break;
		case R.id.newTabTextView:
			showFragmentByTag(TAB_NEW);
			break;
		case R.id.goto_msgBtn:
			if (GApp.instance().isLogin()) {
				MyMsgActivity.startMessageCenterActivity(this);
			} else {
				LoginActivity.startLoginActivity(this, -1);
			}
			break;
		}
	}

	/**
	 * Moves the header by setting its FrameLayout top margin, so the header's layout params must
	 * be FrameLayout's. Values below -topLayoutHiddenHeight are clamped, values above 0 are not,
	 * and nothing happens when the top already equals y.
	 */
	private void moveTopLayout(int y) {
		if (topLayout.getTop() != y) {
			if (y < -topLayoutHiddenHeight) {
				y = -topLayoutHiddenHeight;
			}
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) topLayout
					.getLayoutParams();
			lp.topMargin = y;
			topLayout.setLayoutParams(lp);
		}
	}

	@Override
	public void onCacel(int token) {
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		if (ResultData.hasSuccess(resultData)) {
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Opening with a full topic gives the image header.
	 */
	public static void startThisActivity(Context c, TopicInfo topicInfo) {
		Intent intent = new Intent(c, DiscoveryTopicActivity.class);
		intent.putExtra("topicObj", topicInfo);
		c.startActivity(intent);
	}
	
	/**
	 * Opening with only a title gives the 40dp title-only header.
	 */
	public static void startThisActivity(Context c, String topicStr) {
		Intent intent = new Intent(c, DiscoveryTopicActivity.class);
		intent.putExtra("topicStr", topicStr);
		c.startActivity(intent);
	}
}
