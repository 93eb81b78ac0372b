/*
 * Checks the e-mail pattern and the downscaling decode of JPEG bytes.
 */
package com.belnenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void isVaildEmail() {
		assertTrue(Utils.isVaildEmail("li.ming_01@mail.example.com"));
		// The three rejected inputs are a domain without a dot, a space in the name, and a bare
		// phone number.
		assertFalse(Utils.isVaildEmail("liming@example"));
		assertFalse(Utils.isVaildEmail("li ming@example.com"));
		assertFalse(Utils.isVaildEmail("13800138000"));
	}

	/** 拍照得到的 jpeg 按 480 限制解码，保持比例 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void getOptionBitmapBoundsLongSide() {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
		// A 2000x1000 image limited to 480 becomes 480x240, which keeps its 2:1 ratio.
		Bitmap b = Utils.getOptionBitmap(jpeg.toByteArray(), 480);
		assertEquals(480, b.getWidth());
		assertEquals(240, b.getHeight());
	}
}
