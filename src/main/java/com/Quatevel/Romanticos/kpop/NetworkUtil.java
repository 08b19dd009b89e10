package com.Quatevel.Romanticos.kpop;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection. AudioCacheService gives it the application
 * context in onCreate.
 */
public class NetworkUtil {
	private static Context context;

	static void init(Context context) {
		NetworkUtil.context = context.getApplicationContext();
	}

	public static boolean isAvailable() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
