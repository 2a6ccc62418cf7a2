// Stand-in for Smack 4.0's SmackAndroid, which no served Smack has: init hands on to
// smack-android 4.1.9's own initializer (hostname verifier and Base64 encoders for Android).
package org.jivesoftware.smack;

import android.content.Context;

import org.jivesoftware.smack.android.AndroidSmackInitializer;

public class SmackAndroid {

	private static SmackAndroid sInstance;

	private SmackAndroid() {
		new AndroidSmackInitializer().initialize();
	}

	/**
	 * The context goes unused here, unlike Smack 4.0, which uses it for its Android connectivity
	 * and DNS setup.
	 */
	public static synchronized SmackAndroid init(Context context) {
		if (sInstance == null) {
			sInstance = new SmackAndroid();
		}
		return sInstance;
	}
}
