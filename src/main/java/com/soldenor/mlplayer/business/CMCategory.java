/*
 * Holds the category tree as one shared instance. Update asks the server for it and the reply
 * replaces the top-level array; size, get and GetTopItem read from that array until the next
 * Update.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONArray;
import org.json.JSONObject;

/** The category tree of the learning server; Update loads it (msgType 2). */
public class CMCategory extends CMBase {

	private static CMCategory sInstance = null;
	private JSONArray mTop = new JSONArray();

	public static CMCategory GetInstance() {
		if (sInstance == null)
			sInstance = new CMCategory();
		return sInstance;
	}

	public boolean Update() {
		return Request(2, new Reply() {
			@Override
			public int apply(JSONObject json) {
				mTop = json.optJSONArray("items");
				if (mTop == null)
					mTop = new JSONArray();
				return mTop.length() == 0 ? 4 : 0;
			}
		}, "category");
	}

	public int size() {
		return mTop.length();
	}

	/**
	 * Out of range, the returned item keeps its own empty values, so its getters give "" rather
	 * than failing.
	 */
	public CMCategoryItem get(int index) {
		CMCategoryItem item = new CMCategoryItem();
		GetTopItem(index, item);
		return item;
	}

	/** Fills item with top item index; false when there is none. */
	public boolean GetTopItem(int index, CMCategoryItem item) {
		JSONObject top = mTop.optJSONObject(index);
		if (top == null)
			return false;
		item.mData = top;
		return true;
	}
}
