/*
 * Loads the questions as a list through RequestList; ParseItem builds each question's options, and
 * their check state carries the answers. Answers turns the checks into one string for survey and
 * exam submission, and SetAnswers puts such a string back. CommitExercise feeds each exercise
 * reply into CMExerciseList.sState, which the count getters read.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The questions of a survey, exercise or exam, with their options as TOption, and the answers given
 * to them. The server scores the answers: each exercise answer at once (its right options come
 * back), an exam when it is handed in (GetScore).
 */
public class CMExercise extends CMContenthandler<CMExercise.TQuestion> {

	/** GetType of a question with several options to choose (else one). */
	public static final int MULTIPLE = 2;

	/** One question: its text, whether one or several options are to be chosen, its options. */
	public static class TQuestion extends CMBase {
		final ArrayList<TOption> mOptions = new ArrayList<TOption>();

		public String GetID() { return Str("id"); }
		public String GetTitle() { return Str("title"); }
		public int GetType() { return Int("type"); }
		public boolean IsAnswered() { return Bool("answered"); }
		public ArrayList<TOption> GetOptions() { return mOptions; }

		/** The chosen options' ids, comma separated; "" when none is chosen. */
		public String GetAnswer() {
			StringBuilder s = new StringBuilder();
			// Options are taken in list order: with options a, b and c, and a and c checked, the
			// answer is "a,c".
			for (TOption o : mOptions)
				if (o.GetCheck())
					s.append(s.length() > 0 ? "," : "").append(o.GetID());
			return s.toString();
		}

		/** Whether the chosen options are exactly the right ones. */
		public boolean IsRight() {
			// Each option must be checked exactly when it is marked right; a question with no
			// options counts as right.
			for (TOption o : mOptions)
				if (o.GetCheck() != o.GetOptionItemRightAnswer())
					return false;
			return true;
		}

		/**
		 * Marks right the options whose id the array lists and all others not right, then sets
		 * answered; a null array leaves no option right.
		 */
		void SetRight(JSONArray right) {
			for (TOption o : mOptions) {
				boolean r = false;
				for (int i = 0; right != null && i < right.length(); i++)
					r |= o.GetID().equals(right.optString(i));
				o.SetRightAnswer(r);
			}
			Set("answered", true);
		}
	}

	private String mScore = "";

	public CMExercise() {
	}

	public CMExercise(IMCommon.IMUpdateDataListener updateListener, IMCommon.IMSimpleResultListener resultListener) {
		SetListener(updateListener, resultListener);
	}

	public boolean RequestSurvey(String id) {
		return RequestList("survey_questions", "id", id, "size", 1000);
	}

	/** An exercise's questions, or only those answered wrong so far. */
	public boolean RequestExercise(String id, boolean wrong) {
		return RequestList("exercise_questions", "id", id, "wrong", wrong ? 1 : 0, "size", 1000);
	}

	/** An exam's questions to answer, or with review the last answer sheet and the right answers. */
	public boolean RequestExam(String id, boolean review) {
		return RequestList("exam_questions", "id", id, "review", review ? 1 : 0, "size", 1000);
	}

	@Override
	protected TQuestion ParseItem(JSONObject json) throws JSONException {
		TQuestion q = new TQuestion();
		q.mData = json;
		// getJSONArray throws when options is missing, so every question must carry an options
		// array; a missing option id or text throws too.
		JSONArray options = json.getJSONArray("options");
		for (int i = 0; i < options.length(); i++) {
			JSONObject o = options.getJSONObject(i);
			TOption option = new TOption();
			option.SetID(o.getString("id"));
			option.SetSID(q.GetID());
			option.SetText(o.getString("text"));
			// myanswer sets both the stored answer and the check, so the checks start out as the
			// last saved answer.
			option.SetMyAnswer(o.optBoolean("myanswer"));
			option.SetCheck(o.optBoolean("myanswer"));
			option.SetRightAnswer(o.optBoolean("right"));
			q.mOptions.add(option);
		}
		return q;
	}

	/** All answers as "qid:opt,opt;qid:opt". */
	public String Answers() {
		StringBuilder s = new StringBuilder();
		// Every question appears, answered or not: q1 with a and b checked and q2 with none give
		// "q1:a,b;q2:;".
		for (TQuestion q : mList)
			s.append(q.GetID()).append(':').append(q.GetAnswer()).append(';');
		return s.toString();
	}

	/** Chooses the options that answers (as Answers gives them, or null) names for its questions. */
	public void SetAnswers(String answers) {
		for (String a : answers == null ? new String[0] : answers.split(";")) {
			// The limit of 2 splits at the first colon only. An entry without a colon matches no
			// question, and questions not named keep their checks. An empty answer such as "q2:"
			// splits to a single empty string, which unchecks every option with a non-empty id.
			String[] qa = a.split(":", 2);
			for (TQuestion q : mList)
				if (qa.length == 2 && q.GetID().equals(qa[0]))
					for (TOption o : q.mOptions)
						o.SetCheck(Arrays.asList(qa[1].split(",")).contains(o.GetID()));
		}
	}

	public boolean CommitSurvey(String id) {
		return Request(3, null, "survey_submit", "id", id, "answers", Answers());
	}

	/** Sends one exercise answer; the reply marks the question's right options. */
	public boolean CommitExercise(String id, final TQuestion q, int index, boolean wrong) {
		return Request(3, new Reply() {
			@Override
			public int apply(JSONObject json) throws JSONException {
				q.SetRight(json.optJSONArray("right"));
				// The reply must carry an item object with an id. It replaces that exercise's
				// entry in the shared state, which the count getters below and
				// CMExerciseList.Refresh read.
				CMExerciseList.sState.put(json.getJSONObject("item").getString("id"), json.getJSONObject("item"));
				return 0;
			}
		}, "exercise_answer", "id", id, "qid", q.GetID(), "answer", q.GetAnswer(), "index", index, "wrong", wrong ? 1 : 0);
	}

	/** Hands in the exam; the server's score is then GetScore. */
	public boolean CommitExam(String id) {
		return Request(3, new Reply() {
			@Override
			public int apply(JSONObject json) {
				mScore = json.optString("score");
				return 0;
			}
		}, "exam_submit", "id", id, "answers", Answers());
	}

	public String GetScore() {
		return mScore;
	}

	public int GetWrongCountExcise(String id) {
		JSONObject json = CMExerciseList.sState.get(id);
		// An exercise not yet loaded or answered in this process gives 0.
		return json == null ? 0 : json.optInt("wrongcount");
	}

	public int GetRightCountExcise(String id) {
		JSONObject json = CMExerciseList.sState.get(id);
		return json == null ? 0 : json.optInt("rightcount");
	}
}
