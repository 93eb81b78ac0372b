package com.belnenia.ui.discovery;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.belnenia.ui.view.CameraPreview;

import java.io.IOException;

/**
 * 拍照页（TakePhotoActivity）的相机预览：里面一个 SurfaceView，铺满本 View（按预览的宽高比，
 * 多出的部分裁掉）。相机由拍照页打开、放开，打开后交给 setCamera，换了相机交给 switchCamera；
 * startDispaly 在 surface 已在时重新开始预览（从相册回来时）。
 */
public class Preview extends ViewGroup implements SurfaceHolder.Callback {

	private final SurfaceView surfaceView;
	private final SurfaceHolder holder;
	private Camera camera;
	private Camera.Size previewSize;

	public Preview(Context context) {
		super(context);
		surfaceView = new SurfaceView(context);
		addView(surfaceView);
		holder = surfaceView.getHolder();
		holder.addCallback(this);
	}

	private boolean isPortrait() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
		if (camera != null) {
			camera.setDisplayOrientation(isPortrait() ? 90 : 0);
			previewSize = CameraPreview.closestPreviewSize(camera.getParameters().getSupportedPreviewSizes(),
					getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
			requestLayout();
		}
	}

	public void switchCamera(Camera camera) {
		setCamera(camera);
		startDispaly();
	}

	public void startDispaly() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		startPreview();
	}

	private void startPreview() {
		Camera.Parameters params = camera.getParameters();
		params.setPreviewSize(previewSize.width, previewSize.height);
		camera.setParameters(params);
		camera.startPreview();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		int cw = width, ch = height;
		if (previewSize != null) {
			// 竖屏时预览转了 90 度，宽高对调；按比例放大到铺满
			int pw = isPortrait() ? previewSize.height : previewSize.width;
			int ph = isPortrait() ? previewSize.width : previewSize.height;
			float scale = Math.max((float) width / pw, (float) height / ph);
			cw = (int) (pw * scale);
			ch = (int) (ph * scale);
		}
		surfaceView.measure(MeasureSpec.makeMeasureSpec(cw, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(ch, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 居中，多出的部分裁掉
		int cw = surfaceView.getMeasuredWidth();
		int ch = surfaceView.getMeasuredHeight();
		int width = r - l;
		int height = b - t;
		surfaceView.layout((width - cw) / 2, (height - ch) / 2, (width + cw) / 2, (height + ch) / 2);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (camera != null) {
			camera.stopPreview();
			startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
		}
	}
}
