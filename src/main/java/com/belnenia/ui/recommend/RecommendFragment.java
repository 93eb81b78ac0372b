/*
 * Shows a pager of daily outfit looks, one page per day with five images, and keeps it in step
 * with a local cache and the server. On creation it loads cached JSON, shows any pages at once,
 * and asks the server for today's list when the cache is out of date or the login changed. Server
 * replies come back through the UICallBack methods, which either append an older batch or replace
 * the whole list and save it to the cache. Dragging past the last page fetches the next older
 * batch from the last entry's lastDate. Tapping an image zooms it with SmoothImageView before
 * LookDetailActivity opens, and the reverse animation runs when that activity returns.
 */
package com.belnenia.ui.recommend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.entity.DailyLookInfo;
import com.belnenia.entity.LookDetailInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.DailyLookInfoParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.view.BounceBackViewPager;
import com.belnenia.ui.view.ProgressImageView;
import com.belnenia.ui.view.SmoothImageView;
import com.belnenia.ui.view.SweepCircleView;
import com.belnenia.util.CacheFileUtil;
import com.belnenia.util.StringUtil;
import com.belnenia.util.TimeUtil;
import com.belnenia.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RecommendFragment extends Fragment implements View.OnClickListener, UICallBack {
    /**
     * Token passed with each list request and checked in onSuccessful and onNetError; it shares
     * the value 1 with RESULT_LOOK_DETAIL, but the two are matched on different channels (network
     * token versus activity request code).
     */
    private static final int GET_DAILY_LOOK_LIST = 1;
    private static final int RESULT_LOOK_DETAIL = 1;

    private View topLayout;
    private TextView descTextView;
    private TextView descEnTextView;
    private TextView monthYearTextView;
    private TextView dayTextView;

    private ProgressDialog progressDialog;
    /**
     * Page index whose image opened LookDetailActivity; -1 means no detail result is pending, and
     * onActivityResult resets it to -1 after applying one.
     */
    private int clickPosition = -1;

    private DailyLookPagerAdapter adapter;
    private BounceBackViewPager viewpager;
    private SmoothImageView smoothImageView;

    private TextView bgLastDayTextView;
    private TextView bgLastMonthTextView;
    private SweepCircleView sweepCircleView;
    /**
     * Holds the bitmap of the zoomed image once the zoom-in completes; it is cleared again when
     * the zoom-out animation finishes.
     */
    public static Bitmap smoothBitmap = null;
    private View retryBtn;
    
    /**
     * Last JSON read from or saved to the cache; being static, it outlives this fragment and is
     * shared with isHasNewData.
     */
    private static String cacheJson;	//缓存json字符串
    public static final String cacheKey = "recommendLook";		//缓存key

    /**
     * 返回顶部view/返回顶部 按钮
     */
    private View topRightBackBtn;
    private View errorLayout;

    public Typeface face = null;

    /**
     * Turns the overscroll drag at the end of the pager into the fill level of sweepCircleView and
     * starts loading older days when the circle is full.
     */
    private BounceBackViewPager.BounceBackViewListener bounceBackViewListener = new BounceBackViewPager.BounceBackViewListener() {

        @Override
        public void onMove(float maxLeftMove, float distance) {
            // The first sixth of maxLeftMove counts as dead zone, and a further quarter fills the
            // circle: with maxLeftMove 120, percent is (distance - 20) / 30, reaching 1.0 at
            // distance 50 and staying negative below 20.
            float realMove = distance - maxLeftMove / 6;
            float percent = realMove / (maxLeftMove / 4);

            sweepCircleView.setPercent(percent);
        }

        @Override
        public void onLeftMoveUp() {

        }

        @Override
        public void onRightMoveUp() {
            // Only a full circle on release triggers a request; the dialog stays up until
            // onSuccessful or onNetError dismisses it.
            if (sweepCircleView.getPercent() >= 1.0) {
                ArrayList<DailyLookInfo> list = adapter.getList();
                DailyLookInfo lastInfo = list.get(list.size() - 1);

                showProgressDialog("获取数据中...");
                // The server is asked for the batch that starts at the lastDate of the last loaded
                // day, which onSuccessful later recognises as a continuation.
                getDailyLookList(lastInfo.lastDate);
            }
        }
    };

    private ViewPager.OnPageChangeListener dailyLookPageChangeLisnter = new ViewPager.OnPageChangeListener() {

        private boolean isLastPage = false;

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Log.i("test", "onPageSelected " + position);
            // Keeps the header texts and the back-to-top button in step with whichever page is now
            // shown.
            updateTopLayout(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.i("test", "onPageScrollStateChanged " + state);
        }
    };

	/**
	 * Uid of the account the list was last loaded for; static so that a new fragment instance can
	 * still tell whether the login changed.
	 */
	private static long lastUid = 0L;	//最后一个用户uid

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	final View v = inflater.inflate(R.layout.activity_fragment_recommend_new, container , false);
    	initView(v);
    	showProgressDialog("获取数据中...");
    	
    	//延时加载数据
    	handler.sendEmptyMessageDelayed(0, 100);
    	
        return v;
    };
    
    Handler handler = new Handler(){
    	public void handleMessage(Message msg) {
    		initData();
    	}
    };

    /**
	 * 初始化控件
	 */
	private void initView(View v) {
		// 初始化字体
		face = Typeface.createFromAsset(getResources()
				.getAssets(), "gothic.ttf");
		// Loads the font used by the header texts; updateTopLayout applies it each time a page is
		// shown.
		topLayout = v.findViewById(R.id.topLayout);

        descTextView = (TextView) v.findViewById(R.id.descTextView);
        descEnTextView = (TextView) v.findViewById(R.id.desc_en_TextView);
        monthYearTextView = (TextView) v.findViewById(R.id.monthYearTextView);
        dayTextView = (TextView) v.findViewById(R.id.dayTextView);

        v.findViewById(R.id.bt_goback).setOnClickListener(this);

        topRightBackBtn = v.findViewById(R.id.topRightBackBtn);
        topRightBackBtn.setOnClickListener(this);

        viewpager = (BounceBackViewPager) v.findViewById(R.id.viewpager);

        smoothImageView = (SmoothImageView) v.findViewById(R.id.smoothImageView);
        bgLastDayTextView = (TextView) v.findViewById(R.id.bgLastDayTextView);
        bgLastMonthTextView = (TextView) v.findViewById(R.id.bgLastMonthTextView);
        sweepCircleView = (SweepCircleView) v.findViewById(R.id.sweepCircleView);
        
        errorLayout = v.findViewById(R.id.errorLayout);
        retryBtn = v.findViewById(R.id.retryBtn);
        retryBtn.setOnClickListener(this);
	}

	/**
	 * Wires the pager, shows cached pages if any, and decides whether a network request is needed.
	 */
	private void initData() {
        viewpager.setOnPageChangeListener(dailyLookPageChangeLisnter);
        adapter = new DailyLookPagerAdapter();
        viewpager.setAdapter(adapter);
        viewpager.setOnBounceBackViewListener(bounceBackViewListener);
        //加载缓存数据
        String cacheJson = CacheFileUtil.getCacheSync(cacheKey);
        DailyLookInfoParser parser = new DailyLookInfoParser();
        parser.parser(cacheJson);
		ArrayList<DailyLookInfo> dailyLookList = parser.dailyLookList;
		//缓存当前数据日期
		String cacheCurrentDate = "";
		 if(dailyLookList != null && dailyLookList.size() > 0) {
	            // Cached pages appear immediately, and the dialog opened in onCreateView is closed
	            // since there is already something to show.
	            adapter.addList(dailyLookList);
	            updateTopLayout(0);
	            
	            //显示缓存上次更新日期
	            DailyLookInfo lastInfo = dailyLookList.get(dailyLookList.size() - 1);
	            // The first entry is the newest day; its date decides below whether the cache is
	            // current.
	            cacheCurrentDate = dailyLookList.get(0).date;	//缓存当前数据日期
	            setBgDate(lastInfo.lastDate);
	            
	            dismissDialog();
	        }
		 String currentDate = TimeUtil.getFormatDate(System.currentTimeMillis());
	        // A request goes out when the newest cached day is not today or a different account is
	        // logged in; for example a cache whose first date is yesterday's triggers a load of
	        // today's list.
	        if(!currentDate.equals(cacheCurrentDate) || lastUid != GApp.instance().getUid()){
	        	getDailyLookList(currentDate);
	        }
	        lastUid = GApp.instance().getUid();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public void onResume() {
        super.onResume();
        // A login switch while the fragment was paused forces a reload for today. lastUid is
        // updated right away, so later resumes do not repeat the request. Before initData has
        // made the adapter, initData itself asks.
        if(adapter != null && lastUid != GApp.instance().getUid()){	//切换登录账号后刷新
        	
        	String currentDate = TimeUtil.getFormatDate(System.currentTimeMillis());
            showProgressDialog("获取数据中...");
            getDailyLookList(currentDate);
            lastUid = GApp.instance().getUid();
        }
    }

    private void updateTopLayout(int position) {
        // Ignores positions past the end of the list, so calling it with 0 on an empty adapter
        // does nothing.
        if (adapter.getList() != null && adapter.getList().size() > position) {
            DailyLookInfo info = adapter.getList().get(position);
            // Subject texts come from the first look of the day and are left as they were when the
            // day has no looks.
            if(info.lookDetailList != null && info.lookDetailList.size() > 0) {
            	descTextView.setTypeface(face);
                descTextView.setText(info.lookDetailList.get(0).subject);
                descEnTextView.setTypeface(face);
                descEnTextView.setText(info.lookDetailList.get(0).subjectEn);
			}
            
            dayTextView.setTypeface(face);
            // Parts 0 and 1 of the formatted date go to monthYearTextView and part 2 to
            // dayTextView.
            String[] dates = TimeUtil.getDateFormatStr(info.date);
            monthYearTextView.setText(dates[0] + " " + dates[1]);
            dayTextView.setText(dates[2]);
            // Back-to-top is hidden on the first page, since there is nowhere to go back to.
            topRightBackBtn.setVisibility(position != 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }
    
    /**显示错误界面*/
    private void showErrorLayout(){
    	errorLayout.setVisibility(View.VISIBLE);
    	viewpager.setVisibility(View.GONE);
    }
    
    /**销毁错误界面显示内容界面*/
    private void showContentLayout(){
    	errorLayout.setVisibility(View.GONE);
    	viewpager.setVisibility(View.VISIBLE);
    }
    /**是否第一次加载数据*/
    private boolean isFirstLoadData(){
    	 // True when no page has been loaded yet, the case in which a failure shows the error
    	 // layout instead of keeping old pages.
    	 return adapter.getList() == null || adapter.getList().size() == 0;
    }
    
    private void getDailyLookList(String date) {
        // Replies arrive through onSuccessful or onNetError of this fragment, tagged with
        // GET_DAILY_LOOK_LIST.
        GApp.instance().getWtHttpManager().getDailyLookList(this, date, GET_DAILY_LOOK_LIST);
    }
    
    /**检测是否需要更新新数据*/
    public static boolean isHasNewData(){
    	if(cacheJson == null){
    		// The cache file is read only while the static field is still null; after that, the
    		// field set in onSuccessful is what gets checked.
    		cacheJson = CacheFileUtil.getCacheSync(cacheKey);
    	}
    	if(!StringUtil.isEmptyString(cacheJson)){
    		DailyLookInfoParser parser = new DailyLookInfoParser();
    		parser.parser(cacheJson);
    		ArrayList<DailyLookInfo> dailyLookList = parser.dailyLookList;
    		if (dailyLookList != null && dailyLookList.size() > 0) {
    			String currentDate = TimeUtil.getFormatDate(System.currentTimeMillis());
    			if(dailyLookList.get(0).date.equals(currentDate)){	//缓存数据和当前日期一致， 不需要更新
    				return false;
    			}
    		}
    	}
    	return true;
    }

    private void showProgressDialog(String msg) {
        // Does nothing while the fragment has no activity, since the dialog needs one as its
        // context.
        if (getActivity() != null) {
            if (isProgressShowing()) {
                // An open dialog is closed before a new one is made, so only one is shown and the
                // field always points at the visible one.
                dismissDialog();
            }

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

    private boolean isProgressShowing() {
        return progressDialog != null ? progressDialog.isShowing() : false;
    }

    private void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds one page per DailyLookInfo from the list it holds; the fragment reads that same list
     * through getList and changes it in place.
     */
    public class DailyLookPagerAdapter extends PagerAdapter {
        private ArrayList<DailyLookInfo> list = new ArrayList<DailyLookInfo>();

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // With a single page the view is left in the container.
            if (getCount() > 1) {
                container.removeView((View) object);
            }
        }

        @SuppressLint("InflateParams")
		@Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each call inflates a fresh layout; pages are not reused.
            View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_recommend_content_layout,
                    null);
            ProgressImageView imageView1 = (ProgressImageView) convertView.findViewById(R.id.imageView1);
            ProgressImageView imageView2 = (ProgressImageView) convertView.findViewById(R.id.imageView2);
            ProgressImageView imageView3 = (ProgressImageView) convertView.findViewById(R.id.imageView3);
            ProgressImageView imageView4 = (ProgressImageView) convertView.findViewById(R.id.imageView4);
            ProgressImageView imageView5 = (ProgressImageView) convertView.findViewById(R.id.imageView5);

            final DailyLookInfo info = list.get(position);
            // 每页显示5张图片
            if (info != null && info.lookDetailList != null && info.lookDetailList.size() >= 5) {
                String imaegUrl1 = info.lookDetailList.get(0).image;
                String imaegUrl2 = info.lookDetailList.get(1).image;
                String imaegUrl3 = info.lookDetailList.get(2).image;
                String imaegUrl4 = info.lookDetailList.get(3).image;
                String imaegUrl5 = info.lookDetailList.get(4).image;

                // Each view's own progress listener is passed to the loader, so every thumbnail
                // tracks its own download.
                ImageLoader.getInstance().displayImage(imaegUrl1, imageView1, null, null, imageView1.getImageProgressListener());
                ImageLoader.getInstance().displayImage(imaegUrl2, imageView2, null, null, imageView2.getImageProgressListener());
                ImageLoader.getInstance().displayImage(imaegUrl3, imageView3, null, null, imageView3.getImageProgressListener());
                ImageLoader.getInstance().displayImage(imaegUrl4, imageView4, null, null, imageView4.getImageProgressListener());
                ImageLoader.getInstance().displayImage(imaegUrl5, imageView5, null, null, imageView5.getImageProgressListener());

                View.OnClickListener listener = new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        // Maps the tapped view to the look index 0 to 4, which selects the URL and
                        // is handed to the detail screen as its start position.
                        int i = v.getId();
                        int index = 0;
                        switch (i) {
                            case R.id.imageView1:
                                index = 0;
                                break;
                            case R.id.imageView2:
                                index = 1;
                                break;
                            case R.id.imageView3:
                                index = 2;
                                break;
                            case R.id.imageView4:
                                index = 3;
                                break;
                            case R.id.imageView5:
                                index = 4;
                                break;
                        }

                        final int imageIndex = index;
                        final String imgUrl = info.lookDetailList.get(index).image;

                        int[] location = new int[2];
                        // Screen position and size of the thumbnail give SmoothImageView the
                        // rectangle its zoom starts from.
                        v.getLocationOnScreen(location);

                        int imageViewX = location[0];    //获取控件X轴位置
                        int imageViewY = location[1];    //获取空间Y轴位置
                        int imageViewW = v.getWidth();    //获取控件宽度
                        int imageViewH = v.getHeight();    //获取控件高度

                        // Pager touch is locked during the zoom and is unlocked only when the
                        // zoom-out in startDismissSmoothImageViewAnim ends.
                        viewpager.lockScreenTouchEvent(true);

                        smoothImageView.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(imgUrl, smoothImageView);
                        smoothImageView.setOriginalInfo(
                                imageViewW,
                                imageViewH,
                                imageViewX,
                                imageViewY);
                        smoothImageView.transformIn();
                        smoothImageView
                                .setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
                        smoothImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // This listener is replaced by the one set in
                        // startDismissSmoothImageViewAnim, so it only acts on the zoom-in that
                        // follows this tap.
                        smoothImageView.setOnTransformListener(new SmoothImageView.TransformListener() {
                            @Override
                            public void onTransformComplete(int mode) {
                                if (mode == 1) {
                                    if (smoothImageView.getDrawable() != null && smoothImageView.getDrawable() instanceof BitmapDrawable) {
                                        // The shown bitmap is kept in the static field only when
                                        // the drawable is a BitmapDrawable; otherwise smoothBitmap
                                        // keeps whatever it held.
                                        smoothBitmap = ((BitmapDrawable) smoothImageView.getDrawable()).getBitmap();
                                    }

                                    Intent intent = new Intent(getActivity(), LookDetailActivity.class);
                                    intent.putExtra("position", imageIndex);
                                    intent.putExtra("lastDate", info.lastDate);
                                    intent.putExtra("lookDetailList", info.lookDetailList);
                                    // The detail screen returns through onActivityResult with
                                    // request code RESULT_LOOK_DETAIL, and the full look list goes
                                    // with the intent so it can send back an edited copy.
                                    startActivityForResult(intent, RESULT_LOOK_DETAIL);
                                    getActivity().overridePendingTransition(R.anim.alpha_show_anim,
                                            R.anim.alpha_dismiss_anim);

                                    // Remembers which page to update when the detail result comes
                                    // back.
                                    clickPosition = position;

                                }

                            }
                        });
                    }
                };

                imageView1.setOnClickListener(listener);
                imageView2.setOnClickListener(listener);
                imageView3.setOnClickListener(listener);
                imageView4.setOnClickListener(listener);
                imageView5.setOnClickListener(listener);
            }

            container.addView(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return convertView;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        public void refreshList(ArrayList<DailyLookInfo> list) {
            // Replaces the list rather than copying it, so the caller's list becomes the adapter's
            // backing list.
            this.list = list;
            // Pages that already exist are not rebuilt here, because getItemPosition is not
            // overridden; callers set the adapter again to force that.
            notifyDataSetChanged();
        }

        public void addList(ArrayList<DailyLookInfo> list) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        public ArrayList<DailyLookInfo> getList() {
            return list;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are keyed by the inflated view itself, which instantiateItem returns.
            return arg0 == (arg1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topRightBackBtn:
                // Scrolls to the newest day, which is page 0.
                viewpager.setCurrentItem(0, true);
                break;
            case R.id.bt_goback:
                getActivity().finish();
                break;
            case R.id.retryBtn://出错界面刷新
            	// Retry always asks for today's list, no matter which batch failed.
            	String currentDate = TimeUtil.getFormatDate(System.currentTimeMillis());
                getDailyLookList(currentDate);
                showProgressDialog("获取数据中...");
                // The pager is shown again before the reply arrives; onSuccessful or onNetError
                // brings back the error layout if the load fails and nothing is loaded.
                showContentLayout();
                break;
        }
    }

    /**
     * Shows the day and month of the given date behind the pager, next to the pull indicator for
     * older days.
     */
    private void setBgDate(String date) {
        String[] dateStr = TimeUtil.getDateFormatStr(date);
        bgLastDayTextView.setText(dateStr[2]);
        bgLastMonthTextView.setText(dateStr[1]);
    }

    @Override
    @Deprecated
    public void onCacel(int token) {

    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        // Replies that ResultData does not mark as successful are ignored. The progress dialog
        // is closed, and the error layout is shown when no page has been loaded yet.
        if(!ResultData.hasSuccess(resultData)) {
            dismissDialog();
            if(isFirstLoadData()){
                showErrorLayout();
            }
            return;
        }

        // Only list requests are handled; any other token is ignored here after the success check.
        switch (token) {
            case GET_DAILY_LOOK_LIST:
                dismissDialog();
                ArrayList<DailyLookInfo> list = resultData.getDailyLookList();
                boolean isNewData = false;
                if (list != null && list.size() > 0) {
                    ArrayList<DailyLookInfo> currentList = adapter.getList();
                    if (currentList != null && currentList.size() > 0) {
                        DailyLookInfo lastInfo = currentList.get(currentList.size() - 1);
                        String newDateFirstDate = list.get(0).date;
                        // A batch whose first date equals the current last entry's lastDate is the
                        // next older batch: it is appended and the pager moves on one page.
                        if(newDateFirstDate.equals(lastInfo.lastDate)) {
                            adapter.addList(list);
                            viewpager.setCurrentItem(viewpager.getCurrentItem() + 1, true);
                        } else {
                            // Any other first date means the server list is a fresh one, and it
                            // replaces everything shown.
                            isNewData = true;
                        }

                        // The background date is updated only when pages were already present; a
                        // first load leaves it as set by initData.
                        String lastDate = list.get(list.size() - 1).lastDate;
                        setBgDate(lastDate);
                    } else {
                        isNewData = true;
                    }

                    if (isNewData) {
                        // The adapter is set again so that every page is rebuilt from the new
                        // list, and the header is reset to the first page.
                        adapter.refreshList(list);
                        viewpager.setAdapter(adapter);
                        updateTopLayout(0);
                        
                        // Only replacing batches are cached; appended older batches are kept in
                        // memory only, so the cache holds the latest full reply.
                        cacheJson = resultData.getDataStr();
                        CacheFileUtil.saveCache(cacheKey,cacheJson);
                    }

                    ToastUtil.showShort("获取到新数据~");
                    
                } else {
                    // An empty or missing list means there are no older days left.
                    ToastUtil.showShort("已经到底了~");
                }
                
                break;
        }
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        switch (token) {
            case GET_DAILY_LOOK_LIST:
                dismissDialog();
                if (adapter.getList() != null && adapter.getList().size() > 0) {
                    ToastUtil.showShort("获取数据失败，请重试");
                } else {
                    ToastUtil.showShort("获取数据失败，请重试");
                }
                //没有加载到数据显示 错误界面，点击 重试按钮 尝试重新加载
                if(isFirstLoadData()){
                	showErrorLayout();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RESULT_LOOK_DETAIL:
                    startDismissSmoothImageViewAnim();
                    // The detail screen may hand back an edited look list for the day that was
                    // opened.
                    if (data.hasExtra("list")) {
                        @SuppressWarnings("unchecked")
                        ArrayList<LookDetailInfo> newLookDetailList = (ArrayList<LookDetailInfo>) data
                        .getSerializableExtra("list");
                        // Nothing is applied unless a tap recorded clickPosition.
                        if (clickPosition >= 0 && newLookDetailList != null) {
                            ArrayList<DailyLookInfo> list = adapter.getList();
                            DailyLookInfo info = list.get(clickPosition);
                            // The day is updated in place in the adapter's own list, since getList
                            // returns that list and not a copy.
                            info.lookDetailList = newLookDetailList;
                            list.set(clickPosition, info);
                            adapter.refreshList(list);
                            // Setting the adapter again rebuilds the pages, and setCurrentItem
                            // without animation returns to the day that was opened.
                            viewpager.setAdapter(adapter);
                            viewpager.setCurrentItem(clickPosition, false);
                            updateTopLayout(clickPosition);
                            // Cleared so that a later result cannot write into the same day again.
                            clickPosition = -1;
                        }
                    }
                    break;
            }
        } else if (requestCode == RESULT_LOOK_DETAIL) {
            // A cancelled or failed detail screen still plays the zoom-out so that the pager is
            // unlocked.
            startDismissSmoothImageViewAnim();
        }
    }

    private void startDismissSmoothImageViewAnim() {
        if (smoothImageView != null) {
            smoothImageView.transformOut();
            // Replaces the zoom-in listener; it acts only on mode 2, which this listener treats as
            // the end of the zoom-out.
            smoothImageView.setOnTransformListener(new SmoothImageView.TransformListener() {
                @Override
                public void onTransformComplete(int mode) {
                    if (mode == 2) {
                        smoothImageView.setVisibility(View.GONE);

                        // Touch on the pager comes back only once the image is gone, matching the
                        // lock taken when the image was tapped.
                        viewpager.lockScreenTouchEvent(false);

                        //释放视图资源
                        smoothImageView.setImageBitmap(null);
                        // Clears the shared bitmap together with the view's image, so neither
                        // keeps the zoomed bitmap after the zoom-out.
                        smoothBitmap = null;
                    }

                }
            });
        }

    }
}
