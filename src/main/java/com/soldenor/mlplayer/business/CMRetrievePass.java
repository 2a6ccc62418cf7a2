/*
 * Posts a single "findpwd" request of type 3 with no reply handler, so only its result code
 * reaches the listener set in m_pListener2.
 */
package com.soldenor.mlplayer.business;

/**
 * Checks the SMS code sent for a user name and phone; the result goes to OnRequestFinish.
 */
public class CMRetrievePass extends CMBase {

	public CMRetrievePass(IMCommon.IMSimpleResultListener listener) {
		m_pListener2 = listener;
	}

	public boolean FindPWD(String name, String phone, String code) {
		return Request(3, null, "findpwd", "name", name, "phone", phone, "code", code);
	}
}
