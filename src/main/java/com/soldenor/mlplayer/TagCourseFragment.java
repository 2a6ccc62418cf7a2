/*
 * Lists the courses of the mark in the "markid" argument through a CMBrowser, which the "course"
 * ItemAdapter reads directly as its content handler. XListView pull-to-refresh calls onRefresh,
 * which issues RequestMark; scrolling to the end calls onLoadMore, which issues RequestMore, while
 * hasMore reports whether more pages remain. Every load ends in OnUpdateDataFinish, which stops
 * the refresh, redraws the list, shows the empty layout when nothing is listed and reports the
 * result.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.sxzh.R;

import me.maxwin.view.XListView;

/** The courses of one mark (tag), as a course list opens them. */
public class TagCourseFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, XListView.IXListViewListener {

	private XListView mListView = null;
	private ItemAdapter mAdapter = null;
	private CMBrowser mBrowser = null;

	public static TagCourseFragment newInstance(String title, String markid) {
		TagCourseFragment f = new TagCourseFragment();
		Bundle bd = new Bundle();
		bd.putString("title", title);
		bd.putString("markid", markid);
		f.setArguments(bd);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(getArguments().getString("title"));
		setLeftBack();
		setRightNaviNone();
		mBrowser = new CMBrowser(this);
		mAdapter = new ItemAdapter(getActivity(), "course");
		// The adapter reads mBrowser itself, so notifyDataSetChanged alone shows what the browser
		// holds.
		mAdapter.mContenthandler = mBrowser;
		mListView = (XListView) getView().findViewById(R.id.list);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TBrowserItem item = (TBrowserItem) parent.getAdapter().getItem(position);
				if (item == null)
					return;
				// This tag list's browser goes into the shared CMGlobal slot before NavgateItem,
				// so anything that reads it while navigating sees this list.
				CMGlobal.getInstance().mBrowserUIData.browser = mBrowser;
				CMGlobal.getInstance().NavgateItem(getActivity(), item, -1);
			}
		});
		// Nothing else here requests data; the first RequestMark is made only through onRefresh.
		mListView.showHeadViewForRefresh();
	}

	@Override
	public void onRefresh() {
		mBrowser.RequestMark(getArguments().getString("markid"));
	}

	@Override
	public void onLoadMore() {
		mBrowser.RequestMore();
	}

	@Override
	public boolean hasMore() {
		// There are more pages until the browser reports its end.
		return !mBrowser.IsEnd();
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		// A result that arrives after the view is gone is ignored.
		if (getView() == null)
			return;
		mListView.stopRefresh();
		mAdapter.notifyDataSetChanged();
		// The empty layout follows the row count after every result, failed ones included.
		getEmptyLayout(1).setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		showCallbackMsg(Result);
	}

	@Override
	public void onDestroyView() {
		mBrowser.Cancel();
		super.onDestroyView();
	}
}
