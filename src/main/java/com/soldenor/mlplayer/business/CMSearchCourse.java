/*
 * Loads the course keys for the search grid through the shared list request with action
 * "coursekeys", parsing each entry into a CMcourseSeachitem.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

/** The course keys of the search grid; GetCourseKey loads them (msgType 2, 4 when none). */
public class CMSearchCourse extends CMContenthandler<CMcourseSeachitem> {

	@Override
	protected CMcourseSeachitem ParseItem(JSONObject json) {
		return new CMcourseSeachitem(json);
	}

	public boolean GetCourseKey() {
		return RequestList("coursekeys");
	}
}
