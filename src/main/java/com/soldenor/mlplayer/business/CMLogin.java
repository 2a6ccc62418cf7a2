/*
 * Sends login and SMS code requests and turns their finish messages into listener calls. The login
 * reply stores the sid and account in CMGeneral, where every later request and page URL picks up
 * the sid.
 */
package com.soldenor.mlplayer.business;

import android.content.pm.PackageManager;
import android.os.Message;

import com.soldenor.mlplayer.CMGlobal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in to the learning server and asks it for SMS codes. OnLogin gets the result and whether a
 * newer version is offered; OnSMSCode the result of a code request.
 */
public class CMLogin extends CMBase {

	private final IMCommon.IMLoginListener mListener;

	public CMLogin(IMCommon.IMLoginListener listener) {
		mListener = listener;
	}

	public boolean Login(final String name, String password) {
		// The installed version code goes with the login, or 0 when the package cannot be read.
		int version = 0;
		try {
			version = CMGlobal.mApp.getPackageManager().getPackageInfo(CMGlobal.mApp.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return Request(5, new Reply() {
			@Override
			public int apply(JSONObject json) throws JSONException {
				CMGeneral.sSid = json.getString("sid");
				CMGeneral.sAccount = json.getJSONObject("account");
				CMSettings.GetInstance().SetUserName(name);
				CMGlobal gl = CMGlobal.getInstance();
				gl.mLoginUIData.mIsFristLogin = json.optBoolean("firstlogin");
				gl.mLoginUIData.mUpdateUrl = json.optString("updateurl");
				return 0;
			}
		}, "login", "name", name, "password", password, "version", version);
	}

	public boolean RequestSMSCode(String name, String eid, String email, String phone, String type) {
		return Request(6, null, "smscode", "name", name, "eid", eid, "email", email, "phone", phone, "type", type);
	}

	@Override
	protected void OnMessage(Message msg) {
		if (mListener == null)
			return;
		// 5 and 6 are the msgTypes that Login and RequestSMSCode pass to Request, and the update
		// flag is 1 whenever the login left an update URL. With no listener, every message is
		// dropped, these and all others.
		if (msg.what == 5)
			mListener.OnLogin(msg.arg1, CMGlobal.getInstance().GetUpdateUrl().length() > 0 ? 1 : 0);
		else if (msg.what == 6)
			mListener.OnSMSCode(msg.arg1);
		else
			super.OnMessage(msg);
	}
}
