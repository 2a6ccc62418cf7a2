/*
 * Loads browse lists for the browsing screens. Each Request method names a server action and its
 * parameters and hands them to RequestList, which fetches the first page and replaces the list.
 * The inherited RequestMore appends further pages, and ParseItem decides for each item which class
 * holds it.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

/**
 * The course and news lists, page by page, with the carousel's head items that come with a first
 * page ("heads"), and single items by id. Items are TBrowserItem, coursewares TCoursewareItem.
 */
public class CMBrowser extends CMContenthandler<TBrowserItem> {

	public CMBrowser(IMCommon.IMUpdateDataListener pUpdateDataListener) {
		super(pUpdateDataListener);
	}

	@Override
	protected TBrowserItem ParseItem(JSONObject json) {
		// An item carrying "setid" becomes a TCoursewareItem and any other a plain TBrowserItem.
		// Both stand in the one list, so callers test the class where they need courseware values.
		return json.has("setid") ? new TCoursewareItem(json) : new TBrowserItem(json);
	}

	/** 1 for a first load, 0 for a reload: the server answers both alike, there is no local cache. */
	public void SetRequestType(int type) {
	}

	/** The items of category id; type is the top item's type (course or news). */
	public boolean Request(String type, String id) {
		return RequestList("browse", "type", type, "id", id);
	}

	/** The courses of the account's position. */
	public boolean RequestPisitionCourse() {
		return RequestList("positioncourse");
	}

	/** The items of type that training id holds, as its tab names them (Trainings.java answers). */
	public boolean RequestTrain(String type, String id) {
		return RequestList("trainlist", "type", type, "id", id);
	}

	/** The courses with one mark (tag). */
	public boolean RequestMark(String markid) {
		return RequestList("markcourse", "markid", markid);
	}

	public boolean RequestNewsById(String id) {
		return RequestList("newsbyid", "id", id);
	}

	public boolean RequestCoursewareById(String id) {
		return RequestList("coursewarebyid", "id", id);
	}
}
