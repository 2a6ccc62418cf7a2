/*
 * A read-only view of an exercise's JSON. CompleteCount against QuestionCount gives the progress,
 * for example 6 of 20 answered, and CurIndex is where to resume.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

/** One exercise and the account's progress in it. */
public class TExerciseListItem extends CMBase {

	TExerciseListItem(JSONObject json) {
		mData = json;
	}

	public String GetID() { return Str("id"); }
	public String GetTitle() { return Str("title"); }
	public String GetDesc() { return Str("desc"); }
	public String GetCategory() { return Str("category"); }
	public String GetPubdate() { return Str("pubdate"); }
	public int GetQuestioncount() { return Int("questioncount"); }
	/** Questions the account has answered. */
	public int GetCompleteCount() { return Int("completecount"); }
	/** The question to go on from. */
	public int GetCurIndex() { return Int("curindex"); }
}
