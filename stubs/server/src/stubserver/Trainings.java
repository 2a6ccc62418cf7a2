// Part of the learning server stand-in (see LearningServer.java, which says what it stands for).
package stubserver;

import static stubserver.LearningServer.byId;
import static stubserver.LearningServer.now;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The learning server stand-in's part for trainings (data/trainings.json): a training's trainees
 * are the seeded ones plus those who applied; applications are open until "appliedtime" while
 * fewer than "planperson" applied. Sign-in is by the code shown where the training takes place.
 *
 * mytrains (page) -> items of the caller's trainings: TMyTrainItem values {id, title, unit, teacher,
 *   traintime, address, desc, usercount, icon, tablist [{title, type}], trainnumber, remark, mode, object};
 * traininfo (id) -> item, 4 when the caller is no trainee;
 * trainapplys (page) -> items of the trainings open for application: TTrainApplyItem values {id,
 *   trainid, title, traintime, address, desc, imageurl, planperson, appliednum, applytime (the
 *   caller's), appliedtime (deadline), flag, ispass, enableapply, enablecancelapply};
 * trainapplyinfo, trainapply, traincancelapply (id) -> item; -51 applying refused, -52 cancelling refused;
 * trainlist (type, id) -> items: the training's content of type (TBrowserItem values, from Courses);
 * trainsign (code) -> sign {id, title, traintime, address, fullname, signtime, signednum, usercount},
 *   -53 unknown code, -54 the caller is no trainee; trainsigninfo (id) -> sign, 4 when not the caller's.
 */
class Trainings {


	static void register(LearningServer s) throws Exception {
		JSONArray all = s.seed("trainings").getJSONArray("trainings");
		JSONObject applicants = new JSONObject(); // training id -> {name: apply time}
		JSONObject signs = new JSONObject(); // sign id -> {training, name, signtime}
		for (int i = 0; i < all.length(); i++)
			applicants.put(all.getJSONObject(i).getString("id"), new JSONObject());

		class State {
			JSONObject find(String id) throws Exception {
				return byId(all, id);
			}

			JSONObject applied(JSONObject t) throws Exception {
				return applicants.getJSONObject(t.getString("id"));
			}

			boolean trainee(JSONObject t, String name) throws Exception {
				JSONArray trainees = t.getJSONArray("trainees");
				for (int i = 0; i < trainees.length(); i++)
					if (trainees.getString(i).equals(name))
						return true;
				return applied(t).has(name);
			}

			int users(JSONObject t) throws Exception {
				return t.getJSONArray("trainees").length() + applied(t).length();
			}

			boolean open(JSONObject t) throws Exception {
				return t.getBoolean("apply") && now().compareTo(t.getString("appliedtime")) < 0;
			}

			JSONObject item(JSONObject t) throws Exception {
				JSONObject item = new JSONObject().put("usercount", users(t)).put("icon", "").put("tablist", t.getJSONArray("tabs"));
				for (String k : new String[] {"id", "title", "unit", "teacher", "traintime", "address", "desc", "trainnumber",
						"remark", "mode", "object"})
					item.put(k, t.getString(k));
				return item;
			}

			JSONObject applyItem(JSONObject t, String name) throws Exception {
				boolean applied = applied(t).has(name), joined = trainee(t, name), open = open(t);
				JSONObject item = new JSONObject().put("imageurl", "").put("planperson", String.valueOf(t.getInt("planperson")))
						.put("appliednum", applied(t).length()).put("applytime", applied ? applied(t).getString(name) : "")
						.put("flag", joined ? "joined" : open ? "open" : "closed").put("ispass", joined ? 1 : 0)
						.put("enableapply", !joined && open && applied(t).length() < t.getInt("planperson") ? 1 : 0)
						.put("enablecancelapply", applied && open ? 1 : 0);
				for (String k : new String[] {"id", "trainid", "title", "traintime", "address", "desc", "appliedtime"})
					item.put(k, t.getString(k));
				return item;
			}

			/** Answers the caller's application of a training: 1 applies, -1 cancels, 0 only reads. */
			JSONObject apply(LearningServer.Call call, int what) throws Exception {
				JSONObject t = find(call.get("id"));
				if (t == null || !t.getBoolean("apply"))
					return LearningServer.result(4);
				JSONObject item = applyItem(t, call.user());
				if (what == 1) {
					if (item.getInt("enableapply") == 0)
						return LearningServer.result(-51);
					applied(t).put(call.user(), now());
				} else if (what == -1) {
					if (item.getInt("enablecancelapply") == 0)
						return LearningServer.result(-52);
					applied(t).remove(call.user());
				}
				return LearningServer.result(0).put("item", applyItem(t, call.user()));
			}

			JSONObject sign(String id) throws Exception {
				JSONObject sign = signs.getJSONObject(id), t = find(sign.getString("training"));
				int signed = 0;
				for (Iterator<String> k = signs.keys(); k.hasNext();)
					signed += signs.getJSONObject(k.next()).getString("training").equals(t.getString("id")) ? 1 : 0;
				return new JSONObject().put("id", id).put("title", t.getString("title")).put("traintime", t.getString("traintime"))
						.put("address", t.getString("address")).put("fullname", sign.getString("fullname"))
						.put("signtime", sign.getString("signtime")).put("signednum", signed).put("usercount", users(t));
			}
		}
		State state = new State();

		s.api("mytrains", call -> {
			JSONArray items = new JSONArray();
			for (int i = 0; i < all.length(); i++)
				if (state.trainee(all.getJSONObject(i), call.user()))
					items.put(state.item(all.getJSONObject(i)));
			return LearningServer.list(items, call);
		});
		s.api("traininfo", call -> {
			JSONObject t = state.find(call.get("id"));
			return t == null || !state.trainee(t, call.user()) ? LearningServer.result(4)
					: LearningServer.result(0).put("item", state.item(t));
		});
		s.api("trainapplys", call -> {
			JSONArray items = new JSONArray();
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).getBoolean("apply"))
					items.put(state.applyItem(all.getJSONObject(i), call.user()));
			return LearningServer.list(items, call);
		});
		s.api("trainapplyinfo", call -> state.apply(call, 0));
		s.api("trainapply", call -> state.apply(call, 1));
		s.api("traincancelapply", call -> state.apply(call, -1));
		s.api("trainlist", call -> {
			JSONObject t = state.find(call.get("id"));
			JSONArray items = new JSONArray();
			JSONArray ids = t == null || !state.trainee(t, call.user()) ? null : t.getJSONObject("contents").optJSONArray(call.get("type"));
			JSONArray pool = Courses.of(s).items(call.get("type"), call);
			for (int i = 0; ids != null && i < ids.length(); i++)
				for (int j = 0; j < pool.length(); j++)
					if (pool.getJSONObject(j).getString("id").equals(ids.getString(i)))
						items.put(pool.getJSONObject(j));
			return LearningServer.list(items, call);
		});
		s.api("trainsign", call -> {
			for (int i = 0; i < all.length(); i++) {
				JSONObject t = all.getJSONObject(i);
				if (!t.getString("signcode").equals(call.get("code")))
					continue;
				if (!state.trainee(t, call.user()))
					return LearningServer.result(-54);
				String id = t.getString("id") + "-" + call.user();
				if (!signs.has(id))
					signs.put(id, new JSONObject().put("training", t.getString("id")).put("name", call.user())
							.put("fullname", call.account.optString("fullname")).put("signtime", now()));
				return LearningServer.result(0).put("sign", state.sign(id));
			}
			return LearningServer.result(-53);
		});
		s.api("trainsigninfo", call -> {
			JSONObject sign = signs.optJSONObject(call.get("id"));
			return sign == null || !sign.getString("name").equals(call.user()) ? LearningServer.result(4)
					: LearningServer.result(0).put("sign", state.sign(call.get("id")));
		});
	}

}
