/*
 * Lets the user position a photo, read from a file path, inside a square crop area and saves what
 * that area shows. initView decodes the path extra into a PhotoView. After the first layout, it
 * makes the crop view as tall as the screen is wide and sets the top band to a third of the
 * remaining height. Pressing ok posts updatePhoto. That runnable captures the crop view's drawing
 * cache, re-encodes it as JPEG at a 480 target through Utils.getOptionBitmap, writes it to a fixed
 * file and signals corePhotoHandler. The handler then opens DiscoveryEditActivity with the
 * original path and closes this screen.
 */
package com.belnenia.ui.discovery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.ui.view.photoview.PhotoView;
import com.belnenia.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class SelectPhotoActivity extends BaseActivity implements
		View.OnClickListener {
	PhotoView pathIv;
	View topView, bottomView, scaleView;
	/**
	 * Source image path from the "path" extra; passed on unchanged to DiscoveryEditActivity.
	 */
	String path = "";

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.activity_discovery_selectphoto);
		initView();
	}

	private void initView() {
		pathIv = (PhotoView) findViewById(R.id.iv_select_path_pic);
		// Lets the parent take over touch events once the image is panned to its edge.
		pathIv.setAllowParentInterceptOnEdge(true);
		topView = findViewById(R.id.view_scale_top);
		bottomView = findViewById(R.id.view_scale_bottom);
		scaleView = findViewById(R.id.view_scale_photo);

		path = getIntent().getStringExtra("path");
		final int allw = Global.screenWidth;
		final int allh = Global.screenHeight;
		// 得到头部的高度
		ViewTreeObserver treeOb = topView.getViewTreeObserver();
		treeOb.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removing the listener on its first call makes the sizing run once; leaving it
				// would reapply the layout params on every later layout pass.
				topView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int h = topView.getHeight();
				// Example: a screen 1920 high with a 120 high top view gives (1920 - 120) / 3 =
				// 600.
				int toph = (allh - h) / 3;

				ViewGroup.LayoutParams scalelp = scaleView.getLayoutParams();
				// For example, on a 1080-wide screen the crop view becomes 1080 high.
				scalelp.height = allw;
				scaleView.setLayoutParams(scalelp);

				ViewGroup.LayoutParams toplp = topView.getLayoutParams();
				toplp.height = toph;
				topView.setLayoutParams(toplp);
			}
		});

		if (path == null) {
			finish();
		}
		pathIv.setImageBitmap(BitmapFactory.decodeFile(path));
		ImageView cancelBt = (ImageView) findViewById(R.id.bt_editphoto_cancel);
		ImageView okBt = (ImageView) findViewById(R.id.bt_editphoto_ok);
		ImageView switchBt = (ImageView) findViewById(R.id.bt_editphoto_switch);
		cancelBt.setOnClickListener(this);
		okBt.setOnClickListener(this);
		switchBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_editphoto_cancel:
			finish();
			break;
		case R.id.bt_editphoto_ok:
			// The post queues updatePhoto on the main thread to run after this click returns.
			Handler corePhotoHandler = new Handler();
			corePhotoHandler.post(updatePhoto);
			break;
		}
	}

	/**
	 * 切图
	 */
	public Runnable updatePhoto = new Runnable() {
		public void run() {

			// With the drawing cache enabled, getDrawingCache returns the pixels the crop view
			// currently shows, which is the part of the photo inside the frame.
			scaleView.setDrawingCacheEnabled(true);
			Bitmap bitmap = scaleView.getDrawingCache();
			if(bitmap != null){
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The bitmap goes through JPEG bytes so that getOptionBitmap can decode them with
				// the 480 target.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);//生成一张480*480的图片
				bitmap = Utils.getOptionBitmap(baos.toByteArray(),480);
				try {
					FileOutputStream e = new FileOutputStream(new File(
							"/sdcard/t.jpg"));
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, e);
					e.flush();
					e.close();

	
					// The bitmap is not used after it is written, so it is recycled here.
					bitmap.recycle();

					// Message 1 is the only value handleMessage acts on.
					corePhotoHandler.sendEmptyMessage(1);
				} catch (Exception e1) {

				}
			}
			// Turning the cache off again after capture, on both branches, frees the cached
			// bitmap.
			scaleView.setDrawingCacheEnabled(false);
		}
	};

	public Handler corePhotoHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Also requires a non-empty path, because that path is the only data handed to
			// DiscoveryEditActivity.
			if (msg.what == 1 && path != null && !"".equals(path)) {
				Intent editIt = new Intent(SelectPhotoActivity.this,
						DiscoveryEditActivity.class);
				editIt.putExtra("path", path);
				startActivity(editIt);
				finish();
			}
		}
	};

	/**
	 * 传入参数，进到SelectPhotoActivity界面
	 */
	public static void startSelectPhotoActivity(Context mc, String path) {
		Intent goit = new Intent(mc, SelectPhotoActivity.class);
		goit.putExtra("path", path);
		mc.startActivity(goit);
	}

}
