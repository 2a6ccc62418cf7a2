/*
 * Loads a comment list through the inherited paging, with each entry parsed as TRepalymentItem. It
 * also sends single comment and like requests, whose results go to the listeners set by
 * setListener rather than into the list.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

/**
 * The comments of one item (flag, id, and a courseware id or ""), and posting a comment (msgType
 * 3) or liking one (msgType 4, -14 when already liked).
 */
public class CMComment extends CMContenthandler<TRepalymentItem> {

	public void setListener(IMCommon.IMUpdateDataListener pUpdateDataListener,
			IMCommon.IMSimpleResultListener pSimpleResultListener, IMCommon.IMRatingListener pRatingListener) {
		SetListener(pUpdateDataListener, pSimpleResultListener, pRatingListener);
	}

	@Override
	protected TRepalymentItem ParseItem(JSONObject json) {
		return new TRepalymentItem(json);
	}

	public boolean RequestCommentList(String flag, String id, String cwid) {
		return RequestList("comments", "flag", flag, "id", id, "cwid", cwid);
	}

	public boolean SendComment(String flag, String id, String cwid, String content, boolean bShare) {
		return Request(3, null, "comment", "flag", flag, "id", id, "cwid", cwid, "content", content);
	}

	public boolean CommentLike(String flag, String id, String cwid, String commentid) {
		// The like request names the comment by commentid, together with the same flag, id and
		// cwid that picked the list.
		return Request(4, null, "commentlike", "flag", flag, "id", id, "cwid", cwid, "commentid", commentid);
	}
}
