/*
 * getCount, getItem and getView all read shown(), which is the caller's list until the first
 * filtering and the last filter result after that. performFiltering builds the matches from a
 * snapshot of the caller's list, and publishResults swaps them in and tells the observers.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An ArrayAdapter-like adapter for an AutoCompleteTextView. Unlike ArrayAdapter it keeps no copy
 * of the list: each filtering reads the caller's list as it is then, so a list refilled in place
 * is seen. An entry matches when its text contains the typed text, ignoring case. The row
 * layout's root is a TextView, or holds one with id android.R.id.text1.
 */
public class MyArrayAdapter<T> extends BaseAdapter implements Filterable {

	private final LayoutInflater mInflater;
	private final int mResource;
	private final List<T> mObjects;
	/**
	 * This stays null until the first filtering, then holds the last result. After that, changes
	 * to the caller's list show only once the text is filtered again.
	 */
	private List<T> mShown = null;
	private Filter mFilter;

	public MyArrayAdapter(Context context, int resource, List<T> objects) {
		mInflater = LayoutInflater.from(context);
		mResource = resource;
		mObjects = objects;
	}

	private List<T> shown() {
		return mShown != null ? mShown : mObjects;
	}

	@Override
	public int getCount() {
		return shown().size();
	}

	@Override
	public T getItem(int position) {
		return shown().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : mInflater.inflate(mResource, parent, false);
		// A row whose root is not a TextView and has no text1 child is returned without text.
		TextView text = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(android.R.id.text1);
		if (text != null) {
			// String.valueOf makes a null entry show as "null" instead of throwing.
			text.setText(String.valueOf(getItem(position)));
		}
		return view;
	}

	@Override
	public Filter getFilter() {
		// The filter is made once and reused, so every filtering writes the same mShown.
		if (mFilter == null) {
			mFilter = new Filter() {
				@SuppressWarnings("unchecked")
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<T> result = new ArrayList<T>();
					// A null constraint becomes "", which every text contains, so all entries
					// match. For example, "Ab" becomes "ab" and matches "Cab".
					String key = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
					// A snapshot in one copy, as the list may be refilled on the main thread meanwhile.
					Object[] items = mObjects.toArray();
					for (Object item : items) {
						if (String.valueOf(item).toLowerCase(Locale.getDefault()).contains(key)) {
							result.add((T) item);
						}
					}
					FilterResults results = new FilterResults();
					results.values = result;
					results.count = result.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					mShown = (List<T>) results.values;
					// Zero matches tell the observers the data is invalid rather than just
					// changed.
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
		}
		return mFilter;
	}
}
