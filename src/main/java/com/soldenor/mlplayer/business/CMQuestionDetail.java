/*
 * Loads a question's answers with GetDetail into mList, keeping the best answer apart in mBest,
 * and then lets the caller mark a best answer or like one. HasAnswerFlag, GetHasFlagAnswerItem and
 * a like's local update all read mBest and mList as the last GetDetail reply left them, so
 * GetDetail has to be called first.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answers of one question: the best answer apart, the others as the list. Choosing the best
 * answer reports through the simple listener, a like through the rating listener with the new
 * like count.
 */
public class CMQuestionDetail extends CMContenthandler<TAnswerItem> {

	/**
	 * Stays null until a reply carries "best". Each GetDetail reply without "best" sets it back to
	 * null.
	 */
	private TAnswerItem mBest = null;

	public CMQuestionDetail(IMCommon.IMUpdateDataListener pUpdateDataListener,
			IMCommon.IMSimpleResultListener pSimpleResultListener, IMCommon.IMRatingListener pRatingListener) {
		SetListener(pUpdateDataListener, pSimpleResultListener, pRatingListener);
	}

	@Override
	protected TAnswerItem ParseItem(JSONObject json) throws JSONException {
		return new TAnswerItem(json);
	}

	public boolean GetDetail(String questionId) {
		return Request(2, new Reply() {
			@Override
			public int apply(JSONObject json) throws JSONException {
				mList.clear();
				JSONArray items = json.optJSONArray("items");
				for (int i = 0; items != null && i < items.length(); i++)
					mList.add(ParseItem(items.getJSONObject(i)));
				JSONObject best = json.optJSONObject("best");
				mBest = best == null ? null : new TAnswerItem(best);
				// Gives 4 only when both the list and the best answer are missing, so a question
				// that has only a best answer still counts as loaded.
				return mList.isEmpty() && mBest == null ? 4 : 0;
			}
		}, "qa_detail", "id", questionId);
	}

	public boolean HasAnswerFlag() {
		return mBest != null;
	}

	/** Copies the best answer's values into item. */
	public boolean GetHasFlagAnswerItem(TAnswerItem item) {
		if (mBest == null)
			return false;
		// item then refers to the same JSON object as mBest, so a later change made through either
		// one shows in both.
		item.mData = mBest.mData;
		return true;
	}

	public boolean SetBestAnswer(String questionId, String answerId) {
		// There is no reply handler here, so mBest and mList keep their old values until GetDetail
		// is called again.
		return Request(3, null, "qa_best", "id", questionId, "aid", answerId);
	}

	public boolean LikeAnswer(String questionId, final String answerId) {
		return Request(4, new Reply() {
			@Override
			public int apply(JSONObject json) throws JSONException {
				// Index -1 stands for mBest, so one loop checks the best answer and then every
				// list entry. Every entry with a matching id is updated, not only the first.
				for (int i = -1; i < mList.size(); i++) {
					TAnswerItem a = i < 0 ? mBest : mList.get(i);
					if (a != null && a.GetID().equals(answerId)) {
						// getInt throws when "value" is missing, before either field of that entry
						// is set.
						a.Set("pv", json.getInt("value"));
						a.Set("isliked", 1);
					}
				}
				return 0;
			}
		}, "qa_like", "id", questionId, "aid", answerId);
	}
}
