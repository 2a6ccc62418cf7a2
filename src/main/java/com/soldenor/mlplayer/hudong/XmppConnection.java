/*
 * Runs the XMPP side of chat with Smack: one connection for the account's chat jid, group room
 * joins, sending, and storing messages. Every network and database step goes through one
 * single-thread executor, so connect, join, send, receive and close run one at a time in the order
 * they were queued. Results reach the UI only through posts to the main looper that update
 * CMChatList. mJid names the account the current connection belongs to, and Receive drops stanzas
 * that were queued for any other account.
 */
package com.soldenor.mlplayer.hudong;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.TGroupInfoItem;
import com.soldenor.mlplayer.hudong.db.CMMessage;
import com.soldenor.mlplayer.hudong.db.DatabaseHelper;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.delay.DelayInformationManager;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.packet.DataForm;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The chat connection (Smack over TCP to the server in the settings), logged in with the chat
 * identity the learning server gave at login. One worker thread connects, joins the group rooms,
 * sends, and stores every message through the DatabaseHelper; the UI hears of it through
 * CMChatList on the main thread. Nothing connects before connect() is called after a login.
 */
public class XmppConnection {

	private static final String TAG = "XmppConnection";
	private static XmppConnection sInstance = null;
	/**
	 * One thread keeps the order of connection steps and makes changes to mConnection and all
	 * database writes happen one after another.
	 */
	private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private DatabaseHelper mHelper = null;
	private volatile XMPPTCPConnection mConnection = null;
	/**
	 * Empty means no account. connect reads it on the main thread while the worker writes it.
	 */
	private volatile String mJid = "";

	public static synchronized XmppConnection getInstance() {
		if (sInstance == null)
			sInstance = new XmppConnection();
		return sInstance;
	}

	/** Called once as the app starts: a connection of an earlier app instance (tests) ends. */
	public void setHelper(DatabaseHelper helper) {
		mHelper = helper;
		closeConnection();
	}

	public DatabaseHelper getHelper() {
		return mHelper;
	}

	private static String Setting(String key) {
		return CMGlobal.getInstance().readPropertiesURL(key);
	}

	public String toJid(String user) {
		// A bare user name gets the chat domain, e.g. alice becomes alice@domain; a value with @
		// is kept as it is.
		return user.contains("@") ? user : user + "@" + Setting("xmpp_domain");
	}

	public String roomJid(String id) {
		return id + "@conference." + Setting("xmpp_domain");
	}

	public String getMyJid() {
		return toJid(CMGeneral.Account().optString("jid"));
	}

	public String getMyName() {
		return CMGeneral.Account().optString("fullname");
	}

	/** Connects and logs in as the logged-in account, unless that is done already (main thread). */
	public void connect() {
		// Only marks the list as disconnected when the account has changed. No listener hears of
		// it until the worker posts a change.
		if (!getMyJid().equals(mJid))
			CMChatList.getInstance().isConnected = false;
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				DoConnect();
			}
		});
	}

	private void DoConnect() {
		String user = CMGeneral.Account().optString("jid");
		if (user.length() == 0)
			return;
		final String jid = toJid(user);
		// Already logged in as the same jid, so a repeated connect does nothing.
		if (mConnection != null && mConnection.isAuthenticated() && jid.equals(mJid))
			return;
		// The old connection closes before mJid changes, so stanzas still queued for it stop
		// matching.
		DoClose();
		mJid = jid;
		try {
			XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
					.setUsernameAndPassword(jid.split("@")[0], CMGeneral.Account().optString("xmpppassword"))
					.setServiceName(Setting("xmpp_domain")).setHost(Setting("xmpp_host"))
					.setPort(Integer.parseInt(Setting("xmpp_port"))).setResource("sxzh")
					.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
			// Smack delivers stanzas on its own threads, and each one is moved onto the worker so
			// receiving runs in order with everything else. The captured jid lets Receive drop
			// messages from a replaced connection.
			c.addAsyncStanzaListener(new StanzaListener() {
				@Override
				public void processPacket(final Stanza stanza) {
					mWorker.execute(new Runnable() {
						@Override
						public void run() {
							Receive(jid, (Message) stanza);
						}
					});
				}
			}, new StanzaTypeFilter(Message.class));
			c.addConnectionListener(new AbstractConnectionListener() {
				@Override
				public void connectionClosedOnError(Exception e) {
					// Only a close on error is reported here; DoClose reports an ordinary close
					// itself.
					SetConnected(false);
				}
			});
			// Set before connect and login, so the DoClose in the catch also shuts a half-open
			// connection.
			mConnection = c;
			c.connect();
			c.login();
			// Saves the account as a user under its full name; the null icon keeps any stored
			// photo.
			CMUser.save(jid, getMyName(), null, null, false);
			SetConnected(true);
			// The group load runs on the main thread, and its result makes CMMyGroup call
			// joinRooms.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					CMMyGroup.getInstance().Refresh();
				}
			});
		} catch (Exception e) {
			// Any failure, including a port setting that is not a number, leaves no connection.
			// mJid keeps the new jid, and since mConnection is null the next connect tries again.
			Log.e(TAG, "connect: " + e);
			DoClose();
		}
	}

	/**
	 * Always posted, so CMChatList is only touched on the main thread.
	 */
	private void SetConnected(final boolean connected) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				CMChatList.getInstance().isConnected = connected;
				CMChatList.getInstance().Changed(null);
			}
		});
	}

	/** Joins the rooms of groups (keeping their names for the conversation list). */
	void joinRooms(final List<TGroupInfoItem> groups) {
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				for (TGroupInfoItem g : groups) {
					// The room's user row is saved first, so conversations show the group's name
					// and icon.
					CMUser.fromGroup(g);
					Join(roomJid(g.GetID()));
				}
				// One null change after all joins makes the list reload with the saved names.
				Notify(null);
			}
		});
	}

	private MultiUserChat Join(String room) {
		// Read once into a local because close may replace mConnection; without a logged-in
		// connection nothing is joined.
		XMPPTCPConnection c = mConnection;
		if (c == null || !c.isAuthenticated())
			return null;
		MultiUserChat muc = MultiUserChatManager.getInstanceFor(c).getMultiUserChat(room);
		try {
			if (!muc.isJoined()) {
				DiscussionHistory history = new DiscussionHistory();
				// Asks for at most 20 earlier messages on joining. Repeats of stored ones are
				// dropped in Receive by stanza id.
				history.setMaxStanzas(20);
				// Joins with the account's local part as nick. When createOrJoin reports that this
				// call created the room, an empty submitted form accepts the default room
				// settings.
				if (muc.createOrJoin(mJid.split("@")[0], null, history, c.getPacketReplyTimeout()))
					muc.sendConfigurationForm(new Form(DataForm.Type.submit));
			}
		} catch (Exception e) {
			Log.e(TAG, "join " + room + ": " + e);
		}
		return muc;
	}

	/**
	 * Sends body (with share, a JSON of a shared item, or null) to a contact or a room. A room
	 * reflects the message back, and that copy is the one stored.
	 */
	public void sendMessage(final String peer, final boolean room, final String body, final String share) {
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				XMPPTCPConnection c = mConnection;
				try {
					Message m = new Message(peer, room ? Message.Type.groupchat : Message.Type.chat);
					m.setBody(body);
					if (share != null)
						JivePropertiesManager.addProperty(m, "share", share);
					// A room must be joined before sending. Group messages are not stored here;
					// the room's echo is stored by Receive instead.
					if (room && !Join(peer).isJoined())
						throw new IllegalStateException("not in room");
					c.sendStanza(m);
					// One-to-one messages are stored at once as mine, with the account as both
					// owner and sender.
					if (!room)
						Notify(Store(mJid, peer, mJid, body, share, new Date(), true, m.getStanzaId()));
				} catch (Exception e) {
					Log.e(TAG, "send: " + e);
					// After a failed send, the list is told whether the connection is still logged
					// in.
					SetConnected(c != null && c.isAuthenticated());
				}
			}
		});
	}

	private void Receive(String owner, Message m) {
		// Drops stanzas for another account, stanzas without a body and error stanzas.
		if (!owner.equals(mJid) || m.getBody() == null || m.getType() == Message.Type.error)
			return;
		String from = m.getFrom() == null ? "" : m.getFrom();
		String peer = from.split("/")[0];
		boolean room = m.getType() == Message.Type.groupchat;
		String sender = room ? (from.contains("/") ? from.substring(from.indexOf('/') + 1) : "") : peer;
		if (room && sender.length() == 0)
			return;
		Object share = JivePropertiesManager.getProperty(m, "share");
		// The delay timestamp keeps the original time of history messages; without one, the time
		// of receipt is used.
		Date time = DelayInformationManager.getDelayTimestamp(m);
		String id = m.getStanzaId();
		// A stanza id already stored for this owner and peer marks a repeat, such as room history
		// after a rejoin.
		if (id != null && mHelper.hasStanza(owner, peer, id))
			return;
		// An unknown contact gets a user row named after its jid's local part.
		if (!room && CMUser.find(peer) == null)
			CMUser.save(peer, peer.split("@")[0], null, null, false);
		// In a room a message counts as mine when its nick equals the account's local part, the
		// nick Join uses. For example, the nick alice matches the account alice@domain.
		Notify(Store(owner, peer, sender, m.getBody(), share == null ? null : share.toString(),
				time == null ? new Date() : time, room ? sender.equals(owner.split("@")[0]) : false, id));
	}

	private CMMessage Store(String owner, String peer, String sender, String body, String share, Date time,
			boolean mine, String stanzaId) {
		CMMessage msg = new CMMessage();
		msg.owner = owner;
		msg.peer = peer;
		msg.sender = sender;
		msg.body = body;
		msg.share = share;
		msg.time = time.getTime();
		msg.mine = mine;
		msg.stanzaId = stanzaId;
		mHelper.messages().create(msg);
		return msg;
	}

	/**
	 * Always posted to the main thread; msg is null when only names or the connection changed.
	 */
	private void Notify(final CMMessage msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				CMChatList.getInstance().Changed(msg);
			}
		});
	}

	private void DoClose() {
		XMPPTCPConnection c = mConnection;
		// Cleared before disconnect, so later worker steps see no connection.
		mConnection = null;
		if (c != null) {
			c.disconnect();
			// Listeners hear of a close only when there was a connection to close.
			SetConnected(false);
		}
	}

	/** Ends the connection (main thread). */
	public void closeConnection() {
		// Cleared at once, so stanzas already queued for the old account are dropped by Receive.
		mJid = "";
		CMChatList.getInstance().isConnected = false;
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				DoClose();
			}
		});
	}
}
