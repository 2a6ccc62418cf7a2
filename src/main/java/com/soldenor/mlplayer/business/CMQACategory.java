/*
 * Holds one shared Q&A category list. UpdateData requests it, and the reply rebuilds mItems from
 * scratch, each entry building its own children. mRunning tracks whether that request is under
 * way.
 */
package com.soldenor.mlplayer.business;

import android.os.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** The two-level Q&A category tree, shared by the screens. */
public class CMQACategory extends CMBase {

	private static CMQACategory sInstance;
	private final ArrayList<CMQACategoryItem> mItems = new ArrayList<CMQACategoryItem>();
	private boolean mRunning = false;

	public static CMQACategory GetInstance() {
		if (sInstance == null)
			sInstance = new CMQACategory();
		return sInstance;
	}

	public boolean UpdateData() {
		// Set before the request starts; it turns false again on Cancel or when the msgType 2
		// message comes back through OnMessage.
		mRunning = true;
		return Request(2, new Reply() {
			@Override
			public int apply(JSONObject json) throws JSONException {
				mItems.clear();
				JSONArray items = json.optJSONArray("items");
				for (int i = 0; items != null && i < items.length(); i++)
					mItems.add(new CMQACategoryItem(items.getJSONObject(i)));
				return mItems.isEmpty() ? 4 : 0;
			}
		}, "qa_categories");
	}

	public boolean IsRunning() {
		return mRunning;
	}

	@Override
	public void Cancel() {
		super.Cancel();
		mRunning = false;
	}

	/** The number of top-level categories. */
	public int GetItemCount() {
		return mItems.size();
	}

	public int TopItemCount() {
		return mItems.size();
	}

	public CMQACategoryItem GetTopItem(int i) {
		return i >= 0 && i < mItems.size() ? mItems.get(i) : null;
	}

	@Override
	protected void OnMessage(Message msg) {
		// Cleared before super runs, whatever result the message carries.
		if (msg.what == 2)
			mRunning = false;
		super.OnMessage(msg);
	}
}
