/*
 * On each draw, asks CameraManager for the framing rect, masks the four regions around it, and
 * paints corner brackets and a laser line in FRAME_COLOR. It then schedules a redraw of the frame
 * area only, which keeps the laser moving about every 20 ms for as long as the view is drawn.
 */
package com.belnenia.ui.view.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.belnenia.R;
import com.belnenia.ui.view.zxing.camera.CameraManager;

/**
 * 盖在扫码预览上的取景框：框外罩半透明黑（viewfinder_mask），框的四角画短边，
 * 框里一条扫描线从上往下反复扫。
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 20L;
	private static final int FRAME_COLOR = 0xFF26B8F0;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int maskColor;
	private final int cornerLength;
	private final int cornerWidth;
	/**
	 * Starts at -1, which lies above any frame.top, so the first draw puts the laser at the top of
	 * the frame.
	 */
	private int laserTop = -1;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskColor = getResources().getColor(R.color.viewfinder_mask);
		float density = getResources().getDisplayMetrics().density;
		cornerLength = (int) (16 * density);
		cornerWidth = (int) (4 * density);
	}

	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect frame = CameraManager.get().getFramingRect();
		int width = getWidth();
		int height = getHeight();

		paint.setColor(maskColor);
		canvas.drawRect(0, 0, width, frame.top, paint);
		// The side strips span only frame.top to frame.bottom, so the translucent mask never
		// overlaps itself and the darkness stays even.
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(FRAME_COLOR);
		// Each corner is two rectangles, a cornerLength by cornerWidth bar and a cornerWidth by
		// cornerLength bar; at density 2 that is 32 by 8 px.
		canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
		canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

		// 扫描线每帧下移 5px，到底回到顶
		laserTop = laserTop < frame.top || laserTop > frame.bottom - cornerWidth - 5 ? frame.top + cornerWidth : laserTop + 5;
		// For a frame with top 100, bottom 400 and cornerWidth 8, the line starts at 108, moves to
		// 113, 118 and so on, and resets to 108 once it passes 387; it is 2 px tall and inset by
		// cornerWidth on both sides.
		canvas.drawRect(frame.left + cornerWidth, laserTop, frame.right - cornerWidth, laserTop + 2, paint);

		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}
}
