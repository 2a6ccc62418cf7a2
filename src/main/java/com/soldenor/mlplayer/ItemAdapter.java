/*
 * Builds list rows from the TBrowserItem entries of mContenthandler. The layout and the fields
 * filled depend on whether mType is "news". Rows are recycled through a ViewHolder stored as the
 * row's tag. Each bind resets every visibility and listener it may change, so a recycled row keeps
 * nothing from the item it showed before. A course row's tag opens TagCourseFragment through the
 * hosting BaseActivity.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldenor.mlplayer.business.CMContenthandler;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.sxzh.R;

/**
 * List adapter over the browser items of mContenthandler, which a subclass sets (none: an empty
 * list). mType is the list's type: "news" rows show a news item, any other type a course row.
 */
public class ItemAdapter extends BaseAdapter {

	/**
	 * Public so the owner can attach its handler after construction; while it is null, the list
	 * has no rows and getItem returns null.
	 */
	public CMContenthandler<TBrowserItem> mContenthandler = null;
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected String mType;

	public ItemAdapter(Context c, String type) {
		mContext = c;
		mInflater = LayoutInflater.from(c);
		// A null type becomes "" so isNews() never calls equals on null.
		mType = type == null ? "" : type;
	}

	/** A request of the handler finished; Result 0 means new data. */
	public void OnFinish(int Result, int nID) {
		// Only result 0 refreshes the rows; any other code leaves the shown list as it is.
		if (Result == 0) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mContenthandler == null ? 0 : mContenthandler.size();
	}

	@Override
	public Object getItem(int position) {
		return mContenthandler == null ? null : mContenthandler.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private boolean isNews() {
		return mType.equals("news");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// mType is fixed for the adapter, so a recycled row always carries the holder of the same
		// layout, and the cast and fields match.
		if (convertView == null) {
			holder = new ViewHolder();
			if (isNews()) {
				convertView = mInflater.inflate(R.layout.li_browser, parent, false);
				holder.image = (ImageView) convertView.findViewById(R.id.leftimage);
				holder.title = (TextView) convertView.findViewById(R.id.newstitle);
				holder.text = (TextView) convertView.findViewById(R.id.newsintroduce);
				holder.date = (TextView) convertView.findViewById(R.id.pubdate);
				holder.vc = (TextView) convertView.findViewById(R.id.newsvc);
			} else {
				convertView = mInflater.inflate(R.layout.li_new_browser, parent, false);
				holder.image = (ImageView) convertView.findViewById(R.id.course_imageview);
				holder.title = (TextView) convertView.findViewById(R.id.course_title);
				// Only the course layout has tag and comment views; in news rows these fields stay
				// null and are never touched, because every use sits in the non-news branch.
				holder.tag = (TextView) convertView.findViewById(R.id.courese_title_tag);
				holder.text = (TextView) convertView.findViewById(R.id.course_text_introduce);
				holder.date = (TextView) convertView.findViewById(R.id.course_date);
				holder.vc = (TextView) convertView.findViewById(R.id.course_pv);
				holder.comment = (TextView) convertView.findViewById(R.id.course_comment);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final TBrowserItem item = (TBrowserItem) getItem(position);
		// Without an item, for example with no handler, the row is returned unfilled.
		if (item == null) {
			return convertView;
		}
		holder.title.setText(item.GetTitle());
		holder.date.setText(item.GetPubdate());
		if (isNews()) {
			// A news item without a picture shows none.
			if (item.GetImage() == null || item.GetImage().length() == 0) {
				holder.image.setVisibility(View.GONE);
			} else {
				holder.image.setVisibility(View.VISIBLE);
				// A placeholder of 0 is passed for news pictures, while course rows get a default
				// drawable.
				WebImageCache.getInstance().loadBitmap(holder.image, item.GetImage(), 0);
			}
			holder.text.setText(item.GetBrief() == null ? "" : item.GetBrief().trim());
			// The view count is turned into a string and placed in the newspvl format text.
			holder.vc.setText(String.format(mContext.getString(R.string.newspvl), String.valueOf(item.GetVC())));
		} else {
			WebImageCache.getInstance().loadBitmap(holder.image, item.GetThumbs(), R.drawable.image_defcoursebig);
			String desc = item.GetDescription();
			if (desc == null || desc.length() == 0) {
				holder.text.setVisibility(View.GONE);
			} else {
				holder.text.setVisibility(View.VISIBLE);
				holder.text.setText(desc);
			}
			holder.vc.setText(String.format(mContext.getString(R.string.courese_main_look), String.valueOf(item.GetVC())));
			holder.comment.setText(String.format(mContext.getString(R.string.courese_main_comment), String.valueOf(item.GetCommentcount())));
			// The course's tag, when it has one, opens the list of courses with that tag.
			if (item.GetMarkID() != null && item.GetMarkID().length() != 0) {
				holder.tag.setVisibility(View.VISIBLE);
				holder.tag.setText(item.GetMarkTitle());
				holder.tag.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The click casts mContext to BaseActivity, so this adapter must be built
						// with such an activity for the tag to work.
						TagCourseFragment fragment = TagCourseFragment.newInstance(item.GetMarkTitle(), item.GetMarkID());
						((BaseActivity) mContext).PushFragmentToDetails(fragment);
					}
				});
			} else {
				holder.tag.setVisibility(View.GONE);
				holder.tag.setText("");
				holder.tag.setOnClickListener(null);
			}
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so getView looks them up only when a row is first inflated.
	 */
	static class ViewHolder {
		ImageView image;
		TextView title;
		TextView tag;
		TextView text;
		TextView date;
		TextView vc;
		TextView comment;
	}
}
