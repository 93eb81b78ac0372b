/*
 * Drags a two-row list with touch events and counts the refresh listener's calls. A pull down far
 * enough refreshes and a short one does nothing, while a pull up with the list already at its
 * bottom loads more. The height of the first child, the header, shows whether the refresh view is
 * open, and stopRefresh collapses it again.
 */
package com.belnenia.ui.view.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

	private final int[] refreshes = new int[1];
	private final int[] loads = new int[1];

	@Test
	public void pullDownRefreshesAndPullUpAtBottomLoadsMore() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		PullToRefreshListView list = new PullToRefreshListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		list.setPullLoadEnable(true);
		list.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes[0]++;
			}

			@Override
			public void onLoadMore() {
				loads[0]++;
			}
		});
		activity.setContentView(list);
		// Idling runs layout, so the header has a measured height to check.
		ShadowLooper.idleMainLooper();
		// the header hides until pulled
		assertEquals(0, list.getChildAt(0).getHeight());

		// A 20px pull stays under the refresh threshold, so nothing is reported.
		drag(list, 100, 120);
		assertEquals(0, refreshes[0]);
		// A 300px pull passes the threshold, and the header stays open while the refresh runs.
		drag(list, 100, 400);
		assertEquals(1, refreshes[0]);
		assertEquals(0, loads[0]);
		assertTrue(list.getChildAt(0).getHeight() > 0);
		list.stopRefresh();
		// The header slides back after stopRefresh; idling for a second lets that movement finish.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(0, list.getChildAt(0).getHeight());

		// Both rows fit on screen, so the list is already at its bottom and this 300px upward drag
		// loads more without refreshing.
		drag(list, 400, 100);
		assertEquals(1, loads[0]);
		assertEquals(1, refreshes[0]);
	}

	/** 按下、分几步移到 toY、松开 */
	private static void drag(PullToRefreshListView list, float fromY, float toY) {
		// The move is split into ten steps 10ms apart; for 100 to 400 the finger passes 130, 160
		// and so on up to 400, then lifts at t + 120.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, toY, 0));
		ShadowLooper.idleMainLooper();
	}
}
