/*
 * Wraps one course-key entry of the search grid, read straight from its JSON. Its id and title are
 * what CMSearch.CategorySearch takes.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

/** One course key of the search grid. */
public class CMcourseSeachitem extends CMBase {

	CMcourseSeachitem(JSONObject json) {
		mData = json;
	}

	public String GetID() {
		return Str("id");
	}

	public String GetTitle() {
		return Str("title");
	}
}
