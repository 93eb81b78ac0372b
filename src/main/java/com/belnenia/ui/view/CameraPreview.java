package com.belnenia.ui.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * 相机预览。建时打开 cameraId 的相机，surface 备好后开始预览并回调 PreviewReadyCallback；
 * stop() 停预览并放开相机。LayoutMode.FitToParent：按预览的宽高比放进父布局给的地方，不变形。
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	public static enum LayoutMode {
		FitToParent
	}

	private final Activity activity;
	private Camera camera;
	private final Camera.Size previewSize;
	private boolean previewing = false;
	private PreviewReadyCallback previewReadyCallback;

	public CameraPreview(Activity activity, int cameraId, LayoutMode mode) {
		super(activity);
		this.activity = activity;
		camera = Camera.open(cameraId);
		camera.setDisplayOrientation(displayOrientation(cameraId));
		previewSize = choosePreviewSize(camera.getParameters().getSupportedPreviewSizes());
		getHolder().addCallback(this);
	}

	public void setOnPreviewReady(PreviewReadyCallback callback) {
		this.previewReadyCallback = callback;
	}

	public Camera.Parameters getParameters() {
		return camera.getParameters();
	}

	public void setParameters(Camera.Parameters params) {
		camera.setParameters(params);
	}

	/** 只在预览中对焦 */
	public void autoFocus() {
		if (camera != null && previewing) {
			camera.autoFocus(null);
		}
	}

	public void takePicture(Camera.PictureCallback callback) {
		previewing = false;
		camera.takePicture(null, null, callback);
	}

	public void stop() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		previewing = false;
	}

	private boolean isPortrait() {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/** 转过多少度预览才是正的：相机的安装角度减去屏幕转过的角度 */
	private int displayOrientation(int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = 0;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90: degrees = 90; break;
		case Surface.ROTATION_180: degrees = 180; break;
		case Surface.ROTATION_270: degrees = 270; break;
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}

	/** 宽高比最接近屏幕的预览尺寸里最大的一个 */
	private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return closestPreviewSize(sizes, dm.widthPixels, dm.heightPixels);
	}

	/** 宽高比（长边比短边）最接近 width x height 的预览尺寸里最大的一个 */
	public static Camera.Size closestPreviewSize(List<Camera.Size> sizes, int width, int height) {
		float ratio = (float) Math.max(width, height) / Math.min(width, height);
		Camera.Size best = null;
		float bestDiff = Float.MAX_VALUE;
		for (Camera.Size size : sizes) {
			float diff = Math.abs((float) size.width / size.height - ratio);
			if (best == null || diff < bestDiff - 0.01f || (Math.abs(diff - bestDiff) <= 0.01f && size.width > best.width)) {
				best = size;
				bestDiff = diff;
			}
		}
		return best;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int availW = MeasureSpec.getSize(widthMeasureSpec);
		int availH = MeasureSpec.getSize(heightMeasureSpec);
		// 竖屏时预览转了 90 度，宽高对调
		int pw = isPortrait() ? previewSize.height : previewSize.width;
		int ph = isPortrait() ? previewSize.width : previewSize.height;
		float scale = Math.min((float) availW / pw, (float) availH / ph);
		setMeasuredDimension((int) (pw * scale), (int) (ph * scale));
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera == null) {
			return;
		}
		camera.stopPreview();
		Camera.Parameters params = camera.getParameters();
		params.setPreviewSize(previewSize.width, previewSize.height);
		camera.setParameters(params);
		camera.startPreview();
		previewing = true;
		if (previewReadyCallback != null) {
			previewReadyCallback.onPreviewReady();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stop();
	}

	public interface PreviewReadyCallback {
		public void onPreviewReady();
	}
}
