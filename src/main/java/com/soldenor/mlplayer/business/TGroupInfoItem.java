/*
 * Wraps one group's JSON and edits its name or description through the "groupupdate" action. A
 * reply with a "group" object replaces mData, so the getters show the server's values afterwards.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONException;
import org.json.JSONObject;

/** One chat group of the learning server; its id names its chat room. */
public class TGroupInfoItem extends CMBase {

	public TGroupInfoItem() {
	}

	public TGroupInfoItem(JSONObject json) {
		mData = json;
	}

	public String GetID() {
		return Str("id");
	}

	public void SetID(String id) {
		Set("id", id);
	}

	public String GetName() {
		return Str("name");
	}

	public String GetDescription() {
		return Str("desc");
	}

	public String GetIconUrl() {
		return Str("icon");
	}

	public int GetMemberCount() {
		return Int("count");
	}

	public boolean GetIsMember() {
		return Bool("ismember");
	}

	public boolean updateGruopInfoWithName(String name) {
		return Update("name", name);
	}

	public boolean updateGruopInfoWithDesc(String desc) {
		return Update("desc", desc);
	}

	private boolean Update(String name, String value) {
		// Reported as an update (type 2). The changed field travels under its own key, for example
		// updateGruopInfoWithName sends "name".
		return Request(2, new Reply() {
			@Override
			public int apply(JSONObject json) throws JSONException {
				mData = json.getJSONObject("group");
				return 0;
			}
		}, "groupupdate", "id", GetID(), name, value);
	}
}
