/*
 * Shows a discovery screen: a pager of topic images across the top, and below it one of two list
 * fragments picked by the "new" and "good" tabs. On creation it fills the pager from cached topic
 * JSON if any, requests a fresh topic list, and shows the "new" tab. A successful reply replaces
 * the pager data and rewrites the cache. Each list fragment gets the shared onScrollListener,
 * which slides the top layout by changing its top margin and never below -topLayoutHiddenHeight.
 * When the user switches to another list, the listener posts a Handler message that realigns that
 * list under the top layout.
 */
package com.belnenia.ui.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseFragment;
import com.belnenia.data.pref.UserPrefManager;
import com.belnenia.entity.TopicInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.network.http.packet.TopicListParser;
import com.belnenia.ui.activity.LoginActivity;
import com.belnenia.util.CacheFileUtil;
import com.belnenia.util.LogUtil;
import com.belnenia.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import com.belnenia.util.Utils;

/**
 * 发现-最新&大家热议
 */
public class DiscoveryFragment extends BaseFragment implements UICallBack,View.OnClickListener {

	/**
	 * These tags serve both as FragmentManager tags for the child lists and as the keys of
	 * mTabMap.
	 */
	private static final String TAB_NEW = "new";
	private static final String TAB_GOOD = "good";
	/**
	 * Key under which the raw topic reply is saved by onSuccessful and read back by initData.
	 */
	public static final String DISCOVERY_TOPIC_CACHE_KEY="discoveryTopic";
	
	private View topLayout;
	private ImageView msgIv;
	private TextView newTabTextView;
	private TextView goodTabTextView;
	private ViewPager topicViewPager;
	private LinearLayout indexLayout;
	private View topLeftBtn;
	private TopicAdapter topicAdapter;

	/**
	 * Static, and rebuilt on every initView; both tags map to the same class, and only the
	 * list-type argument set in showFragment tells the two lists apart.
	 */
	private static HashMap<String, Class<? extends DiscoveryListFragment>> mTabMap;
	/**
	 * The tag last passed to showFragment; the handler uses it to find which list to scroll.
	 */
	private String currentTag="";
	
	/**
	 * Static and set in initData; the total height is handed to each new list as the height of its
	 * header spacer, and the hidden height is the furthest the top layout may be pushed up.
	 */
	private static int topLayoutTotalHeight=0;//顶部layout总高度
	private static int topLayoutHiddenHeight=0;//顶部layout可隐藏的高度
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_fragment_discovery, container, false);
		initView(view);
		return view;
	}

	private void initView(View vs) {
		topLayout=vs.findViewById(R.id.topLayout);
		topicViewPager=(ViewPager) topLayout.findViewById(R.id.viewPager);
		topicAdapter=new TopicAdapter();
		topicViewPager.setAdapter(topicAdapter);
		topicViewPager.setOnPageChangeListener(topicOnPageChangeListener);
		indexLayout=(LinearLayout) topLayout.findViewById(R.id.indexLayout);
		newTabTextView=(TextView) topLayout.findViewById(R.id.newTabTextView);
		goodTabTextView=(TextView) topLayout.findViewById(R.id.goodTabTextView);
		
		vs.findViewById(R.id.topLeftBtn).setOnClickListener(this);
		// The topLeftBtn field holds the goto_msgBtn view, whose background refreshTopLeftStatus
		// swaps to show the new-message state.
		topLeftBtn=vs.findViewById(R.id.goto_msgBtn);
		
		mTabMap = new HashMap<String, Class<? extends DiscoveryListFragment>>();
		mTabMap.put(TAB_NEW, DiscoveryListFragment.class);
		mTabMap.put(TAB_GOOD, DiscoveryListFragment.class);
		//监听事件
		newTabTextView.setOnClickListener(this);
		goodTabTextView.setOnClickListener(this);
		topLeftBtn.setOnClickListener(this);
		vs.findViewById(R.id.gotoPicBtn).setOnClickListener(this);
		
		// Runs last because initData needs topicAdapter, indexLayout and the tab views already
		// bound.
		initData();
	}
	
	private void initData(){
	
		topLayoutTotalHeight=Utils.dipToPx(getActivity(), 140);
		topLayoutHiddenHeight=Utils.dipToPx(getActivity(), 100);
		
		// Read synchronously so the pager shows the last saved topics before the network reply
		// arrives; a missing or empty cache skips this step.
		String cacheJson=CacheFileUtil.getCacheSync(DISCOVERY_TOPIC_CACHE_KEY);
		if(!StringUtil.isEmptyString(cacheJson)){
			TopicListParser parser=new TopicListParser();
			parser.parser(cacheJson);
			topicAdapter.refreshList(parser.featureList);
			initIndexLayout(topicAdapter.getCount());
		}
		// The reply comes back in onSuccessful with token GET_TOPIC.
		getTopicList();
		//默认显示最新列表
		showFragmentByTag(TAB_NEW);
		
	}
	
	/**
	 * Builds one full-size, centre-cropped ImageView per topic; tapping a page opens the topic
	 * activity for that TopicInfo.
	 */
	private class TopicAdapter extends PagerAdapter {
		
		private ArrayList<TopicInfo> topicList=new ArrayList<TopicInfo>();
		
		public TopicAdapter() {
			
		}

		@Override
		public int getCount() {
			return topicList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View) object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Final so the click listener below can capture it.
			final TopicInfo topicInfo=topicList.get(position);
			ImageView imageView = new ImageView(DiscoveryFragment.this.getActivity());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
			ImageLoader.getInstance().displayImage(topicInfo.topicImage, imageView);
			container.addView(imageView, FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
			
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					DiscoveryTopicActivity.startThisActivity(DiscoveryFragment.this.getActivity(), topicInfo);
				}
			});
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// A page view is removed only while there is more than one topic; with a single topic
			// its view stays in the container.
			if (getCount() > 1) {
				((ViewPager) container).removeView((View) object);
			}
		}

		/**
		 * Swaps in the given list reference rather than copying it, then asks the pager to
		 * re-query its count.
		 */
		public void refreshList(ArrayList<TopicInfo> list){
			topicList=list;
			notifyDataSetChanged();
		}
	}

	private void showFragmentByTag(String tag) {
		updateTagView(tag);
		addFragment(tag);
	}
	
	/**
	 * A tag other than the two known ones leaves both tab styles unchanged.
	 */
	private void updateTagView(String tag){
		//修改tab颜色
		if (TAB_NEW.equals(tag)) {
			newTabTextView.setBackgroundColor(getResources().getColor(android.R.color.white));
			goodTabTextView.setBackgroundResource(R.drawable.topic_top_layout_tab_unselect_bg);
			newTabTextView.setTextColor(getResources().getColor(R.color.color_ef5088));
			goodTabTextView.setTextColor(getResources().getColor(R.color.color_d2ccc5));
		}else if(TAB_GOOD.equals(tag)){
			newTabTextView.setBackgroundResource(R.drawable.topic_top_layout_tab_unselect_bg);
			goodTabTextView.setBackgroundColor(getResources().getColor(android.R.color.white));
			newTabTextView.setTextColor(getResources().getColor(R.color.color_d2ccc5));
			goodTabTextView.setTextColor(getResources().getColor(R.color.color_ef5088));
		}
	}

	// 指示viewpager为那一页， 作为onPageSelected
	private void setIndexLayoutState(int index) {
		// An index with no matching dot does nothing, which covers the single-topic case where
		// initIndexLayout adds no dots.
		if (indexLayout.getChildCount() > index) {
			for (int i = 0; i < indexLayout.getChildCount(); i++) {
				ImageView indexView = (ImageView) indexLayout.getChildAt(i);
				if (index == i) {
					indexView.setImageResource(R.drawable.discovery_scene_index_selected);
				} else {
					indexView.setImageResource(R.drawable.discovery_scene_index_unselect);
				}
			}
		}
	}

	//初始化viewpager指示器
	private void initIndexLayout(int count) {
		// Dots are added only for two or more topics, with the first marked selected to match page
		// 0; each dot gets a minimum width of 15 passed through Utils.dipToPx.
		indexLayout.removeAllViews();
		if (count > 1) {
			for (int i = 0; i < count; i++) {
				ImageView imageView = new ImageView(getActivity());
				if (i == 0) {
					imageView.setImageResource(R.drawable.discovery_scene_index_selected);
				} else{
					imageView.setImageResource(R.drawable.discovery_scene_index_unselect);	
				}
				int minW=Utils.dipToPx(getActivity(), 15);
				imageView.setMinimumWidth(minW);
				indexLayout.addView(imageView);
			}
		}
	}

	private Fragment getFragmentByTag(String tag) {
		return getFragmentManager().findFragmentByTag(tag);
	}

	// 切换fragment
	private void addFragment(String tag) {
		showFragment(tag, R.id.listLayout);
	}
	
	//add fragment
	private void showFragment(String tag, int viewContainer) {
		FragmentManager mFragmentManager = getFragmentManager();

		// The existing fragment is looked up by tag, so a list that was already added is shown
		// again instead of being created a second time.
		DiscoveryListFragment fragment = (DiscoveryListFragment) getFragmentByTag(tag);
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		//需要hide其他fragment，重建后恢复的也一样
		for(String key : mTabMap.keySet()){
			Fragment oldfragment=mFragmentManager.findFragmentByTag(key);
			if(oldfragment!=null && !key.equals(tag)){
				fragmentTransaction.hide(oldfragment);
			}
		}
		
		if (fragment == null) {
			// Both keys map to DiscoveryListFragment; newInstance needs its public no-argument
			// constructor, and a failure leaves fragment null and only logs.
			Class<? extends DiscoveryListFragment> tabClass = mTabMap.get(tag);

			try {
				fragment = tabClass.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (fragment!= null) {
				Bundle data = new Bundle();
				data.putInt(DiscoveryListFragment.KEY_EMPTY_VIEW_HEIGHT_KEY,topLayoutTotalHeight);
				// TAB_GOOD maps to the "good" list type, and every other tag maps to the "new"
				// list type.
				data.putInt(DiscoveryListFragment.KEY_LIST_TYPE, TAB_GOOD.equals(tag)?DiscoveryListFragment.LIST_TYPE_DISCOVERY_GOOD:DiscoveryListFragment.LIST_TYPE_DISCOVERY_NEW);
				fragment.setArguments(data);
				// The listener is set on the instance rather than in the arguments.
				fragment.setOnScrollListener(onScrollListener);
				fragmentTransaction.add(viewContainer, fragment, tag);
			}else{
				LogUtil.show("test", "new fragment null");
			}

		} else {
			fragmentTransaction.show(fragment);
			LogUtil.show("test", "fragment show isAdd="+fragment.isAdded()+",hidden"+fragment.isHidden()+",tag="+fragment.getTag());
		}
		// Commits even after the host has saved its state; in that case the transaction may not
		// survive a restore.
		fragmentTransaction.commitAllowingStateLoss();
		// Set even when creating the fragment failed.
		currentTag = tag;
	}
	
	//监听提交滑动
	private  AbsListView.OnScrollListener onScrollListener=new AbsListView.OnScrollListener() {
		
		// The list from the previous callback; a different view here means the user has just
		// switched tabs.
		private AbsListView lastListView;
		
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}

		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// On the first callback from a newly shown list, its row 0 is scrolled to line up with
			// the top layout. For example, with the top layout at -60 and row 0 at 0, 0 > -60, so
			// a message asks that list to place position 0 at y -60.
			if(lastListView!=view){
				if(firstVisibleItem==0){
					//检查是否超出top，如果有超出，矫正
					int top=view.getChildAt(0).getTop();
					if(top>topLayout.getTop()){
						Message msg=new Message();
						Bundle data=new Bundle();
						data.putInt("position",firstVisibleItem);
						data.putInt("y",topLayout.getTop());
						msg.setData(data);
						DiscoveryFragment.this.handler.sendMessage(msg);
					}
				}else{
					// A new list already scrolled past row 0 collapses the top layout if it is not
					// collapsed yet.
					if(topLayout.getTop()>-topLayoutHiddenHeight){
						//移动到top层
						moveTopLayout(-topLayoutHiddenHeight);
					}
				}
			}else{
				// On the same list, the top layout follows row 0, which is the header spacer.
				// Scrolling up by 30 px moves the layout up by 30 until moveTopLayout clamps it.
				if(firstVisibleItem==0){
					//滑动顶部layout
					View firstView=view.getChildAt(0);
					moveTopLayout(firstView.getTop());
				}else{
					//顶部layout完全收起
					moveTopLayout(-topLayoutHiddenHeight);
				}
			}
			
			// Recorded after handling so the next callback can tell whether the list changed.
			lastListView=view;
		}
	};
	
	private ViewPager.OnPageChangeListener topicOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			setIndexLayoutState(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
			
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};

	/**
	 * Token that routes the topic reply in onSuccessful.
	 */
	private static final int GET_TOPIC=1;
	private void getTopicList() {
		GApp.instance().getWtHttpManager().getTopic(DiscoveryFragment.this, GET_TOPIC);
	}

	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// Only successful replies are handled; failures and network errors leave the cached topics
		// in place.
		if(ResultData.hasSuccess(resultData)){
			switch (token) {
			case GET_TOPIC:
				TopicListParser parser=(TopicListParser) resultData.inflater();
				if(parser.featureList!=null){
					topicAdapter.refreshList(parser.featureList);
					// Setting the adapter again rebuilds the pages from the new list.
					topicViewPager.setAdapter(topicAdapter);
					initIndexLayout(parser.featureList.size());
					//缓存
					CacheFileUtil.saveCache(DISCOVERY_TOPIC_CACHE_KEY, resultData.getDataStr());
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.topLeftBtn:
			getActivity().finish();
			break;
		case R.id.gotoPicBtn:
			// Taking a photo needs a login; without one, the login screen opens with -1.
			if(GApp.instance().isLogin()){
				Intent it=new Intent(getActivity(),TakePhotoActivity.class);
				startActivity(it);
			}else{
				LoginActivity.startLoginActivity(getActivity(), -1);
			}
			break;
		case R.id.newTabTextView:
			showFragmentByTag(TAB_NEW);
			break;
		case R.id.goto_msgBtn:
			if(GApp.instance().isLogin()){
				MyMsgActivity.startMessageCenterActivity(getActivity());
			}else{
				LoginActivity.startLoginActivity(getActivity(), -1);
			}
			break;
		case R.id.goodTabTextView:
			showFragmentByTag(TAB_GOOD);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onCacel(int token) {
		
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		
	}

	private void refreshTopLeftStatus(){
		// Picks the focused icon when the "pref.new.msg" preference is true.
		if(UserPrefManager.getPrefBoolean("pref.new.msg", false)){
			topLeftBtn.setBackgroundResource(R.drawable.icon_message_focus);
		}else{
			topLeftBtn.setBackgroundResource(R.drawable.icon_message);
		}
	}
	
	public void onResume(){
		super.onResume();
		// The message icon is refreshed only for a logged-in user while this fragment is visible.
		if(GApp.instance().isLogin()){
			if(!isHidden()){
				refreshTopLeftStatus();
			}
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Shown through a fragment transaction, which does not trigger onResume, so it is called
		// here to refresh the icon.
		if(!hidden){
			onResume();
		}
	}
	
	/**
	 * Runs the scroll in a later message instead of inside the onScroll callback that produced it;
	 * the message carries position and y.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			Bundle data=msg.getData();
			// Finds the list by currentTag, the tab most recently shown.
			DiscoveryListFragment fragment=(DiscoveryListFragment) getFragmentByTag(currentTag);
			int position=data.getInt("position", 0);
			int y=data.getInt("y", 0);
			fragment.scorllY(position, y);
		}
	};
	
	private void moveTopLayout(int y){
		// Does nothing if the layout already sits at y. Otherwise it clamps y to no less than
		// -topLayoutHiddenHeight; for example, with hidden height 200, y -350 becomes -200. It
		// then writes y as the top margin, which needs FrameLayout params.
		if(topLayout.getTop()!=y){
			if(y<-topLayoutHiddenHeight){
				y=-topLayoutHiddenHeight;
			}
			FrameLayout.LayoutParams lp=(FrameLayout.LayoutParams) topLayout.getLayoutParams();
			lp.topMargin=y;
			topLayout.setLayoutParams(lp);
		}
	}
	
}
