/*
 * Builds a camera preview frame by hand with a QR code at its centre and sends it to the decode
 * thread's handler. It then polls the main looper for the reply and checks the reply's type, the
 * decoded text and the attached bitmap.
 */
package com.belnenia.ui.view.zxing.decoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import com.belnenia.R;
import com.belnenia.ui.view.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DecodeThreadTest {

	private Message result;

	/** 一帧横向的预览（640x480，Robolectric 相机的预览大小）正中有个二维码，解码线程认出其中的网址 */
	@Test
	public void decodesQrCodeInPreviewFrame() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The camera manager is set up and opened on a 320x470 surface before any frame is sent.
		CameraManager.init(app);
		SurfaceView surface = new SurfaceView(app);
		surface.layout(0, 0, 320, 470);
		CameraManager.get().openDriver(surface.getHolder(), surface);

		String url = "http://coupons.example/coupon/get_coupon_barcode?id=7";
		BitMatrix code = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 200, 200);
		int width = 640, height = 480;
		// This is a YUV 4:2:0 frame: width * height luma bytes followed by half as many chroma
		// bytes, 640 * 480 * 3 / 2 = 460800 in all.
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		// Luma is set to white (255) and chroma to neutral 128, which gives a plain white frame.
		Arrays.fill(frame, width * height, frame.length, (byte) 128);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					// Each dark module sets its luma byte to 0. The code is placed at x = 220, y =
					// 140, so its middle falls at 220 + 100 = 320 and 140 + 100 = 240, the centre
					// of 640x480.
					frame[(140 + y) * width + 220 + x] = 0;
				}
			}
		}

		// This handler runs on the main looper, so the reply arrives only when the test idles that
		// looper.
		DecodeThread thread = new DecodeThread(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The message is copied because Android recycles a Message once handleMessage
				// returns.
				result = Message.obtain(msg);
			}
		}, null, null);
		thread.start();
		// arg1 carries the width, arg2 the height and obj the frame bytes.
		Message.obtain(thread.getHandler(), R.id.decode, width, height, frame).sendToTarget();
		// Polls for up to 250 rounds of 20ms, about five seconds, and stops as soon as a reply has
		// arrived.
		for (int i = 0; i < 250 && result == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// Quit is sent before the assertions, so the thread is told to stop whether or not
		// decoding succeeded.
		Message.obtain(thread.getHandler(), R.id.quit).sendToTarget();

		assertEquals(R.id.decode_succeeded, result.what);
		assertEquals(url, ((Result) result.obj).getText());
		assertNotNull((Bitmap) result.getData().getParcelable(DecodeThread.BARCODE_BITMAP));
	}
}
