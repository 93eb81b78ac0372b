/*
 * Drives the scan loop on the main thread as a small state machine: PREVIEW while frames are being
 * decoded, SUCCESS after a result until a restart, and DONE after quitting. Its constructor starts
 * the decode thread and the preview. It then trades messages with the decode thread's handler: a
 * failed frame asks the camera for the next one, and a success hands the result and its thumbnail
 * to the activity. Focus is requested again each time it completes while in PREVIEW.
 */
package com.belnenia.ui.view.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.belnenia.R;
import com.belnenia.ui.me.SaleScanActivity;
import com.belnenia.ui.view.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

/**
 * 扫码页的主线程 Handler：开预览后一帧一帧地交给解码线程，没解出就要下一帧，解出后交给
 * SaleScanActivity.handleDecode 并停下，直到收到 R.id.restart_preview；预览中定时对焦。
 */
public final class CaptureActivityHandler extends Handler {

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final SaleScanActivity activity;
	private final DecodeThread decodeThread;
	private State state;

	public CaptureActivityHandler(SaleScanActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		decodeThread = new DecodeThread(this, decodeFormats, characterSet);
		decodeThread.start();
		// Starting in SUCCESS lets the guard in restartPreviewAndDecode pass, which requests the
		// first frame and the first focus.
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.auto_focus:
			// 解出码后就不再对焦
			if (state == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			}
			break;
		case R.id.restart_preview:
			restartPreviewAndDecode();
			break;
		case R.id.decode_succeeded:
			state = State.SUCCESS;
			Bitmap barcode = message.getData().getParcelable(DecodeThread.BARCODE_BITMAP);
			activity.handleDecode((Result) message.obj, barcode);
			break;
		case R.id.decode_failed:
			// Each failed frame asks for exactly one more, so only one frame is in flight at a
			// time.
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			break;
		}
	}

	public void quitSynchronously() {
		// DONE stops the focus loop and makes restart requests do nothing.
		state = State.DONE;
		CameraManager.get().stopPreview();
		// The quit message stops the decode thread's looper, and join waits for that thread to
		// end. If the wait is interrupted, the interrupt flag is restored.
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// 不再理会还在路上的结果
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private void restartPreviewAndDecode() {
		// Runs only from SUCCESS, so a restart during PREVIEW or after quitting doesn't request
		// frames twice.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			activity.drawViewfinder();
		}
	}
}
