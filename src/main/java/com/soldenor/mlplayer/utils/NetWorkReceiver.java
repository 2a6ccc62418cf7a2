/*
 * Handles connectivity broadcasts by writing the new state to the debug log: the active network's
 * type name when connected, or a lost message otherwise.
 */
package com.soldenor.mlplayer.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registered by CMMPlayer for CONNECTIVITY_ACTION. It only records the change in the debug log;
 * requests check the network themselves (CMGeneral.IsOffline).
 */
public class NetWorkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action reaching this receiver is ignored.
		if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			return;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Connected only when there is an active network and it reports itself connected;
		// getTypeName is read in that case alone, when info cannot be null.
		boolean connected = info != null && info.isConnected();
		LogUtils.d("NetWorkReceiver", connected ? "network connected: " + info.getTypeName() : "network lost");
	}
}
