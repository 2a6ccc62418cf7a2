/*
 * Recovers a forgotten password in two steps: the user requests an SMS code for their account and
 * phone, then submits the name, phone and code. CMLogin sends the code request and reports through
 * OnSMSCode, which starts a 60-second countdown on the request button. CMRetrievePass checks the
 * code and reports through OnRequestFinish. On success the new-password dialog opens for a result,
 * and when it returns the expected pair this screen closes too. Empty fields are reported as
 * toasts before any request is sent.
 */
package com.soldenor.mlplayer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMLogin;
import com.soldenor.mlplayer.business.CMRetrievePass;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.sxzh.R;

import java.util.Timer;
import java.util.TimerTask;

public class CMSMSRetrievePasswordFragment extends BaseFragment implements IMCommon.IMLoginListener,IMCommon.IMSimpleResultListener, BaseActivity.OnFragmentResultListener {
	private CMRetrievePass mRetrievePwd;
	
	private EditText mEditUsername = null;
	private EditText mEditPhoneId = null;
	private EditText mEditAuthcode = null;
	private Button mBtnAuthcode = null;
	private Button mBtnNext = null;
	
	private View.OnClickListener mNextListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Username, phone and code are required in that order, and only the first empty field
			// is reported. The text is not trimmed, so spaces count as input.
			if (mEditUsername.getText().toString().length() <= 0) {
				Toast.makeText(getActivity(), 
						getResources().getText(R.string.userempty).toString(), Toast.LENGTH_SHORT).show();
			} else if (mEditPhoneId.getText().toString().length() <= 0) {
				Toast.makeText(getActivity(), 
						getResources().getText(R.string.phoneempty).toString(), Toast.LENGTH_SHORT).show();
			} else if (mEditAuthcode.getText().toString().length() <= 0) {
				Toast.makeText(getActivity(), getResources().getText(R.string.checkcodeempty).toString(), Toast.LENGTH_SHORT).show();
			} else {
				retrievePwd();
			}
		}
	};
	
	private CMLogin mLogin = null;
	/**
	 * The request type sent with every SMS code request from this screen.
	 */
	private String mType = "findpwd";

	public static CMSMSRetrievePasswordFragment newInstance() {
		CMSMSRetrievePasswordFragment fg = new CMSMSRetrievePasswordFragment();
		return fg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.retrieve_password, container, false);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Created once with this fragment as its listener. Only its SMS code callback is used
		// here; OnLogin stays empty.
		if (mLogin == null) {
			mLogin = new CMLogin(this);
		}
		
		setTitle(R.string.findbackpassword);
		setLeftBack();
		
		mEditUsername = (EditText)getView().findViewById(R.id.EditUsername);
		mEditPhoneId = (EditText)getView().findViewById(R.id.EditPhoneId);
		mEditAuthcode = (EditText)getView().findViewById(R.id.EditAuthcode);
		mBtnAuthcode = (Button)getView().findViewById(R.id.getauthcode);
		mBtnNext = (Button)getView().findViewById(R.id.BtnNext);
		mBtnNext.setOnClickListener(mNextListener);
		
		//发送验证码
		mBtnAuthcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String sName = mEditUsername.getText().toString();
				String sPhoneId = mEditPhoneId.getText().toString();
				if (mEditUsername.getText().toString().length() <= 0) {
					Toast.makeText(getActivity(), 
							getResources().getText(R.string.userempty).toString(), Toast.LENGTH_SHORT).show();
				} else if(mEditPhoneId.getText().toString().length() <= 0){
	        		Toast.makeText(getActivity(), 
	        				getResources().getText(R.string.phoneempty).toString(), Toast.LENGTH_SHORT).show();
	        	} else {
	        		// The button is locked only when RequestSMSCode returns true; otherwise the
	        		// form is left unchanged. OnSMSCode later either starts the countdown or
	        		// unlocks the button.
	        		if(mLogin.RequestSMSCode(sName, getResources().getString(R.string.eidname), "", sPhoneId, mType)){
	        			EnableSMSCode(false);
		          		mBtnAuthcode.setText(R.string.getingauth);
		          		mEditAuthcode.setText("");
		          		mEditPhoneId.setFocusable(true);
	        		}
	        	}
			}
		});
	}
	
	private void retrievePwd() {
		if(mRetrievePwd == null)
			mRetrievePwd = new CMRetrievePass(this);
		mRetrievePwd.FindPWD(mEditUsername.getText().toString(), mEditPhoneId.getText().toString(), 
				mEditAuthcode.getText().toString());
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the one used to open the new-password dialog. Only that code
        // paired with result 2 closes this screen.
        if (requestCode == 1 && resultCode == 2) {
        	finish();
        }
	}

	@Override
	public void OnLogin(int Result, int HasNewVersion) {
	}
	
	/** 每次获取验证码失败时间60s*/
	static final int mTimeout = 60;
	/**
	 * Seconds left in the countdown. It is written and read only inside the runnable posted to
	 * mHandler.
	 */
	private int mCurrent = 0;
	private Timer mTimer = new Timer();
	private TimerTask mTaskCount = null;
	/**
	 * Bound to the thread that creates the fragment. The timer's ticks update the button through
	 * it instead of from the timer thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onDestroy() {
		// The countdown's thread ends with the screen.
		mTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void OnSMSCode(int Result) {
		
		if (Result == 0) {
			Toast.makeText(getActivity(), R.string.checkcodesendsuccess, Toast.LENGTH_SHORT).show();
			
        	mCurrent = mTimeout;
        	
        	final String getcheckcode = getActivity().getResources().getString(R.string.getcheckcode);
        	
        	// Each tick posts to mHandler. Trace: mCurrent starts at 60, so the ticks show 60 down
        	// to 1. The 61st tick finds 0, stops the task and unlocks the button, about a minute
        	// after the code was sent.
        	mTaskCount = new TimerTask() {
				@Override
				public void run() {
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							if (mCurrent > 0) {
								mBtnAuthcode.setClickable(false);
								mBtnAuthcode.setText(String.format("%s(%d)", getcheckcode, mCurrent));
							} else {
								// Inside the Runnable this resolves to the enclosing TimerTask's
								// cancel, which stops further ticks. The shared Timer keeps
								// running for later countdowns.
								cancel();
								EnableSMSCode(true);
							}
							mCurrent--;
						}
					});
				}
			};
			
			// The first tick runs at once, then one runs every 1000 ms on the Timer's background
			// thread.
			mTimer.scheduleAtFixedRate(mTaskCount , 0, 1000);
		} else {
	        // Any failure unlocks the button at once. The codes -35 and -41 have their own
	        // messages, and other codes get a general one.
	        EnableSMSCode(true);
	        if (Result == -35) {
	        	Toast.makeText(getActivity(),
						getResources().getString(R.string.userorphonewrong), Toast.LENGTH_SHORT).show();
			} else if (Result == -41) {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.nobingingphone), Toast.LENGTH_SHORT).show();
			} else {
	        	Toast.makeText(getActivity(),
						getResources().getString(R.string.getcheckcodewrong), Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Locking only blocks clicks; unlocking also restores the default label that the countdown
	 * replaced.
	 */
	public void EnableSMSCode(boolean b) {
		if (b) {
			mBtnAuthcode.setText(R.string.getcheckcode);
			mBtnAuthcode.setClickable(true);
		} else {
			mBtnAuthcode.setClickable(false);
		}
	}

	@Override
	public void OnRequestFinish(int Result) {
		cancelWait();
		
		if (Result == 0) {
			/* Go To Input New Password */
			CMModifyPasswordFragment fg = CMModifyPasswordFragment.newInstance();

			// The dialog receives the account name and the checked code under the "name" and
			// "checkcode" keys.
			Bundle bd = new Bundle();
			bd.putString("name",mEditUsername.getText().toString());
			bd.putString("checkcode",mEditAuthcode.getText().toString());
			fg.setArguments(bd);

			((BaseActivity)getActivity()).startDialogFragmentForResult(fg, 1, this);
		} else if (Result == 8) {
			// Result 8 shows the offline-not-supported message, filled in with the password-change
			// menu title.
			Toast.makeText(
					getActivity(),
					String.format(getString(R.string.notsupportoffline), getText(
							R.string.menupwdchange).toString()),
					Toast.LENGTH_SHORT).show();
		} else if (Result == -41) {
			Toast.makeText(getActivity(),
					getString(R.string.nobingingphone), Toast.LENGTH_SHORT).show();
		} else if (Result == -35){
			Toast.makeText(getActivity(),
					getString(R.string.userorphonewrong), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(), getText(R.string.checkcodewrong).toString(), Toast.LENGTH_SHORT).show();
		}
	}
}
