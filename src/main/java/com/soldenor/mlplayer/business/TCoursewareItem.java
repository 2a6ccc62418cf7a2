/*
 * Reuses every TBrowserItem getter and request on a courseware's JSON, adding only the owning
 * course id read from "setid".
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

/** One courseware of a course: a page, or a video (model 1) whose url is the video file. */
public class TCoursewareItem extends TBrowserItem {

	public TCoursewareItem(JSONObject json) {
		super(json);
	}

	/** The id of the course it belongs to. */
	public String GetSetID() {
		return Str("setid");
	}
}
