/*
 * Makes one centred, single-line text row per string in the list and builds each row in code
 * instead of inflating a layout. Recycled rows are reused, and only their text is set again.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldenor.sxzh.R;

import java.util.List;

/**
 * Rows of the centre popup under the title (a category choice): one centred text per entry.
 */
public class PopAdapterCenter extends BaseAdapter {

	private final Context mContext;
	private final List<String> mList;

	public PopAdapterCenter(Context context, List<String> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list gives no rows, but getItem and getView still assume a list exists.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every convertView here was made by this adapter as a TextView, so the cast holds.
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(mContext);
			// 12 dp is converted to pixels for the screen density; at density 2.0 that gives 24 px
			// on each side.
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
					mContext.getResources().getDisplayMetrics());
			view.setPadding(pad, pad, pad, pad);
			view.setGravity(Gravity.CENTER);
			view.setSingleLine(true);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			view.setTextColor(mContext.getResources().getColor(R.color.text_dark));
		}
		view.setText(mList.get(position));
		return view;
	}
}
