/*
 * Wraps two server actions around one comment. RequestRepalyCommentList fills the inherited list
 * from "replies". ReplyComment posts to "reply" with no reply handler, so the list already loaded
 * stays unchanged until it is requested again.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

/** The replies to one comment, and posting a reply (msgType 3). */
public class CMRepalycomment extends CMContenthandler<TRepalymentItem> {

	public CMRepalycomment(IMCommon.IMUpdateDataListener pUpdateDataListener,
			IMCommon.IMSimpleResultListener pSimpleResultListener) {
		SetListener(pUpdateDataListener, pSimpleResultListener);
	}

	@Override
	protected TRepalymentItem ParseItem(JSONObject json) {
		return new TRepalymentItem(json);
	}

	public boolean RequestRepalyCommentList(String flag, String commentid) {
		return RequestList("replies", "flag", flag, "commentid", commentid);
	}

	public boolean ReplyComment(String flag, String id, String cwid, String commentid, String content) {
		return Request(3, null, "reply", "flag", flag, "id", id, "cwid", cwid, "commentid", commentid,
				"content", content);
	}
}
