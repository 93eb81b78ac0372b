/*
 * Drops coin pictures from above the screen onto the view's bottom with a bounce, then hides the
 * view. The constructor fills balls according to the level. startAnimation builds one AnimatorSet
 * that plays a y animator per ball together, redrawing on each frame. It plays a sound shortly
 * after the start and, at the end, sets the view GONE and reports to the GoldAnimationListener.
 * The view must be laid out before startAnimation, since the target positions use getHeight().
 */
package com.belnenia.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.view.View;
import android.view.animation.BounceInterpolator;

import com.belnenia.GApp;
import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.util.DensityUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class MyGoldView extends View implements ValueAnimator.AnimatorUpdateListener, ValueAnimator.AnimatorListener {
	public interface GoldAnimationListener {
		void onAnimationStart (Animator animation);

		void onAnimationEnd (Animator animation, View view);
	}

	public GoldAnimationListener mListener;

	public void addAnimationListener (GoldAnimationListener l) {
		mListener = l;
	}

	private static final float BALL_SIZE = 100;
	public static final int    LEVEL_SMALL = -2;
	public static final int    LEVEL_MID   = -1;
	public static final int    LEVEL_LARGE = 0;
	public final ArrayList<ShapeHolder> balls       = new ArrayList<ShapeHolder>();
	AnimatorSet     animation   = null;
	Animator        bounceAnim  = null;
	ShapeHolder     ball        = null;
	Context mContext = null;

	private int                mLevel      = 30;

	public MyGoldView (Context context, int level) {
		super(context);
		mLevel = level;
		mContext = context;
		// LEVEL_LARGE gives 20 coins stacked at the screen centre, LEVEL_MID five jittered coins,
		// and LEVEL_SMALL one coin at the centre with y -10. A positive level is the coin count,
		// and any other negative value falls back to five.
		switch (mLevel) {
			case LEVEL_LARGE:
				addBallBy(20);
				break;
			case LEVEL_MID:
				addBallBy(5);
				break;
			case LEVEL_SMALL:
				addBall(Global.screenWidth / 2, -10);
				break;
			default:
				if (mLevel > 0) {
					addBallBy(mLevel);
				}
				else {
					addBallBy(5);
				}
				break;
		}
	}

	private void addBallBy (int num) {
		if (num > 0) {
			if (mLevel == LEVEL_LARGE) {
				for (int i = 0; i < num; i++) {
					int fx = Global.screenWidth / 2;
					int fy = -100;
					addBall(fx, fy);
				}
			}
			else {
				for (int i = 0; i < num; i++) {
					int xMax = DensityUtil.dip2px(20f);
					int xMin = -xMax;
					// The x offset is uniform in [-20 dp, 20 dp) around the screen centre. y
					// starts 100 px above the top plus up to 15 dp more, so the coins fall
					// slightly apart.
					int xOffset = (int) (Math.random() * (xMax - xMin) + xMin);
					int fx = Global.screenWidth / 2 + xOffset;
					int fy = -(int) (Math.random() * DensityUtil.dip2px(15f)) - 100;
					addBall(fx, fy);
				}
			}
		}
	}

	private void createAnimation () {
		// Built only once; later calls reuse the same set.
		if (bounceAnim == null) {
			Collection<Animator> items = new ArrayList<Animator>();
			for (int i = 0; i < balls.size(); i++) {
				ball = balls.get(i);
				// Duration is random between 900 and 1900 ms, so the coins land at different
				// times.
				int time = (int) (Math.random() * 1000d + 900);
				// Each coin falls from its current y to the view height minus half the holder's
				// reported height.
				ObjectAnimator syBouncer = ObjectAnimator.ofFloat(ball, "y", ball.getY(), getHeight() - ball.getHeight() / 2).setDuration(time);
				syBouncer.setInterpolator(new BounceInterpolator());
				syBouncer.addUpdateListener(this);
				items.add(syBouncer);
			}
			bounceAnim = new AnimatorSet();
			((AnimatorSet) bounceAnim).playTogether(items);
		}
	}

	MediaPlayer mediaPlayer = null;

	private void initMediaPlay () {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			catch (Exception e) {

			}
			mediaPlayer = null;
		}
		// Any earlier player is released and a new one is created on each start; the completion
		// listener releases it once playback ends.
		mediaPlayer = MediaPlayer.create(mContext, R.raw.diaoluo_da);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion (MediaPlayer arg0) {
				try {
					arg0.release();
				}
				catch (Exception e) {

				}
			}
		});
	}

	SoundPool    sp   = null;
	HashMap<Integer, Integer> soundPoolMap;

	public void playSound (int sound, int loop) {
		AudioManager mgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Plays at the music stream's relative volume; for example, level 6 of 15 gives 0.4 on
		// both channels.
		float volume = streamVolumeCurrent / streamVolumeMax;

		sp.play(soundPoolMap.get(sound), volume, volume, 1, loop, 1f);
	}

	public void startAnimation () {
		createAnimation();
		bounceAnim.addListener(new ValueAnimator.AnimatorListener() {
			public void onAnimationCancel (Animator arg0) {
			}

			public void onAnimationEnd (Animator arg0) {
				try {
					// Ending the set hides the whole view before the listener receives it.
					MyGoldView.this.setVisibility(View.GONE);
					if (mListener != null) {
						mListener.onAnimationEnd(arg0, MyGoldView.this);
					}
				}
				catch (IllegalArgumentException e) {
					e.printStackTrace();
				}

			}

			public void onAnimationRepeat (Animator arg0) {

			}

			public void onAnimationStart (Animator arg0) {
				if (mListener != null) {
					mListener.onAnimationStart(arg0);
				}
				initMediaPlay();
				if (!mediaPlayer.isPlaying()) {
					// The sound starts 500 ms after the animation begins.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run () {
							mediaPlayer.start();
						}
					}, 500);
				}
			}
		});
		bounceAnim.start();
	}

	private ShapeHolder addBall (float x, float y) {
		OvalShape circle = new OvalShape();
		circle.resize(BALL_SIZE, BALL_SIZE);
		ShapeDrawable drawable = new ShapeDrawable(circle);

		ShapeHolder shapeHolder = new ShapeHolder(drawable);
		shapeHolder.setX(x);
		shapeHolder.setY(y);
		int res;
		// The picture is chosen by the truncated x modulo 5. All LEVEL_LARGE coins share one x and
		// so get the same picture, and a negative remainder takes the default.
		int resNum = (int) x % 5;
		switch (resNum) {

		case 0:{
			res = R.drawable.icon_an_one;
		}
			break;
		case 1:{
			res =  R.drawable.icon_an_two;
		}
			break;
		case 2:{
			res =   R.drawable.icon_an_third;
		}
		
			break;
		case 3:{
			res =   R.drawable.icon_an_four;
		}
			break;
		case 4:{
			res =   R.drawable.icon_an_five;
		}
			break;

		default:
			res = R.drawable.icon_an_one;
			break;
		}

		Paint paint = drawable.getPaint();
		shapeHolder.setPaint(paint);
		shapeHolder.setmDrawable(GApp.instance().getResources().getDrawable(res));
		balls.add(shapeHolder);

		return shapeHolder;
	}

	@Override
	protected void onDraw (Canvas canvas) {

		for (ShapeHolder ball : balls) {
			// Draws each coin's picture at its intrinsic size with its top-left corner at the
			// coin's position. The translation is undone afterwards so the next coin starts from
			// the origin.
			canvas.translate(ball.getX(), ball.getY());
			Drawable dd = ball.getmDrawable();

			dd.setBounds(0, 0, dd.getIntrinsicWidth(), dd.getIntrinsicHeight());

			dd.draw(canvas);
			canvas.translate(-ball.getX(), -ball.getY());
		}

	}

	@Override
	public void onAnimationUpdate (ValueAnimator animation) {
		invalidate();
	}

	@Override
	public void onAnimationCancel (Animator arg0) {
	}

	@Override
	public void onAnimationEnd (Animator arg0) {
		// Drops the finished animator's coin from balls; the cast needs a single ObjectAnimator
		// rather than the set.
		balls.remove(((ObjectAnimator) arg0).getTarget()); // getTarget获取出动画类的目标对象

	}

	@Override
	public void onAnimationRepeat (Animator arg0) {
	}

	@Override
	public void onAnimationStart (Animator arg0) {
	}

}
