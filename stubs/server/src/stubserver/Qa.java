// Part of the learning server stand-in (see LearningServer.java, which says what it stands for).
package stubserver;

import static stubserver.LearningServer.byId;
import static stubserver.LearningServer.has;
import static stubserver.LearningServer.now;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * The learning server stand-in's part for Q&A: the category tree, questions with their answers,
 * followers, likes and best answer, seeded from data/qa.json. Pictures come as base64 parameters
 * ("pic") and are served from /files. A question's "pv" is its number of followers, an answer's
 * its number of likes. Actions (2 for a request the state refuses):
 * qa_categories -> items {id, title, children}; qa_list (flag new, myquestion, myanswer,
 * myattention, category + category, search + key [+ category], id + id; page) -> items, more;
 * qa_detail (id) -> question, best, items (the other answers); qa_ask (category, question, value,
 * anonymous, pic, experts: comma list) takes the reward from the asker's points; qa_answer (id,
 * answer, anonymous, pic); qa_attention (id) -> value: 1 followed, 0 not; qa_like (id, aid) ->
 * value: likes, -14 liked before; qa_best (id, aid), the asker only, once, gives the answerer the
 * reward.
 */
class Qa {

	private final LearningServer s;
	private final JSONArray mCategories;
	/** Newest first. */
	private final List<JSONObject> mQuestions = new ArrayList<>();
	private int mSeq = 100;

	private Qa(LearningServer s) throws Exception {
		this.s = s;
		JSONObject seed = s.seed("qa");
		mCategories = seed.getJSONArray("categories");
		JSONArray questions = seed.getJSONArray("questions");
		for (int i = 0; i < questions.length(); i++) {
			JSONObject q = questions.getJSONObject(i);
			mQuestions.add(q);
			q.put("pic", picture(q.optString("pic")));
			JSONArray answers = q.getJSONArray("answers");
			for (int j = 0; j < answers.length(); j++)
				answers.getJSONObject(j).put("pic", picture(answers.getJSONObject(j).optString("pic")));
		}
	}

	static void register(LearningServer s) throws Exception {
		Qa qa = new Qa(s);
		s.api("qa_categories", call -> LearningServer.result(0).put("items", qa.mCategories));
		s.api("qa_list", qa::list);
		s.api("qa_detail", qa::detail);
		s.api("qa_ask", qa::ask);
		s.api("qa_answer", qa::answer);
		s.api("qa_attention", qa::attention);
		s.api("qa_like", qa::like);
		s.api("qa_best", qa::best);
	}

	/** Stores a base64 picture and gives its URL, "" for none. */
	private String picture(String base64) throws Exception {
		if (base64.isEmpty())
			return "";
		return s.url() + s.putFile("qa" + (++mSeq) + ".png", Base64.getDecoder().decode(base64));
	}

	private JSONObject question(String id) throws Exception {
		for (JSONObject q : mQuestions)
			if (q.getString("id").equals(id))
				return q;
		return null;
	}

	/** The category id with its children, or null. */
	private JSONObject category(String id) throws Exception {
		for (int i = 0; i < mCategories.length(); i++) {
			JSONObject c = mCategories.getJSONObject(i);
			if (c.getString("id").equals(id))
				return c;
			JSONObject child = byId(c.getJSONArray("children"), id);
			if (child != null)
				return child;
		}
		return null;
	}

	private boolean inCategory(JSONObject q, String id) throws Exception {
		JSONObject c = category(id);
		JSONArray children = c == null ? null : c.optJSONArray("children");
		return c != null && (id.equals(q.getString("category"))
				|| children != null && byId(children, q.getString("category")) != null);
	}

	private String fullname(String name, boolean anonymous) throws Exception {
		JSONObject a = s.accounts.find(name);
		return anonymous ? "匿名用户" : a == null ? name : a.getString("fullname");
	}

	/** A question as the caller sees it. */
	private JSONObject item(JSONObject q, String user) throws Exception {
		JSONArray followers = q.getJSONArray("followers");
		JSONObject c = category(q.getString("category"));
		return new JSONObject().put("id", q.get("id")).put("question", q.get("question"))
				.put("questioner_username", q.get("questioner"))
				.put("questioner_fullname", fullname(q.getString("questioner"), q.optBoolean("anonymous")))
				.put("questioner_icon", "").put("pic_url", q.get("pic")).put("thumburl", q.get("pic"))
				.put("qcategorytitle", c == null ? "" : c.getString("title")).put("pv", followers.length())
				.put("answercount", q.getJSONArray("answers").length()).put("value", q.optInt("value"))
				.put("pubdate", q.get("pubdate")).put("attention", has(followers, user) ? 1 : 0)
				.put("isanonymity", q.optBoolean("anonymous")).put("isresolved", q.has("best"))
				.put("experts", q.optJSONArray("experts"));
	}

	private JSONObject answerItem(JSONObject a, String user) throws Exception {
		JSONArray likes = a.getJSONArray("likes");
		return new JSONObject().put("id", a.get("id")).put("answer", a.get("answer"))
				.put("answerer_username", a.get("answerer"))
				.put("answerer_fullname", fullname(a.getString("answerer"), a.optBoolean("anonymous")))
				.put("pic_url", a.get("pic")).put("thumburl", a.get("pic")).put("pubdate", a.get("pubdate"))
				.put("pv", likes.length()).put("isliked", has(likes, user) ? 1 : 0);
	}

	private JSONObject list(LearningServer.Call call) throws Exception {
		String user = call.user(), flag = call.get("flag"), key = call.get("key").toLowerCase();
		JSONArray all = new JSONArray();
		for (JSONObject q : mQuestions) {
			boolean answered = false;
			for (int j = 0; j < q.getJSONArray("answers").length(); j++)
				answered |= q.getJSONArray("answers").getJSONObject(j).getString("answerer").equals(user);
			boolean in;
			switch (flag) {
			case "new":
				in = true;
				break;
			case "myquestion":
				in = q.getString("questioner").equals(user);
				break;
			case "myanswer":
				in = answered;
				break;
			case "myattention":
				in = has(q.getJSONArray("followers"), user);
				break;
			case "category":
				in = inCategory(q, call.get("category"));
				break;
			case "search":
				in = !key.isEmpty() && q.getString("question").toLowerCase().contains(key)
						&& (call.get("category").isEmpty() || inCategory(q, call.get("category")));
				break;
			case "id":
				in = q.getString("id").equals(call.get("id"));
				break;
			default:
				return LearningServer.result(2);
			}
			if (in)
				all.put(item(q, user));
		}
		return LearningServer.list(all, call);
	}

	private JSONObject detail(LearningServer.Call call) throws Exception {
		JSONObject q = question(call.get("id"));
		if (q == null)
			return LearningServer.result(2);
		JSONObject answer = LearningServer.result(0).put("question", item(q, call.user()));
		JSONArray answers = q.getJSONArray("answers"), items = new JSONArray();
		for (int i = 0; i < answers.length(); i++) {
			JSONObject a = answers.getJSONObject(i);
			if (a.getString("id").equals(q.optString("best")))
				answer.put("best", answerItem(a, call.user()));
			else
				items.put(answerItem(a, call.user()));
		}
		return answer.put("items", items);
	}

	private JSONObject ask(LearningServer.Call call) throws Exception {
		int value = call.getInt("value", -1), owned = call.account.optInt("value");
		String text = call.get("question").trim();
		if (category(call.get("category")) == null || text.isEmpty() || value < 0 || value > owned)
			return LearningServer.result(2);
		call.account.put("value", owned - value);
		JSONArray experts = new JSONArray();
		for (String e : call.get("experts").split(","))
			if (!e.isEmpty())
				experts.put(e);
		mQuestions.add(0, new JSONObject().put("id", "q" + (++mSeq)).put("questioner", call.user())
				.put("anonymous", call.getInt("anonymous", 0) == 1).put("category", call.get("category"))
				.put("question", text).put("value", value).put("pubdate", now()).put("pic", picture(call.get("pic")))
				.put("followers", new JSONArray()).put("experts", experts).put("answers", new JSONArray()));
		return LearningServer.result(0);
	}

	private JSONObject answer(LearningServer.Call call) throws Exception {
		JSONObject q = question(call.get("id"));
		String text = call.get("answer").trim();
		if (q == null || text.isEmpty())
			return LearningServer.result(2);
		q.getJSONArray("answers").put(new JSONObject().put("id", "a" + (++mSeq)).put("answerer", call.user())
				.put("anonymous", call.getInt("anonymous", 0) == 1).put("answer", text).put("pubdate", now())
				.put("pic", picture(call.get("pic"))).put("likes", new JSONArray()));
		return LearningServer.result(0);
	}

	/** Follows the question or stops following it; "value" is the new state. */
	private JSONObject attention(LearningServer.Call call) throws Exception {
		JSONObject q = question(call.get("id"));
		if (q == null)
			return LearningServer.result(2);
		JSONArray followers = q.getJSONArray("followers");
		for (int i = 0; i < followers.length(); i++)
			if (followers.getString(i).equals(call.user())) {
				followers.remove(i);
				return LearningServer.result(0).put("value", 0);
			}
		followers.put(call.user());
		return LearningServer.result(0).put("value", 1);
	}

	/** Likes an answer once (-14 the second time); "value" is the new like count. */
	private JSONObject like(LearningServer.Call call) throws Exception {
		JSONObject q = question(call.get("id"));
		JSONObject a = q == null ? null : byId(q.getJSONArray("answers"), call.get("aid"));
		if (a == null)
			return LearningServer.result(2);
		if (has(a.getJSONArray("likes"), call.user()))
			return LearningServer.result(-14);
		a.getJSONArray("likes").put(call.user());
		return LearningServer.result(0).put("value", a.getJSONArray("likes").length());
	}

	/** The asker picks the best answer once; its author gets the reward. */
	private JSONObject best(LearningServer.Call call) throws Exception {
		JSONObject q = question(call.get("id"));
		JSONObject a = q == null ? null : byId(q.getJSONArray("answers"), call.get("aid"));
		if (a == null || q.has("best") || !q.getString("questioner").equals(call.user()))
			return LearningServer.result(2);
		q.put("best", a.getString("id"));
		JSONObject answerer = s.accounts.find(a.getString("answerer"));
		if (answerer != null)
			answerer.put("value", answerer.optInt("value") + q.optInt("value"));
		return LearningServer.result(0);
	}
}
