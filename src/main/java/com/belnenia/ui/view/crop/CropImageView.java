/*
 * Shows a bitmap scaled to fit and centred, with a square crop frame the user can drag or resize,
 * and converts that frame back to bitmap pixels. layoutImage builds the bitmap-to-view matrix and
 * the on-screen image bounds whenever a bitmap is set or the size changes, and it resets the frame
 * to a centred square. On ACTION_DOWN, onTouchEvent decides whether the gesture moves the frame or
 * resizes it from a corner, then keeps the frame inside imageRect on every move. onDraw dims
 * everything outside the frame and draws its outline and corner handles. getCropRect inverts the
 * matrix to report the frame in bitmap coordinates.
 */
package com.belnenia.ui.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 裁图页的图：整张图 fitCenter 显示，上面一个正方形的裁剪框，框外压暗。按住框内拖动框，
 * 按住框的一角拖动改大小（对角不动，保持正方形，不出图）。getCropRect() 给出框在原图上的位置。
 */
public class CropImageView extends View {

	private static final int NONE = 0;
	private static final int MOVE = 1;
	private static final int RESIZE = 2;

	private Bitmap bitmap;
	private final Matrix matrix = new Matrix();
	private final RectF imageRect = new RectF();
	private final RectF cropRect = new RectF();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Touch tolerance around each corner, in px (24 dp).
	 */
	private final float handleRadius;
	/**
	 * Smallest frame side while resizing (60 dp), unless the image leaves less room.
	 */
	private final float minSize;
	private final float strokeWidth;

	/**
	 * Gesture chosen at ACTION_DOWN; it lasts until the pointer lifts or the gesture is cancelled.
	 */
	private int mode = NONE;
	private float lastX, lastY;
	/** 改大小时不动的那个角，和拖的角在它的哪个方向（1 或 -1） */
	private float fixedX, fixedY;
	private int dirX, dirY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		handleRadius = 24 * density;
		minSize = 60 * density;
		strokeWidth = 2 * density;
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		layoutImage();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutImage();
	}

	/** 图放进 View，框取图短边的八成、居中 */
	private void layoutImage() {
		// Needs both a bitmap and a laid-out size, so whichever of setImageBitmap and
		// onSizeChanged comes last does the work.
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(imageRect);
		// For example, a 1000x500 bitmap in a 500x500 view maps to 500x250, so the frame is 0.8 *
		// 250 = 200 px square.
		float size = Math.min(imageRect.width(), imageRect.height()) * 0.8f;
		cropRect.set(imageRect.centerX() - size / 2, imageRect.centerY() - size / 2,
				imageRect.centerX() + size / 2, imageRect.centerY() + size / 2);
	}

	/** 框在原图上的位置（像素） */
	public Rect getCropRect() {
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		RectF r = new RectF(cropRect);
		inverse.mapRect(r);
		// The intersect keeps the rounded rectangle within the bitmap's bounds whenever the two
		// overlap.
		Rect rect = new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
		rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		return rect;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null) {
			return;
		}
		canvas.drawBitmap(bitmap, matrix, null);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x99000000);
		// Four non-overlapping bands cover the area outside the frame: above, left, right and
		// below.
		canvas.drawRect(0, 0, getWidth(), cropRect.top, paint);
		canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, paint);
		canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, paint);
		canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(0xFFFFFFFF);
		canvas.drawRect(cropRect, paint);
		paint.setStyle(Paint.Style.FILL);
		// Each handle square is 2h = 6 stroke widths across and centred on its corner.
		float h = strokeWidth * 3;
		canvas.drawRect(cropRect.left - h, cropRect.top - h, cropRect.left + h, cropRect.top + h, paint);
		canvas.drawRect(cropRect.right - h, cropRect.top - h, cropRect.right + h, cropRect.top + h, paint);
		canvas.drawRect(cropRect.left - h, cropRect.bottom - h, cropRect.left + h, cropRect.bottom + h, paint);
		canvas.drawRect(cropRect.right - h, cropRect.bottom - h, cropRect.right + h, cropRect.bottom + h, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mode = NONE;
			// All four corners are checked, and a later match overrides an earlier one.
			float[][] corners = { { cropRect.left, cropRect.top }, { cropRect.right, cropRect.top },
					{ cropRect.left, cropRect.bottom }, { cropRect.right, cropRect.bottom } };
			for (float[] c : corners) {
				if (Math.abs(x - c[0]) <= handleRadius && Math.abs(y - c[1]) <= handleRadius) {
					mode = RESIZE;
					// The opposite corner stays fixed, and dirX/dirY record which side of it the
					// dragged corner lies on. For example, dragging the top-left corner fixes the
					// bottom-right corner and gives dirX = dirY = -1.
					fixedX = c[0] == cropRect.left ? cropRect.right : cropRect.left;
					fixedY = c[1] == cropRect.top ? cropRect.bottom : cropRect.top;
					dirX = c[0] > fixedX ? 1 : -1;
					dirY = c[1] > fixedY ? 1 : -1;
				}
			}
			// A touch inside the frame but away from the corners moves it; a touch outside does
			// nothing until the next down.
			if (mode == NONE && cropRect.contains(x, y)) {
				mode = MOVE;
			}
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == MOVE) {
				// The step is clamped so that no edge crosses imageRect: if the frame's right edge
				// is 10 px from the image's right edge, a 30 px drag to the right moves it only
				// 10.
				float dx = Math.max(imageRect.left - cropRect.left, Math.min(x - lastX, imageRect.right - cropRect.right));
				float dy = Math.max(imageRect.top - cropRect.top, Math.min(y - lastY, imageRect.bottom - cropRect.bottom));
				cropRect.offset(dx, dy);
			} else if (mode == RESIZE) {
				// The room from the fixed corner to the image edge, in the drag direction, caps
				// the side so the frame stays on the image.
				float maxSize = Math.min(dirX > 0 ? imageRect.right - fixedX : fixedX - imageRect.left,
						dirY > 0 ? imageRect.bottom - fixedY : fixedY - imageRect.top);
				// The larger of the two projected distances becomes the side, which keeps the
				// frame square.
				float size = Math.max(dirX * (x - fixedX), dirY * (y - fixedY));
				// Clamps the side to [min(minSize, maxSize), maxSize]; when the image has less
				// than minSize of room, maxSize wins.
				size = Math.max(Math.min(minSize, maxSize), Math.min(size, maxSize));
				// min and max put the edges in order whichever direction the corner was dragged.
				cropRect.set(Math.min(fixedX, fixedX + dirX * size), Math.min(fixedY, fixedY + dirY * size),
						Math.max(fixedX, fixedX + dirX * size), Math.max(fixedY, fixedY + dirY * size));
			}
			lastX = x;
			lastY = y;
			invalidate();
			break;
		default:
			// ACTION_UP, ACTION_CANCEL and any other action end the gesture.
			mode = NONE;
			break;
		}
		// Consuming every event while a bitmap is set keeps the MOVE events coming to this view.
		return true;
	}
}
