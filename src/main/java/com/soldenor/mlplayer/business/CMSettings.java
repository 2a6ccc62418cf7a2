/*
 * Reads and writes single values in the private shared preferences file "settings" through one
 * shared instance. Writes use apply, so the next read sees the new value at once while storing
 * goes on in the background.
 */
package com.soldenor.mlplayer.business;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldenor.mlplayer.CMGlobal;

/**
 * The settings kept on the device: the account last logged in, shake to refresh, and the learning
 * server's address when it differs from the one in the settings file.
 */
public class CMSettings {

	private static final CMSettings sInstance = new CMSettings();

	private static SharedPreferences Prefs() {
		return CMGlobal.mApp.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public static CMSettings GetInstance() {
		return sInstance;
	}

	public String GetUserName() {
		// Empty string when no name has been stored yet.
		return Prefs().getString("username", "");
	}

	public void SetUserName(String name) {
		Prefs().edit().putString("username", name).apply();
	}

	public boolean GetShake() {
		return Prefs().getBoolean("shake", false);
	}

	public String GetServer() {
		return Prefs().getString("server", "");
	}

	public void SetServer(String url) {
		Prefs().edit().putString("server", url).apply();
	}
}
