/*
 * Every check looks only at the active network. When there is no active network or no
 * ConnectivityManager, every check returns false. The type checks need the active network to be
 * connected and of that type, so isWifiAvailable is false while mobile data is active, even with
 * Wi-Fi in range.
 */
package com.briletro.citro.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state from ConnectivityManager.
 */
public class ConnectivityCheck {

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This guard covers a missing ConnectivityManager, so the callers only ever have to check
		// for null.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** True while a network is connected or connecting. */
	public static boolean isOnline(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnectedOrConnecting();
	}

	/** True while a network is connected. */
	public static boolean isConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiAvailable(Context context) {
		return isConnectedType(context, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isMobileAvailable(Context context) {
		return isConnectedType(context, ConnectivityManager.TYPE_MOBILE);
	}

	private static boolean isConnectedType(Context context, int type) {
		NetworkInfo info = activeNetwork(context);
		// A connected network is required here, unlike isOnline, which also accepts a network that
		// is still connecting.
		return info != null && info.isConnected() && info.getType() == type;
	}
}
