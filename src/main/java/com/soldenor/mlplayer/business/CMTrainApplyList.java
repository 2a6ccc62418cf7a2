/*
 * Requests the "trainapplys" list and wraps each entry in a TTrainApplyItem whose state object
 * holds the entry's JSON as its values.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

/** The trainings open for application. */
public class CMTrainApplyList extends CMContenthandler<TTrainApplyItem> {

	public CMTrainApplyList(IMCommon.IMUpdateDataListener listener) {
		super(listener);
	}

	public boolean Request() {
		return RequestList("trainapplys");
	}

	@Override
	protected TTrainApplyItem ParseItem(JSONObject json) {
		TTrainApplyItem item = new TTrainApplyItem();
		// The entry's JSON object is assigned as it is, not copied.
		item.mState.mData = json;
		return item;
	}
}
