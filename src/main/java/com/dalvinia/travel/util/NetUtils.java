/*
 * Answers whether any network, or a mobile or Wi-Fi network in particular, is connected. Each
 * check asks the ConnectivityManager again and treats a missing NetworkInfo as not connected.
 */
package com.dalvinia.travel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state from the ConnectivityManager.
 */
public class NetUtils {

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getManager(context).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isMobileConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	public static boolean isWifiConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * getNetworkInfo returns null for a network type the device does not have, hence the null
	 * check.
	 */
	private static boolean isConnected(Context context, int type) {
		NetworkInfo info = getManager(context).getNetworkInfo(type);
		return info != null && info.isConnected();
	}

	private static ConnectivityManager getManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
