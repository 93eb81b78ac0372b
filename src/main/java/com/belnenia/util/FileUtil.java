/*
 * Holds file helpers: recursive delete, UTF-8 string save and load from a path or from assets, and
 * bitmap helpers. The bitmap helpers first decode with a power-of-two inSampleSize from
 * decodeSampled, then crop to a square thumbnail or shrink and save a JPEG. Streams are closed
 * through close(), which only logs a failure.
 */
package com.belnenia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.belnenia.Global;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件操作工具类
 */
public class FileUtil {

	/** 删除文件，或连同内容删除文件夹 */
	public static void deleteFolderOrFile(String path) {
		deleteFile(new File(path));
	}

	/**
	 * listFiles() is null for a plain file, so a file is deleted directly; directory contents go
	 * first because a directory has to be empty before delete() can remove it.
	 */
	private static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/** 以 UTF-8 写入字符串，覆盖原文件 */
	public static void saveFile(String path, String content) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			out.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/** 读出整个文件为字符串；读不到时返回 null */
	public static String readFile(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			return readString(in);
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	/** 读 assets 下的文本文件 */
	public static String getFromAssets(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			return readString(in);
		} catch (IOException e) {
			e.printStackTrace();
			// Unlike readFile, failure here yields an empty string, which callers cannot tell
			// apart from an empty asset.
			return "";
		} finally {
			close(in);
		}
	}

	/** 列表用的方形缩略图，边长 size */
	public static Bitmap getThumBitmap(String path, int size) {
		Bitmap bitmap = decodeSampled(path, size);
		if (bitmap == null) {
			return null;
		}
		// extractThumbnail centre-crops to size by size and, with OPTIONS_RECYCLE_INPUT, recycles
		// the decoded bitmap.
		return ThumbnailUtils.extractThumbnail(bitmap, size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * 把图片压缩到长边不超过 maxSize，存为 Global.PHOTO_PATH 下新的 jpg，返回其路径；失败返回 null
	 */
	public static String getComp(String srcPath, int maxSize) {
		Bitmap bitmap = decodeSampled(srcPath, maxSize);
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// decodeSampled keeps the short side at or above maxSize, so the long side is usually
		// still too big: a 4000×3000 photo with maxSize 1000 decodes at sample 2 to 2000×1500,
		// then scales by 0.5 to 1000×750.
		if (Math.max(w, h) > maxSize) {
			float scale = (float) maxSize / Math.max(w, h);
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(w * scale), Math.round(h * scale), true);
			// createScaledBitmap can hand back the same object, which must not be recycled here.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		File out = new File(Global.PHOTO_PATH, "comp_" + System.currentTimeMillis() + "_" + srcPath.hashCode() + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			return out.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(fos);
			// The bitmap is recycled in every case, since only the file path leaves this method.
			bitmap.recycle();
		}
	}

	/** 按 2 的幂采样解码，使短边仍不小于 minSize */
	private static Bitmap decodeSampled(String path, int minSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (Math.min(opts.outWidth, opts.outHeight) / (sample * 2) >= minSize) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	private static String readString(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toString("UTF-8");
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
