/*
 * Collects stateless helpers: dp conversion, file copy and delete, a geo intent, soft-keyboard
 * control, an email check, device and version info, a foreground check, Uri-to-path lookup, and
 * bitmap decoding and rotation. The getOptionBitmap overloads all end in decodeFit, which reads
 * the image bounds first, picks a power-of-two inSampleSize and then scales exactly, so a large
 * image is never decoded at full size.
 */
package com.belnenia.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belnenia.GApp;
import com.belnenia.Global;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 常用工具方法
 */
public class Utils {

	public static int dipToPx(Context context, int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}

	/**
	 * 把文件（如图片加载器的磁盘缓存文件，没有扩展名）复制成 Global.PHOTO_PATH 下的 jpg，供分享用。
	 * 返回副本路径；源文件不存在或复制失败时返回 null。
	 */
	public static String copyFileTo(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		// The copy is named after the source file, so copying the same file again overwrites the
		// earlier share file.
		File dest = new File(Global.PHOTO_PATH, "share_" + file.getName() + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(file);
			out = new FileOutputStream(dest);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return dest.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 删除图片文件；是文件夹时删掉其中的文件，文件夹本身保留 */
	public static void delPicByPath(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		// Each child goes through FileUtil.deleteFolderOrFile, so sub-folders are removed with
		// their contents while this folder remains.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					FileUtil.deleteFolderOrFile(child.getAbsolutePath());
				}
			}
		} else {
			file.delete();
		}
	}

	/** 用地图/导航应用打开该坐标（geo: 链接，由用户选择应用） */
	public static void gotoOtherNavi(Context context, double lat, double lng) {
		// The coordinates appear both as the geo point and as the q query; the chooser is shown
		// even when one app is set as the default.
		Uri uri = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(Intent.createChooser(intent, "选择导航应用"));
	}

	public static void showSoftInputMethod(View view) {
		if (view == null) {
			return;
		}
		// showSoftInput acts only on a view that has focus, so focus is requested first.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideSoftInputMethod(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** 邮箱格式校验 */
	public static boolean isVaildEmail(String email) {
		// Null gives false instead of reaching the matcher.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static String getDeviceId() {
		return Settings.Secure.getString(GApp.instance().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getVersionName(GApp app) {
		return getBaseAppVersionName(app);
	}

	/** 清单里的 versionName，如 "2.1.3"；取不到时返回 "" */
	public static String getBaseAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static int getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 asks only for basic package fields such as versionName and versionCode; a
			// missing package yields null, which the callers turn into "" or 0.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 下载的安装包是否完整可解析 */
	public static boolean isApkAvailable(String filePath) {
		PackageManager pm = GApp.instance().getPackageManager();
		// getPackageArchiveInfo parses the file and returns null for a truncated or non-APK file.
		return pm.getPackageArchiveInfo(filePath, 0) != null;
	}

	/** 本应用进程是否在前台 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Only the process whose name equals the package name counts, so a separate process
			// with a ":" suffix is never seen as foreground.
			if (process.processName.equals(packageName)
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/** 从选图返回的 Uri 得到文件路径：file:// 直接取，content:// 查 MediaStore 的 DATA 列 */
	public static String getFilePath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws IllegalArgumentException when the provider lacks
				// the DATA column.
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/** 解码图片，长边不超过 maxSize；解码失败返回 null */
	public static Bitmap getOptionBitmap(String path, int maxSize) {
		return getOptionBitmap(path, maxSize, maxSize);
	}

	/** 解码图片，缩到 width x height 以内（保持比例） */
	public static Bitmap getOptionBitmap(String path, int width, int height) {
		return decodeFit(path, null, width, height);
	}

	public static Bitmap getOptionBitmap(byte[] data, int maxSize) {
		return decodeFit(null, data, maxSize, maxSize);
	}

	private static Bitmap decodeFit(String path, byte[] data, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		decode(path, data, opts);
		int srcW = opts.outWidth;
		int srcH = opts.outHeight;
		// A bounds pass that fails leaves non-positive sizes, so undecodable input returns null
		// before the full decode.
		if (srcW <= 0 || srcH <= 0) {
			return null;
		}
		// scale fits both limits: 4000×3000 into 1000×1000 gives min(0.25, 0.333) = 0.25.
		float scale = Math.min((float) width / srcW, (float) height / srcH);
		// 先按 2 的幂采样（不小于目标大小），再精确缩放
		int sample = 1;
		// Doubling stops while the sampled image is still at least the target size: with scale
		// 0.25, sample goes to 2, then 4, and stops before 8, so the decode is 1000×750, already
		// matches, and skips createScaledBitmap.
		while (sample * 2 * scale <= 1) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = decode(path, data, opts);
		// A scale of 1 or more means the image already fits; it is never enlarged.
		if (bitmap == null || scale >= 1) {
			return bitmap;
		}
		// Math.max keeps a side at 1 px for very thin images that would otherwise round to 0.
		int w = Math.max(1, Math.round(srcW * scale));
		int h = Math.max(1, Math.round(srcH * scale));
		if (bitmap.getWidth() == w && bitmap.getHeight() == h) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
		bitmap.recycle();
		return scaled;
	}

	/**
	 * Byte data takes precedence; the path is used only when data is null.
	 */
	private static Bitmap decode(String path, byte[] data, BitmapFactory.Options opts) {
		if (data != null) {
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		}
		return BitmapFactory.decodeFile(path, opts);
	}

	/** 顺时针旋转 degree 度 */
	public static Bitmap rotationBitmap(Bitmap bitmap, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Filtering smooths the rotated pixels; the source bitmap is not recycled here.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 左右镜像后再旋转 degree 度（前置摄像头） */
	public static Bitmap rotationMirrorBitmap(Bitmap bitmap, int degree) {
		Matrix matrix = new Matrix();
		// postScale then postRotate mirrors first and then rotates the mirrored image.
		matrix.postScale(-1, 1);
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
