/*
 * Stores per-jid display data in the users table of the DatabaseHelper that XmppConnection holds,
 * for contacts, the account itself and group rooms. save is the one writer: it updates the row for
 * a jid or creates it. The other factories only choose the jid, name, icon, description and room
 * flag.
 */
package com.soldenor.mlplayer.hudong;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.soldenor.mlplayer.business.TContactsItem;
import com.soldenor.mlplayer.business.TGroupInfoItem;

/** A chat partner kept on the device: a contact, or a group room (room true). */
@DatabaseTable(tableName = "users")
public class CMUser {
	@DatabaseField(id = true)
	public String jid;
	@DatabaseField
	public String name;
	@DatabaseField
	public String icon;
	@DatabaseField
	public String desc;
	@DatabaseField
	public boolean room;

	public CMUser() {
	}

	public static CMUser find(String jid) {
		return XmppConnection.getInstance().getHelper().users().queryForId(jid);
	}

	public static CMUser getOrCreateFromDB(TContactsItem item) {
		return save(XmppConnection.getInstance().toJid(item.GetJid()), item.GetName(), item.GetIcon(), null, false);
	}

	public static CMUser fromGroup(TGroupInfoItem item) {
		return save(XmppConnection.getInstance().roomJid(item.GetID()), item.GetName(), item.GetIconUrl(),
				item.GetDescription(), true);
	}

	static CMUser save(String jid, String name, String icon, String desc, boolean room) {
		CMUser user = find(jid);
		if (user == null) {
			user = new CMUser();
			user.jid = jid;
		}
		user.name = name;
		// A null icon keeps the stored one. Name, desc and room are always overwritten, so a null
		// desc clears the stored one.
		if (icon != null)
			user.icon = icon;
		user.desc = desc;
		user.room = room;
		XmppConnection.getInstance().getHelper().users().createOrUpdate(user);
		return user;
	}

	/** The display name of jid (a contact's jid or a room nick). */
	public static String nameOf(String jid) {
		// A bare name gets the chat domain first, so alice and alice@domain find the same row.
		// Without a non-empty stored name, the local part is returned.
		CMUser user = find(XmppConnection.getInstance().toJid(jid));
		return user != null && user.name != null && user.name.length() > 0 ? user.name : jid.split("@")[0];
	}
}
