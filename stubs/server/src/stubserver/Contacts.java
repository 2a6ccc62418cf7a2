// Part of the learning server stand-in (see LearningServer.java, which says what it stands for).
package stubserver;

import static stubserver.LearningServer.byId;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The learning server stand-in's part for contacts and chat groups: the contact directory (search,
 * one by jid) and the groups (search, the caller's own, create, join, name and description edits).
 * A group's id names its chat room on the XMPP server; new ids carry the start time, so rooms left
 * on the XMPP server by an earlier run are not reused.
 */
class Contacts {

	static void register(LearningServer s) throws Exception {
		JSONObject seed = s.seed("contacts");
		JSONArray contacts = seed.getJSONArray("contacts");
		JSONArray groups = seed.getJSONArray("groups");
		String prefix = "g" + Long.toString(System.currentTimeMillis(), 36);

		s.api("contacts", call -> {
			String key = call.get("key");
			JSONArray found = new JSONArray();
			for (int i = 0; i < contacts.length(); i++) {
				JSONObject c = contacts.getJSONObject(i);
				if (!c.getString("username").equals(call.user()) && (c.getString("name").contains(key)
						|| c.getString("username").contains(key) || c.getString("dep").contains(key)
						|| c.getString("mobilenumber").contains(key)))
					found.put(c);
			}
			return LearningServer.list(found, call);
		});
		s.api("contact", call -> {
			String jid = call.get("jid").split("@")[0];
			JSONArray found = new JSONArray();
			for (int i = 0; i < contacts.length(); i++)
				if (contacts.getJSONObject(i).getString("jid").equals(jid))
					found.put(contacts.getJSONObject(i));
			return LearningServer.list(found, call);
		});
		s.api("groupsearch", call -> {
			JSONArray found = new JSONArray();
			for (int i = 0; i < groups.length(); i++)
				if (groups.getJSONObject(i).getString("name").contains(call.get("key")))
					found.put(view(groups.getJSONObject(i), call));
			return LearningServer.list(found, call);
		});
		s.api("mygroups", call -> {
			JSONArray found = new JSONArray();
			for (int i = 0; i < groups.length(); i++)
				if (member(groups.getJSONObject(i), call.user()))
					found.put(view(groups.getJSONObject(i), call));
			return LearningServer.list(found, call);
		});
		s.api("groupcreate", call -> {
			String name = call.get("name").trim();
			if (name.isEmpty() || name.length() > 20 || call.get("desc").length() > 150)
				return LearningServer.result(2);
			JSONObject g = new JSONObject().put("id", prefix + groups.length()).put("name", name)
					.put("desc", call.get("desc")).put("icon", "").put("owner", call.user())
					.put("members", new JSONArray().put(call.user()));
			groups.put(g);
			return LearningServer.result(0).put("group", view(g, call));
		});
		s.api("groupjoin", call -> {
			JSONObject g = byId(groups, call.get("id"));
			if (g == null)
				return LearningServer.result(2);
			if (!member(g, call.user()))
				g.getJSONArray("members").put(call.user());
			return LearningServer.result(0).put("group", view(g, call));
		});
		s.api("groupupdate", call -> {
			JSONObject g = byId(groups, call.get("id"));
			if (g == null || !member(g, call.user()))
				return LearningServer.result(2);
			if (call.params.containsKey("name")) {
				String name = call.get("name").trim();
				if (name.isEmpty() || name.length() > 20)
					return LearningServer.result(2);
				g.put("name", name);
			}
			if (call.params.containsKey("desc"))
				g.put("desc", call.get("desc").trim());
			return LearningServer.result(0).put("group", view(g, call));
		});
	}

	private static boolean member(JSONObject g, String user) throws Exception {
		JSONArray members = g.getJSONArray("members");
		for (int i = 0; i < members.length(); i++)
			if (members.getString(i).equals(user))
				return true;
		return false;
	}

	/** A group as the caller sees it: without the member list, with its size and the caller's place. */
	private static JSONObject view(JSONObject g, LearningServer.Call call) throws Exception {
		JSONObject v = new JSONObject(g.toString());
		v.remove("members");
		return v.put("count", g.getJSONArray("members").length()).put("ismember", member(g, call.user()));
	}
}
