/*
 * Loads exam entries through the inherited list paging. Unlike the base Update, its Update matches
 * entries by GetID, so a changed copy of an exam replaces every entry with the same id.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

/** Exams: GetExamById loads one. */
public class CMExamList extends CMContenthandler<TExamListItem> {

	public boolean GetExamById(String id) {
		return RequestList("exam_info", "id", id);
	}

	@Override
	protected TExamListItem ParseItem(JSONObject json) {
		return new TExamListItem(json);
	}

	@Override
	public void Update(TExamListItem item) {
		for (int i = 0; i < mList.size(); i++)
			if (mList.get(i).GetID().equals(item.GetID()))
				mList.set(i, item);
	}
}
