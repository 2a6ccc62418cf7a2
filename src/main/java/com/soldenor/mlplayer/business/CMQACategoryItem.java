/*
 * Builds one category node from JSON, building its children at once in the constructor, so a top
 * item holds its whole subtree.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** One Q&A category with its child categories. */
public class CMQACategoryItem extends CMBase {

	private final ArrayList<CMQACategoryItem> mChildren = new ArrayList<CMQACategoryItem>();

	CMQACategoryItem(JSONObject json) throws JSONException {
		mData = json;
		JSONArray children = json.optJSONArray("children");
		// The recursion takes any depth; a child that is not a JSON object throws JSONException,
		// which fails the whole build.
		for (int i = 0; children != null && i < children.length(); i++)
			mChildren.add(new CMQACategoryItem(children.getJSONObject(i)));
	}

	public String GetID() {
		return Str("id");
	}

	public String GetCategoryTitle() {
		return Str("title");
	}

	public int ChildItemCount() {
		return mChildren.size();
	}

	public CMQACategoryItem GetChildItem(int i) {
		return i >= 0 && i < mChildren.size() ? mChildren.get(i) : null;
	}
}
