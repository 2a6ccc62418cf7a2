/*
 * Each request is posted on a thread pool shared by all instances, and the server's result code is
 * read there. The answer then goes back to the main thread, where it is dropped if Cancel ran
 * since the request started. Otherwise the Reply applies it, and the final code travels as a
 * Handler message. OnMessage maps each message type to the matching listener, and subclasses may
 * add types of their own.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the business classes. A request runs off the main thread against the learning server;
 * its result code comes back through callback() and mHandler on the main looper: 1 progress,
 * 2 update finished, 3 simple result, 4 rating. Result codes: 0 done, 4 empty, -1 no network,
 * 2 network or server error, others as the server gives them.
 */
public class CMBase {

	private static final String TAG = "CMBase-Java";
	/**
	 * A cached pool creates threads as requests need them and reuses idle ones for later requests.
	 */
	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

	protected IMCommon.IMUpdateDataListener m_pListener1;
	protected IMCommon.IMSimpleResultListener m_pListener2;
	protected IMCommon.IMRatingListener m_pListener3;

	/** The item's own values, as the server sends them. */
	protected JSONObject mData = new JSONObject();

	/**
	 * callback() receives this weak reference, so a message for an object already collected is
	 * dropped with a log line.
	 */
	private final WeakReference<CMBase> mWeakThis = new WeakReference<CMBase>(this);
	/**
	 * Read when a request starts and again on the main thread, and changed by Cancel, so it is
	 * volatile.
	 */
	private volatile int mSerial = 0;

	public void SetListener(IMCommon.IMUpdateDataListener pUpdateDataListener) {
		m_pListener1 = pUpdateDataListener;
	}

	public void SetListener(IMCommon.IMUpdateDataListener pUpdateDataListener,
			IMCommon.IMSimpleResultListener pSimpleResultListener) {
		m_pListener1 = pUpdateDataListener;
		m_pListener2 = pSimpleResultListener;
	}

	public void SetListener(IMCommon.IMUpdateDataListener pUpdateDataListener,
			IMCommon.IMSimpleResultListener pSimpleResultListener, IMCommon.IMRatingListener pRatingListener) {
		SetListener(pUpdateDataListener, pSimpleResultListener);
		m_pListener3 = pRatingListener;
	}

	/** Drops the results of every request that is still running. */
	public void Cancel() {
		// Each request keeps the serial it started with; if Cancel moved it from 3 to 4, the old
		// result is dropped. Requests started after Cancel run normally.
		mSerial++;
	}

	/** Applies a server answer to this object on the main thread and gives the result code. */
	protected interface Reply {
		int apply(JSONObject json) throws JSONException;
	}

	/**
	 * Posts action with its parameters (name, value, name, value...). When the server answers 0 the
	 * reply applies the answer; the code then reaches the listeners as msgType.
	 */
	protected boolean Request(final int msgType, final Reply reply, final String action, final Object... params) {
		final int serial = mSerial;
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				int code;
				JSONObject json = null;
				try {
					json = CMGeneral.Post(action, params);
					// An answer without "result" counts as 2.
					code = json.optInt("result", 2);
				} catch (CMGeneral.OfflineException e) {
					// A post that fails with OfflineException gives -1; any other failure is
					// logged and gives 2.
					code = -1;
				} catch (Exception e) {
					Log.e(TAG, action + ": " + e);
					code = 2;
				}
				final int first = code;
				final JSONObject answer = json;
				// The Reply runs on the main thread, so it can change this object's data without
				// racing the UI.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (serial != mSerial)
							return;
						int result = first;
						// The Reply runs only on 0, and its return value replaces the code; for
						// example, it can report 4 for an empty answer. If it throws, the code
						// becomes 2.
						if (result == 0 && reply != null) {
							try {
								result = reply.apply(answer);
							} catch (Exception e) {
								Log.e(TAG, action + ": " + e);
								result = 2;
							}
						}
						// The answer's "value" goes along as the second argument, or 0 when there
						// is no answer.
						callback(mWeakThis, msgType, result, answer == null ? 0 : answer.optInt("value"));
					}
				});
			}
		});
		// The return value is always true; failures arrive only as result codes.
		return true;
	}

	protected String Str(String name) {
		// A missing or null name yields "".
		return mData.optString(name, "");
	}

	protected int Int(String name) {
		return mData.optInt(name);
	}

	protected boolean Bool(String name) {
		return mData.optBoolean(name);
	}

	/**
	 * Returns false when JSONObject rejects the value, for example a NaN number.
	 */
	protected boolean Set(String name, Object value) {
		try {
			mData.put(name, value);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	protected static void callback(Object thisreference, int msgType, int wparam, int lparam) {
		CMBase obj = (CMBase) ((WeakReference<?>) thisreference).get();
		if (obj == null) {
			Log.e(TAG, "obj from callback is null");
			return;
		}
		obj.mHandler.sendMessage(obj.mHandler.obtainMessage(msgType, wparam, lparam, null));
	}

	/** Delivers one message to the listeners; subclasses with their own messages extend it. */
	protected void OnMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (m_pListener1 != null)
				m_pListener1.OnUpdateDataProgress(msg.arg1);
			break;
		case 2:
			if (m_pListener1 != null)
				m_pListener1.OnUpdateDataFinish(msg.arg1);
			break;
		case 3:
			if (m_pListener2 != null)
				m_pListener2.OnRequestFinish(msg.arg1);
			break;
		case 4:
			// For a rating, arg2 carries the answer's value and arg1 the result code.
			if (m_pListener3 != null)
				m_pListener3.OnRating(msg.arg2, msg.arg1);
			break;
		default:
			Log.e(TAG, "Unknown type: " + msg.what);
		}
	}

	/**
	 * Built on the main looper, so every listener call happens on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			OnMessage(msg);
		}
	};
}
