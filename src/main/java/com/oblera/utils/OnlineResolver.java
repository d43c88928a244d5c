/*
 * Keeps one process-wide wrapper around the system ConnectivityManager to report whether a network
 * is up. init must run before getInstanse, which returns null until then; later init calls keep
 * the first instance and ignore their context.
 */
package com.oblera.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class OnlineResolver {
	private static OnlineResolver instanse;

	private ConnectivityManager connManager;

	private OnlineResolver(Context appContext) {
		connManager = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static void init(Context appContext) {
		if (instanse == null) {
			instanse = new OnlineResolver(appContext);
		}
	}

	public static OnlineResolver getInstanse() {
		return instanse;
	}

	public boolean isOnline() {
		NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
		// A connection still being set up counts as online, so true does not promise the link can
		// carry data yet.
		return activeNetwork != null
				&& activeNetwork.isConnectedOrConnecting();
	}
}
