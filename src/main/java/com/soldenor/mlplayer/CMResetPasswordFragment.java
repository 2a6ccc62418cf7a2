/*
 * Lets a user change their password by typing the old one, a new one and a confirmation. A single
 * TextWatcher on all three fields reruns updateBtn. That method enables the commit button and also
 * uses the button's label to show the first rule the input breaks. Committing locks the form and
 * sends the trimmed old and new passwords through CMResetPassword, which reports back to
 * OnRequestFinish. OnRequestFinish unlocks the form and either closes the screen or shows an
 * error.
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

public class CMResetPasswordFragment extends BaseFragment implements IMCommon.IMSimpleResultListener {
	
	/**
	 * Bounds on the trimmed new password, both inclusive: lengths from 8 to 12 pass.
	 */
	public static final int	PWD_LENGTH_MIN = 8;
	public static final int	PWD_LENGTH_MAX = 12;
	
	private CMResetPassword mResetPassword;

	private EditText mEditOld = null;
	private EditText mEditNew = null;
	private EditText mEditCfm = null;
	private Button mCommit = null;
	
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

	private View.OnClickListener mPwdChgListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The request object is created on the first commit, with this fragment as its result
			// listener.
			if (mResetPassword == null) {
				mResetPassword = new CMResetPassword(CMResetPasswordFragment.this);
			}
			
			// The fields and button stay disabled until OnRequestFinish, so a second commit cannot
			// be sent while one is pending.
			mEditOld.setEnabled(false);
			mEditNew.setEnabled(false);
			mEditCfm.setEnabled(false);
			mCommit.setEnabled(false);
			
			mResetPassword.Commit(mEditOld.getText().toString().trim(), mEditNew.getText().toString().trim());
			
			startWait();
		}
	};
	
	public static CMResetPasswordFragment newInstance() {
		return new CMResetPasswordFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ui_resetpassword, container, false);
		return v;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setTitle(R.string.menupwdchange);
		setLeftBack();
		setRight2NaviNone();
		
		mEditOld = (EditText) getView().findViewById(R.id.EditOldPassword);
		mEditNew = (EditText) getView().findViewById(R.id.EditNewPassword);
		mEditCfm = (EditText) getView().findViewById(R.id.EditCfmPassword);
		
		mCommit = (Button) getView().findViewById(R.id.BtnOk);
		mCommit.setOnClickListener(mPwdChgListener);
		
		mEditOld.addTextChangedListener(mTextWatcher);
		mEditNew.addTextChangedListener(mTextWatcher);
		mEditCfm.addTextChangedListener(mTextWatcher);
		
		updateBtn();
	}
	
	/**
	 * The checks run in a fixed order and only the first failure is shown on the button. Example:
	 * old "x", new "abcdefgh" (8 characters, accepted by the helper) and confirm "abcdefg" (7
	 * characters) shows the empty-confirmation message rather than the mismatch. A confirmation
	 * shorter than the minimum is never compared.
	 */
	private void updateBtn() {
		String strOld = mEditOld.getText().toString().trim();
		String strNew = mEditNew.getText().toString().trim();
		String strCfm = mEditCfm.getText().toString().trim();
		
		if (strOld.length() == 0) {
			mCommit.setEnabled(false);
			mCommit.setText(R.string.nooldpassword);
		} else if (strNew.length() < PWD_LENGTH_MIN){
			mCommit.setEnabled(false);
			mCommit.setText(R.string.pwd_too_short);
		} else if (strNew.length() > PWD_LENGTH_MAX) {
			mCommit.setEnabled(false);
			mCommit.setText(R.string.pwd_too_long);
		} else {
			// An extra check on the new-password field. Any non-empty string it returns disables
			// the button and becomes its label.
			String tisStr = Utils.cheakPassWord(getActivity(), mEditNew);
			if (tisStr != null && !tisStr.equals("")) {
				mCommit.setEnabled(false);
				mCommit.setText(tisStr);
			} else if (!TextUtils.isEmpty(strCfm) && strCfm.length() >= PWD_LENGTH_MIN) {
				if (!strNew.equals(strCfm)) {
					mCommit.setEnabled(false);
					mCommit.setText(R.string.passworddiff);
				} else {
					mCommit.setEnabled(true);
					mCommit.setText(R.string.btnOK);
				}
			} else {
				mCommit.setEnabled(false);
				mCommit.setText(R.string.cfimcannotnull);
			}
		}
	}

	@Override
	public void OnRequestFinish(int Result) {
		cancelWait();
		
		mEditOld.setEnabled(true);
		mEditNew.setEnabled(true);
		mEditCfm.setEnabled(true);
		mCommit.setEnabled(true);
		
		// Zero closes the screen after a success toast. A result of -10 gets the
		// wrong-old-password message, and any other code gets a general failure message.
		if (Result == 0) {
			Toast.makeText(getActivity(), getText(R.string.pwdchangesuccess).toString(), Toast.LENGTH_SHORT).show();
			finish();
		} else if (Result == -10) {
			toastStr = getString(R.string.oldPasswordError);
			Toast.makeText(getActivity(), toastStr, Toast.LENGTH_SHORT).show();
		} else {
			toastStr = getString(R.string.pwdchangeerror);
			Toast.makeText(getActivity(), toastStr, Toast.LENGTH_SHORT).show();
		}
	}
}
