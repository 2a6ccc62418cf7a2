package com.soldenor.mlplayer.hudong;

import com.soldenor.mlplayer.business.TGroupInfoItem;

import java.io.Serializable;

/** A group as the chat screen needs it (it travels in the screen's arguments). */
public class RoomInfoWrap implements Serializable {
	public String id;
	public String name;
	public String desc;

	public RoomInfoWrap(TGroupInfoItem item) {
		id = item.GetID();
		name = item.GetName();
		desc = item.GetDescription();
	}

	public RoomInfoWrap(String id, String name, String desc) {
		this.id = id;
		this.name = name;
		this.desc = desc;
	}

	public String jid() {
		return XmppConnection.getInstance().roomJid(id);
	}
}
