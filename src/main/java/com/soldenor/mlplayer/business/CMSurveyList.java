/*
 * Fills the inherited list with surveys from the "survey_list" or "survey_info" actions, building
 * each TSurveyListItem field by field from the reply. RemoveItem edits only the local list, so a
 * later request brings an entry back if the server still sends it.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

/** The account's surveys, open or completed, all or those of one training. */
public class CMSurveyList extends CMContenthandler<TSurveyListItem> {

	public CMSurveyList(IMCommon.IMUpdateDataListener listener) {
		super(listener);
	}

	public boolean GetList(boolean completed) {
		// completed travels as 1 or 0, and size is always sent as 100.
		return RequestList("survey_list", "completed", completed ? 1 : 0, "size", 100);
	}

	public boolean GetTrainSurveyList(String trainId, boolean completed) {
		return RequestList("survey_list", "trainid", trainId, "completed", completed ? 1 : 0, "size", 100);
	}

	public boolean GetSurveyById(String id) {
		return RequestList("survey_info", "id", id);
	}

	public void RemoveItem(int index) {
		// An index out of range is ignored instead of throwing.
		if (index >= 0 && index < mList.size())
			mList.remove(index);
	}

	@Override
	protected TSurveyListItem ParseItem(JSONObject json) {
		TSurveyListItem item = new TSurveyListItem();
		item.SetID(json.optString("id"));
		item.SetTitle(json.optString("title"));
		item.SetDesc(json.optString("desc"));
		item.SetExpiredate(json.optString("expiredate"));
		// Every field uses the opt getters, so a missing number reads as 0, a missing flag as
		// false and a missing string as empty.
		item.SetInvitecount(json.optInt("invitecount"));
		item.SetCompletecount(json.optInt("completecount"));
		item.SetIscomplete(json.optBoolean("iscomplete"));
		item.SetCompletetime(json.optString("completetime"));
		item.SetAnalyze(json.optString("analyze"));
		return item;
	}
}
