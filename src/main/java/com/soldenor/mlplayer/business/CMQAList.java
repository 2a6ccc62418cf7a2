/*
 * Every question list goes to the one "qa_list" action, told apart by flag, through the inherited
 * RequestList paging. Asking, answering and following go out as single requests whose results
 * reach the listeners. Picture reads an attached image into base64 for the form body.
 */
package com.soldenor.mlplayer.business;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;

/**
 * A Q&A question list (all, mine, by category, search results) and the requests made on its
 * questions: asking, answering (result through the simple listener) and following (through the
 * rating listener, with the new follow state as the rating).
 */
public class CMQAList extends CMContenthandler<TQAItem> {

	@Override
	protected TQAItem ParseItem(JSONObject json) throws JSONException {
		return new TQAItem(json);
	}

	/** The server has one kind of question list, so the type changes nothing. */
	public void SetRequestType(int type) {
	}

	public boolean GetNew() {
		return RequestList("qa_list", "flag", "new");
	}

	public boolean GetMyQuestion() {
		return RequestList("qa_list", "flag", "myquestion");
	}

	public boolean GetMyAnswer() {
		return RequestList("qa_list", "flag", "myanswer");
	}

	public boolean GetMyAttention() {
		return RequestList("qa_list", "flag", "myattention");
	}

	public boolean GetByCategory(String category) {
		return RequestList("qa_list", "flag", "category", "category", category);
	}

	public boolean GetAllQAByCategoryId(String categoryId) {
		return GetByCategory(categoryId);
	}

	/** Questions whose text holds sKey, within sCategory when it is not empty. */
	public boolean Search(String sFlag, String sCategory, String sKey) {
		// The key is recorded as a recent search before the request, whether or not the request
		// starts.
		CMSearch.AddRecentKey(sKey);
		return RequestList("qa_list", "flag", "search", "category", sCategory, "key", sKey);
	}

	/** Makes the list hold the one question id. */
	public boolean GetQuestionbyId(String id) {
		return RequestList("qa_list", "flag", "id", "id", id);
	}

	public boolean AskQuestion(String category, int anonymous, int value, String question, String imgPath,
			String experts) {
		// A null or empty imgPath sends an empty pic.
		return Request(3, null, "qa_ask", "category", category, "anonymous", anonymous, "value", value,
				"question", question, "pic", Picture(imgPath), "experts", experts);
	}

	public boolean AnswerQuestion(String questionId, int anonymous, String answer, String imgPath) {
		return Request(3, null, "qa_answer", "id", questionId, "anonymous", anonymous, "answer", answer,
				"pic", Picture(imgPath));
	}

	/** Follows the question, or stops following it. */
	public boolean AttentionQuestion(String questionId) {
		return Request(4, null, "qa_attention", "id", questionId);
	}

	/** The picture file at path as base64, "" for none. */
	static String Picture(String path) {
		if (path == null || path.length() == 0)
			return "";
		File f = new File(path.startsWith("file://") ? path.substring(7) : path);
		// The buffer is sized from the file's length, which File reports as 0 for a missing file;
		// opening that file then throws and the result is "".
		byte[] b = new byte[(int) f.length()];
		try {
			FileInputStream in = new FileInputStream(f);
			// read may return fewer bytes than asked for, so it repeats until the buffer is full
			// or the file ends.
			for (int n = 0; n < b.length;) {
				int r = in.read(b, n, b.length - n);
				if (r < 0)
					break;
				n += r;
			}
			in.close();
		} catch (Exception e) {
			// Any failure to open or read the file gives "" instead of a partial picture.
			return "";
		}
		return Base64.encodeToString(b, Base64.NO_WRAP);
	}
}
