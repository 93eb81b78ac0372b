/*
 * Runs on the decode thread and turns one preview frame at a time into a scan result. It rotates
 * the frame's luminance plane a quarter turn to match the portrait view. It then crops the framing
 * square through CameraManager and feeds it to a MultiFormatReader set up with the given hints.
 * The outcome goes back to resultHandler as decode_succeeded with a thumbnail bitmap, or as
 * decode_failed.
 */
package com.belnenia.ui.view.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belnenia.R;
import com.belnenia.ui.view.zxing.camera.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

/**
 * 在解码线程上解一帧预览（R.id.decode：obj 为 YUV 数据，arg1 宽，arg2 高）：
 * 把帧转 90 度成竖屏所见，切出取景框，用 MultiFormatReader 解。R.id.quit 结束线程。
 */
final class DecodeHandler extends Handler {

	private final Handler resultHandler;
	/**
	 * One reader is reused for every frame and reset after each decode.
	 */
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();

	DecodeHandler(Handler resultHandler, Hashtable<DecodeHintType, Object> hints) {
		this.resultHandler = resultHandler;
		multiFormatReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode) {
			decode((byte[]) message.obj, message.arg1, message.arg2);
		} else if (message.what == R.id.quit) {
			// Quits the looper of the thread this handler runs on, which ends its message loop.
			Looper.myLooper().quit();
		}
	}

	private void decode(byte[] data, int width, int height) {
		// 相机的帧是横的，转 90 度（只转亮度平面）
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				rotated[x * height + height - y - 1] = data[x + y * width];
			}
		}
		// Width and height are swapped because the rotated frame is height wide and width tall.
		PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(rotated, height, width);
		Result rawResult = null;
		try {
			rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException re) {
			// 这一帧里没有码
		} finally {
			// Resetting in finally clears the reader's state whether or not a code was found.
			multiFormatReader.reset();
		}

		if (rawResult != null) {
			Message message = Message.obtain(resultHandler, R.id.decode_succeeded, rawResult);
			Bundle bundle = new Bundle();
			// Builds a thumbnail of the cropped area. The stride equals the thumbnail width
			// because the rows are packed.
			int[] pixels = source.renderThumbnail();
			bundle.putParcelable(DecodeThread.BARCODE_BITMAP, Bitmap.createBitmap(pixels, 0, source.getThumbnailWidth(),
					source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
			message.setData(bundle);
			message.sendToTarget();
		} else {
			Message.obtain(resultHandler, R.id.decode_failed).sendToTarget();
		}
	}
}
