/*
 * Fetches the recent-content list through the shared list request with action "recent" and no
 * parameters, parsing every entry as a TBrowserItem.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

/** What the account opened lately (courses and news), latest first. */
public class CMRecentContent extends CMContenthandler<TBrowserItem> {

	public CMRecentContent(IMCommon.IMUpdateDataListener pUpdateDataListener) {
		super(pUpdateDataListener);
	}

	@Override
	protected TBrowserItem ParseItem(JSONObject json) {
		return new TBrowserItem(json);
	}

	public boolean Update() {
		return RequestList("recent");
	}
}
