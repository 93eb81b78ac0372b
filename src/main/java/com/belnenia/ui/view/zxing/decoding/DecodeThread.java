/*
 * Runs a background thread with its own Looper, on which run() builds a DecodeHandler from the
 * hints set up in the constructor. Other threads fetch that handler with getHandler(), which
 * blocks on a one-shot latch until run() has created it, so start() must come first or the caller
 * waits forever. The format hint falls back to QR_CODE alone when the list is null or empty, and
 * the charset hint is set only when a charset is given.
 */
package com.belnenia.ui.view.zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程：自带 Looper，它上面的 DecodeHandler 解 R.id.decode 消息里的预览帧，
 * 结果（R.id.decode_succeeded / R.id.decode_failed）发给 resultHandler。没给格式时只认二维码。
 */
public final class DecodeThread extends Thread {

	public static final String BARCODE_BITMAP = "barcode_bitmap";

	private final Handler resultHandler;
	private final Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	public DecodeThread(Handler resultHandler, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.resultHandler = resultHandler;
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.add(BarcodeFormat.QR_CODE);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
	}

	/** 等线程建好 Handler 再返回 */
	public Handler getHandler() {
		try {
			handlerInitLatch.await();
		} catch (InterruptedException e) {
			// The interrupt flag is restored, and the handler returned in that case may still be
			// null.
			Thread.currentThread().interrupt();
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(resultHandler, hints);
		handlerInitLatch.countDown();
		Looper.loop();
	}
}
