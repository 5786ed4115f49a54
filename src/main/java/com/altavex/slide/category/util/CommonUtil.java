/*
 * Groups static Android helpers for the storage root, network state, toasts, screen size, a
 * width-based density bucket and filename suffixes. The methods are independent except that
 * getRootFilePath builds on hasSDCard and the density buckets come from Type.ScreenDensity.
 */
package com.altavex.slide.category.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.altavex.slide.category.model.Type;

public class CommonUtil {

	/**
	 * 获取是否有sdkcard
	 * 
	 * @return boolean
	 */
	public static boolean hasSDCard() {
		// True only for the fully mounted state, so a read-only mount counts as no card.
		return Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取系统的根目录
	 * 
	 * @return String
	 */
	public static String getRootFilePath() {
		// Both branches end in "/", so callers such as FileManager can append a relative path
		// directly.
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/";
		}
		return Environment.getDataDirectory().getAbsolutePath() + "/data/"; // filePath: /data/data/
	}

	/**
	 * 判断网路是否可用
	 * 
	 * @return boolean
	 */
	public static boolean checkNetState(Context context) {
		boolean netstate = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				// Returns at the first network in CONNECTED state; a missing manager, a null array
				// or no connected network all give false.
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						netstate = true;
						return netstate;
					}
				}
			}
		}
		return netstate;
	}

	/**
	 * 显示短时间的Toast提示
	 * 
	 * @param context
	 * @param tip
	 *            提示内容
	 */
	public static void showToask(Context context, String tip) {
		Toast toast = Toast.makeText(context, tip, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * [获得手机屏幕宽度]
	 * 
	 * @param context
	 * @return int 屏幕的宽度
	 */
	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Raw pixel width of the default display, read through the deprecated Display API.
		int width = display.getWidth();
		return width;
	}

	/**
	 * [获得手机屏幕高度]
	 * 
	 * @param context
	 * @return int 屏幕的高度
	 */
	@SuppressWarnings("deprecation")
	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int height = display.getHeight();
		return height;
	}

	/**
	 * 根据屏幕的宽度算出屏幕的密度类型，宽度超出范围时打印屏幕信息并返回MDPI
	 * 
	 * @param context
	 * @return ScreenDensity
	 */
	public static Type.ScreenDensity getScreenDencity(Context context) {
		// 获取屏幕的分辨率
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);
		dm = context.getResources().getDisplayMetrics();
		StringBuffer info;
		int screenWidth = dm.widthPixels;
		int screenHeight;
		float logicalDensity;
		float xDpi;
		float yDpi;
		// Buckets by widthPixels alone, which follows the current orientation: a 720-wide screen
		// gives XHDPI (640 ≤ 720 < 1100), while 1440 passes every test and ends as MDPI below.
		if (screenWidth < 400)
			return Type.ScreenDensity.LDPI;

		if (screenWidth < 500)
			return Type.ScreenDensity.MDPI;

		if (screenWidth < 640)
			return Type.ScreenDensity.HDPI;

		if (screenWidth < 1100)
			return Type.ScreenDensity.XHDPI;

		if (screenWidth < 1300)
			return Type.ScreenDensity.XXHDPI;

		else {
			// Widths of 1300 or more log the full metrics at error level and fall back to MDPI.
			screenHeight = dm.heightPixels;
			logicalDensity = dm.density;
			xDpi = dm.xdpi;
			yDpi = dm.ydpi;
			// 写字符串
			info = new StringBuffer();
			info.append("屏幕分辨率为:" + dm.widthPixels + " * " + dm.heightPixels
					+ "\n");
			info.append("绝对宽度:" + screenWidth + "pixels\n");
			info.append("绝对高度:" + screenHeight + "pixels\n");
			info.append("逻辑密度:" + logicalDensity + "\n");
			info.append("X 维 :" + xDpi + "像素每英尺\n");
			info.append("Y 维 :" + yDpi + "像素每英尺\n");
			Log.e("1", info.toString());
			return Type.ScreenDensity.MDPI;
		}
	}

	/**
	 * 得到从最后一个"."开始的后缀部分，没有"."时原样返回
	 * 
	 * @param fileNameWhole
	 * @return
	 */
	public static String getFileSuffix(String fileNameWhole) {
		// The suffix keeps its dot and starts at the last dot, so "a.b.pdf" gives ".pdf"; null,
		// empty or dotless input comes back unchanged, so "readme" returns "readme".
		if (fileNameWhole == null || "".equals(fileNameWhole)
				|| !fileNameWhole.contains(".")) {
			return fileNameWhole;
		} else {
			String suffix = fileNameWhole
					.substring(fileNameWhole.lastIndexOf("."),
							fileNameWhole.length());
			return suffix;
		}
	}

	/**
	 * 移除文件名的后缀
	 * 
	 * @param fileName
	 * @return
	 */
	public static String removeFileSuffix(String fileName) {
		if (fileName == null || "".equals(fileName) || !fileName.contains(".")) {
			return fileName;
		} else {
			// Cuts at the last dot and trims what is left: "my deck .ppt" gives "my deck",
			// "a.tar.gz" gives "a.tar", and ".zip" gives an empty string.
			String suffix = fileName.substring(fileName.lastIndexOf("."),
					fileName.length());
			String fileNameWithoutSuffix = fileName.substring(0,
					fileName.length() - suffix.length());
			return fileNameWithoutSuffix.trim();
		}
	}
}
