package com.talledor.duanzi.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/*
 * 网络状态
 */
public class NetworkUtil {

	private static NetworkInfo activeInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return null;
		}
		return cm.getActiveNetworkInfo();
	}

	// 是否有可用的网络
	public static boolean isnetWorkAvilable(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.isAvailable();
	}

	// 是否已连接网络
	public static boolean haveInternet(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络类型
	 * 
	 * @return 1:WIFI 2:移动网络 -1:没有网络
	 */
	public static int getAPNType(Context context) {
		NetworkInfo info = activeInfo(context);
		if (info == null || !info.isConnected()) {
			return -1;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		return 2;
	}
}
