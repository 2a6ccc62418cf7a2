/*
 * A read-only wrapper over one directory entry's JSON. ToJSON hands back the very object it wraps,
 * so a change made to the result also changes this item.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

/** One person of the contact directory, with the chat identity (jid) the server gives. */
public class TContactsItem extends CMBase {

	public TContactsItem(JSONObject json) {
		mData = json;
	}

	public JSONObject ToJSON() {
		// The same object, not a copy.
		return mData;
	}

	public String GetJid() {
		return Str("jid");
	}

	public String GetUserName() {
		return Str("username");
	}

	public String GetName() {
		return Str("name");
	}

	public String GetIcon() {
		return Str("icon");
	}

	public String GetMobilenumber() {
		return Str("mobilenumber");
	}

	public String GetPhonenumber() {
		return Str("phonenumber");
	}

	public String GetOrg() {
		return Str("org");
	}

	public String GetDep() {
		return Str("dep");
	}

	public String GetSex() {
		return Str("sex");
	}

	public String GetPosition() {
		return Str("position");
	}

	public String Getserrole() {
		return Str("userrole");
	}
}
