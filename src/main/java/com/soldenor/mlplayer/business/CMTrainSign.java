/*
 * Both requests share one reply handler that replaces mData with the reply's "sign" object. The
 * getters therefore read the last sign-in returned by either call.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signing in to a training with the sign-in code shown where it takes place, and a sign-in's
 * information. Codes: -53 unknown code, -54 the account is not a trainee of that training.
 */
public class CMTrainSign extends CMBase {

	private final Reply mReply = new Reply() {
		@Override
		public int apply(JSONObject json) throws JSONException {
			// getJSONObject throws when "sign" is absent, so a reply without it leaves the
			// previous values in place.
			mData = json.getJSONObject("sign");
			return 0;
		}
	};

	/** Signs in; the result reaches OnRequestFinish, and GetID is then the sign-in's id. */
	public boolean Sign(String code) {
		return Request(3, mReply, "trainsign", "code", code);
	}

	/** Fetches a sign-in's information; the result reaches OnUpdateDataFinish. */
	public boolean RequestInfo(String id) {
		return Request(2, mReply, "trainsigninfo", "id", id);
	}

	public String GetID() {
		return Str("id");
	}

	public String GetTitle() {
		return Str("title");
	}

	public String GetTrainTime() {
		return Str("traintime");
	}

	public String GetAddress() {
		return Str("address");
	}

	public String GetFullName() {
		return Str("fullname");
	}

	public String GetSignTime() {
		return Str("signtime");
	}

	public int GetSignedNum() {
		return Int("signednum");
	}

	public int GetUserCount() {
		return Int("usercount");
	}
}
