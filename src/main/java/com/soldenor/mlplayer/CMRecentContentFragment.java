/*
 * Shows the user's recent content as a pull-to-refresh list and opens an entry when it is tapped.
 * The inner adapter does three jobs: it feeds rows to the XListView, it receives the list's
 * refresh and load-more callbacks, and it listens for update results from a CMRecentContent
 * handler. It creates that handler lazily and stores it in the fragment's mContenthandler field. A
 * refresh runs LoadData, which calls Update on the handler; the handler answers through
 * OnUpdateDataFinish, which stops the list's spinners and redraws the rows. The handler is shared
 * with course screens through CMGlobal when a course is opened, and it is cancelled when the view
 * is torn down.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldenor.mlplayer.business.CMContenthandler;
import com.soldenor.mlplayer.business.CMRecentContent;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.sxzh.R;

import me.maxwin.view.XListView;

public class CMRecentContentFragment extends BaseFragment {

	private RecentContentAdapter mRecentContentAdapter = null;
	private XListView mlistView = null;

	/**
	 * Owned by the fragment but created by the adapter on the first load. It stays null until
	 * then, which is why getCount and hasMore test it.
	 */
	private CMContenthandler mContenthandler = null;
	
	/**
	 * Passes the screen title through the arguments bundle; onActivityCreated reads it back under
	 * the same "title" key.
	 */
	public static CMRecentContentFragment newInstance(String title) {
		CMRecentContentFragment f = new CMRecentContentFragment();
        
        Bundle b = new Bundle();
        b.putString("title", title);
        f.setArguments(b);

        return f;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ui_list, container, false);
		
		return v;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
		Bundle extras = getArguments();
		if (extras != null) {
			setTitle(extras.getString("title"));
		}
		
		setLeftBack();
		setRightNaviNone();
		
		// The adapter is kept when the view is rebuilt, so a recreated view reuses it along with
		// the handler that already holds data.
		if (mRecentContentAdapter == null) {
			mRecentContentAdapter = new RecentContentAdapter(getActivity());
		}
		
		mlistView = (XListView) getView().findViewById(R.id.list);
		mlistView.setAdapter(mRecentContentAdapter);
		mlistView.setOnItemClickListener(mClicklistener);
        mlistView.setPullLoadEnable(true);
        mlistView.setPullRefreshEnable(true);
        // This empty layout shows while there are no rows; emptyRefresh below restarts loading
        // from it.
        mlistView.setEmptyView(getEmptyLayout(1));
        
        // The divider starts at zero so an empty list shows no lines; OnUpdateDataFinish raises it
        // to one once data arrives.
        mlistView.setDividerHeight(0);
        mlistView.setXListViewListener(mRecentContentAdapter);
        
		// Posting defers the header until the view is attached. The null check covers a view
		// destroyed before the runnable runs, because onDestroyView clears mlistView.
		getView().post(new Runnable() {
			@Override
			public void run() {
				if (mlistView != null)
					mlistView.showHeadViewForRefresh();
			}
		});
	}
	
	@Override
	protected void emptyRefresh() {
		mlistView.showHeadViewForRefresh();
		super.emptyRefresh();
	}
	
	@Override
	public void onDestroyView() {
		// Detaching the adapter and cancelling the handler keep a late update from touching the
		// discarded list.
		if (mlistView != null) {
			mlistView.setAdapter(null);
			mlistView = null;
		}
		super.onDestroyView();
		
		if (mContenthandler != null) {
			mContenthandler.Cancel();
		}
	}

	private AdapterView.OnItemClickListener mClicklistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			if (mRecentContentAdapter != null) {

				// The position is read through the list's own adapter and passed to getItem
				// unchanged.
				TBrowserItem item = (TBrowserItem) mlistView.getAdapter()
						.getItem(position);
				if (item != null) {
					// Only course entries with model 0 get the in-app course info screen, which is
					// handed the handler and item through CMGlobal's browser data. Every other
					// entry goes to the global navigator.
					if (item.GetFlag().equals("course")
							&& item.GetModel() == 0) {

						CMGlobal.getInstance().mBrowserUIData.browser = mContenthandler;
						CMGlobal.getInstance().mBrowserUIData.item = item;

						CMCourseInfoFragment fragment = CMCourseInfoFragment.newInstance(-1, item.GetID(), item.GetModel());
						((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
					} else {
						CMGlobal.getInstance().NavgateItem(getActivity(), item, -1);
					}
				}
			}
		}
	};
	
	class RecentContentAdapter extends BaseAdapter implements
			IMCommon.IMUpdateDataListener, XListView.IXListViewListener {

		LayoutInflater mInflater = null;

		public RecentContentAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
		}

		/**
		 * Creates the handler on the first refresh, with this adapter as its listener, then asks
		 * it to fetch the list again.
		 */
		public void LoadData() {
			if (mContenthandler == null)
				mContenthandler = new CMRecentContent(this);

			// init data start
			CMRecentContent mRecent = (CMRecentContent) mContenthandler;
			mRecent.Update();
		}

		@Override
		public void OnUpdateDataProgress(int nPercent) {
		}

		@Override
		public void OnUpdateDataFinish(int Result) {
			// Callbacks that arrive after the view is gone are dropped, since mlistView would then
			// be null.
			if (CMRecentContentFragment.this.getView() != null) {
				cancelWait();
				mlistView.setDividerHeight(1);
				mlistView.stopLoadMore();
				mlistView.stopRefresh();
				notifyDataSetChanged();
				showCallbackMsg(Result);
			}
		}

		@Override
		public int getCount() {
			// Returning zero before the first load keeps getItem, which does not check for null,
			// from being called.
			return (mContenthandler == null ? 0 : mContenthandler.size());
		}

		@Override
		public Object getItem(int position) {
			return mContenthandler.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			if (convertView == null) {
				
				convertView = mInflater.inflate(R.layout.li_course_favorite, parent, false);

				holder = new ViewHolder();
				holder.titlename = (TextView) convertView.findViewById(R.id.textname);
				holder.textdate = (TextView) convertView.findViewById(R.id.textdate);
				holder.rightimage = (ImageView) convertView.findViewById(R.id.rightimage);
				convertView.setTag(holder);

			} else {
				
				holder = (ViewHolder) convertView.getTag();
			}

			TBrowserItem item = (TBrowserItem) getItem(position);

			holder.titlename.setText(item.GetTitle());
			holder.textdate.setText(item.GetPubdate());
			// Every field is set on each call because rows are recycled. Clearing the date's
			// drawables stops a recycled row from keeping earlier ones.
			holder.rightimage.setVisibility(View.VISIBLE);
			holder.textdate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

			return convertView;
		}

		/**
		 * Redraws only on a zero result; any other result leaves the rows as they are.
		 */
		public void OnFinish(int Result, int nID) {
			if (Result == 0) {
				notifyDataSetChanged();
			}
		}

		@Override
		public void onRefresh() {
			LoadData();
		}

		@Override
		public void onLoadMore() {
			mContenthandler.RequestMore();
		}

		@Override
		public boolean hasMore() {
			// Returns false until a handler exists, then true until the handler reports its end.
			return mContenthandler != null && !mContenthandler.IsEnd();
		}
	}

	static class ViewHolder {
		TextView titlename;
		TextView textdate;
		ImageView rightimage;
	}

	static class ViewMore {
		TextView txt;
		Button Btnmore;
		ProgressBar pbar;
	}
	
}
