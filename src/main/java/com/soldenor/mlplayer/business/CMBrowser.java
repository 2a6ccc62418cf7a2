package com.soldenor.mlplayer.business;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The course and news lists, page by page, with the carousel's head items that come with a first
 * page ("heads"), and single items by id. Items are TBrowserItem, coursewares TCoursewareItem.
 */
public class CMBrowser extends CMContenthandler<TBrowserItem> {

	private final ArrayList<TBrowserItem> mHeads = new ArrayList<TBrowserItem>();
	private Object[] mQuery = null;
	private int mPage = 1;

	public CMBrowser(IMCommon.IMUpdateDataListener pUpdateDataListener) {
		super(pUpdateDataListener);
	}

	@Override
	protected TBrowserItem ParseItem(JSONObject json) {
		return json.has("setid") ? new TCoursewareItem(json) : new TBrowserItem(json);
	}

	/** 1 for a first load, 0 for a reload: the server answers both alike, there is no local cache. */
	public void SetRequestType(int type) {
	}

	/** The items of category id; type is the top item's type (course or news). */
	public boolean Request(String type, String id) {
		return Query("browse", "type", type, "id", id);
	}

	/** The courses of the account's position. */
	public boolean RequestPisitionCourse() {
		return Query("positioncourse");
	}

	/** The trainings of list id (Trainings.java answers). */
	public boolean RequestTrain(String type, String id) {
		return Query("trainlist", "type", type, "id", id);
	}

	/** The courses with one mark (tag). */
	public boolean RequestMark(String markid) {
		return Query("markcourse", "markid", markid);
	}

	public boolean RequestNewsById(String id) {
		return Query("newsbyid", "id", id);
	}

	public boolean RequestCoursewareById(String id) {
		return Query("coursewarebyid", "id", id);
	}

	public int head_size() {
		return mHeads.size();
	}

	public TBrowserItem head_get(int i) {
		return i >= 0 && i < mHeads.size() ? mHeads.get(i) : null;
	}

	private boolean Query(Object... query) {
		Cancel();
		mQuery = query;
		return Fetch(1);
	}

	@Override
	public boolean RequestMore() {
		return !mIsEnd && mQuery != null && Fetch(mPage + 1);
	}

	private boolean Fetch(final int page) {
		Object[] params = Arrays.copyOfRange(mQuery, 1, mQuery.length + 2);
		params[params.length - 2] = "page";
		params[params.length - 1] = page;
		return Request(2, new Reply() {
			@Override
			public int apply(JSONObject json) throws JSONException {
				mPage = page;
				if (page == 1) {
					mList.clear();
					mHeads.clear();
					Add(mHeads, json.optJSONArray("heads"));
				}
				Add(mList, json.optJSONArray("items"));
				mIsEnd = !json.optBoolean("more");
				return mList.isEmpty() && mHeads.isEmpty() ? 4 : 0;
			}
		}, (String) mQuery[0], params);
	}

	private void Add(ArrayList<TBrowserItem> list, JSONArray items) throws JSONException {
		for (int i = 0; items != null && i < items.length(); i++)
			list.add(ParseItem(items.getJSONObject(i)));
	}
}
