/*
 * Keeps a singleton list with the latest message per peer. Refresh rebuilds it from the message
 * store, and Changed then tells the listeners. XmppConnection calls Changed on the main thread
 * after it stores a message or the connection state changes. Because Changed reloads the items
 * before any listener runs, listeners always read the refreshed list.
 */
package com.soldenor.mlplayer.hudong;

import com.soldenor.mlplayer.hudong.db.CMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent conversations of the logged-in account, newest first, and the chat connection state.
 * Listeners hear on the main thread of each new message (or of null when only names or the
 * connection changed).
 */
public class CMChatList {

	public interface Listener {
		void OnChatChanged(CMMessage msg);
	}

	public static class Item {
		public String peer;
		public boolean room;
		public String name;
		public String icon;
		public CMMessage last;
	}

	private static CMChatList sInstance = null;
	/**
	 * XmppConnection sets this field on the main thread. Setting it tells no one; the
	 * Changed(null) that follows does.
	 */
	public boolean isConnected = false;
	private final List<Item> mItems = new ArrayList<Item>();
	private final List<Listener> mListeners = new ArrayList<Listener>();

	public static synchronized CMChatList getInstance() {
		if (sInstance == null)
			sInstance = new CMChatList();
		return sInstance;
	}

	public int size() {
		return mItems.size();
	}

	public Item get(int i) {
		return mItems.get(i);
	}

	public void addListener(Listener l) {
		mListeners.add(l);
	}

	public void removeListener(Listener l) {
		mListeners.remove(l);
	}

	/** Reloads the conversations from the store. */
	public void Refresh() {
		mItems.clear();
		XmppConnection x = XmppConnection.getInstance();
		for (CMMessage m : x.getHelper().lastMessages(x.getMyJid())) {
			Item item = new Item();
			item.peer = m.peer;
			item.last = m;
			CMUser user = CMUser.find(m.peer);
			item.room = user != null ? user.room : m.peer.contains("@conference.");
			// Without a stored name, the jid's local part is shown, e.g. alice for alice@domain.
			item.name = user != null && user.name != null ? user.name : m.peer.split("@")[0];
			item.icon = user != null ? user.icon : "";
			mItems.add(item);
		}
	}

	void Changed(CMMessage msg) {
		Refresh();
		// Loops over a copy, so a listener may remove itself while it is being called.
		for (Listener l : new ArrayList<Listener>(mListeners))
			l.OnChatChanged(msg);
	}

	/** Keeps the account's new head photo for its own messages. */
	public void updateMeIcon(String url) {
		XmppConnection x = XmppConnection.getInstance();
		CMUser me = CMUser.find(x.getMyJid());
		// The stored name is kept, falling back to the account's full name, so only the icon
		// changes.
		CMUser.save(x.getMyJid(), me != null ? me.name : x.getMyName(), url, null, false);
		Changed(null);
	}
}
