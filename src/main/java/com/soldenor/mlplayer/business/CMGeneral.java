/*
 * Holds the login's sid and account in static fields that CMLogin's reply fills. Post sends a form
 * body, with the sid first, to the base URL plus "api/" and the action, then reads the whole
 * answer as one JSON object. FormatUrlBySID builds page URLs on the same base.
 */
package com.soldenor.mlplayer.business;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.soldenor.mlplayer.CMGlobal;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The transport to the learning server: form parameters in, one JSON object out. The login's sid
 * goes with every request and into page URLs.
 */
public class CMGeneral {

	static String sSid = "";
	static JSONObject sAccount = new JSONObject();

	/** The logged-in account's values as the server gave them at login. */
	public static JSONObject Account() {
		return sAccount;
	}

	static class OfflineException extends IOException {
	}

	/** The server's base URL: the one set in the settings, else the one in the settings file. */
	static String ServerUrl() {
		String url = CMSettings.GetInstance().GetServer();
		if (url.length() == 0)
			url = CMGlobal.getInstance().readPropertiesURL("server");
		// The trailing slash is added here so that "api/" or a relative path can be joined
		// straight onto the base.
		return url.endsWith("/") ? url : url + "/";
	}

	static JSONObject Post(String action, Object... params) throws Exception {
		// No connection is tried without a network; the caller gets OfflineException, an
		// IOException, instead.
		if (new CMGeneral().IsOffline())
			throw new OfflineException();
		StringBuilder body = new StringBuilder("sid=").append(URLEncoder.encode(sSid, "UTF-8"));
		// params alternate name and value. An odd last name without a value is dropped, and values
		// go through String.valueOf, so null is sent as "null".
		for (int i = 0; i + 1 < params.length; i += 2) {
			body.append('&').append(params[i]).append('=')
					.append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(ServerUrl() + "api/" + action).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		return new JSONObject(ReadAll(conn.getInputStream()));
	}

	static String ReadAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		// read returns -1 at the end, which stops the loop, and the body is decoded as UTF-8 only
		// once it is complete.
		for (int n; (n = in.read(b)) > 0;)
			buf.write(b, 0, n);
		in.close();
		return buf.toString("UTF-8");
	}

	/** True when the device has no connected network. */
	public boolean IsOffline() {
		ConnectivityManager cm = (ConnectivityManager) CMGlobal.mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null || !info.isConnected();
	}

	/** A page URL of the server, absolute and carrying the sid. */
	public String FormatUrlBySID(String url) {
		if (url == null)
			return "";
		// A relative path loses a leading slash before the base is put in front of it, since the
		// base already ends with one.
		if (!url.startsWith("http"))
			url = ServerUrl() + (url.startsWith("/") ? url.substring(1) : url);
		// The sid goes after "&" when the URL already has a query, else after "?".
		return url + (url.contains("?") ? "&" : "?") + "sid=" + sSid;
	}
}
