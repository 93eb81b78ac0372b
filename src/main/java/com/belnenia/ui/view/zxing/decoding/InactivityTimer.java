/*
 * Finishes the given activity once five minutes pass without a call to onActivity(). The Handler
 * posts to the looper of the thread that constructs the timer, so that thread needs a Looper.
 */
package com.belnenia.ui.view.zxing.decoding;

import android.app.Activity;
import android.os.Handler;

/**
 * 扫码页五分钟没扫到码就关掉它，免得相机一直开着。建时开始计时，onActivity() 重新计时，
 * shutdown() 停掉。
 */
public final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler();
	private final Runnable finishTask;

	public InactivityTimer(final Activity activity) {
		finishTask = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		onActivity();
	}

	public void onActivity() {
		// Removing first keeps at most one finish pending.
		handler.removeCallbacks(finishTask);
		handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
	}

	public void shutdown() {
		handler.removeCallbacks(finishTask);
	}
}
