/*
 * Searches groups through the inherited list paging, and sends create and join requests that share
 * one reply. That reply stores the returned group for Created and leaves the list as it was.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Groups of the learning server: search by name (update finished), create and join (simple
 * result; the created or joined group is then Created()).
 */
public class CMGroup extends CMContenthandler<TGroupInfoItem> {

	private TGroupInfoItem mCreated = null;

	public CMGroup(IMCommon.IMUpdateDataListener pUpdateDataListener, IMCommon.IMSimpleResultListener pSimpleResultListener) {
		SetListener(pUpdateDataListener, pSimpleResultListener);
	}

	@Override
	protected TGroupInfoItem ParseItem(JSONObject json) {
		return new TGroupInfoItem(json);
	}

	public boolean Search(String key) {
		return RequestList("groupsearch", "key", key);
	}

	public boolean Create(String name, String desc) {
		return Request(3, mGroupReply, "groupcreate", "name", name, "desc", desc);
	}

	public boolean Join(String id) {
		return Request(3, mGroupReply, "groupjoin", "id", id);
	}

	/** The group the last create or join gave. */
	public TGroupInfoItem Created() {
		return mCreated;
	}

	/**
	 * Create and Join both use this reply, which must hold a "group" object. Created keeps its old
	 * value, null at first, until such a reply arrives.
	 */
	private final Reply mGroupReply = new Reply() {
		@Override
		public int apply(JSONObject json) throws JSONException {
			mCreated = new TGroupInfoItem(json.getJSONObject("group"));
			return 0;
		}
	};
}
