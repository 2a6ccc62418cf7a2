/*
 * Holds one process-wide copy of the three hot-key lists, filled by GetHotKey from the "hotkeys"
 * reply. The getters read whatever the last reply stored, and empty arrays before any reply.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONArray;
import org.json.JSONObject;

/** The hot keys of course, news and Q&A search; GetHotKey loads them (msgType 2). */
public class CMSearchHotKey extends CMBase {

	private static CMSearchHotKey sInstance = null;
	private JSONArray mCourse = new JSONArray();
	private JSONArray mNews = new JSONArray();
	private JSONArray mQa = new JSONArray();

	public static CMSearchHotKey GetInstance() {
		// Created on the first call and reused afterwards, so every caller reads the same hot
		// keys.
		if (sInstance == null)
			sInstance = new CMSearchHotKey();
		return sInstance;
	}

	public boolean GetHotKey() {
		return Request(2, new Reply() {
			@Override
			public int apply(JSONObject json) {
				mCourse = json.optJSONArray("course");
				mNews = json.optJSONArray("news");
				mQa = json.optJSONArray("qa");
				// Gives 4 only when all three arrays are empty. Keys in any one category count as
				// loaded.
				return mCourse.length() + mNews.length() + mQa.length() == 0 ? 4 : 0;
			}
		}, "hotkeys");
	}

	public int GetCourseHotKeyItemCount() {
		return mCourse.length();
	}

	public String GetCourseHotKeyItem(int i) {
		// optString gives an empty string for an index out of range, and the same holds for the
		// other getters.
		return mCourse.optString(i);
	}

	public int GetNewsHotKeyItemCount() {
		return mNews.length();
	}

	public String GetNewsHotKeyItem(int i) {
		return mNews.optString(i);
	}

	public int GetQaHotKeyItemCount() {
		return mQa.length();
	}

	public String GetQaHotKeyItem(int i) {
		return mQa.optString(i);
	}
}
