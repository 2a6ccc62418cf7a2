/*
 * Shows one XListView that switches between two paged server lists: the caller's trainings and the
 * trainings open for application. mList points at whichever list the radio tabs select, and
 * refresh and load-more go to that list. Both lists report back through OnUpdateDataFinish.
 * Applying or cancelling on a row reports through OnRequestFinish. The adapter reads mList on
 * every call, so switching tabs only needs a notify and a new refresh.
 */
package com.soldenor.mlplayer.train;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.PageFragment;
import com.soldenor.mlplayer.business.CMContenthandler;
import com.soldenor.mlplayer.business.CMMyTrainList;
import com.soldenor.mlplayer.business.CMTrainApplyList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TMyTrainItem;
import com.soldenor.mlplayer.business.TTrainApplyItem;
import com.soldenor.sxzh.R;

import me.maxwin.view.XListView;

/**
 * The training page of the course browser: my trainings (opening one shows its content), the
 * trainings open for application (applying and cancelling on the row), and signing in, whose
 * result goes to the parent browser as request 2. Mode 1 starts with my trainings.
 */
public class CMMyTrainListFragment extends PageFragment implements IMCommon.IMUpdateDataListener,
		IMCommon.IMSimpleResultListener, XListView.IXListViewListener {

	/**
	 * Both lists take this fragment as their listener. mList starts at mMine until
	 * onActivityCreated picks the tab.
	 */
	private final CMMyTrainList mMine = new CMMyTrainList(this);
	private final CMTrainApplyList mApply = new CMTrainApplyList(this);
	private CMContenthandler<?> mList = mMine;
	private XListView mListView = null;
	private final TrainAdapter mAdapter = new TrainAdapter();

	public static CMMyTrainListFragment newInstance(int mode) {
		CMMyTrainListFragment f = new CMMyTrainListFragment();
		Bundle bd = new Bundle();
		bd.putInt("mode", mode);
		f.setArguments(bd);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_mytrainlist, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView = (XListView) getView().findViewById(R.id.list);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setEmptyView(getEmptyLayout(1));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows of my trainings open a detail page. Rows of the apply list react only
				// through their own button.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof TMyTrainItem) {
					TMyTrainItem train = (TMyTrainItem) item;
					((BaseActivity) getActivity()).PushFragmentToDetails(
							CMTrainDetailFragment.newInstance(train.GetID(), train.GetTitle()));
				}
			}
		});
		RadioGroup tabs = (RadioGroup) getView().findViewById(R.id.train_tabs);
		// Mode 1 checks my trainings and any other value checks the apply list. mList is then read
		// back from the checked tab, so the tab and the list never disagree.
		tabs.check(getArguments().getInt("mode") == 1 ? R.id.train_mine : R.id.train_applylist);
		mList = tabs.getCheckedRadioButtonId() == R.id.train_mine ? mMine : mApply;
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mList = checkedId == R.id.train_mine ? mMine : mApply;
				// The notify redraws the rows of the newly chosen list at once, before its refresh
				// header is shown.
				mAdapter.notifyDataSetChanged();
				mListView.showHeadViewForRefresh();
			}
		});
		// The sign-in dialog's result, request code 2, goes to the parent fragment. That parent
		// must implement OnFragmentResultListener, or the cast throws.
		getView().findViewById(R.id.train_sign).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity) getActivity()).startDialogFragmentForResult(CMTrainSignFragment.newInstance(), 2,
						(BaseActivity.OnFragmentResultListener) getParentFragment());
			}
		});
	}

	@Override
	protected void onSelected() {
		// Loads only while the current list is still empty, so reselecting the page keeps rows
		// that are already loaded.
		if (mList.size() == 0)
			mListView.showHeadViewForRefresh();
	}

	@Override
	public void onDestroyView() {
		// Both lists' requests are cancelled and mListView is cleared, so a result that arrives
		// late finds null and returns.
		mMine.Cancel();
		mApply.Cancel();
		mListView = null;
		super.onDestroyView();
	}

	@Override
	public void onRefresh() {
		// Refresh calls Request on whichever list is shown. hasMore lets XListView offer load-more
		// until that list reports IsEnd.
		if (mList == mMine)
			mMine.Request();
		else
			mApply.Request();
	}

	@Override
	public void onLoadMore() {
		mList.RequestMore();
	}

	@Override
	public boolean hasMore() {
		return !mList.IsEnd();
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		// A null mListView means the view is gone, so a late result is dropped.
		if (mListView == null)
			return;
		mListView.stopRefresh();
		mAdapter.notifyDataSetChanged();
		showCallbackMsg(Result);
	}

	/** The end of applying or cancelling: the row's item holds the server's new values. */
	@Override
	public void OnRequestFinish(int Result) {
		if (getView() == null)
			return;
		cancelWait();
		mAdapter.notifyDataSetChanged();
		// Codes 0, -51 and -52 get their own toast text before showCallbackMsg; other codes leave
		// toastStr as it is. Example: -52 picks the cancel-refused text.
		if (Result == 0 || Result == -51 || Result == -52)
			toastStr = getString(Result == 0 ? R.string.train_applysuccess
					: Result == -51 ? R.string.train_applyrefused : R.string.train_cancelrefused);
		showCallbackMsg(Result);
		// A refusal means the row is out of date: it is reloaded from the server.
		if (Result == -51 || Result == -52)
			mListView.showHeadViewForRefresh();
	}

	private class TrainAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Every call reads mList, so the row count always follows the selected tab.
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
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null)
				view = LayoutInflater.from(getActivity()).inflate(R.layout.li_mytrain, parent, false);
			// The same layout serves both lists, so the four text lines hold different fields for
			// each row type.
			TextView[] lines = {(TextView) view.findViewById(R.id.train_line1), (TextView) view.findViewById(R.id.train_line2),
					(TextView) view.findViewById(R.id.train_line3), (TextView) view.findViewById(R.id.train_desc)};
			Button action = (Button) view.findViewById(R.id.train_action);
			Object item = getItem(position);
			if (item instanceof TMyTrainItem) {
				TMyTrainItem train = (TMyTrainItem) item;
				((TextView) view.findViewById(R.id.train_title)).setText(train.GetTitle());
				lines[0].setText(getString(R.string.train_teacher, train.GetTeacher()));
				lines[1].setText(getString(R.string.train_time, train.GetTrainTime()));
				lines[2].setText(getString(R.string.train_address, train.GetAddress()));
				lines[3].setText(train.GetDesc());
				// My trainings have no action, so the button is hidden on recycled rows that
				// showed it for the apply list.
				action.setVisibility(View.GONE);
			} else {
				final TTrainApplyItem train = (TTrainApplyItem) item;
				((TextView) view.findViewById(R.id.train_title)).setText(train.GetTitle());
				lines[0].setText(getString(R.string.train_time, train.GetTrainTime()));
				lines[1].setText(getString(R.string.train_address, train.GetAddress()));
				lines[2].setText(getString(R.string.train_applied, train.GetAppliedNum(), train.GetPlanPerson(), train.GetAppliedTime()));
				lines[3].setText(train.GetDesc());
				// Cancel is offered only when applying is closed and cancelling is open. Example:
				// EnableApply 0 with EnableCancelApply 1 gives an enabled cancel button. When both
				// are 0, the button is disabled and reads joined if IsPass is 1, or closed
				// otherwise.
				final boolean cancel = train.GetEnableApply() == 0 && train.GetEnableCancelApply() == 1;
				action.setVisibility(View.VISIBLE);
				action.setEnabled(train.GetEnableApply() == 1 || cancel);
				action.setText(cancel ? R.string.train_cancelapply : train.GetEnableApply() == 1 ? R.string.train_apply
						: train.GetIsPass() == 1 ? R.string.train_joined : R.string.train_closed);
				action.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row's own item reports to this fragment, and the wait indicator
						// stays until OnRequestFinish cancels it.
						train.SetListener(null, CMMyTrainListFragment.this);
						startWait();
						if (cancel)
							train.CancelApply();
						else
							train.Apply();
					}
				});
			}
			return view;
		}
	}
}
