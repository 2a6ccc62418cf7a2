/*
 * Loads the account's trainings through the inherited list paging; each item keeps its server
 * values in mState.mData rather than in a field of its own.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

/** The trainings the account takes part in. */
public class CMMyTrainList extends CMContenthandler<TMyTrainItem> {

	public CMMyTrainList(IMCommon.IMUpdateDataListener listener) {
		super(listener);
	}

	public boolean Request() {
		return RequestList("mytrains");
	}

	@Override
	protected TMyTrainItem ParseItem(JSONObject json) {
		TMyTrainItem item = new TMyTrainItem();
		item.mState.mData = json;
		return item;
	}
}
