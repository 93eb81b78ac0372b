/*
 * Runs a full-screen camera screen that turns either a new photo or an image picked from the
 * gallery into a local JPEG and hands its path to the crop screen. The camera is opened through
 * updateHandler on each onResume and released in onPause, and mPreview gets the camera or null at
 * each of these points. A shutter press shows a progress dialog and saves a rotated JPEG in the
 * picture callback. It then posts HAND_UPDATE_CAMERA, whose handler starts cropping. The flash
 * button cycles through three modes, and the switch button reopens the next camera index.
 */
package com.belnenia.ui.discovery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belnenia.GApp;
import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.ui.view.crop.CropImage;
import com.belnenia.util.DensityUtil;
import com.belnenia.util.LogUtil;
import com.belnenia.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @Description: 拍照
 */
public class TakePhotoActivity extends BaseActivity implements View.OnClickListener {

	private ImageView flashSwitchBt = null;
	private ImageView takePicBt = null;
	private ImageView cameraSwitchBt = null;
	private ImageView closeBt = null;
	private ImageView ablumBt = null;
	/**
	 * Added to rootLayout in onCreate; it is given the open camera, or null just before each
	 * release.
	 */
	private Preview mPreview = null;
	Camera mCamera = null;
	LinearLayout rootLayout;
	/**
	 * Thumbnail of the first gallery image, shown on the album button.
	 */
	Bitmap bs = null;
	int top_height = 0;
	private final int HAND_UPDATE_CAMERA = 4;
	private final int HAND_RESTART_CARAME = 5;

	/**
	 * Runs on the main thread: HAND_UPDATE_CAMERA starts cropping the saved photo, and
	 * HAND_RESTART_CARAME (re)opens the camera at cameraCurrentlyLocked.
	 */
	public Handler updateHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HAND_UPDATE_CAMERA) {
				dismissDialog();
				if (mCamera != null) {
					try {
						// path was set by the picture callback before this message was posted.
						startCropActivity(path);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			if (msg.what == HAND_RESTART_CARAME) {
				try {
					if (mCamera != null) {
						mCamera.stopPreview();
						// The preview is detached before release so it no longer holds the old
						// camera.
						mPreview.setCamera(null);
						mCamera.release();
						mCamera = null;
					}
					// cameraCurrentlyLocked starts at 0 and only initCamera advances it, so
					// resuming reopens the last camera chosen.
					mCamera = Camera.open(cameraCurrentlyLocked);
					mPreview.setCamera(mCamera);
					// Only true once the album button has been pressed.
					if (isShowAlert) {
						mPreview.startDispaly();
					}
				} catch (Exception e) {
				}

			}
		}
	};
	//设置Flash
	private static final int STATUS_ON = 1, STATUS_AUTO = 3;
	private final int STATUS_OFF = 2;
	private String path = "";
	/**
	 * Starts in auto; each flash click moves auto to off, off to on, and on back to auto.
	 */
	private int flashStatus = STATUS_AUTO;
	//前后摄像头切换
	private boolean isFont = false;
	LinearLayout bottomLayout;
	RelativeLayout topLayout;
	int numberOfCameras;
	int defaultCameraId;
	public int cameraCurrentlyLocked;
	/**
	 * 打开相册的请求标识
	 */
	int INTENT_PHOTO = 0x223;
	Bitmap mBitmap = null;

	@SuppressLint("NewApi")
	boolean isShowAlert = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mPreview = new Preview(this);
		setContentView(R.layout.activity_discovery_takepic);

		rootLayout = (LinearLayout) findViewById(R.id.activity_takepic_layout);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		rootLayout.addView(mPreview, lp);
		//获取摄像头数量
		numberOfCameras = Camera.getNumberOfCameras();
		CameraInfo cameraInfo = new CameraInfo();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			// 如果摄像机面向的方向等于使用后置摄像头
			if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
				defaultCameraId = i;
			}
		}
		initView();
	}

	private void initView() {
		flashSwitchBt = (ImageView) findViewById(R.id.bt_flash);
		flashSwitchBt.setOnClickListener(this);
		takePicBt = (ImageView) findViewById(R.id.bt_take_pics);
		takePicBt.setOnClickListener(this);
		cameraSwitchBt = (ImageView) findViewById(R.id.bt_camera_from);
		cameraSwitchBt.setOnClickListener(this);
		ablumBt = (ImageView) findViewById(R.id.bt_ablum);
		ablumBt.setOnClickListener(this);
		closeBt = (ImageView) findViewById(R.id.bt_close_camera);
		closeBt.setOnClickListener(this);
		initAlbum();
		bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom_tran);
		topLayout = (RelativeLayout) findViewById(R.id.layout_top_tran);
		initHeight();
	}

	//加载相册bitmap
	private void initAlbum() {
		if (ablumBt != null) {
			Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cs = GApp.instance().getContentResolver().query(uri, proj, null, null, null);
			if (cs != null) {
				if (cs.moveToFirst()) {
					String cd = cs.getString(cs.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					bs = Utils.getOptionBitmap(cd, DensityUtil.dip2px(45.0F), DensityUtil.dip2px(45.0F));
					ablumBt.setImageBitmap(bs);
				}
				cs.close();
			}
		}
	}

	/**
	 * Gives the top and bottom bars equal heights once the first layout pass has real sizes.
	 */
	private void initHeight() {
		int w = Global.screenWidth;
		int h = Global.screenHeight;
		ViewTreeObserver vs = topLayout.getViewTreeObserver();
		// Runs once: each setLayoutParams call triggers another layout.
		vs.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				topLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				top_height = topLayout.getHeight();
				// Each bar gets half the height left over after a square of screen width, e.g. a
				// 1080 x 1920 screen gives (1920 - 1080) / 2 = 420 px per bar.
				int dest_height = (h - w) / 2;
				ViewGroup.LayoutParams botlp = bottomLayout.getLayoutParams();
				botlp.height = dest_height;
				botlp.width = w;
				bottomLayout.setLayoutParams(botlp);
				ViewGroup.LayoutParams toplp = topLayout.getLayoutParams();
				toplp.height = dest_height;
				toplp.width = w;
				topLayout.setLayoutParams(toplp);
			}
		});
	}

	/**
	 * With no open camera nothing changes, not even the icon, although onClick has already
	 * advanced flashStatus.
	 */
	private void setFlash(int flashMode) {
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			switch (flashMode) {
			case STATUS_ON:
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				flashSwitchBt.setBackgroundResource(R.drawable.icon_flash_open);
				break;
			case STATUS_OFF:
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				flashSwitchBt.setBackgroundResource(R.drawable.icon_flash_close);
				break;
			case STATUS_AUTO:
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				flashSwitchBt.setBackgroundResource(R.drawable.icon_flash_auto);
				break;
			default:
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				flashSwitchBt.setBackgroundResource(R.drawable.icon_flash_auto);
				break;
			}
			mCamera.setParameters(parameters);
		}
	}

	//拍照
	public void takePic() {
		mCamera.takePicture(null, null, new PictureCallback() {
			@Override
			public void onPictureTaken(byte[] jpegData, Camera camera) {
				Bitmap bitmap = null;
				FileOutputStream outSteam = null;
				try {
					String name = "belnenia_" + System.currentTimeMillis() + ".jpg";
					outSteam = new FileOutputStream(Global.PHOTO_PATH + "/" + name);
					// Stored before decoding so the HAND_UPDATE_CAMERA handler crops this file.
					path = Global.PHOTO_PATH + "/" + name;
					bitmap = Utils.getOptionBitmap(jpegData, 480);
					// Turns the sensor's landscape frame upright for portrait display.
					Bitmap b = Utils.rotationBitmap(bitmap, 90);
					if (isFont) {
						// Front-camera frames are also mirrored and turned another 180 degrees;
						// the decoded original is recycled here because it is no longer needed.
						Bitmap bb = Utils.rotationMirrorBitmap(b, 180);
						bitmap.recycle();
						bb.compress(Bitmap.CompressFormat.JPEG, 90, outSteam);
						if (bb != null && !bb.isRecycled()) {
							bb.recycle();
						}
					} else {
						b.compress(Bitmap.CompressFormat.JPEG, 90, outSteam);
					}

					if (b != null && !b.isRecycled()) {
						b.recycle();
					}
					// Cleared so the finally block does not recycle it a second time.
					bitmap = null;
					getBitmapDegree(path);
					// Only reached when the file opened; on FileNotFoundException the catch
					// dismisses the progress dialog.
					updateHandler.sendEmptyMessage(HAND_UPDATE_CAMERA);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					dismissDialog();
				} finally {
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					if (outSteam != null) {
						try {
							outSteam.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	private void openAlbum() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, INTENT_PHOTO);
	}

	@SuppressLint("NewApi")
	private void switchCamera() {
		initCamera(defaultCameraId);
		mPreview.switchCamera(mCamera);
	}

	@SuppressLint("NewApi")
	private void initCamera(int cameraId) {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		int cameraCurrentlyLocked = ((this.cameraCurrentlyLocked + 1) % this.numberOfCameras);
		this.cameraCurrentlyLocked = ((this.cameraCurrentlyLocked + 1) % this.numberOfCameras);
		mCamera = Camera.open(cameraCurrentlyLocked);
		Camera.Parameters parameters = mCamera.getParameters();
		mCamera.setDisplayOrientation(90);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			parameters.set("orientation", "portrait");
			// Index 0 is treated as the rear camera, and any other index as the front camera.
			if (cameraCurrentlyLocked == 0) {
				parameters.set("rotation", 0);
				isFont = false;
			} else {
				isFont = true;
				parameters.set("rotation", 180);
			}
		}
		mCamera.setParameters(parameters);
	}

	//读取图片Exif中的旋转角度
	private int getBitmapDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the gallery request with an OK result is handled; data must then carry the picked
		// image's Uri.
		if (requestCode == INTENT_PHOTO && resultCode == Activity.RESULT_OK) {
			// Replaces the field with the path of the picked image.
			path = Utils.getFilePath(this, data.getData());
			LogUtil.show("path:" + path);
			//Bitmap不宜过大
			mBitmap = Utils.getOptionBitmap(path, 480);
			// Copies the picked image, scaled to the 480 limit, into the app photo folder so the
			// crop screen always gets a local JPEG. On any failure the partial file is removed
			// and the crop is not started.
			path = Global.PHOTO_PATH + "/" + System.currentTimeMillis() + ".jpg";
			File imgFile = new File(path);
			try {
				FileOutputStream fos = new FileOutputStream(imgFile);
				mBitmap.compress(CompressFormat.JPEG, 90, fos);
				fos.flush();
				fos.close();
				mBitmap.recycle();
				mBitmap = null;
			} catch (Exception e) {
				e.printStackTrace();
				imgFile.delete();
				return;
			}
			// Reached only when the copy was written and closed without an exception.
			startCropActivity(path);
		}
	}

	/**
	 * Finishing here closes the camera screen, so onPause releases the camera.
	 */
	public void startCropActivity(String path) {
		CropImage.startCropActivity(this, path);
		finish();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		// Opens the camera through the handler rather than directly.
		updateHandler.sendEmptyMessage(HAND_RESTART_CARAME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Because the Camera object is a shared resource, it's very
		// important to release it when the activity is paused.
		if (mCamera != null) {
			mCamera.stopPreview();
			// Important: Call release() to release the camera for use by
			// other
			// applications. Applications should release the camera
			// immediately
			// during onPause() and re-open() it during onResume()).
			mPreview.setCamera(null);
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_flash:
			// Order of the cycle is auto, then off, then on, then back to auto.
			if (flashStatus == STATUS_AUTO) {
				flashStatus = STATUS_OFF;
			} else if (flashStatus == STATUS_OFF) {
				flashStatus = STATUS_ON;
			} else {
				flashStatus = STATUS_AUTO;
			}
			setFlash(flashStatus);

			break;

		case R.id.bt_camera_from:
			switchCamera();

			break;
		case R.id.bt_ablum:
			isShowAlert = true;
			openAlbum();
			break;
		case R.id.bt_take_pics:
			// With no open camera the press is ignored, so no dialog is left showing.
			if (mCamera == null) {
				break;
			}
			// The dialog is dismissed by the HAND_UPDATE_CAMERA message or by a failed save.
			showProgressDialog("正在生成照片...");
			takePic();
			break;
		case R.id.bt_close_camera:
			finish();
			break;
		default:
			break;
		}
	}
}
