/*
 * A view over one question's JSON. Its setters change the follower count, the answer count and the
 * resolved flag in that JSON only, and nothing here sends them to the server.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

/** One question of a Q&A list, with its values as the server sends them. */
public class TQAItem extends CMBase {

	public TQAItem() {
	}

	TQAItem(JSONObject json) {
		mData = json;
	}

	public String GetID() {
		return Str("id");
	}

	public String GetQuestion() {
		return Str("question");
	}

	public String GetQuestioner_username() {
		return Str("questioner_username");
	}

	public String GetQuestioner_fullname() {
		return Str("questioner_fullname");
	}

	public String GetQuestioner_icon() {
		return Str("questioner_icon");
	}

	public String GetPic_url() {
		return Str("pic_url");
	}

	public String GetThumburl() {
		return Str("thumburl");
	}

	public String GetQcategorytitle() {
		return Str("qcategorytitle");
	}

	public String GetPubdate() {
		return Str("pubdate");
	}

	/** The number of followers. */
	public int GetPV() {
		return Int("pv");
	}

	public boolean SetPV(int pv) {
		return Set("pv", pv);
	}

	public int GetAnswercount() {
		return Int("answercount");
	}

	public boolean SetAnswercount(int count) {
		return Set("answercount", count);
	}

	/** The reward points. */
	public int GetValue() {
		return Int("value");
	}

	/** 1 when the user follows the question. */
	public int GetAttention() {
		return Int("attention");
	}

	public boolean GetIsanonymity() {
		return Bool("isanonymity");
	}

	public boolean GetIsresolved() {
		return Bool("isresolved");
	}

	public boolean SetIsresolved(boolean resolved) {
		return Set("isresolved", resolved);
	}
}
