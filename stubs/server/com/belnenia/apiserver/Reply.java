package com.belnenia.apiserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer envelope that BaseInPacket reads: {"ret": code, "msg": text, "data": ...}; ret 0 is
 * success (ResultData.SUCCESS), any other code shows msg in the app.
 */
public final class Reply {

	/** check_login_state: the token is not (or no longer) valid; MainActivity2 opens LoginActivity. */
	public static final int LOGIN_EXPIRED = 301;
	/** A path that needs a signed-in user got no valid uid and token (CodeFilter.CODE_JUMP_LOGIN). */
	public static final int NEED_LOGIN = 80001;
	public static final int MISSING_FIELD = 10001;
	public static final int BAD_VALUE = 10002;
	public static final int NOT_FOUND = 10004;

	private Reply() {
	}

	/** Thrown by a handler or a Request check; the server answers it with error(code, message). */
	public static final class Error extends RuntimeException {
		public final int code;

		public Error(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	public static JSONObject ok(Object data) {
		return ok(data, "");
	}

	public static JSONObject ok(Object data, String msg) {
		JSONObject json = envelope(0, msg);
		put(json, "data", data == null ? JSONObject.NULL : data);
		return json;
	}

	public static JSONObject error(int code, String msg) {
		return envelope(code, msg);
	}

	/** Page `page` (from 1) of `size` entries of list, as an array. */
	public static JSONArray page(List<JSONObject> list, int page, int size) {
		JSONArray array = new JSONArray();
		int from = Math.max(page - 1, 0) * size;
		for (int i = from; i < list.size() && i < from + size; i++) {
			array.put(list.get(i));
		}
		return array;
	}

	/** A JSON object of alternating keys and values: obj("uid", 1, "nickname", "小美"). */
	public static JSONObject obj(Object... keysAndValues) {
		JSONObject json = new JSONObject();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			put(json, (String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return json;
	}

	/** A PNG of code as a Code 128 barcode, black on white, for the barcode downloads. */
	public static byte[] code128Png(String code, int width, int height) throws IOException {
		BitMatrix bars = new Code128Writer().encode(code, BarcodeFormat.CODE_128, width, height);
		BufferedImage image = new BufferedImage(bars.getWidth(), bars.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
		for (int x = 0; x < bars.getWidth(); x++) {
			for (int y = 0; y < bars.getHeight(); y++) {
				image.setRGB(x, y, bars.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private static JSONObject envelope(int code, String msg) {
		return obj("ret", code, "msg", msg);
	}

	private static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(key, e);
		}
	}
}
