/*
 * Submits a code the user typed. On success it hands the new sign-in's id to the activity as a
 * fragment result and closes. The button stays disabled while a sign request runs, so only one
 * code is sent at a time.
 */
package com.soldenor.mlplayer.train;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.CMTrainSign;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.sxzh.R;

/** Signs in to a training with the code shown where it takes place; gives back "signId". */
public class CMTrainSignFragment extends BaseFragment implements IMCommon.IMSimpleResultListener {

	private final CMTrainSign mSign = new CMTrainSign();

	public static CMTrainSignFragment newInstance() {
		return new CMTrainSignFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_trainsign, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.train_sign);
		setLeftBack();
		mSign.SetListener(null, this);
		getView().findViewById(R.id.sign_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = ((TextView) getView().findViewById(R.id.sign_code)).getText().toString().trim();
				// A blank code sends nothing, and the button stays enabled.
				if (code.length() == 0)
					return;
				v.setEnabled(false);
				startWait();
				mSign.Sign(code);
			}
		});
	}

	@Override
	public void onDestroyView() {
		mSign.Cancel();
		super.onDestroyView();
	}

	@Override
	public void OnRequestFinish(int Result) {
		if (getView() == null)
			return;
		cancelWait();
		// Re-enabled on every result so a failed attempt can be retried.
		getView().findViewById(R.id.sign_button).setEnabled(true);
		if (Result == 0) {
			((BaseActivity) getActivity()).setFragmentResult(Activity.RESULT_OK, new Intent().putExtra("signId", mSign.GetID()));
			finish();
			return;
		}
		// Codes -53 and -54 get their own toast text; other failures reach showCallbackMsg with
		// toastStr untouched.
		if (Result == -53 || Result == -54)
			toastStr = getString(Result == -53 ? R.string.train_signcode_bad : R.string.train_sign_notrainee);
		showCallbackMsg(Result);
	}
}
