// Part of the learning server stand-in (see LearningServer.java, which says what it stands for).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The learning server stand-in's accounts: login and its sid, SMS codes (logged, never sent),
 * password change and reset, and the version it offers with its package.
 */
public class Accounts {

	private final JSONArray mAccounts;
	private final JSONObject mVersion;
	private final Map<String, String> mSmsCodes = new ConcurrentHashMap<>();
	private final Random mRandom = new Random();

	Accounts(LearningServer s) throws Exception {
		JSONObject seed = s.seed("accounts");
		mAccounts = seed.getJSONArray("accounts");
		mVersion = seed.getJSONObject("version");
		// The update package served here is random bytes of the seeded size, not an installable
		// APK as a real update download would be, so a client can fetch it but not install it.
		byte[] apk = new byte[mVersion.getInt("size")];
		mRandom.nextBytes(apk);
		mVersion.put("url", s.putFile("update.apk", apk));

		s.openApi("login", call -> {
			JSONObject a = find(call.get("name"));
			if (a == null || !a.getString("password").equals(call.get("password")))
				return LearningServer.result(-3);
			String sid = UUID.randomUUID().toString();
			s.sessions.put(sid, a);
			JSONObject account = new JSONObject(a.toString());
			account.remove("password");
			JSONObject answer = LearningServer.result(0).put("sid", sid).put("account", account)
					.put("firstlogin", a.optBoolean("firstlogin"));
			if (call.getInt("version", 0) < mVersion.getInt("code"))
				answer.put("updateurl", mVersion.getString("url"));
			return answer;
		});
		s.openApi("smscode", call -> {
			JSONObject a = find(call.get("name"));
			if (a == null)
				return LearningServer.result(-35);
			if (a.optString("phone").isEmpty())
				return LearningServer.result(-41);
			if (!a.getString("phone").equals(call.get("phone")))
				return LearningServer.result(-35);
			String code = String.format("%06d", mRandom.nextInt(1000000));
			mSmsCodes.put(a.getString("name"), code);
			System.out.println("SMS to " + a.getString("phone") + ": code " + code);
			return LearningServer.result(0);
		});
		s.openApi("findpwd", call -> {
			JSONObject a = find(call.get("name"));
			if (a == null || !a.getString("phone").equals(call.get("phone")))
				return LearningServer.result(-35);
			return LearningServer.result(call.get("code").equals(mSmsCodes.get(a.getString("name"))) ? 0 : -36);
		});
		s.openApi("changepwd", call -> {
			JSONObject a = find(call.get("name"));
			if (a == null || !call.get("code").equals(mSmsCodes.get(a.getString("name"))))
				return LearningServer.result(-36);
			mSmsCodes.remove(a.getString("name"));
			a.put("password", call.get("password"));
			return LearningServer.result(0);
		});
		s.api("resetpwd", call -> {
			if (!call.account.getString("password").equals(call.get("old")))
				return LearningServer.result(-10);
			call.account.put("password", call.get("password")).put("firstlogin", false);
			return LearningServer.result(0);
		});
	}

	JSONObject find(String name) throws Exception {
		for (int i = 0; i < mAccounts.length(); i++)
			if (mAccounts.getJSONObject(i).getString("name").equals(name))
				return mAccounts.getJSONObject(i);
		return null;
	}

	/** Offers a newer version of the client from now on. */
	public synchronized void publish(int versionCode) throws Exception {
		mVersion.put("code", versionCode);
	}

	/** The last SMS code the server would have sent to the account. */
	public String smsCode(String name) {
		return mSmsCodes.get(name);
	}
}
