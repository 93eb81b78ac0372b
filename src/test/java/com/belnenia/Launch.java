package com.belnenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belnenia.ui.activity.LoginActivity;
import com.belnenia.ui.me.RegeditActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as Android does from its manifest, with the API server replacement, and follows
 * each activity that it opens until it rests: `mvn -q test -Dtest=Launch` (with -Dphone=... and
 * -Dpassword=... it signs in through the login screen). Each screen reached is written to
 * target/screens/<Activity>.png and its visible texts are printed. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

	/** An open activity and the request that opened it, for handing back its result. */
	private static class Screen {
		final ActivityController<? extends Activity> controller;
		final IntentForResult opened;

		Screen(ActivityController<? extends Activity> controller, IntentForResult opened) {
			this.controller = controller;
			this.opened = opened;
		}
	}

	private final Deque<Screen> stack = new ArrayDeque<Screen>();
	private final String phone = System.getProperty("phone");
	private final String password = System.getProperty("password");
	private boolean typed;
	private Activity waited;

	@Test
	public void launch() throws Exception {
		TestApi.start();
		// Robolectric's MediaPlayer plays a sound when told how long it lasts (the check-in coins)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		open(launcher, null);
		// At most 40 steps, so screens that keep opening one another cannot run forever.
		for (int steps = 0; steps < 40 && !stack.isEmpty(); steps++) {
			TestApi.settle();
			Activity top = stack.peek().controller.get();
			// Only intents that name a component are followed. Implicit ones, such as a chooser,
			// are left alone.
			IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
			if (next != null && next.intent.getComponent() != null) {
				// The current screen is paused and stopped before the new one is built, as Android
				// does when another activity covers it.
				stack.peek().controller.pause().stop();
				open(next.intent, next);
			} else if (top.isFinishing()) {
				close();
			} else if (!act(top)) {
				// If the screen still did nothing after the one-second wait, it is the resting
				// screen. It is recorded, and the run ends.
				if (waited == top) {
					show(top);
					break;
				}
				// a screen may go on by itself after a while (the splash after 800 ms)
				waited = top;
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			}
		}
	}

	private void open(Intent intent, IntentForResult opened) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() runs create, start, postCreate, resume and visible, as a normal launch would.
		stack.push(new Screen(Robolectric.buildActivity(type, intent).setup(), opened));
		TestApi.settle();
		show(stack.peek().controller.get());
	}

	/** The finished activity leaves; its result goes back to the one below, which comes back. */
	private void close() {
		Screen done = stack.pop();
		Activity activity = done.controller.get();
		done.controller.pause().stop().destroy();
		if (stack.isEmpty()) {
			return;
		}
		Activity below = stack.peek().controller.get();
		// requestCode is negative for a plain startActivity. Only a started-for-result screen
		// hands its result back.
		if (done.opened != null && done.opened.requestCode >= 0) {
			shadowOf(below).receiveResult(done.opened.intent, shadowOf(activity).getResultCode(),
					shadowOf(activity).getResultIntent());
		}
		// A screen that finished on receiving the result is not resumed; the next step pops it.
		if (!below.isFinishing()) {
			stack.peek().controller.restart().resume();
		}
	}

	/** With -Dphone and -Dpassword, signs in as a user would; true when it did something. */
	private boolean act(Activity top) {
		// Signs in at most once. After the fields are typed, every screen is left to itself.
		if (phone == null || password == null || typed) {
			return false;
		}
		if (top instanceof LoginActivity) {
			// On the login screen only the button is pressed; the typing happens on
			// RegeditActivity.
			top.findViewById(R.id.bt_login_email).performClick();
			return true;
		}
		if (top instanceof RegeditActivity) {
			((EditText) top.findViewById(R.id.et_email_name)).setText(phone);
			((EditText) top.findViewById(R.id.et_email_password)).setText(password);
			top.findViewById(R.id.tv_login).performClick();
			typed = true;
			return true;
		}
		return false;
	}

	private void show(Activity activity) throws Exception {
		String name = activity.getClass().getSimpleName();
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		// Only the latest dialog is read, and only while it is showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			texts.append(" | dialog:");
			collect(dialog.getWindow().getDecorView(), texts);
		}
		System.out.println("== " + name + ":" + texts);

		// At w360dp-h640dp-xhdpi (density 2), this gives a 720x1280 bitmap.
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		// Measured and laid out at full screen size so the decor view draws at its real size, not
		// at zero.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static void collect(View view, StringBuilder texts) {
		// Invisible and gone views are skipped along with everything under them.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
