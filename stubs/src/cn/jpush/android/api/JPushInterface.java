// Stand-in for the JPush push SDK, a cloud service: calls are accepted and do nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	private JPushInterface() {
	}

	public static void setDebugMode(boolean debug) {
	}

	/**
	 * Does nothing here, unlike JPush, whose init starts its push service.
	 */
	public static void init(Context context) {
	}
}
