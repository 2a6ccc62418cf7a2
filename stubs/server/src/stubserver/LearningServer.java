/*
 * Stand-in for the learning server, which can't be had here. Plain Java: the JDK's HTTP server and
 * org.json. It keeps its state in memory, seeded from the JSON files in stubs/server/data, and
 * computes every answer from that state and the request.
 *
 * Requests: POST /api/<action> with form parameters (sid among them), answered by one JSON object
 * with "result" (0 done, other codes as the client reads them). GET /page/<name> serves pages,
 * GET /files/<name> serves stored files.
 *
 * Start: java -cp <classes>:<android-all jar> stubserver.LearningServer [port] [data folder]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class LearningServer {

	/** One request: its parameters and the account its sid belongs to (null before login). */
	public static class Call {
		public final Map<String, String> params;
		public final JSONObject account;

		Call(Map<String, String> params, JSONObject account) {
			this.params = params;
			this.account = account;
		}

		public String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public int getInt(String name, int def) {
			try {
				return Integer.parseInt(get(name));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** The account's name, or "" before login. */
		public String user() {
			return account == null ? "" : account.optString("name");
		}
	}

	public interface Api {
		JSONObject call(Call call) throws Exception;
	}

	public interface Page {
		String page(Call call, String name) throws Exception;
	}

	private final HttpServer mHttp;
	private final File mData;
	private final Map<String, Api> mApis = new HashMap<>();
	private final Set<String> mOpen = new HashSet<>();
	private final Map<String, Page> mPages = new HashMap<>();
	private final Map<String, byte[]> mFiles = new HashMap<>();
	final Map<String, JSONObject> sessions = new HashMap<>();
	public final Accounts accounts;

	public LearningServer(int port, File data) throws Exception {
		mData = data;
		mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mHttp.setExecutor(Executors.newCachedThreadPool());
		mHttp.createContext("/", this::handle);
		accounts = new Accounts(this);
		Courses.register(this);
		Search.register(this);
		Qa.register(this);
		Surveys.register(this);
		MyCenter.register(this);
		Contacts.register(this);
		Trainings.register(this);
	}

	public static LearningServer start(int port, File data) throws Exception {
		LearningServer s = new LearningServer(port, data);
		s.mHttp.start();
		return s;
	}

	public int port() {
		return mHttp.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		mHttp.stop(0);
	}

	public void api(String action, Api api) {
		mApis.put(action, api);
	}

	/** An action that needs no login. */
	public void openApi(String action, Api api) {
		mApis.put(action, api);
		mOpen.add(action);
	}

	public void page(String prefix, Page page) {
		mPages.put(prefix, page);
	}

	/** Keeps a file that GET /files/<name> serves, and gives its path. */
	public synchronized String putFile(String name, byte[] content) {
		mFiles.put(name, content);
		return "files/" + name;
	}

	public synchronized byte[] file(String name) {
		return mFiles.get(name);
	}

	/** The seed of one part: data/<name>.json. */
	public JSONObject seed(String name) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File(mData, name + ".json").toPath()),
				StandardCharsets.UTF_8));
	}

	public static JSONObject result(int code) throws Exception {
		return new JSONObject().put("result", code);
	}

	/** One page of a list: "items" and whether "more" follow. */
	public static JSONObject list(JSONArray all, Call call) throws Exception {
		int size = call.getInt("size", 10);
		int from = (call.getInt("page", 1) - 1) * size;
		JSONArray items = new JSONArray();
		for (int i = from; i < all.length() && i < from + size; i++)
			items.put(all.get(i));
		return result(0).put("items", items).put("more", from + size < all.length());
	}

	/** The object in all whose "id" is id, or null. */
	public static JSONObject byId(JSONArray all, String id) throws Exception {
		for (int i = 0; all != null && i < all.length(); i++)
			if (all.getJSONObject(i).getString("id").equals(id))
				return all.getJSONObject(i);
		return null;
	}

	public static boolean has(JSONArray values, String value) {
		for (int i = 0; values != null && i < values.length(); i++)
			if (values.optString(i).equals(value))
				return true;
		return false;
	}

	/** The time now, as the client shows times. */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new HashMap<>();
		if (s == null)
			return m;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return m;
	}

	private void handle(HttpExchange ex) throws IOException {
		byte[] out;
		String type = "application/json; charset=UTF-8";
		int status = 200;
		try {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			Map<String, String> params = form(ex.getRequestURI().getRawQuery());
			params.putAll(form(body.toString("UTF-8")));
			String path = ex.getRequestURI().getPath().substring(1);
			String[] parts = path.split("/", 2);
			String name = parts.length > 1 ? parts[1] : "";
			synchronized (this) {
				Call call = new Call(params, sessions.get(params.get("sid")));
				if (parts[0].equals("api") && mApis.containsKey(name)) {
					Api api = mApis.get(name);
					JSONObject answer = call.account == null && !mOpen.contains(name) ? result(-2) : api.call(call);
					out = answer.toString().getBytes(StandardCharsets.UTF_8);
				} else if (parts[0].equals("files") && mFiles.containsKey(name)) {
					out = mFiles.get(name);
					type = "application/octet-stream";
				} else if (parts[0].equals("page") && mPages.containsKey(name.split("/")[0])) {
					out = mPages.get(name.split("/")[0]).page(call, name).getBytes(StandardCharsets.UTF_8);
					type = "text/html; charset=UTF-8";
				} else {
					status = 404;
					out = "not found".getBytes(StandardCharsets.UTF_8);
					type = "text/plain";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
		LearningServer s = start(port, data);
		System.out.println("learning server stand-in on " + s.url());
	}
}
