/*
 * Maps one stored chat message to the ORMLite table "messages". owner and peer are indexed because
 * DatabaseHelper filters every query on them. time, then the generated id, give a conversation its
 * order.
 */
package com.soldenor.mlplayer.hudong.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** One chat message of the logged-in account (owner) with a contact or in a group room (peer). */
@DatabaseTable(tableName = "messages")
public class CMMessage {
	@DatabaseField(generatedId = true)
	public long id;
	@DatabaseField(index = true)
	public String owner;
	@DatabaseField(index = true)
	public String peer;
	/** The sender's jid, or its nick in a room. */
	@DatabaseField
	public String sender;
	@DatabaseField
	public String body;
	/** A shared course or question (JSON), or null. */
	@DatabaseField
	public String share;
	@DatabaseField
	public long time;
	@DatabaseField
	public boolean mine;
	@DatabaseField
	public String stanzaId;
}
