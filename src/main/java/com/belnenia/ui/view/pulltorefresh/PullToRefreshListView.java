/*
 * Extends ListView with a pull-down header and a pull-up footer that are built in code. The
 * header's visible height is the layout height of headerBox, which a downward drag at the top
 * grows by the drag divided by OFFSET_RADIO. The footer's stretch is the bottom margin of
 * footerContent, which an upward drag at the bottom grows the same way. On release, passing the
 * threshold puts that part in STATE_LOADING and calls the listener; an animator then eases the
 * height or margin back. pullRefreshing and pullLoading stay set until stopRefresh or
 * stopLoadMore.
 */
package com.belnenia.ui.view.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * 列表在顶上时往下拉出表头，拉过表头的高度松手即刷新，调 OnRefreshListener.onRefresh()；
 * startRefreshing() 也会显示刷新中的表头并调 onRefresh()（setPullRefreshEnable(false) 时拉不出表头，只能这样刷新）。
 * setPullLoadEnable(true) 后，列表到底时往上拉过 PULL_LOAD_MORE_DELTA 松手即调 onLoadMore()。
 * 加载完后由调用方 stopRefresh()/stopLoadMore() 收起。表头和表尾都在代码里搭。
 */
public class PullToRefreshListView extends ListView implements IPullToRefresh {

	/**
	 * Hint states shared by the header and the footer: NORMAL shows the pre label, READY shows the
	 * release label, and LOADING shows the loading text with a spinner.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/** 手指移动的距离除以它才是表头拉出的高度，拉起来有阻力 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Length in ms of the animation that eases the header or footer back.
	 */
	private static final int SCROLL_DURATION = 400;
	/** 上拉超过这么多 dp 松手即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * Raw y of the previous event. -1 means no gesture is in progress, and the next event seeds
	 * it, so that event produces zero delta.
	 */
	private float lastY = -1;
	/**
	 * Kept so a new reset can cancel an older animation still running on the same part.
	 */
	private ValueAnimator headerAnimator;
	private ValueAnimator footerAnimator;
	private OnRefreshListener onRefreshListener;

	private final LinearLayout headerView;
	private final LinearLayout headerBox;
	private final LinearLayout headerContent;
	private final TextView headerHint;
	private final TextView headerTime;
	private final ProgressBar headerProgress;
	/**
	 * Height at which the header content shows in full. Pulling past it arms a refresh, and a
	 * refreshing header rests at this height.
	 */
	private final int headerContentHeight;
	private boolean enablePullRefresh = true;
	private boolean pullRefreshing = false;
	private String headerPreLabel = "下拉刷新";
	private String headerLabel = "松开刷新数据";
	private int headerState = STATE_NORMAL;

	private final LinearLayout footerView;
	private final LinearLayout footerContent;
	private final TextView footerHint;
	private final ProgressBar footerProgress;
	private final int pullLoadMoreDelta;
	private boolean enablePullLoad = false;
	private boolean pullLoading = false;
	/**
	 * Makes sure the footer is added only once, even if setAdapter is called again.
	 */
	private boolean footerAdded = false;
	private String footerPreLabel = "查看更多";
	private String footerLabel = "松开载入更多";
	private int footerState = STATE_NORMAL;
	private OnScrollListener scrollListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerContentHeight = dp(60);
		pullLoadMoreDelta = dp(PULL_LOAD_MORE_DELTA);

		// 表头：中间一层高度从 0 起随手指变，内容贴着底（表把高 0 的表头当作不限高来量，所以外层随它高）
		headerView = new LinearLayout(context);
		headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		headerBox = new LinearLayout(context);
		headerBox.setGravity(Gravity.BOTTOM);
		// headerBox starts at height 0, so the header stays hidden until pulled.
		headerView.addView(headerBox, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		headerContent = new LinearLayout(context);
		headerContent.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(View.GONE);
		LinearLayout headerTexts = new LinearLayout(context);
		headerTexts.setOrientation(LinearLayout.VERTICAL);
		headerTexts.setGravity(Gravity.CENTER);
		headerHint = newText(context, 14);
		headerTime = newText(context, 12);
		headerTime.setVisibility(View.GONE);
		headerTexts.addView(headerHint);
		headerTexts.addView(headerTime);
		headerContent.addView(headerProgress);
		headerContent.addView(headerTexts, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The content has a fixed height inside a bottom-aligned box, so a partly pulled box shows
		// the bottom slice of the content.
		headerBox.addView(headerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerContentHeight));
		setHeaderState(STATE_NORMAL);
		initHeaderRefreshView();

		// 表尾：内容的下边距随上拉变大
		footerView = new LinearLayout(context);
		footerContent = new LinearLayout(context);
		footerContent.setGravity(Gravity.CENTER);
		footerContent.setMinimumHeight(dp(48));
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerProgress.setVisibility(View.GONE);
		footerHint = newText(context, 14);
		footerContent.addView(footerProgress);
		footerContent.addView(footerHint);
		footerView.addView(footerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Hidden until setPullLoadEnable(true).
		footerContent.setVisibility(View.GONE);
		setFooterState(STATE_NORMAL);

		// Registered through super because the override below only stores the caller's listener;
		// each event is forwarded when one is set.
		super.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollListener != null) {
					scrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (scrollListener != null) {
					scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	/**
	 * 调用方的滚动监听由表自己的监听转给它，设的时候不立即回调：那时表里还可能没有一行
	 * （DiscoveryFragment 的 onScroll 要取第一行）
	 */
	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	private int dp(int value) {
		// Converts dp to pixels, truncating. At density 2, for example, 60dp becomes 120px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private static TextView newText(Context context, int sp) {
		TextView tv = new TextView(context);
		tv.setTextSize(sp);
		tv.setTextColor(0xFF666666);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 表尾只加一次，且在调用方的表尾之后
		if (!footerAdded) {
			footerAdded = true;
			// Added as not selectable, so the footer row can't be clicked.
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	/** 把刷新表头加到现有表头之后（构造时已加一次） */
	public void initHeaderRefreshView() {
		// Added as not selectable; removeHeaderRefreshView takes it out again.
		addHeaderView(headerView, null, false);
	}

	public void removeHeaderRefreshView() {
		removeHeaderView(headerView);
	}

	@Override
	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		// INVISIBLE hides the text but keeps its space in the box.
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (enable) {
			// Enabling clears any pending load so a new pull can start one. Disabling also
			// collapses any stretched margin.
			pullLoading = false;
			setFooterState(STATE_NORMAL);
			footerContent.setVisibility(View.VISIBLE);
		} else {
			footerContent.setVisibility(View.GONE);
			setFooterBottomMargin(0);
		}
	}

	@Override
	public void setFooterTipLabel(String preLabel, String label) {
		footerPreLabel = preLabel;
		footerLabel = label;
		// Re-applies the current state so the new labels show at once.
		setFooterState(footerState);
	}

	@Override
	public void setHeaderTipLabel(String preLabel, String label) {
		headerPreLabel = preLabel;
		headerLabel = label;
		setHeaderState(headerState);
	}

	/**
	 * onRefresh 随后在主线程上调，不在本次调用里：布局里的 fragment 在 onCreateView 里就
	 * startRefreshing，宿主随后才给它设好要加载的内容（如 PersonActivity 的 setUserId）
	 */
	@Override
	public void startRefreshing() {
		// onRefresh still runs when pull refresh is disabled, even though the header is not shown.
		showRefreshingHeader();
		post(new Runnable() {
			public void run() {
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			}
		});
	}

	/** 回到列表顶上并显示刷新中的表头，不调 onRefresh（调用方随后 startRefreshing） */
	@Override
	public void startRefreshingAndScrollBack() {
		// Jumps to the first row so the header is on screen.
		setSelection(0);
		showRefreshingHeader();
	}

	private void showRefreshingHeader() {
		// Does nothing when pull refresh is disabled, so pullRefreshing stays false and a later
		// stopRefresh does nothing.
		if (enablePullRefresh) {
			pullRefreshing = true;
			setHeaderState(STATE_LOADING);
			setHeaderVisibleHeight(headerContentHeight);
		}
	}

	@Override
	public void stopRefresh() {
		if (pullRefreshing) {
			// Clearing the flag before resetHeaderHeight makes the header animate down to 0 rather
			// than rest at the content height.
			pullRefreshing = false;
			headerTime.setText("最近更新：" + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
			headerTime.setVisibility(View.VISIBLE);
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	@Override
	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			// Only the hint and spinner change here; the margin has already been animated back on
			// release.
			setFooterState(STATE_NORMAL);
		}
	}

	private void startLoadMore() {
		pullLoading = true;
		setFooterState(STATE_LOADING);
		if (onRefreshListener != null) {
			// onLoadMore runs synchronously, inside the touch handling.
			onRefreshListener.onLoadMore();
		}
	}

	private void setHeaderState(int state) {
		headerState = state;
		headerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		headerHint.setText(state == STATE_NORMAL ? headerPreLabel : state == STATE_READY ? headerLabel : "正在加载...");
	}

	private void setFooterState(int state) {
		footerState = state;
		footerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		footerHint.setText(state == STATE_NORMAL ? footerPreLabel : state == STATE_READY ? footerLabel : "正在加载...");
	}

	private int getHeaderVisibleHeight() {
		// Reads the layout params rather than the measured height, so the value is current before
		// the next layout.
		return headerBox.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = headerBox.getLayoutParams();
		// Negative heights clamp to 0, so pushing back up collapses the header but goes no
		// further.
		lp.height = Math.max(height, 0);
		headerBox.setLayoutParams(lp);
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
		lp.bottomMargin = Math.max(margin, 0);
		footerContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// The delta is truncated to an int on each event. Example: an 18px finger move gives
		// 18/1.8 = 10px of header. setSelection(0) keeps the list pinned at the top while the
		// header grows.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!pullRefreshing) {
			// Switches to READY only when the height is strictly past the content height. A
			// refreshing header keeps LOADING.
			setHeaderState(getHeaderVisibleHeight() > headerContentHeight ? STATE_READY : STATE_NORMAL);
		}
		setSelection(0);
	}

	private void updateFooterHeight(float delta) {
		setFooterBottomMargin(getFooterBottomMargin() + (int) delta);
		if (!pullLoading) {
			// Switches to READY once the margin is strictly past the threshold, unless a load is
			// running.
			setFooterState(getFooterBottomMargin() > pullLoadMoreDelta ? STATE_READY : STATE_NORMAL);
		}
	}

	/** 表头收回：刷新中停在内容高度，否则收到 0 */
	private void resetHeaderHeight() {
		int finalHeight = pullRefreshing ? headerContentHeight : 0;
		headerAnimator = animate(headerAnimator, getHeaderVisibleHeight(), finalHeight, true);
	}

	private void resetFooterHeight() {
		footerAnimator = animate(footerAnimator, getFooterBottomMargin(), 0, false);
	}

	/**
	 * Cancels the previous animator for the same part so that two animators don't fight. Each step
	 * goes through the same setters, which clamp at 0.
	 */
	private ValueAnimator animate(ValueAnimator old, int from, int to, final boolean header) {
		if (old != null) {
			old.cancel();
		}
		ValueAnimator animator = ValueAnimator.ofInt(from, to);
		animator.setDuration(SCROLL_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				if (header) {
					setHeaderVisibleHeight(value);
				} else {
					setFooterBottomMargin(value);
				}
			}
		});
		animator.start();
		return animator;
	}

	private boolean atBottom() {
		// getCount includes header and footer rows, so this is true when the last row, the added
		// footer, is shown.
		return getLastVisiblePosition() == getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds lastY when no gesture is tracked, so the first move measures from here.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header branch takes precedence. It runs at the top when the header is already
			// showing (in either direction) or when pulling down. Example: a 90px move grows the
			// header by 50px.
			if (enablePullRefresh && getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (enablePullLoad && !pullLoading && atBottom() && (getFooterBottomMargin() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Any other action ends the pull and clears lastY for the next gesture.
			lastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Releasing past the content height starts a refresh. resetHeaderHeight then rests
				// the header at the content height if refreshing, and otherwise takes it to 0.
				if (enablePullRefresh && !pullRefreshing && getHeaderVisibleHeight() > headerContentHeight) {
					pullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (atBottom()) {
				// A load starts only past the threshold; the margin animates back to 0 either way.
				if (enablePullLoad && !pullLoading && getFooterBottomMargin() > pullLoadMoreDelta) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The event still goes to ListView, so normal scrolling keeps working.
		return super.onTouchEvent(ev);
	}
}
