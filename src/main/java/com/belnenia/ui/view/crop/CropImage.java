/*
 * Activity that crops a picture to a square and hands the result to the post editor. onCreate
 * decodes the image named by the "path" extra and shows it in a CropImageView. OK maps the crop
 * frame back to bitmap pixels and cuts that region out. It shrinks the region to at most 480 wide,
 * writes it as a JPEG under Global.PHOTO_PATH and starts DiscoveryEditActivity with that file's
 * path. Cancel just closes. The decoded bitmap belongs to this activity and is recycled in
 * onDestroy.
 */
package com.belnenia.ui.view.crop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.ui.discovery.DiscoveryEditActivity;
import com.belnenia.util.ToastUtil;
import com.belnenia.util.Utils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁图页：显示 path 的图和一个正方形裁剪框（CropImageView）。确定后把框里的部分（最大 480 见方）
 * 存成 Global.PHOTO_PATH 下的新 jpg，带着它的路径（"path"）去发帖编辑页；取消即关。
 */
public class CropImage extends BaseActivity implements View.OnClickListener {

	/** 发帖的图最大 480 见方，与 SelectPhotoActivity 切出的一样 */
	private static final int OUTPUT_SIZE = 480;

	private CropImageView imageView;
	private Bitmap bitmap;

	public static void startCropActivity(Context context, String path) {
		Intent intent = new Intent(context, CropImage.class);
		intent.putExtra("path", path);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_image);
		imageView = (CropImageView) findViewById(R.id.image);
		// 相册的图可能很大，解码时限在两倍输出大小内
		bitmap = Utils.getOptionBitmap(getIntent().getStringExtra("path"), OUTPUT_SIZE * 2);
		imageView.setImageBitmap(bitmap);
		findViewById(R.id.cancelBtn).setOnClickListener(this);
		findViewById(R.id.okBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelBtn:
			finish();
			break;
		case R.id.okBtn:
			saveCrop();
			break;
		}
	}

	private void saveCrop() {
		Rect r = imageView.getCropRect();
		// The rectangle is in bitmap pixels and has already been intersected with the bitmap
		// bounds by getCropRect.
		Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
		if (cropped.getWidth() > OUTPUT_SIZE) {
			// The height keeps the aspect ratio: a 900x900 crop becomes 480 x (480*900/900) =
			// 480x480. Crops 480 wide or less are saved unscaled.
			Bitmap scaled = Bitmap.createScaledBitmap(cropped, OUTPUT_SIZE, OUTPUT_SIZE * cropped.getHeight() / cropped.getWidth(), true);
			cropped.recycle();
			cropped = scaled;
		}
		// The timestamp in the name makes each crop write a new file.
		String path = Global.PHOTO_PATH + "/crop_" + System.currentTimeMillis() + ".jpg";
		try {
			FileOutputStream out = new FileOutputStream(path);
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			ToastUtil.showLong("保存图片失败！");
			return;
		} finally {
			// Runs on success and on failure, so the cropped copy is released before returning;
			// the source bitmap is kept for another attempt.
			cropped.recycle();
		}
		Intent editIt = new Intent(this, DiscoveryEditActivity.class);
		editIt.putExtra("path", path);
		startActivity(editIt);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}
}
