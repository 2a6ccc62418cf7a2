// Stand-in for the Umeng analytics SDK, a cloud service: calls are accepted and do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private MobclickAgent() {
	}

	public static void setDebugMode(boolean debug) {
	}

	/**
	 * Records nothing here, unlike Umeng, where onResume and onPause track sessions and pages.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
