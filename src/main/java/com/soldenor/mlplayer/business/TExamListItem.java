/*
 * Exam values read from the JSON, plus setters that update that JSON as an attempt goes on: score,
 * remaining time, current index, attempt count and completion count. The setters change only this
 * object, and nothing is sent to the server from here.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

/** One exam: its rules, the account's attempts and score, and how far an attempt under way has got. */
public class TExamListItem extends CMBase {

	TExamListItem(JSONObject json) {
		mData = json;
	}

	public String GetID() { return Str("id"); }
	public String GetTitle() { return Str("title"); }
	public String GetDesc() { return Str("desc"); }
	public String GetCategory() { return Str("category"); }
	public String GetPubdate() { return Str("pubdate"); }
	/** Start time of the exam. */
	public String GetTimes() { return Str("times"); }
	public String GetRankurl() { return Str("rankurl"); }
	public String GetCompletetime() { return Str("completetime"); }
	/** The account's score, "-1" while marking is pending. */
	public String GetTestscores() { return mData.optString("testscores", "0"); }
	public int GetPassmark() { return Int("passmark"); }
	public int GetFullmark() { return Int("fullmark"); }
	public int GetQuestioncount() { return Int("questioncount"); }
	/** Time limit in minutes. */
	public int GetDuration() { return Int("duration"); }
	/** Seconds left of the attempt under way. */
	public int GetRemainTime() { return Int("remaintime"); }
	public int GetCurrIndex() { return Int("currindex"); }
	/** Attempts the account has made, of GetTotalNumber allowed. */
	public int GetCurrNumber() { return Int("currnumber"); }
	/**
	 * When GetCurrNumber reaches this value, every allowed attempt has been used.
	 */
	public int GetTotalNumber() { return Int("totalnumber"); }
	public int GetRequirecount() { return Int("requirecount"); }
	public int GetUncompletecount() { return Int("uncompletecount"); }
	public int GetUsercompletecount() { return Int("usercompletecount"); }
	public boolean GetViewAnswer() { return Bool("viewanswer"); }

	/**
	 * Stores the score as a string to match GetTestscores. That getter reads mData directly with
	 * the default "0", so a missing score shows as 0.
	 */
	public boolean SetTestscores(String score) { return Set("testscores", score); }
	/**
	 * The value is in seconds, matching GetRemainTime.
	 */
	public boolean SetRemainTime(int time) { return Set("remaintime", time); }
	public boolean SetCurrIndex(int index) { return Set("currindex", index); }
	public boolean SetCurrNumber(int number) { return Set("currnumber", number); }
	public boolean SetUsercompletecount(int count) { return Set("usercompletecount", count); }
}
