/*
 * Both calls post a request of type 3 with no reply handler. Only the result code reaches the
 * listener stored in m_pListener2, and nothing from the answer is kept.
 */
package com.soldenor.mlplayer.business;

/**
 * Changes the password: with the old one (Commit, -10 when it is wrong) or with a checked SMS
 * code (ChangePWD). The result goes to OnRequestFinish.
 */
public class CMResetPassword extends CMBase {

	public CMResetPassword(IMCommon.IMSimpleResultListener listener) {
		m_pListener2 = listener;
	}

	public boolean Commit(String oldPassword, String newPassword) {
		return Request(3, null, "resetpwd", "old", oldPassword, "password", newPassword);
	}

	public boolean ChangePWD(String name, String code, String newPassword) {
		return Request(3, null, "changepwd", "name", name, "code", code, "password", newPassword);
	}
}
