/*
 * Drives the letter index bar with raw touch events and checks two things: the keys it reports to
 * the listener, and the letter shown in the attached TextView. The bar is laid out 270px high with
 * 27 keys (A-Z and #), so each key spans 10px and y picks key index y / 10.
 */
package com.belnenia.ui.view.indexlistview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SideBarTest {

	/** 27 个键（A-Z、#）等分 270px 高：每键 10px */
	@Test
	public void touchReportsLetterUnderFinger() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		SideBar bar = new SideBar(activity, null);
		TextView dialog = new TextView(activity);
		final List<String> letters = new ArrayList<String>();
		bar.setTextView(dialog);
		bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				letters.add(s);
			}
		});
		bar.layout(0, 0, 30, 270);

		// y = 25 gives index 2, which is "C". The move to 28 stays on the same key, so the
		// listener is not called a second time and "C" appears only once in letters.
		touch(bar, MotionEvent.ACTION_DOWN, 25);
		touch(bar, MotionEvent.ACTION_MOVE, 28);
		assertEquals("C", dialog.getText().toString());
		assertEquals(View.VISIBLE, dialog.getVisibility());
		// y = 265 gives index 26, the last key, which is "#".
		touch(bar, MotionEvent.ACTION_MOVE, 265);
		touch(bar, MotionEvent.ACTION_UP, 265);

		assertEquals("[C, #]", letters.toString());
		// Lifting the finger hides the dialog as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, dialog.getVisibility());
	}

	private static void touch(View v, int action, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
	}
}
