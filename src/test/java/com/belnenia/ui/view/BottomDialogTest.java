/*
 * Checks under Robolectric that a BottomDialog given a content view, shown on a set-up activity,
 * is no longer showing after one dismiss call.
 */
package com.belnenia.ui.view;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BottomDialogTest {

	@Test
	public void aSheetWithItsContentViewClosesOnOneDismiss() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BottomDialog sheet = new BottomDialog(activity) {
			{
				// The instance initializer runs right after the BottomDialog constructor, so the
				// content view is in place before show() is called.
				mContentView = new TextView(activity);
			}
		};
		sheet.show();
		sheet.dismiss();
		assertFalse(sheet.isShowing());
	}
}
