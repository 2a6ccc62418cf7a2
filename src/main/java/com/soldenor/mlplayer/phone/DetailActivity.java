/*
 * Fills the whole content area with a fragment taken from a one-shot handoff slot. It also lets
 * that fragment act on the back key before the activity does.
 */
package com.soldenor.mlplayer.phone;

import android.os.Bundle;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;

/**
 * On a phone, hosts the fragment another screen pushed: the one handed over in
 * CMGlobal.mDetailFragment.
 */
public class DetailActivity extends BaseActivity {

	private BaseFragment mFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			mFragment = CMGlobal.getInstance().mDetailFragment;
			// The slot is cleared at once so a later launch never shows this fragment again. If
			// nothing was handed over, the activity closes.
			CMGlobal.getInstance().mDetailFragment = null;
			if (mFragment == null) {
				finish();
				return;
			}
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mFragment).commit();
		} else {
			// After recreation the fragment manager has already restored the fragment, so it is
			// looked up there; the slot is empty by then.
			mFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		}
	}

	@Override
	public void onBackPressed() {
		// The fragment gets the back key first, and the activity handles it only when the fragment
		// returns false.
		if (mFragment == null || !mFragment.onBackPressed())
			super.onBackPressed();
	}
}
