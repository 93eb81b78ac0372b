/*
 * Owns the back camera used for scanning, through one process-wide instance that init creates and
 * get returns. The caller opens the driver on a surface, starts the preview, and then asks for
 * single frames and focus passes. Each request stores a Handler and message code, which the
 * matching camera callback uses once and then clears, so every delivery has to be asked for again.
 * The framing square is computed in view pixels and scaled into the rotated preview frame, and
 * buildLuminanceSource crops that area for decoding.
 */
package com.belnenia.ui.view.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belnenia.ui.view.CameraPreview;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * 扫码用的相机（竖屏）：开关相机和预览，按要求把下一帧预览发给解码线程、对焦后隔一会儿再对焦，
 * 算出取景框（预览上居中的正方形）和它在转正后的预览帧里的位置，从帧里切出框内的亮度交给 zxing。
 */
public final class CameraManager {

	/** 对焦完隔这么久再对焦 */
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	/**
	 * Stays null until init runs; get returns it as is.
	 */
	private static CameraManager cameraManager;

	/** 预览在屏上的大小，开相机前按整屏算 */
	private final Point screenResolution;
	/** 预览帧的大小（相机的横向） */
	private Point cameraResolution;
	/**
	 * Non-null between openDriver and closeDriver. The preview and request methods do nothing
	 * while it is null.
	 */
	private Camera camera;
	/**
	 * Caches that are cleared when the driver opens, because the view size is taken again then.
	 */
	private Rect framingRect;
	private Rect framingRectInPreview;
	private boolean previewing;

	private Handler previewHandler;
	private int previewMessage;
	private Handler autoFocusHandler;
	private int autoFocusMessage;

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (previewHandler != null) {
				// Sends the frame with its width in arg1 and height in arg2, then clears the
				// handler so a later frame without a new request is dropped.
				previewHandler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data).sendToTarget();
				previewHandler = null;
			}
		}
	};

	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (autoFocusHandler != null) {
				// Sends the message after the delay; the receiver re-requesting focus makes this a
				// periodic refocus loop. The handler is then cleared so a stray callback sends
				// nothing.
				autoFocusHandler.sendMessageDelayed(autoFocusHandler.obtainMessage(autoFocusMessage, success),
						AUTO_FOCUS_INTERVAL_MS);
				autoFocusHandler = null;
			}
		}
	};

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenResolution = new Point(dm.widthPixels, dm.heightPixels);
	}

	/** 打开后置相机，预览画到 holder 上；取景框按 surfaceView 的大小算 */
	public void openDriver(SurfaceHolder holder, SurfaceView surfaceView) throws IOException {
		// Only the first call opens the camera; while one is held, later calls do nothing.
		if (camera == null) {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			screenResolution.set(surfaceView.getWidth(), surfaceView.getHeight());
			framingRect = null;
			framingRectInPreview = null;
			Camera.Parameters params = camera.getParameters();
			Camera.Size size = CameraPreview.closestPreviewSize(params.getSupportedPreviewSizes(), screenResolution.x,
					screenResolution.y);
			cameraResolution = new Point(size.width, size.height);
			params.setPreviewSize(size.width, size.height);
			camera.setParameters(params);
			// Rotates only the on-screen preview to portrait. Frames stay landscape, which is why
			// DecodeHandler rotates them.
			camera.setDisplayOrientation(90);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Clears the callback and both handlers, so requests made before the stop deliver
			// nothing.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewHandler = null;
			autoFocusHandler = null;
			previewing = false;
		}
	}

	/** 下一帧预览以 message（arg1 宽、arg2 高、obj 数据）发给 handler */
	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = message;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/** 对焦，完后过 AUTO_FOCUS_INTERVAL_MS 把 message 发给 handler */
	public void requestAutoFocus(Handler handler, int message) {
		if (camera != null && previewing) {
			autoFocusHandler = handler;
			autoFocusMessage = message;
			camera.autoFocus(autoFocusCallback);
		}
	}

	/** 预览上的取景框：居中的正方形，边长为短边的五分之三 */
	public Rect getFramingRect() {
		if (framingRect == null) {
			// Example: a 1080x1920 view gives size 648, left 216 and top 636.
			int size = Math.min(screenResolution.x, screenResolution.y) * 3 / 5;
			int left = (screenResolution.x - size) / 2;
			int top = (screenResolution.y - size) / 2;
			framingRect = new Rect(left, top, left + size, top + size);
		}
		return framingRect;
	}

	/** 取景框在转了 90 度的预览帧里的位置：帧宽为 cameraResolution.y，高为 cameraResolution.x */
	public Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			Rect rect = new Rect(getFramingRect());
			// Scales x by the rotated frame width over the view width, and y by the rotated frame
			// height over the view height. Example: with a 1280x720 camera and a 1080x1920 view,
			// left 216 becomes 144, right 864 becomes 576, top 636 becomes 424, and bottom 1284
			// becomes 856.
			rect.left = rect.left * cameraResolution.y / screenResolution.x;
			rect.right = rect.right * cameraResolution.y / screenResolution.x;
			rect.top = rect.top * cameraResolution.x / screenResolution.y;
			rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;
			framingRectInPreview = rect;
		}
		return framingRectInPreview;
	}

	/** data 为转正后的帧（宽 width、高 height），只取取景框里的亮度 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRectInPreview();
		// The crop must lie inside the width by height frame. The final false asks for no
		// horizontal mirroring.
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
	}
}
