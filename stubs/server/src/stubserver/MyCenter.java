// Part of the learning server stand-in (see LearningServer.java, which says what it stands for).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * The learning server stand-in's part for my center: the caller's profile (from its account, see
 * data/accounts.json), head photos (uploaded as base64, kept as files, their URL the account's
 * "headimage", which comments show too) and the profile's pages:
 * the title detail (the levels in data/mycenter.json) and the credit rank of all accounts.
 *
 * myinfo -> info {name, fullname, sex, position, title, credit, value, headimage, detailurl, rankurl};
 * uploadhead (photo: base64) -> 0, or 2 when photo is empty or not base64.
 */
class MyCenter {

	static void register(LearningServer s) throws Exception {
		JSONArray levels = s.seed("mycenter").getJSONArray("levels");
		JSONArray accounts = s.seed("accounts").getJSONArray("accounts");
		int[] uploads = {0};

		s.api("myinfo", call -> {
			JSONObject a = call.account;
			JSONObject info = new JSONObject();
			for (String k : new String[] {"name", "fullname", "sex", "position", "title"})
				info.put(k, a.optString(k));
			return LearningServer.result(0).put("info", info.put("credit", a.optInt("credit"))
					.put("value", a.optInt("value")).put("headimage", a.optString("headimage"))
					.put("detailurl", "page/mycenter/detail").put("rankurl", "page/mycenter/rank"));
		});
		s.api("uploadhead", call -> {
			byte[] photo;
			try {
				photo = Base64.getDecoder().decode(call.get("photo"));
			} catch (IllegalArgumentException e) {
				photo = new byte[0];
			}
			if (photo.length == 0)
				return LearningServer.result(2);
			call.account.put("headimage", s.url() + s.putFile("head_" + call.user() + "_" + (++uploads[0]) + ".jpg", photo));
			return LearningServer.result(0);
		});
		s.page("mycenter", (call, name) -> {
			if (call.account == null)
				return "<html><body>请先登录</body></html>";
			StringBuilder html = new StringBuilder("<html><body>");
			int credit = call.account.optInt("credit");
			if (name.endsWith("/rank")) {
				List<JSONObject> rank = new ArrayList<>();
				for (int i = 0; i < accounts.length(); i++)
					rank.add(accounts.getJSONObject(i));
				rank.sort((x, y) -> y.optInt("credit") - x.optInt("credit"));
				html.append("<h3>学分排行</h3><ol>");
				for (JSONObject a : rank)
					html.append("<li>").append(a.optString("fullname")).append(" ").append(a.optInt("credit")).append(" 学分")
							.append(a.getString("name").equals(call.user()) ? " (我)" : "").append("</li>");
				html.append("</ol>");
			} else {
				html.append("<h3>").append(call.account.optString("title")).append("</h3><p>学分 ").append(credit)
						.append("</p><ul>");
				for (int i = 0; i < levels.length(); i++) {
					JSONObject l = levels.getJSONObject(i);
					html.append("<li>").append(l.getString("title")).append(": ").append(l.getInt("credit")).append(" 学分")
							.append(credit >= l.getInt("credit") ? " (已达到)" : "").append("</li>");
				}
				html.append("</ul>");
			}
			return html.append("</body></html>").toString();
		});
	}
}
