/*
 * Keeps the action and parameters of the last list request so that RequestMore can ask for the
 * next page with the same ones. Fetch adds the page number, and its reply fills mList and mHeads.
 * Subclasses supply only the request methods and ParseItem.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Base of the list handlers: a list requested page by page from the server. The answer carries
 * "items" and "more", and a first page may carry "heads" (the items shown above the list); a first
 * page clears the list, RequestMore appends the next one.
 */
public abstract class CMContenthandler<T> extends CMBase {

	protected final ArrayList<T> mList = new ArrayList<T>();
	protected final ArrayList<T> mHeads = new ArrayList<T>();
	/**
	 * Starts true so that RequestMore does nothing before a first page has come.
	 */
	protected boolean mIsEnd = true;
	private String mAction = null;
	private Object[] mParams = null;
	private int mPage = 1;

	public CMContenthandler() {
	}

	public CMContenthandler(IMCommon.IMUpdateDataListener pUpdateDataListener) {
		m_pListener1 = pUpdateDataListener;
	}

	/** Makes one item from its server values. */
	protected abstract T ParseItem(JSONObject json) throws JSONException;

	public int size() {
		return mList.size();
	}

	public T get(int position) {
		return position >= 0 && position < mList.size() ? mList.get(position) : null;
	}

	public int head_size() {
		return mHeads.size();
	}

	public T head_get(int position) {
		return position >= 0 && position < mHeads.size() ? mHeads.get(position) : null;
	}

	public boolean IsEnd() {
		return mIsEnd;
	}

	/** Requests the first page of action, replacing the list when it comes. */
	protected boolean RequestList(String action, Object... params) {
		Cancel();
		mAction = action;
		mParams = params;
		return Fetch(1);
	}

	public boolean RequestMore() {
		if (mIsEnd || mAction == null)
			return false;
		// mPage is set only when a reply arrives. After page 1 this asks for page 2, and repeated
		// calls made before that reply also ask for page 2.
		return Fetch(mPage + 1);
	}

	private boolean Fetch(final int page) {
		// "page" and its number are appended to a copy, so mParams stays as the subclass gave it,
		// ready for later pages.
		Object[] params = Arrays.copyOf(mParams, mParams.length + 2);
		params[mParams.length] = "page";
		params[mParams.length + 1] = page;
		return Request(2, new Reply() {
			@Override
			public int apply(JSONObject json) throws JSONException {
				mPage = page;
				if (page == 1) {
					mList.clear();
					mHeads.clear();
				}
				// Heads are cleared only with page 1, so heads that come on a later page are added
				// after the earlier ones.
				Parse(json.optJSONArray("heads"), mHeads);
				Parse(json.optJSONArray("items"), mList);
				mIsEnd = !json.optBoolean("more");
				// Result 4 goes out only when the whole list is still empty after this page; a
				// later page with no items keeps 0.
				return mList.isEmpty() ? 4 : 0;
			}
		}, mAction, params);
	}

	private void Parse(JSONArray items, ArrayList<T> into) throws JSONException {
		for (int i = 0; items != null && i < items.length(); i++)
			into.add(ParseItem(items.getJSONObject(i)));
	}

	/** Puts item in the place of the list entry it stands for. */
	public void Update(T item) {
		int i = mList.indexOf(item);
		if (i >= 0)
			mList.set(i, item);
	}

	/** Takes back into item the values its list entry holds. */
	public void Refresh(T item) {
	}
}
