/*
 * Picks a contact from a searchable list backed by CMContacts, drawn with
 * CMInteractiveSearchFragment's contacts adapter inside the search layout that
 * CMGroupSearchFragment.ShowSearch builds. Every edit runs QuickSearch with the whole text, and
 * the empty search at start fills the first list; each search ends in OnUpdateDataFinish, which
 * redraws the adapter. A tap records the contact as recent, returns it with RESULT_OK and closes
 * the screen.
 */
package com.soldenor.mlplayer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.soldenor.mlplayer.business.CMContacts;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TContactsItem;
import com.soldenor.mlplayer.hudong.CMGroupSearchFragment;
import com.soldenor.mlplayer.hudong.CMInteractiveSearchFragment;
import com.soldenor.sxzh.R;

import me.maxwin.view.XListView;

/**
 * (Lives beside CMQAAskFragment, which opens it without an import.) The contact directory searched by name; an empty field lists the recent contacts. Picks a
 * contact for the caller (mode 1: an expert to invite): the result's bundle "name" holds expertId
 * (the user name) and expertName.
 */
public class CMContactsFragment extends BaseFragment implements IMCommon.IMUpdateDataListener,
		AdapterView.OnItemClickListener {

	private CMContacts mContacts;
	private CMInteractiveSearchFragment.ContactsAdapter mAdapter;
	private XListView mList;

	public static CMContactsFragment newInstance(Bundle bundle, int mode) {
		CMContactsFragment f = new CMContactsFragment();
		// The mode is written into the caller's own bundle, which then becomes the arguments.
		bundle.putInt("mode", mode);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_interactive_search, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContacts = new CMContacts(this);
		// getCount and getItem read mContacts directly, so the adapter always shows the latest
		// search.
		mAdapter = new CMInteractiveSearchFragment.ContactsAdapter(getActivity(), mContacts) {
			@Override
			public int getCount() {
				return mContacts.size();
			}

			@Override
			public Object getItem(int position) {
				return mContacts.get(position);
			}
		};
		// ShowSearch wires the adapter, the click listener and the text watcher into the layout
		// and returns the list.
		mList = CMGroupSearchFragment.ShowSearch(this, mAdapter, mAdapter, this, new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mContacts.QuickSearch(s.toString());
			}
		});
		// The first search runs with an empty query.
		mContacts.QuickSearch("");
	}

	@Override
	public void onDestroyView() {
		mContacts.Cancel();
		super.onDestroyView();
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		if (getView() == null)
			return;
		// Stops the list's load-more indicator whatever the result, then redraws.
		mList.stopLoadMore();
		mAdapter.notifyDataSetChanged();
		showCallbackMsg(Result);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Anything that is not a contact, such as a null item, is ignored.
		Object o = mAdapter.getItem((int) id);
		if (!(o instanceof TContactsItem))
			return;
		TContactsItem item = (TContactsItem) o;
		// The contact is recorded as recent before the result is set and the screen closes.
		mContacts.addRecentContact(item);
		Bundle b = new Bundle();
		b.putString("expertId", item.GetUserName());
		b.putString("expertName", item.GetName());
		((BaseActivity) getActivity()).setFragmentResult(BaseActivity.RESULT_OK, new Intent().putExtra("name", b));
		finish();
	}
}
