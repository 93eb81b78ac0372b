package com.belnenia;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.belnenia.apiserver.ApiServer;
import com.belnenia.apiserver.ApiState;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The tests' one helper: starts the API server replacement (stubs/server) and waits for the
 * app's requests. Call start() from each Robolectric test that talks to the server (before its
 * requests), so that the server's state is the one the test sees.
 */
public final class TestApi {

	/** AsyncTasks handed to the workers and not yet through doInBackground. */
	private static final AtomicInteger running = new AtomicInteger();

	private TestApi() {
	}

	/**
	 * Starts the server once per JVM and returns its state (the data and what requests changed).
	 * For this test, the app's AsyncTasks (WTHttpEngine) still run on AsyncTask.THREAD_POOL_EXECUTOR,
	 * counted so that settle() knows when they are done.
	 */
	public static ApiState start() {
		// Every AsyncTask the app runs passes through this hook. The count rises before the task
		// is queued, so settle() never sees zero while a task is still waiting for a worker
		// thread.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			running.incrementAndGet();
			AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					// This is in finally so that a task that throws still lowers the count;
					// otherwise settle() would wait out its full 30 s deadline.
					running.decrementAndGet();
				}
			});
		});
		try {
			return ApiServer.start().state();
		} catch (IOException e) {
			// The IOException is wrapped as unchecked so that @Before methods can call start()
			// without a throws clause.
			throw new IllegalStateException("API server replacement", e);
		}
	}

	/**
	 * Waits until the HTTP workers are idle and the main looper has run what is due (onPostExecute
	 * and the callbacks), over again until nothing is pending.
	 */
	public static void settle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// There is one 30 s budget for the whole call, not one per round of the loop.
		long deadline = System.currentTimeMillis() + 30000;
		while (true) {
			while (running.get() > 0) {
				if (System.currentTimeMillis() > deadline) {
					throw new AssertionError("the app's requests did not end within 30 s");
				}
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
			// Main-looper work can start new requests, so after each idle() the loop waits on the
			// workers again. It returns only once both sides are quiet.
			if (main.isIdle()) {
				return;
			}
			main.idle();
		}
	}
}
