/*
 * Searches contacts on the server through the inherited list paging, and keeps a per-account list
 * of recent contacts in the app's preferences as a JSON array string. QuickSearch with a blank key
 * serves that stored list instead of asking the server, and addRecentContact is what fills it.
 */
package com.soldenor.mlplayer.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.soldenor.mlplayer.CMGlobal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The contact directory: search by key (an empty key gives the recent contacts kept on this
 * device for the account), or one contact by jid.
 */
public class CMContacts extends CMContenthandler<TContactsItem> {

	private static final int MAX_RECENT = 20;

	public CMContacts(IMCommon.IMUpdateDataListener listener) {
		super(listener);
	}

	@Override
	protected TContactsItem ParseItem(JSONObject json) {
		return new TContactsItem(json);
	}

	public boolean QuickSearch(String key) {
		if (key == null || key.trim().length() == 0) {
			Cancel();
			mList.clear();
			JSONArray recent = Recent();
			for (int i = 0; i < recent.length(); i++)
				mList.add(new TContactsItem(recent.optJSONObject(i)));
			// The recent list is complete in itself, so marking the end keeps RequestMore from
			// fetching a page of an earlier search.
			mIsEnd = true;
			final int result = mList.isEmpty() ? 4 : 0;
			// The finish call is posted to the main thread, so the listener hears of it after
			// QuickSearch has returned, as it would with a server reply.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (m_pListener1 != null)
						m_pListener1.OnUpdateDataFinish(result);
				}
			});
			return true;
		}
		return RequestList("contacts", "key", key.trim());
	}

	public boolean RequestByJid(String jid) {
		return RequestList("contact", "jid", jid);
	}

	public boolean isAdded(TContactsItem item) {
		return IndexOf(Recent(), item.GetJid()) >= 0;
	}

	/** Puts item first among the recent contacts. */
	public void addRecentContact(TContactsItem item) {
		JSONArray recent = Recent();
		// The new list starts with item, followed by the old entries with other jids, up to
		// MAX_RECENT in all; for old [A, B, C], adding B gives [B, A, C].
		JSONArray next = new JSONArray().put(item.ToJSON());
		for (int i = 0; i < recent.length() && next.length() < MAX_RECENT; i++)
			if (!recent.optJSONObject(i).optString("jid").equals(item.GetJid()))
				next.put(recent.optJSONObject(i));
		Prefs().edit().putString(Key(), next.toString()).apply();
	}

	private static int IndexOf(JSONArray list, String jid) {
		for (int i = 0; i < list.length(); i++)
			if (list.optJSONObject(i).optString("jid").equals(jid))
				return i;
		return -1;
	}

	private static SharedPreferences Prefs() {
		return CMGlobal.mApp.getSharedPreferences("recentcontacts", Context.MODE_PRIVATE);
	}

	private static String Key() {
		return CMGeneral.Account().optString("name");
	}

	private static JSONArray Recent() {
		try {
			// A missing entry reads as "[]" and an unreadable one gives an empty array, so callers
			// always get an array.
			return new JSONArray(Prefs().getString(Key(), "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}
}
