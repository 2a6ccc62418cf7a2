// Part of the learning server stand-in (see LearningServer.java, which says what it stands for).
package stubserver;

import static stubserver.LearningServer.byId;
import static stubserver.LearningServer.now;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The learning server stand-in's part for surveys, exercises and exams, seeded from data/surveys.json;
 * the account's answers change the state. Lists answer as LearningServer.list; "answers" are
 * "qid:opt,opt;qid:opt;" (option ids).
 *
 * survey_list completed=0|1 [trainid]: the account's open (0) or completed (1) surveys; with trainid
 *   only that training's (a survey's "trainid" in data/surveys.json: "t1"). CMSurveyReportFragment's
 *   isTrain mode asks this with the training's id.
 *   Item: id title desc expiredate invitecount completecount iscomplete completetime analyze (result page).
 * survey_info id, survey_questions id, survey_submit id answers (every question answered, else 5).
 * exercise_info id, exercise_questions id wrong=0|1 (only those answered wrong),
 * exercise_answer id qid answer index wrong: scores one answer, gives "right" (option ids) and "item".
 * exam_info id, exam_questions id review=0|1 (the last answer sheet with the right answers),
 * exam_submit id answers: gives "score". No attempt left, or passed already: -17.
 * Pages: page/survey/<id> the answers counted, page/rank/<id> an exam's ranking.
 */
class Surveys {

	private final JSONArray mSurveys, mExercises, mExams;

	private Surveys(LearningServer s) throws Exception {
		JSONObject seed = s.seed("surveys");
		mSurveys = seed.getJSONArray("surveys");
		mExercises = seed.getJSONArray("exercises");
		mExams = seed.getJSONArray("exams");
	}

	static void register(LearningServer s) throws Exception {
		Surveys surveys = new Surveys(s);
		s.api("survey_list", call -> {
			JSONArray all = new JSONArray();
			for (int i = 0; i < surveys.mSurveys.length(); i++) {
				JSONObject o = surveys.mSurveys.getJSONObject(i);
				boolean done = o.getJSONObject("done").has(call.user());
				if (done == (call.getInt("completed", 0) == 1)
						&& (call.get("trainid").isEmpty() || call.get("trainid").equals(o.optString("trainid"))))
					all.put(survey(o, call));
			}
			return LearningServer.list(all, call);
		});
		s.api("survey_info", call -> one(survey(find(surveys.mSurveys, call), call)));
		s.api("survey_questions", call -> questions(find(surveys.mSurveys, call), null, null));
		s.api("survey_submit", call -> {
			JSONObject o = find(surveys.mSurveys, call);
			Map<String, Set<String>> a = answers(call.get("answers"));
			if (o.getJSONObject("done").has(call.user()))
				return LearningServer.result(-17);
			JSONArray qs = o.getJSONArray("questions");
			for (int i = 0; i < qs.length(); i++) {
				JSONObject q = qs.getJSONObject(i);
				Set<String> chosen = a.get(q.getString("id"));
				if (chosen == null || chosen.isEmpty() || q.getInt("type") == 1 && chosen.size() > 1)
					return LearningServer.result(5);
			}
			for (int i = 0; i < qs.length(); i++) {
				JSONArray opts = qs.getJSONObject(i).getJSONArray("options");
				for (int j = 0; j < opts.length(); j++)
					if (a.get(qs.getJSONObject(i).getString("id")).contains(opts.getJSONObject(j).getString("id")))
						opts.getJSONObject(j).put("count", opts.getJSONObject(j).getInt("count") + 1);
			}
			o.getJSONObject("done").put(call.user(), now());
			return LearningServer.result(0);
		});
		s.page("survey", (call, name) -> {
			JSONObject o = byId(surveys.mSurveys, name.substring(name.indexOf('/') + 1));
			StringBuilder h = new StringBuilder("<html><body><h3>" + o.getString("title") + "</h3>");
			JSONArray qs = o.getJSONArray("questions");
			for (int i = 0; i < qs.length(); i++) {
				h.append("<p>").append(i + 1).append(". ").append(qs.getJSONObject(i).getString("title")).append("</p>");
				JSONArray opts = qs.getJSONObject(i).getJSONArray("options");
				for (int j = 0; j < opts.length(); j++)
					h.append("<div>").append(opts.getJSONObject(j).getString("text")).append("：")
							.append(opts.getJSONObject(j).getInt("count")).append("人</div>");
			}
			return h.append("</body></html>").toString();
		});

		s.api("exercise_info", call -> one(exercise(find(surveys.mExercises, call), call)));
		s.api("exercise_questions", call -> {
			JSONObject o = find(surveys.mExercises, call);
			return questions(o, call.getInt("wrong", 0) == 1 ? state(o, call).getJSONObject("wrong") : null, null);
		});
		s.api("exercise_answer", call -> {
			JSONObject o = find(surveys.mExercises, call), st = state(o, call);
			JSONObject q = byId(o.getJSONArray("questions"), call.get("qid"));
			boolean right = right(q).equals(answers(call.get("qid") + ":" + call.get("answer")).get(q.getString("id")));
			st.getJSONObject("answered").put(q.getString("id"), right);
			if (right)
				st.getJSONObject("wrong").remove(q.getString("id"));
			else
				st.getJSONObject("wrong").put(q.getString("id"), true);
			if (call.getInt("wrong", 0) == 0)
				st.put("curindex", (call.getInt("index", 0) + 1) % o.getJSONArray("questions").length());
			return LearningServer.result(0).put("right", new JSONArray(right(q))).put("item", exercise(o, call));
		});

		s.api("exam_info", call -> one(exam(find(surveys.mExams, call), call)));
		s.api("exam_questions", call -> {
			JSONObject o = find(surveys.mExams, call), r = o.getJSONObject("results").optJSONObject(call.user());
			boolean review = call.getInt("review", 0) == 1;
			if (review ? r == null || !o.getBoolean("viewanswer") : !takeable(o, r))
				return LearningServer.result(-17);
			return questions(o, null, review ? answers(r.getString("answers")) : null);
		});
		s.api("exam_submit", call -> {
			JSONObject o = find(surveys.mExams, call), r = o.getJSONObject("results").optJSONObject(call.user());
			if (!takeable(o, r))
				return LearningServer.result(-17);
			Map<String, Set<String>> a = answers(call.get("answers"));
			int score = 0;
			JSONArray qs = o.getJSONArray("questions");
			for (int i = 0; i < qs.length(); i++)
				if (right(qs.getJSONObject(i)).equals(a.get(qs.getJSONObject(i).getString("id"))))
					score += qs.getJSONObject(i).getInt("score");
			o.getJSONObject("results").put(call.user(), new JSONObject().put("score", score).put("time", now())
					.put("number", r == null ? 1 : r.getInt("number") + 1).put("answers", call.get("answers")));
			return LearningServer.result(0).put("score", score);
		});
		s.page("rank", (call, name) -> {
			JSONObject o = byId(surveys.mExams, name.substring(name.indexOf('/') + 1)), results = o.getJSONObject("results");
			List<String> users = new ArrayList<>(results.keySet());
			users.sort((x, y) -> results.optJSONObject(y).optInt("score") - results.optJSONObject(x).optInt("score"));
			StringBuilder h = new StringBuilder("<html><body><h3>" + o.getString("title") + "</h3><table>");
			for (int i = 0; i < users.size(); i++) {
				JSONObject a = s.accounts.find(users.get(i));
				h.append("<tr><td>").append(i + 1).append("</td><td>").append(a == null ? users.get(i) : a.getString("fullname"))
						.append("</td><td>").append(results.getJSONObject(users.get(i)).getInt("score")).append("</td></tr>");
			}
			return h.append("</table></body></html>").toString();
		});
	}

	private static JSONObject survey(JSONObject o, LearningServer.Call call) throws Exception {
		JSONObject done = o.getJSONObject("done");
		return new JSONObject().put("id", o.get("id")).put("title", o.get("title")).put("desc", o.get("desc"))
				.put("expiredate", o.get("expiredate")).put("invitecount", o.get("invitecount"))
				.put("completecount", done.length()).put("iscomplete", done.has(call.user()))
				.put("completetime", done.optString(call.user())).put("analyze", "page/survey/" + o.get("id"));
	}

	/** The account's progress in an exercise: answered (qid: right), wrong (qid: true), curindex. */
	private static JSONObject state(JSONObject o, LearningServer.Call call) throws Exception {
		JSONObject st = o.getJSONObject("state").optJSONObject(call.user());
		if (st == null) {
			st = new JSONObject().put("answered", new JSONObject()).put("wrong", new JSONObject()).put("curindex", 0);
			o.getJSONObject("state").put(call.user(), st);
		}
		return st;
	}

	private static JSONObject exercise(JSONObject o, LearningServer.Call call) throws Exception {
		JSONObject st = state(o, call), answered = st.getJSONObject("answered");
		int right = 0;
		for (String k : answered.keySet())
			right += answered.getBoolean(k) ? 1 : 0;
		return new JSONObject().put("id", o.get("id")).put("title", o.get("title")).put("desc", o.get("desc"))
				.put("category", o.get("category")).put("pubdate", o.get("pubdate"))
				.put("questioncount", o.getJSONArray("questions").length()).put("completecount", answered.length())
				.put("rightcount", right).put("wrongcount", st.getJSONObject("wrong").length()).put("curindex", st.get("curindex"));
	}

	private static JSONObject exam(JSONObject o, LearningServer.Call call) throws Exception {
		JSONObject results = o.getJSONObject("results"), r = results.optJSONObject(call.user());
		int full = 0;
		for (int i = 0; i < o.getJSONArray("questions").length(); i++)
			full += o.getJSONArray("questions").getJSONObject(i).getInt("score");
		JSONObject item = new JSONObject(o, new String[] { "id", "title", "desc", "category", "pubdate", "times", "duration",
				"passmark", "totalnumber", "viewanswer", "requirecount" });
		return item.put("fullmark", full).put("questioncount", o.getJSONArray("questions").length())
				.put("usercompletecount", results.length()).put("uncompletecount", o.getInt("requirecount") - results.length())
				.put("currnumber", r == null ? 0 : r.getInt("number")).put("testscores", r == null ? "0" : "" + r.getInt("score"))
				.put("completetime", r == null ? "" : r.getString("time")).put("remaintime", o.getInt("duration") * 60)
				.put("currindex", 0).put("rankurl", "page/rank/" + o.get("id"));
	}

	private static boolean takeable(JSONObject exam, JSONObject r) throws Exception {
		return r == null || r.getInt("number") < exam.getInt("totalnumber") && r.getInt("score") < exam.getInt("passmark");
	}

	/** The questions (only those in filter, when given); with mine (answers) the right options and those answers. */
	private static JSONObject questions(JSONObject o, JSONObject filter, Map<String, Set<String>> mine) throws Exception {
		JSONArray qs = o.getJSONArray("questions"), items = new JSONArray();
		for (int i = 0; i < qs.length(); i++) {
			JSONObject q = qs.getJSONObject(i);
			if (filter != null && !filter.has(q.getString("id")))
				continue;
			JSONArray opts = new JSONArray();
			for (int j = 0; j < q.getJSONArray("options").length(); j++) {
				JSONObject op = q.getJSONArray("options").getJSONObject(j);
				JSONObject out = new JSONObject().put("id", op.get("id")).put("text", op.get("text"));
				if (mine != null)
					out.put("right", op.optBoolean("right")).put("myanswer",
							mine.containsKey(q.getString("id")) && mine.get(q.getString("id")).contains(op.getString("id")));
				opts.put(out);
			}
			items.put(new JSONObject().put("id", q.get("id")).put("title", q.get("title")).put("type", q.get("type")).put("options", opts));
		}
		return LearningServer.result(0).put("items", items).put("more", false);
	}

	private static Set<String> right(JSONObject q) throws Exception {
		Set<String> r = new HashSet<>();
		for (int j = 0; j < q.getJSONArray("options").length(); j++)
			if (q.getJSONArray("options").getJSONObject(j).optBoolean("right"))
				r.add(q.getJSONArray("options").getJSONObject(j).getString("id"));
		return r;
	}

	private static Map<String, Set<String>> answers(String s) {
		Map<String, Set<String>> m = new HashMap<>();
		for (String part : s.split(";")) {
			String[] kv = part.split(":", 2);
			if (kv.length == 2 && !kv[1].isEmpty())
				m.put(kv[0], new HashSet<>(Arrays.asList(kv[1].split(","))));
		}
		return m;
	}

	private static JSONObject find(JSONArray all, LearningServer.Call call) throws Exception {
		JSONObject o = byId(all, call.get("id"));
		if (o == null)
			throw new IllegalArgumentException("no item " + call.get("id"));
		return o;
	}

	private static JSONObject one(JSONObject item) throws Exception {
		return LearningServer.result(0).put("items", new JSONArray().put(item)).put("more", false);
	}

}
