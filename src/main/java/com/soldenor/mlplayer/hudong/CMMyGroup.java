/*
 * Holds the account's groups as a singleton list that CMContenthandler fills from the mygroups
 * request, parsing each JSON entry into a TGroupInfoItem. When a load ends with code 0 or 4, the
 * rooms of all listed groups are joined before the base class handles the message.
 */
package com.soldenor.mlplayer.hudong;

import android.os.Message;

import com.soldenor.mlplayer.business.CMContenthandler;
import com.soldenor.mlplayer.business.TGroupInfoItem;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The groups the logged-in account is in; a refresh also joins their chat rooms. */
public class CMMyGroup extends CMContenthandler<TGroupInfoItem> {

	private static CMMyGroup sInstance = null;

	public static synchronized CMMyGroup getInstance() {
		if (sInstance == null)
			sInstance = new CMMyGroup();
		return sInstance;
	}

	@Override
	protected TGroupInfoItem ParseItem(JSONObject json) {
		return new TGroupInfoItem(json);
	}

	public boolean Refresh() {
		// Asks for up to 1000 groups, so the whole list comes in one page.
		return RequestList("mygroups", "size", 1000);
	}

	/** The groups whose name contains key (all for an empty key). */
	public List<TGroupInfoItem> getGroupList(String key) {
		List<TGroupInfoItem> list = new ArrayList<TGroupInfoItem>();
		// The match ignores case, and a null key acts like an empty one that matches every group.
		String k = key == null ? "" : key.trim().toLowerCase();
		for (TGroupInfoItem item : mList) {
			if (item.GetName().toLowerCase().contains(k))
				list.add(item);
		}
		return list;
	}

	@Override
	protected void OnMessage(Message msg) {
		if (msg.what == 2 && (msg.arg1 == 0 || msg.arg1 == 4))
			XmppConnection.getInstance().joinRooms(new ArrayList<TGroupInfoItem>(mList));
		super.OnMessage(msg);
	}
}
