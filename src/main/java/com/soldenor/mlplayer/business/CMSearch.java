/*
 * Runs list searches through the inherited RequestList and keeps a history of typed keys in the
 * private shared preferences "search", as one JSON array string under "recent". Only Search
 * records a key. CategorySearch sends a key id as "keyid" and leaves the history untouched.
 */
package com.soldenor.mlplayer.business;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldenor.mlplayer.CMGlobal;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search results of courses or news (flag), page by page. The keys searched are kept on the
 * device as recent keys, the latest first.
 */
public class CMSearch extends CMContenthandler<TBrowserItem> {

	private static final int MAX_RECENT = 10;

	public CMSearch(IMCommon.IMUpdateDataListener pUpdateDataListener) {
		super(pUpdateDataListener);
	}

	@Override
	protected TBrowserItem ParseItem(JSONObject json) {
		return new TBrowserItem(json);
	}

	public boolean Search(String flag, String key) {
		// The key is recorded before the request is made, so it is kept even when the search
		// fails.
		AddRecentKey(key);
		return RequestList("search", "flag", flag, "key", key);
	}

	/** The items of a course key (CMcourseSeachitem): key is its id, title its text. */
	public boolean CategorySearch(String flag, String key, String title) {
		return RequestList("search", "flag", flag, "keyid", key);
	}

	public int GetRecentKeyCount() {
		return RecentKeys().length();
	}

	public String GetRecentKeyItem(int i) {
		return RecentKeys().optString(i);
	}

	private static SharedPreferences Prefs() {
		return CMGlobal.mApp.getSharedPreferences("search", Context.MODE_PRIVATE);
	}

	private static JSONArray RecentKeys() {
		try {
			// Missing or unparsable stored text falls back to an empty array instead of throwing.
			return new JSONArray(Prefs().getString("recent", "[]"));
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	static void AddRecentKey(String key) {
		JSONArray old = RecentKeys();
		// The new key goes first, then the older keys minus any equal to it, stopping at
		// MAX_RECENT. With ten keys stored, a new key pushes out the oldest. Searching the third
		// key again moves it to the front without a duplicate.
		JSONArray keys = new JSONArray().put(key);
		for (int i = 0; i < old.length() && keys.length() < MAX_RECENT; i++)
			if (!key.equals(old.optString(i)))
				keys.put(old.optString(i));
		Prefs().edit().putString("recent", keys.toString()).apply();
	}
}
