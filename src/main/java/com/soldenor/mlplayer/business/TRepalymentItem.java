/*
 * Does not extend CMBase, so it makes no requests of its own. It reads its JSON with the opt
 * getters, which give empty strings, 0 or false for missing keys. The comment text comes from
 * "content" and the liked flag from "liked".
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

/** One comment (of CMComment) or one reply to a comment (of CMRepalycomment). */
public class TRepalymentItem {

	private final JSONObject mData;

	public TRepalymentItem(JSONObject json) {
		mData = json;
	}

	public String GetID() {
		return mData.optString("id");
	}

	public String GetHeadImage() {
		return mData.optString("headimage");
	}

	public String GetFullName() {
		return mData.optString("fullname");
	}

	public String GetComment() {
		return mData.optString("content");
	}

	public String GetDatetime() {
		return mData.optString("datetime");
	}

	/** Likes of a comment. */
	public int GetPV() {
		return mData.optInt("pv");
	}

	/** Whether the account liked the comment. */
	public boolean GetIsLiked() {
		return mData.optBoolean("liked");
	}

	public int GetReplyCount() {
		return mData.optInt("replycount");
	}
}
