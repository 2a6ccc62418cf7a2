/*
 * Loads one sign-in's details by id and fills the form when the load succeeds. The request starts
 * in onActivityCreated with a wait indicator, and the answer comes to OnUpdateDataFinish.
 * onDestroyView cancels any request still running.
 */
package com.soldenor.mlplayer.train;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.CMTrainSign;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.sxzh.R;

/**
 * A sign-in's information. Mode 1: opened right after signing in, so it says the sign-in
 * succeeded. index is the sign-in's row in the list that opened it, -1 for none.
 */
public class CMSignInfoFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {

	private final CMTrainSign mSign = new CMTrainSign();

	public static CMSignInfoFragment newInstance(String id, int mode, int index) {
		CMSignInfoFragment f = new CMSignInfoFragment();
		Bundle bd = new Bundle();
		bd.putString("id", id);
		bd.putInt("mode", mode);
		bd.putInt("index", index);
		f.setArguments(bd);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_signinfo, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.train_signinfo);
		setLeftBack();
		// Only the update-data listener is set, because RequestInfo reports through
		// OnUpdateDataFinish.
		mSign.SetListener(this, null);
		startWait();
		mSign.RequestInfo(getArguments().getString("id"));
	}

	@Override
	public void onDestroyView() {
		mSign.Cancel();
		super.onDestroyView();
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		// An answer that arrives after the view is gone is ignored, since set and findViewById
		// need the view.
		if (getView() == null)
			return;
		cancelWait();
		if (Result == 0) {
			// Any mode other than 1 hides the success line.
			getView().findViewById(R.id.sign_state).setVisibility(getArguments().getInt("mode") == 1 ? View.VISIBLE : View.GONE);
			set(R.id.sign_title, mSign.GetTitle());
			set(R.id.sign_name, getString(R.string.train_signname, mSign.GetFullName()));
			set(R.id.sign_time, getString(R.string.train_signtime, mSign.GetSignTime()));
			set(R.id.sign_traintime, getString(R.string.train_time, mSign.GetTrainTime()));
			set(R.id.sign_address, getString(R.string.train_address, mSign.GetAddress()));
			set(R.id.sign_count, getString(R.string.train_signcount, mSign.GetSignedNum(), mSign.GetUserCount()));
		}
		// Runs for every result, so a failed load still shows its message while the fields keep
		// their layout text.
		showCallbackMsg(Result);
	}

	/**
	 * Needs a live view; it is only reached after the null check in OnUpdateDataFinish.
	 */
	private void set(int id, String text) {
		((TextView) getView().findViewById(id)).setText(text);
	}
}
