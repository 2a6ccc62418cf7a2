/*
 * Wraps one list entry's JSON in mData and adds the requests that act on it: comment, like,
 * favourite and course info. RequestCourseInfo replaces mData with the reply's "course" object and
 * refills mCoursewares. The getters and CoursewareCount therefore show the last answered call, and
 * an entry straight from a list has no coursewares.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One item of the course and news lists (also of search, recent content and trainings), with the
 * values the server sends (see stubs/server/src/stubserver/Courses.java). A course also holds its
 * coursewares once RequestCourseInfo has answered.
 */
public class TBrowserItem extends CMBase {

	/**
	 * Cleared and refilled only when a course-info reply carries "course".
	 */
	private final ArrayList<TCoursewareItem> mCoursewares = new ArrayList<TCoursewareItem>();

	public TBrowserItem() {
	}

	public TBrowserItem(JSONObject json) {
		mData = json;
	}

	public String GetID() {
		return Str("id");
	}

	public boolean SetID(String id) {
		return Set("id", id);
	}

	/** course, news, survey, exam, exercise or qa (see CMGlobal.NavgateItem). */
	public String GetFlag() {
		return Str("flag");
	}

	/** 0 for a course of the lists (course info); 1 for a courseware that is a video. */
	public int GetModel() {
		return Int("model");
	}

	public String GetTitle() {
		return Str("title");
	}

	public String GetBrief() {
		return Str("brief");
	}

	public String GetDescription() {
		return Str("description");
	}

	public String GetImage() {
		return Str("image");
	}

	public String GetThumbs() {
		return Str("thumbs");
	}

	public String GetLargeimage() {
		return Str("largeimage");
	}

	public String GetPubdate() {
		return Str("pubdate");
	}

	public int GetVC() {
		return Int("vc");
	}

	public int GetCommentcount() {
		return Int("commentcount");
	}

	public boolean SetCommentcount(int count) {
		return Set("commentcount", count);
	}

	public String GetMarkID() {
		return Str("markid");
	}

	public String GetMarkTitle() {
		return Str("marktitle");
	}

	/** The page of the item, relative to the server (see CMGeneral.FormatUrlBySID). */
	public String GetUrl() {
		return Str("url");
	}

	public boolean GetEnablecomment() {
		return Bool("enablecomment");
	}

	public boolean GetEnablerating() {
		return Bool("enablerating");
	}

	public boolean GetIsRated() {
		return Bool("israted");
	}

	public boolean SetIsRated(boolean rated) {
		return Set("israted", rated);
	}

	/** The screens share one item object, so there is nothing to write back or reread. */
	public boolean Update() {
		return true;
	}

	public boolean Refresh() {
		return true;
	}

	/** Comments on the item (a courseware: on its course's courseware); result through msgType 3. */
	public boolean SendComment(String content, boolean bShare) {
		// A courseware carries "setid", so the course id is sent as id and the courseware's own id
		// as cwid. An item with an empty setid sends its own id and an empty cwid. Example: setid
		// "c7" and id "w2" send id c7 and cwid w2.
		String set = Str("setid");
		return Request(3, null, "comment", "flag", GetFlag(), "id", set.isEmpty() ? GetID() : set,
				"cwid", set.isEmpty() ? "" : GetID(), "content", content);
	}

	/** Likes the item; -14 when the account already did. */
	public boolean RatingCourseinfo() {
		return Request(4, new Reply() {
			@Override
			public int apply(JSONObject json) {
				// Only the local flag changes. The other values stay as they were until the item
				// is loaded again.
				SetIsRated(true);
				return 0;
			}
		}, "rating", "flag", GetFlag(), "id", GetID());
	}

	/** Adds the item to the account's favourites; the result (msgType 3) goes to listener alone. */
	public boolean Favorite(IMCommon.IMSimpleResultListener listener) {
		// A separate item over the same JSON object makes the request. The result reaches listener
		// only, and this item's own listeners are not touched.
		TBrowserItem request = new TBrowserItem(mData);
		request.SetListener(null, listener);
		return request.Request(3, null, "favorite", "flag", GetFlag(), "id", GetID());
	}

	/** Fetches the course's values and coursewares by its id; result through msgType 2. */
	public boolean RequestCourseInfo() {
		return Request(2, new Reply() {
			@Override
			public int apply(JSONObject json) throws JSONException {
				mData = json.getJSONObject("course");
				mCoursewares.clear();
				JSONArray items = json.getJSONArray("items");
				for (int i = 0; i < items.length(); i++)
					mCoursewares.add(new TCoursewareItem(items.getJSONObject(i)));
				// A course without coursewares gives 4, even though its values have already been
				// replaced.
				return mCoursewares.isEmpty() ? 4 : 0;
			}
		}, "courseinfo", "id", GetID());
	}

	public int CoursewareCount() {
		return mCoursewares.size();
	}

	public TCoursewareItem GetCourseware(int i) {
		// Has no bounds check, so i must be below CoursewareCount.
		return mCoursewares.get(i);
	}
}
