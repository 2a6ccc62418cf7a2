// Part of the learning server stand-in (see LearningServer.java, which says what it stands for).
package stubserver;

import static stubserver.LearningServer.has;
import static stubserver.LearningServer.now;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * The learning server stand-in's part for courses and news (data/courses.json): the category tree,
 * the lists, course info with its coursewares, comments with replies and likes, likes of items
 * (ratings), favourites, the caller's recent content and the pages.
 *
 * Item values (TBrowserItem): id, flag ("course", "news"; other parts may answer "survey", "exam",
 * "exercise", "qa" for CMGlobal.NavgateItem; the seed's "tests" are exams and exercises shown in the
 * lists of type "list"), model (0), title, brief, description, image, thumbs,
 * largeimage, pubdate, vc, commentcount, markid, marktitle, url (the item's page "page/...", a
 * video "files/..."), enablecomment, enablerating, israted (by the caller); a
 * courseware (TCoursewareItem) also setid (its course) and model 1 for a video.
 * Lists answer a page (params page, size): items and more.
 *
 * category -> items: the tree {id, title, type, children, front (a tab)}; the training tab's child is "11";
 * browse (type, id) -> the items of type in category id or below it, page 1 also "heads" (carousel);
 * positioncourse -> the courses of the caller's position; markcourse (markid) -> the courses of a mark;
 * trainlist (type, id) -> CMBrowser.RequestTrain's action, for Trainings.java to answer with items;
 * newsbyid, coursewarebyid (id) -> items: the one item; a news item counts as viewed;
 * courseinfo (id) -> course and items (its coursewares); counts as viewed; 4 for no such course;
 * comments (flag, id, cwid) -> items {id, fullname, headimage, content, datetime, pv, liked, replycount}, newest first;
 * comment (flag, id, cwid, content); commentlike (flag, id, cwid, commentid) -> value: the likes, -14 liked before;
 * replies (flag, commentid) -> items {id, fullname, headimage, content, datetime}; reply (flag, id, cwid, commentid, content);
 * rating (flag, id) -> value: the likes, -14 liked before; favorite (flag, id);
 * recent -> items the caller viewed, latest first. Pages: /page/news/<id>, /page/course/<id>, /page/courseware/<id>.
 * Other parts: Courses.of(server).items(flag, call) gives every item of a flag as the caller sees it.
 */
class Courses {

	private static final Map<LearningServer, Courses> sAll = Collections.synchronizedMap(new WeakHashMap<>());
	private final JSONArray mCategories;
	private final List<JSONObject> mItems = new ArrayList<>();
	private final Map<String, JSONObject> mCoursewares = new HashMap<>();
	/** Oldest first; each {id, flag, sid, cwid, fullname, headimage, content, datetime, likers, replies}. */
	private final List<JSONObject> mComments = new ArrayList<>();
	/** "user/flag/id" */
	private final Set<String> mRated = new HashSet<>();
	private final Set<String> mFavorites = new HashSet<>();
	/** user -> viewed items, latest first. */
	private final Map<String, List<JSONObject>> mRecent = new HashMap<>();
	private int mSeq = 0;

	private Courses(LearningServer s) throws Exception {
		JSONObject seed = s.seed("courses");
		mCategories = seed.getJSONArray("categories");
		for (String flag : new String[] { "course", "news", "tests" }) {
			JSONArray items = seed.getJSONArray(flag.equals("course") ? "courses" : flag);
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				if (!item.has("flag"))
					item.put("flag", flag);
				mItems.add(item);
				JSONArray cws = item.optJSONArray("coursewares");
				for (int j = 0; cws != null && j < cws.length(); j++) {
					JSONObject cw = cws.getJSONObject(j).put("flag", "course").put("setid", item.getString("id"));
					if (cw.optBoolean("video"))
						s.putFile(cw.getString("id") + ".mp4", new byte[4096]);
					mCoursewares.put(cw.getString("id"), cw.put("model", cw.optBoolean("video") ? 1 : 0));
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
		s.putFile("news1.png", png.toByteArray());
	}

	static Courses of(LearningServer s) {
		return sAll.get(s);
	}

	static void register(LearningServer s) throws Exception {
		Courses c = new Courses(s);
		sAll.put(s, c);
		s.api("category", call -> LearningServer.result(0).put("items", c.mCategories));
		s.api("browse", call -> {
			Set<String> ids = new HashSet<>();
			c.subtree(c.mCategories, call.get("id"), false, ids);
			Predicate<JSONObject> in = item -> {
				JSONArray cats = item.optJSONArray("categories");
				for (int i = 0; item.optString("list", item.optString("flag")).equals(call.get("type")) && i < cats.length(); i++)
					if (ids.contains(cats.optString(i)))
						return true;
				return false;
			};
			JSONObject answer = c.list(call, in);
			return call.getInt("page", 1) == 1 ? answer.put("heads", c.items(call, in.and(item -> item.optBoolean("head")))) : answer;
		});
		s.api("positioncourse", call -> c.list(call, item -> has(item.optJSONArray("positions"), call.account.optString("position"))));
		s.api("markcourse", call -> c.list(call, item -> item.optString("markid").equals(call.get("markid"))));
		s.api("newsbyid", call -> {
			JSONObject news = c.find("news", call.get("id"));
			if (news != null)
				c.viewed(call, news);
			return LearningServer.result(0).put("items", news == null ? new JSONArray() : new JSONArray().put(c.out(news, call)));
		});
		s.api("coursewarebyid", call -> {
			JSONObject cw = c.mCoursewares.get(call.get("id"));
			return LearningServer.result(0).put("items", cw == null ? new JSONArray() : new JSONArray().put(c.out(cw, call)));
		});
		s.api("courseinfo", call -> {
			JSONObject course = c.find("course", call.get("id"));
			if (course == null)
				return LearningServer.result(4);
			c.viewed(call, course);
			JSONArray items = new JSONArray();
			JSONArray cws = course.optJSONArray("coursewares");
			for (int i = 0; cws != null && i < cws.length(); i++)
				items.put(c.out(cws.getJSONObject(i), call));
			return LearningServer.result(0).put("course", c.out(course, call)).put("items", items);
		});
		s.api("comments", call -> {
			JSONArray all = new JSONArray();
			for (int i = c.mComments.size() - 1; i >= 0; i--) {
				JSONObject cm = c.mComments.get(i);
				if (cm.getString("flag").equals(call.get("flag")) && cm.getString("sid").equals(call.get("id"))
						&& cm.getString("cwid").equals(call.get("cwid"))) {
					JSONArray likers = cm.getJSONArray("likers");
					all.put(c.written(cm, call).put("pv", likers.length()).put("liked", has(likers, call.user()))
							.put("replycount", cm.getJSONArray("replies").length()));
				}
			}
			return LearningServer.list(all, call);
		});
		s.api("comment", call -> {
			c.mComments.add(c.written(new JSONObject(), call).put("flag", call.get("flag")).put("sid", call.get("id"))
					.put("cwid", call.get("cwid")).put("likers", new JSONArray()).put("replies", new JSONArray()));
			return LearningServer.result(0);
		});
		s.api("commentlike", call -> {
			JSONObject cm = c.comment(call.get("commentid"));
			if (cm == null)
				return LearningServer.result(4);
			JSONArray likers = cm.getJSONArray("likers");
			if (has(likers, call.user()))
				return LearningServer.result(-14);
			return LearningServer.result(0).put("value", likers.put(call.user()).length());
		});
		s.api("replies", call -> {
			JSONObject cm = c.comment(call.get("commentid"));
			return LearningServer.list(cm == null ? new JSONArray() : cm.getJSONArray("replies"), call);
		});
		s.api("reply", call -> {
			JSONObject cm = c.comment(call.get("commentid"));
			if (cm == null)
				return LearningServer.result(4);
			cm.getJSONArray("replies").put(c.written(new JSONObject(), call));
			return LearningServer.result(0);
		});
		s.api("rating", call -> {
			String key = "/" + call.get("flag") + "/" + call.get("id");
			if (!c.mRated.add(call.user() + key))
				return LearningServer.result(-14);
			return LearningServer.result(0).put("value", c.mRated.stream().filter(r -> r.endsWith(key)).count());
		});
		s.api("favorite", call -> {
			c.mFavorites.add(call.user() + "/" + call.get("flag") + "/" + call.get("id"));
			return LearningServer.result(0);
		});
		s.api("recent", call -> {
			JSONArray all = new JSONArray();
			for (JSONObject item : c.mRecent.getOrDefault(call.user(), new ArrayList<>()))
				all.put(c.out(item, call));
			return LearningServer.list(all, call);
		});
		s.page("news", (call, name) -> c.page(c.find("news", name.substring(name.indexOf('/') + 1))));
		s.page("course", (call, name) -> c.page(c.find("course", name.substring(name.indexOf('/') + 1))));
		s.page("courseware", (call, name) -> c.page(c.mCoursewares.get(name.substring(name.indexOf('/') + 1))));
	}

	/** Every item of flag as the caller sees it. */
	JSONArray items(String flag, LearningServer.Call call) throws Exception {
		return items(call, item -> item.optString("flag").equals(flag));
	}

	private JSONArray items(LearningServer.Call call, Predicate<JSONObject> filter) throws Exception {
		JSONArray all = new JSONArray();
		for (JSONObject item : mItems)
			if (filter.test(item))
				all.put(out(item, call));
		return all;
	}

	private JSONObject list(LearningServer.Call call, Predicate<JSONObject> filter) throws Exception {
		return LearningServer.list(items(call, filter), call);
	}

	private JSONObject find(String flag, String id) {
		for (JSONObject item : mItems)
			if (item.optString("flag").equals(flag) && item.optString("id").equals(id))
				return item;
		return null;
	}

	private JSONObject comment(String id) {
		for (JSONObject cm : mComments)
			if (cm.optString("id").equals(id))
				return cm;
		return null;
	}

	/** Adds to the ids the category id and (when inside) every category below it. */
	private void subtree(JSONArray nodes, String id, boolean inside, Set<String> ids) throws Exception {
		for (int i = 0; nodes != null && i < nodes.length(); i++) {
			JSONObject node = nodes.getJSONObject(i);
			boolean in = inside || node.getString("id").equals(id);
			if (in)
				ids.add(node.getString("id"));
			subtree(node.optJSONArray("children"), id, in, ids);
		}
	}

	private void viewed(LearningServer.Call call, JSONObject item) throws Exception {
		item.put("vc", item.optInt("vc") + 1);
		List<JSONObject> recent = mRecent.computeIfAbsent(call.user(), u -> new ArrayList<>());
		recent.remove(item);
		recent.add(0, item);
	}

	/** A comment or reply of the caller from the request's content, or the shown part of one. */
	private JSONObject written(JSONObject from, LearningServer.Call call) throws Exception {
		if (from.has("content"))
			return new JSONObject(from, new String[] { "id", "fullname", "headimage", "content", "datetime" });
		return from.put("id", "cm" + (++mSeq)).put("fullname", call.account.optString("fullname"))
				.put("headimage", call.account.optString("headimage")).put("content", call.get("content"))
				.put("datetime", now());
	}

	/** The item's values as the caller sees them. */
	private JSONObject out(JSONObject item, LearningServer.Call call) throws Exception {
		JSONObject o = new JSONObject(item, new String[] { "id", "flag", "model", "title", "brief", "description", "image",
				"thumbs", "largeimage", "pubdate", "vc", "markid", "marktitle", "setid" });
		String id = item.getString("id"), flag = item.getString("flag"), set = item.optString("setid");
		int count = 0;
		for (JSONObject cm : mComments)
			if (cm.getString("flag").equals(flag) && cm.getString("sid").equals(set.isEmpty() ? id : set)
					&& (set.isEmpty() || cm.getString("cwid").equals(id)))
				count++;
		String url = item.optBoolean("video") ? "files/" + id + ".mp4" : set.isEmpty() ? "page/" + flag + "/" + id : "page/courseware/" + id;
		return o.put("commentcount", count).put("url", url).put("israted", mRated.contains(call.user() + "/" + flag + "/" + id))
				.put("enablecomment", item.optBoolean("enablecomment", true)).put("enablerating", item.optBoolean("enablerating", true));
	}

	private String page(JSONObject item) {
		if (item == null)
			return "<html><body></body></html>";
		return "<html><head><meta charset=\"utf-8\"><title>" + item.optString("title") + "</title></head><body><h3>"
				+ item.optString("title") + "</h3><p>" + item.optString("pubdate") + "</p><div>" + item.optString("content", item.optString("description"))
				+ "</div></body></html>";
	}
}
