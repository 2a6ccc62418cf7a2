/*
 * Makes one text row per PopItem, with the title from titleId, the icon from iconId drawn on the
 * left, and isSelected applied as the view's selected state. The entries come either from the
 * caller's list or from an array resource of string references.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldenor.sxzh.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the right-hand popup menu: an icon and a title each. Click handlers tell the entries
 * apart by PopItem.titleId.
 */
public class PopAdapterRight extends BaseAdapter {

	/** One menu entry. isSelected marks a toggled entry (e.g. already liked) by its view state. */
	public static class PopItem {
		public int titleId;
		public int iconId;
		/**
		 * Applied through setSelected, so a state-list drawable or colour can show the toggled
		 * look.
		 */
		public boolean isSelected;
	}

	private final Context mContext;
	private final List<PopItem> mList;

	public PopAdapterRight(Context context, List<PopItem> list) {
		mContext = context;
		mList = list;
	}

	/**
	 * Entries from an array resource whose items are string references: each item's resource id
	 * becomes titleId; such entries have no icon.
	 */
	public PopAdapterRight(Context context, int arrayId) {
		mContext = context;
		mList = new ArrayList<PopItem>();
		TypedArray array = context.getResources().obtainTypedArray(arrayId);
		for (int i = 0; i < array.length(); i++) {
			PopItem item = new PopItem();
			// An array item that is not a resource reference yields 0 as its titleId.
			item.titleId = array.getResourceId(i, 0);
			mList.add(item);
		}
		// The TypedArray is recycled after reading, as the Android API requires.
		array.recycle();
	}

	@Override
	public int getCount() {
		return mList.size();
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
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(mContext);
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
					mContext.getResources().getDisplayMetrics());
			// The right padding is twice the others, 24 dp against 12 dp.
			view.setPadding(pad, pad, pad * 2, pad);
			view.setCompoundDrawablePadding(pad);
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setSingleLine(true);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			view.setTextColor(mContext.getResources().getColor(R.color.text_dark));
		}
		PopItem item = mList.get(position);
		view.setText(item.titleId);
		// An iconId of 0 draws no icon, which is the case for entries built from an array
		// resource.
		view.setCompoundDrawablesWithIntrinsicBounds(item.iconId, 0, 0, 0);
		// The selected state is set on every bind so a recycled row does not keep another entry's
		// state.
		view.setSelected(item.isSelected);
		return view;
	}
}
