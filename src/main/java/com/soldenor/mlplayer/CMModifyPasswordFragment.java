/*
 * Lets a user set a new password by typing it twice, keeping the commit button disabled and
 * labelled with the first failed check until both entries pass. onActivityCreated reads the name
 * and check code from the fragment arguments, hides the old-password field and divider, and
 * attaches one TextWatcher to both inputs so that updateBtn reruns after every edit. On click the
 * listener checks the input again, locks the inputs and sends name, check code and trimmed new
 * password through CMResetPassword. The outcome comes back through OnRequestFinish, which unlocks
 * the inputs and reports the result.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMResetPassword;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.sxzh.R;

public class CMModifyPasswordFragment extends BaseFragment implements IMCommon.IMSimpleResultListener  {
	/**
	 * Lengths are measured after trim, so leading or trailing spaces do not count toward the 8 to
	 * 12 character range.
	 */
	public final static int PWD_LENGTH_MIN = 8;
	public final static int PWD_LENGTH_MAX = 12;
	private EditText mEditOld = null;
	private EditText mEditNew = null;
	private EditText mEditCfm = null;
	private View mOldPwdLine = null;	
	private Button mCommit = null;
	private CMResetPassword mResetPassword;
	/**
	 * These stay empty strings when there is no arguments bundle, but Bundle.getString returns
	 * null for a missing key, so a bundle without these keys leaves them null.
	 */
	String mName = "";
	String mCheckCode = "";

	public static CMModifyPasswordFragment newInstance() {
		final CMModifyPasswordFragment f = new CMModifyPasswordFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v =  inflater.inflate(R.layout.ui_resetpassword, container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bd = getArguments();
		if(bd != null) {
			mName = bd.getString("name");
			mCheckCode = bd.getString("checkcode");
		}
		setTitle(R.string.menupwdchange);
		setLeftBack();
		mEditOld = (EditText) getView().findViewById(R.id.EditOldPassword);
		mOldPwdLine = getView().findViewById(R.id.OldPwddivider);
		mEditOld.setVisibility(View.GONE);
		mOldPwdLine.setVisibility(View.GONE);
		
		mEditNew = (EditText) getView().findViewById(R.id.EditNewPassword);
		mEditCfm = (EditText) getView().findViewById(R.id.EditCfmPassword);
		mCommit = (Button) getView().findViewById(R.id.BtnOk);
		mCommit.setOnClickListener(mPwdChgListener);
		mEditNew.addTextChangedListener(mTextWatcher);
        mEditCfm.addTextChangedListener(mTextWatcher);
		updateBtn();
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			updateBtn();
		}
	};
	
	/**
	 * The checks run in a fixed order and the first failure sets the button text. For example, a
	 * valid 9-character new password with a 7-character confirmation stops at the confirmation
	 * check and shows cfimcannotnull, not passworddiff.
	 */
	private void updateBtn(){
		String strNew = mEditNew.getText().toString().trim();
		String strCfm = mEditCfm.getText().toString().trim();
		String tisStr = "";
		if(strNew.length() == 0) {
			mCommit.setEnabled(false);
			mCommit.setText(R.string.nonewpassword);
		}else if(strNew.length() < PWD_LENGTH_MIN) {
			mCommit.setEnabled(false);
			mCommit.setText(R.string.pwd_too_short);
		}else if(strNew.length() > PWD_LENGTH_MAX) {
			mCommit.setEnabled(false);
			mCommit.setText(R.string.pwd_too_long);
		}else if(!TextUtils.isEmpty(tisStr = Utils.cheakPassWord(getActivity(), mEditNew)) && !tisStr.equals("")) {
			mCommit.setEnabled(false);
			mCommit.setText(tisStr);
		}else if(TextUtils.isEmpty(strCfm) || strCfm.length() < PWD_LENGTH_MIN) {
			mCommit.setEnabled(false);
			mCommit.setText(R.string.cfimcannotnull);
		}else if(!strNew.equals(strCfm)) {
			mCommit.setEnabled(false);
			mCommit.setText(R.string.passworddiff);
		}else{
			mCommit.setEnabled(true);
			mCommit.setText(R.string.btnOK);
		}
	}
	
	/**
	 * Unlike updateBtn, these checks do not test length, and each failure shows a toast instead of
	 * relabelling the button.
	 */
	private View.OnClickListener mPwdChgListener = new View.OnClickListener(){
		public void onClick(View v){
			String tisStr = "";
			if(mEditNew.getText().toString().trim().length()==0){
				Toast.makeText(getActivity(), getText(R.string.nonewpassword).toString(), Toast.LENGTH_SHORT).show();
				mEditNew.setFocusable(true);	

			}else if(mEditCfm.getText().toString().trim().length()==0){
				Toast.makeText(getActivity(), getText(R.string.passworddiff).toString(), Toast.LENGTH_SHORT).show();
				mEditNew.setFocusable(true);	

			}else if(!TextUtils.isEmpty(tisStr = Utils.cheakPassWord(getActivity(), mEditNew)) && !tisStr.equals("")) {
				Toast.makeText(getActivity(), tisStr, Toast.LENGTH_SHORT).show();
				mEditNew.setFocusable(true);	

			}else if(!mEditCfm.getText().toString().trim().equals(mEditNew.getText().toString().trim())){
				Toast.makeText(getActivity(), getText(R.string.passworddiff).toString(), Toast.LENGTH_SHORT).show();
				mEditNew.setFocusable(true);	

			}else{
				// Created on the first valid click with this fragment as its result listener, then
				// reused for later attempts.
				if(mResetPassword == null)
					mResetPassword = new CMResetPassword(CMModifyPasswordFragment.this);
				
				// The inputs and button stay disabled while the request runs, so the text cannot
				// change and no second request can start; OnRequestFinish enables them again.
				mEditNew.setEnabled(false);
				mEditCfm.setEnabled(false);
				mCommit.setEnabled(false);
				mResetPassword.ChangePWD(mName, mCheckCode, mEditNew.getText().toString().trim());	
				startWait();
			}
		}

	};

	/**
	 * A result of 0 sets fragment result 2 on the host activity and closes the fragment. A result
	 * of 8 shows the offline message built around the menu title. Any other code stores the
	 * generic error text in toastStr before showCallbackMsg runs.
	 */
	@Override
	public void OnRequestFinish(int Result) {
		cancelWait();
		mEditNew.setEnabled(true);
		mEditCfm.setEnabled(true);
		mCommit.setEnabled(true);
		if(Result == 0){
			Toast.makeText(getActivity(), getText(R.string.pwdchangesuccess).toString(), Toast.LENGTH_SHORT).show();
			((BaseActivity)getActivity()).setFragmentResult(2);
			finish();
		}else if(Result==8){
			Toast.makeText(getActivity(), String.format(getString(R.string.notsupportoffline), getText(R.string.menupwdchange).toString()), Toast.LENGTH_SHORT).show();
		}else {
			toastStr = getString(R.string.pwdchangeerror);
		}
		showCallbackMsg(Result);
	}
}
