/*
 * Searches all groups by name through a CMGroup that reports to this screen in two ways: list
 * loads come through the update listener and joins through the result listener. Each edit that
 * leaves the field non-blank starts a new search. The list loads more on scroll while CMGroup is
 * not at its end, and each finished load redraws it. Tapping a group the account is in opens its
 * chat. Any other group is first joined after a confirm dialog, and once the join succeeds its
 * chat opens and this screen closes.
 */
package com.soldenor.mlplayer.hudong;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.CMGroup;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TGroupInfoItem;
import com.soldenor.sxzh.R;

import me.maxwin.view.XListView;

/** Finds groups by name; a group the account is not in is joined after a confirmation. */
public class CMGroupSearchFragment extends BaseFragment implements IMCommon.IMUpdateDataListener,
		IMCommon.IMSimpleResultListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private CMGroup mGroup;
	private XListView mList;
	/**
	 * getCount reads mGroup, which stays null until onActivityCreated. The adapter therefore
	 * reaches the list only through ShowSearch, after mGroup is set.
	 */
	private final BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mGroup.size();
		}

		@Override
		public Object getItem(int position) {
			return mGroup.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return CMGroupListFragment.GroupRow(mGroup.get(position), convertView, parent);
		}
	};

	public static CMGroupSearchFragment newInstance() {
		return new CMGroupSearchFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_interactive_search, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mGroup = new CMGroup(this, this);
		mList = ShowSearch(this, mAdapter, this, this, new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A blank or spaces-only field starts no search and leaves the last results on
				// screen.
				if (s.toString().trim().length() > 0)
					mGroup.Search(s.toString().trim());
			}
		});
	}

	/**
	 * Sets up a search screen on ui_interactive_search (here and in CMContactsFragment): no title
	 * bar, back closes it, the list shown with its adapter and listeners, the field's edits to
	 * watcher. Gives the list.
	 */
	public static XListView ShowSearch(final BaseFragment f, ListAdapter adapter, XListView.IXListViewListener more,
			AdapterView.OnItemClickListener click, TextWatcher watcher) {
		// The screen's own search header takes the place of the title bar.
		f.getView().findViewById(R.id.titlebar).setVisibility(View.GONE);
		XListView list = (XListView) f.getView().findViewById(R.id.listSearch);
		// Only loading more at the bottom is used; pull to refresh is off, so onRefresh stays
		// empty.
		list.setPullRefreshEnable(false);
		list.setXListViewListener(more);
		list.setAdapter(adapter);
		list.setOnItemClickListener(click);
		list.setVisibility(View.VISIBLE);
		f.getView().findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				f.finish();
			}
		});
		((EditText) f.getView().findViewById(R.id.edit)).addTextChangedListener(watcher);
		return list;
	}

	@Override
	public void onDestroyView() {
		mGroup.Cancel();
		super.onDestroyView();
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		if (getView() == null)
			return;
		mList.stopLoadMore();
		mAdapter.notifyDataSetChanged();
		// The empty view is set only once a load has finished, so no empty hint shows before the
		// first search.
		mList.setEmptyView(getEmptyLayout(1));
		showCallbackMsg(Result);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses id, which getItemId makes the adapter's own position, rather than the list
		// position, which may count rows placed before the adapter's.
		final TGroupInfoItem item = mGroup.get((int) id);
		// Members skip the dialog and go straight to the chat.
		if (item.GetIsMember()) {
			OpenChat(item);
			return;
		}
		new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.group_join, item.GetName()))
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startWait();
						// The join result comes to OnRequestFinish, which ends the wait.
						mGroup.Join(item.GetID());
					}
				}).show();
	}

	@Override
	public void OnRequestFinish(int Result) {
		if (getView() == null)
			return;
		cancelWait();
		if (Result == 0)
			OpenChat(mGroup.Created());
		showCallbackMsg(Result);
	}

	private void OpenChat(TGroupInfoItem item) {
		// Reloads the account's groups first, so a newly joined group reaches the group page and
		// has its room joined with the others.
		CMMyGroup.getInstance().Refresh();
		((BaseActivity) getActivity()).PushFragmentToDetails(CMChatFragment.newInstance(1, null, new RoomInfoWrap(item)));
		finish();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Asks CMGroup for the next page of the same search; OnUpdateDataFinish then stops the
		// loading row.
		mGroup.RequestMore();
	}

	@Override
	public boolean hasMore() {
		return !mGroup.IsEnd();
	}
}
