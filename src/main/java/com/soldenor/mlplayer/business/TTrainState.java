/*
 * Keeps one training item's values in mData. Fetch replaces them from a reply's "item" object, and
 * CopyFrom gives this state its own copy, so later edits stay separate.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a given training item (TMyTrainItem, TTrainApplyItem) kept natively: its values as the
 * server sends them, and its requests. The item overrides OnMessage to hand the results on to its
 * own callback().
 */
class TTrainState extends CMBase {

	/**
	 * Posts action for the item; a done answer's "item" replaces the values. Refresh reports as a
	 * simple result (3), Update and RequestInfo as an update (2).
	 */
	boolean Fetch(int msgType, String action) {
		return Request(msgType, new Reply() {
			@Override
			public int apply(JSONObject json) throws JSONException {
				mData = json.getJSONObject("item");
				return 0;
			}
		}, action, "id", Str("id"));
	}

	/** Takes a deep copy of the other item's values. */
	void CopyFrom(TTrainState other) {
		try {
			// Going through text builds new nested objects, so neither side sees the other's later
			// changes. Text that cannot be parsed leaves an empty object.
			mData = new JSONObject(other.mData.toString());
		} catch (JSONException e) {
			mData = new JSONObject();
		}
	}
}
