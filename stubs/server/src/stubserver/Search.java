// Part of the learning server stand-in (see LearningServer.java, which says what it stands for).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The learning server stand-in's part for search (data/search.json): the hot keys of each kind and
 * the course keys of the search grid; the items found are the courses and news of Courses.
 *
 * hotkeys -> course, news, qa: the hot keys of each kind;
 * coursekeys -> items {id, title}: the course keys;
 * search (flag, key or keyid: a course key's id) -> the items of flag (course, news) whose title,
 * brief or description holds the key (or the course key's title), ignoring case; a page of them.
 * Q&A search is Qa's qa_list with flag "search".
 */
class Search {

	static void register(LearningServer s) throws Exception {
		JSONObject seed = s.seed("search");
		JSONObject hot = seed.getJSONObject("hotkeys");
		JSONArray keys = seed.getJSONArray("coursekeys");
		s.api("hotkeys", call -> LearningServer.result(0).put("course", hot.getJSONArray("course"))
				.put("news", hot.getJSONArray("news")).put("qa", hot.getJSONArray("qa")));
		s.api("coursekeys", call -> LearningServer.result(0).put("items", keys).put("more", false));
		s.api("search", call -> {
			String key = call.get("key");
			for (int i = 0; i < keys.length(); i++)
				if (keys.getJSONObject(i).getString("id").equals(call.get("keyid")))
					key = keys.getJSONObject(i).getString("title");
			key = key.toLowerCase();
			JSONArray items = Courses.of(s).items(call.get("flag"), call), found = new JSONArray();
			for (int i = 0; !key.isEmpty() && i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				String text = item.optString("title") + "\n" + item.optString("brief") + "\n" + item.optString("description");
				if (text.toLowerCase().contains(key))
					found.put(item);
			}
			return LearningServer.list(found, call);
		});
	}
}
