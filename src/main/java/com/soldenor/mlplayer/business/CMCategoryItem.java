/*
 * Wraps one JSON node of the category tree. GetChildItem points another item at a child node
 * without copying it, so walking down the tree reuses items.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One node of the category tree: a top item (a menu entry with its type, course, news or train),
 * its tabs (the leading children marked "front") and below them the classification.
 */
public class CMCategoryItem {

	JSONObject mData = new JSONObject();

	public String GetID() {
		return mData.optString("id");
	}

	public String GetTitle() {
		return mData.optString("title");
	}

	public String GetType() {
		return mData.optString("type");
	}

	private JSONArray Children() {
		JSONArray children = mData.optJSONArray("children");
		return children == null ? new JSONArray() : children;
	}

	public int ChildItemCount() {
		return Children().length();
	}

	/** How many leading children are tabs. */
	public int FrontChildItemCount() {
		int n = 0;
		// Counting stops at the first child not marked front: for children marked true, true,
		// false, true the count is 2, and with no children it is 0.
		while (n < ChildItemCount() && Children().optJSONObject(n).optBoolean("front"))
			n++;
		return n;
	}

	/** Fills item with child i; false when there is none. */
	public boolean GetChildItem(int i, CMCategoryItem item) {
		JSONObject child = Children().optJSONObject(i);
		if (child == null)
			return false;
		item.mData = child;
		return true;
	}
}
