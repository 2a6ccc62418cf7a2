/*
 * Logs in through a CMLogin made on the first attempt and reused, after checking that both fields
 * are filled. The button is disabled from the request until OnLogin, so only one login runs at a
 * time, and OnLogin turns the result into the next screen or a toast.
 */
package com.soldenor.mlplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMLogin;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.sxzh.R;

/**
 * The launcher: user name, password, log in, and a way to recover the password by SMS. A good
 * login opens the main screen, and the update screen when the server offers a newer version.
 */
public class CMLoginUI extends BaseActivity implements IMCommon.IMLoginListener {

	private CMLogin mLogin = null;
	private EditText mName = null;
	private EditText mPassword = null;
	private Button mButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_login);
		mName = (EditText) findViewById(R.id.login_name);
		mPassword = (EditText) findViewById(R.id.login_password);
		mButton = (Button) findViewById(R.id.login_button);
		// Prefilled with the user name kept in the settings.
		mName.setText(CMSettings.GetInstance().GetUserName());
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is trimmed but the password is not: a name of spaces is refused, while
				// a password of two spaces is sent as is.
				if (mName.getText().toString().trim().length() == 0) {
					Toast.makeText(CMLoginUI.this, R.string.userempty, Toast.LENGTH_SHORT).show();
				} else if (mPassword.getText().length() == 0) {
					Toast.makeText(CMLoginUI.this, R.string.login_pwdempty, Toast.LENGTH_SHORT).show();
				} else {
					if (mLogin == null)
						mLogin = new CMLogin(CMLoginUI.this);
					mButton.setEnabled(false);
					mLogin.Login(mName.getText().toString().trim(), mPassword.getText().toString());
				}
			}
		});
		findViewById(R.id.login_forget).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PushFragmentToDetails(CMSMSRetrievePasswordFragment.newInstance());
			}
		});
	}

	@Override
	public void OnLogin(int Result, int HasNewVersion) {
		mButton.setEnabled(true);
		if (Result == 0) {
			// The main screen is started before the update screen so the update screen ends on
			// top; finish then removes the login screen.
			startActivity(new Intent(this, CMMainUI.class));
			if (HasNewVersion == 1)
				startActivity(new Intent(this, CMUpdateUI.class));
			finish();
		} else if (Result == -1) {
			Toast.makeText(this, R.string.netdisconnect, Toast.LENGTH_SHORT).show();
		} else if (Result == 2) {
			Toast.makeText(this, R.string.networkerr, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.login_failed, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void OnSMSCode(int Result) {
	}
}
