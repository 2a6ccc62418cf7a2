/*
 * Keeps one shared profile. UpdateData fetches it and records the sid it was fetched under. The
 * getters read through Info, which falls back to the login's account values whenever that sid is
 * not the current one.
 */
package com.soldenor.mlplayer.business;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The logged-in account's profile (my center). Until UpdateData has fetched it for the current
 * login, the values come from the account the login gave.
 */
public class CMMyInfo extends CMBase {

	private static CMMyInfo sInstance = null;
	/** The sid of the login whose profile mData holds. */
	private String mSid = null;

	public static synchronized CMMyInfo GetInstance() {
		if (sInstance == null)
			sInstance = new CMMyInfo();
		return sInstance;
	}

	/** Fetches the profile; the result reaches OnUpdateDataFinish. */
	public boolean UpdateData() {
		return Request(2, new Reply() {
			@Override
			public int apply(JSONObject json) throws JSONException {
				mData = json.getJSONObject("info");
				// Recording the sid ties mData to this login; after a new login, isFetched is
				// false again and the getters use the new account.
				mSid = CMGeneral.sSid;
				return 0;
			}
		}, "myinfo");
	}

	public boolean isFetched() {
		// Before any fetch, mSid is null and this is false.
		return CMGeneral.sSid.equals(mSid);
	}

	/** Uploads the picture at path as the head photo; the result reaches OnRequestFinish. */
	public boolean UpheadPhoto(String path) {
		String photo = "";
		try {
			InputStream in = new FileInputStream(path);
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;)
				buf.write(b, 0, n);
			in.close();
			// NO_WRAP gives the base64 without line breaks, as a single form value.
			photo = Base64.encodeToString(buf.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			// an empty photo is refused by the server
		}
		// A read failure still sends the request, with photo left as "".
		return Request(3, null, "uploadhead", "photo", photo);
	}

	private JSONObject Info() {
		// Every getter makes this choice again, so values switch between account and profile as
		// soon as the sid changes.
		return isFetched() ? mData : CMGeneral.Account();
	}

	/** The login name, which the Q&A screens compare with authors' names. */
	public String GetJobnumber() {
		return Info().optString("name", "");
	}

	public String GetFullName() {
		return Info().optString("fullname", "");
	}

	public String GetSex() {
		return Info().optString("sex", "");
	}

	public String GetPosition() {
		return Info().optString("position", "");
	}

	public String GetTitle() {
		return Info().optString("title", "");
	}

	public int GetCredit() {
		return Info().optInt("credit");
	}

	public int GetValue() {
		return Info().optInt("value");
	}

	/** The head photo's absolute URL, "" when there is none. */
	public String GetHeadimage() {
		return Info().optString("headimage", "");
	}

	public String GetDetailUrl() {
		return Info().optString("detailurl", "");
	}

	public String GetRankUrl() {
		return Info().optString("rankurl", "");
	}
}
