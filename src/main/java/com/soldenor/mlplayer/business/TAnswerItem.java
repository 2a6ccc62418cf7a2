/*
 * A read-only view over one answer's JSON. Its like values change only through
 * CMQuestionDetail.LikeAnswer, which writes "pv" and "isliked" directly.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

/** One answer to a question. */
public class TAnswerItem extends CMBase {

	/**
	 * Leaves mData for GetHasFlagAnswerItem to fill.
	 */
	public TAnswerItem() {
	}

	TAnswerItem(JSONObject json) {
		mData = json;
	}

	public String GetID() {
		return Str("id");
	}

	public String GetAnswer() {
		return Str("answer");
	}

	public String GetAnswerer_username() {
		return Str("answerer_username");
	}

	public String GetAnswerer_fullname() {
		return Str("answerer_fullname");
	}

	public String GetPic_url() {
		return Str("pic_url");
	}

	public String GetThumburl() {
		return Str("thumburl");
	}

	public String GetPubdate() {
		return Str("pubdate");
	}

	/** The number of likes. */
	public int GetPV() {
		return Int("pv");
	}

	/** 1 when the user liked the answer. */
	public int GetIsliked() {
		return Int("isliked");
	}
}
