/*
 * Scans QR codes through the camera preview and, when a scan is a coupon-barcode link, swaps the
 * preview for the coupon's barcode image and a countdown. onCreate sets up the views, then check()
 * picks the mode from GApp.codeUrl and the stored appid flag, so a code fetched earlier is shown
 * again instead of the scanner. The camera opens only once a surface exists, from onResume or
 * surfaceCreated, and CaptureActivityHandler then delivers decodes to handleDecode. A successful
 * coupon scan stores the signed URL in GApp.codeUrl, sets the flag to 1 and starts GApp's 1800
 * countdown. SaleReceiver shows each tick and, at zero, clears the flag and closes the screen.
 */
package com.belnenia.ui.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnenia.GApp;
import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.data.pref.PrefManager;
import com.belnenia.entity.MUserInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.view.OptionDialog;
import com.belnenia.ui.view.zxing.camera.CameraManager;
import com.belnenia.ui.view.zxing.decoding.CaptureActivityHandler;
import com.belnenia.ui.view.zxing.decoding.InactivityTimer;
import com.belnenia.ui.view.zxing.view.ViewfinderView;
import com.belnenia.util.DensityUtil;
import com.belnenia.util.LogUtil;
import com.belnenia.util.TimeUtil;
import com.belnenia.util.ToastUtil;
import com.belnenia.util.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.Vector;

/***
 * 扫描二维码
 * 
 */
@SuppressWarnings("deprecation")
public class SaleScanActivity extends BaseActivity implements UICallBack,SurfaceHolder.Callback, View.OnClickListener {
	/**
	 * Only responses carrying this token set the stored flag to 1 in onSuccessful.
	 */
	private static int TOKEN_QTCODE_REQUEST = 567;

	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	private RelativeLayout rLayout;
	/**
	 * True while the preview surface exists; onResume reads it to choose between opening the
	 * camera now and waiting for surfaceCreated.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	/**
	 * 0 means scanning and 1 means a coupon code is on show; it is mirrored in preferences under
	 * the key in APPID so the mode outlives this activity.
	 */
	private int appid = 0;
	private String APPID = "appid";

	SurfaceView surfaceView;
	ImageView qrCodeIv;
	TextView timerTv;
	ImageView tipOptionIv;
	Camera mCamera = null;
	RelativeLayout scanLayout = null;
	MUserInfo userInfo = null;
	private boolean isTimeOut = false;
	SaleReceiver saleReceiver;
	LinearLayout previewLayout;
	LinearLayout timerLayout;
	ImageView closeBt;
	/**
	 * Kept in a field so the dialog's own button listeners can dismiss it.
	 */
	Dialog dd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_scan);
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);

		initView();
		check();
	}

	private void initView() {
		userInfo = GApp.instance().getUserInfo();
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		rLayout = (RelativeLayout) findViewById(R.id.result_layout);
		qrCodeIv = (ImageView) findViewById(R.id.iv_qr_code_img);
		timerTv = (TextView) findViewById(R.id.tv_timer);
		scanLayout = (RelativeLayout) findViewById(R.id.scan_frame);
		scanLayout.setBackgroundColor(Color.WHITE);
		timerLayout = (LinearLayout) findViewById(R.id.layout_show_timer);
		closeBt = (ImageView) findViewById(R.id.bt_close);
		closeBt.setOnClickListener(this);

		tipOptionIv = (ImageView) findViewById(R.id.iv_sale_scan_tag);
		// The launcher icon is decoded only for its aspect ratio and recycled at once.
		Bitmap bb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		int oHeight = bb.getHeight();
		int width = bb.getWidth();
		bb.recycle();
		ViewGroup.LayoutParams llaP = tipOptionIv.getLayoutParams();
		float scaleHW = (float) oHeight / (float) width;
		// Example: with a screen height of 1400 and dip2px(20) giving 40, scanH is 600 + 40 = 640;
		// a square icon gives a ratio of 1.0, so the tip image is 640 by 640.
		int scanH = Global.screenHeight * 3 / 7 + DensityUtil.dip2px(20);
		llaP.height = scanH;
		llaP.width = (int) (scanH / scaleHW);
		tipOptionIv.setLayoutParams(llaP);
	}

	private void check() {
		String cUrl = GApp.codeUrl;
		// A stored code URL alone isn't enough: the flag from preferences decides, defaulting to
		// 0; with no URL the flag is reset to 0.
		if (cUrl != null && !"".equals(cUrl)) {
			appid = 1;
			appid = PrefManager.getPrefInt(APPID, 0);
		} else {
			appid = 0;
			PrefManager.setPrefInt(APPID, 0);
		}

		// check() also runs from onResume, so the null test keeps the receiver from being
		// registered twice; onDestroy unregisters it.
		if (saleReceiver == null) {
			saleReceiver = new SaleReceiver();
			IntentFilter filter = new IntentFilter(GApp.ACTION_CODE_TIMER);
			registerReceiver(saleReceiver, filter);
		}

		if (appid == 0) {
			rLayout.setVisibility(View.GONE);
			surfaceView.setVisibility(View.VISIBLE);
			viewfinderView.setVisibility(View.VISIBLE);
			timerLayout.setVisibility(View.INVISIBLE);

			// Scan mode also shows a one-off dialog holding the kafei_toast text.
			AlertDialog.Builder aa = new AlertDialog.Builder(SaleScanActivity.this);
			TextView tv = new TextView(SaleScanActivity.this);
			ViewGroup.LayoutParams pp = new ViewGroup.LayoutParams(-1, -2);
			tv.setLayoutParams(pp);
			tv.setBackgroundColor(getResources().getColor(R.color.black_transparent));
			int dip = DensityUtil.dip2px(20);
			tv.setPadding(dip, dip, dip, dip);
			tv.setText(getString(R.string.kafei_toast));
			tv.setTextColor(0xFFffffff);
			tv.setTextSize(15);
			aa.setView(tv);
			aa.create().show();
		} else {
			surfaceView.setVisibility(View.GONE);
			rLayout.setVisibility(View.VISIBLE);
			viewfinderView.setVisibility(View.GONE);
			timerLayout.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(cUrl, qrCodeIv, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					dismissDialog();
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						ViewGroup.LayoutParams lp = qrCodeIv.getLayoutParams();
						// Example: screen width 1000 gives ww 600; an image 200 wide and 300 high
						// gives hScale 1.5; with dip 40 the view becomes 760 wide and 980 high.
						int ww = Global.screenWidth * 3 / 5;
						float hScale = (float) loadedImage.getHeight() / (float) loadedImage.getWidth();
						int dip = DensityUtil.dip2px(20);
						lp.width = ww + dip * 4;
						lp.height = (int) (ww * hScale) + dip * 2;
						qrCodeIv.setLayoutParams(lp);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					dismissDialog();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (surfaceView == null) {
			surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		}
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// These are handed to CaptureActivityHandler when initCamera builds it.
		decodeFormats = null;
		characterSet = null;
		// With no countdown running, the mode is worked out again, for example after the timer has
		// expired.
		if (GApp.instance().codetime == 0) {
			check();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// The handler is cleared so the next initCamera builds a fresh one, since it only
			// creates one when the field is null.
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		unregisterReceiver(saleReceiver);
		super.onDestroy();
	}

	/**
	 * The result is also put in the activity result; the progress dialog opened here is closed by
	 * the image-load callbacks or the non-coupon branch.
	 */
	public void handleDecode(Result obj, Bitmap barcode) {
		inactivityTimer.onActivity();
		String result = obj.getText();
		if (result.equals("")) {
			Toast.makeText(SaleScanActivity.this, "Scan failed!", Toast.LENGTH_SHORT).show();
		} else {
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			bundle.putParcelable("bitmap", barcode);
			resultIntent.putExtras(bundle);
			setResult(RESULT_OK, resultIntent);
			showProgressDialog("扫描成功，正在处理中...");
			LogUtil.show(result);
			String flag = "/coupons.example/coupon/get_coupon_barcode?";
			if (isCouponUrl(result, flag)) {
				rLayout.setVisibility(View.VISIBLE);
				surfaceView.setVisibility(View.GONE);
				viewfinderView.setVisibility(View.GONE);
				timerLayout.setVisibility(View.VISIBLE);
				// The barcode is asked for over https whatever scheme the code gives, as the request
				// carries the user's id and token.
				result = result.replaceFirst("^http:", "https:");
				String codeUrl = "";
				if (userInfo != null) {
					// A signed-in user is identified by id and token; otherwise device 201 and the
					// device id are appended.
					codeUrl = result + "&uid=" + userInfo.userId + "&token=" + userInfo.getToken();
				} else {
					codeUrl = result + "&device=201&device_id=" + Utils.getDeviceId();
				}
				GApp.instance();
				// Storing the URL lets check() in a later visit show this code rather than the
				// scanner.
				GApp.codeUrl = codeUrl;
				appid = 1;
				PrefManager.setPrefInt(APPID, 1);
				ImageLoader.getInstance().displayImage(codeUrl, qrCodeIv, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						dismissDialog();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						ViewGroup.LayoutParams lp = qrCodeIv.getLayoutParams();
						int ww = Global.screenWidth * 3 / 5;
						float hScale = (float) loadedImage.getHeight() / (float) loadedImage.getWidth();
						int dip = DensityUtil.dip2px(20);
						lp.width = ww + dip * 4;
						lp.height = (int) (ww * hScale) + dip * 2;
						qrCodeIv.setLayoutParams(lp);
						// 设定倒计时
						GApp.instance().initCodeTimer(1800);
						dismissDialog();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						dismissDialog();
					}
				});
			} else {
				dismissDialog();
				ToastUtil.showLong("此二维码不是优惠活动二维码！");
				// Resetting the flag and asking the handler to restart the preview keeps the
				// scanner going after a non-coupon code.
				hasSurface = false;
				handler.sendEmptyMessage(R.id.restart_preview);
			}
		}
	}

	private static boolean isCouponUrl(String url, String flag) {
		return url.startsWith("http:/" + flag) || url.startsWith("https:/" + flag);
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// If the camera can't be opened the method returns with no handler, so no decoding takes
		// place.
		try {
			CameraManager.get().openDriver(surfaceHolder, surfaceView);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a second callback from opening the camera again.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next onResume registers for the surface callback again.
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	@Override
	public void onCacel(int token) {
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// Other tokens are ignored.
		if (token == TOKEN_QTCODE_REQUEST) {
			PrefManager.setPrefInt(APPID, 1);
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		// The same network-failure toast is shown for every token.
		ToastUtil.showLong(getResources().getString(R.string.wtools_network_conn_fail));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_close:
			showExistDialog();
			break;
		default:
			break;
		}
	}

	public void showExistDialog() {
		String tipMsg = "是否要关闭？";
		// While a coupon code is on show the prompt warns that the coupon may expire.
		if (appid == 1) {
			tipMsg = "若是退出，优惠券有可能会过期！还想退出吗？";
		}
		dd = OptionDialog.showSingleDialog(SaleScanActivity.this, "退出提醒", tipMsg, "是", "不", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// "是" dismisses and finishes the activity; "不" only dismisses.
				dd.dismiss();
				finish();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dd.dismiss();
			}
		});
	}

	public static void startActivity(Context context) {
		Intent sIntent = new Intent(context, SaleScanActivity.class);
		context.startActivity(sIntent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// While a coupon code is on show, the exit warning is also brought up.
		if (appid == 1) {
			showExistDialog();
		}
	}

	/**
	 * Handles GApp.ACTION_CODE_TIMER broadcasts, which carry the seconds left under
	 * GApp.KEY_TIMER.
	 */
	public class SaleReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (GApp.ACTION_CODE_TIMER.equals(action)) {
					int time = intent.getIntExtra(GApp.KEY_TIMER, 0);
					// A missing extra reads as 0 and is treated the same as the countdown running
					// out.
					if (time > 0) {
						if (timerTv != null) {
							timerTv.setText(TimeUtil.timerShow(time));
						} else {
							// isTimeOut records a tick that came with no timer view to show it in.
							isTimeOut = true;
						}
					} else {
						// At zero the flag is cleared in memory and in preferences, so the next
						// visit opens in scan mode.
						PrefManager.setPrefInt(APPID, 0);
						appid = 0;
						finish();
					}
				}
			}
		}

	}

}
