/*
 * Lets the user name and describe a new group and asks CMGroup to create it when the right
 * title-bar button is tapped. An empty name, or emoji in either field, is refused with a toast
 * before any request is sent. The result comes back in OnRequestFinish. On success the account's
 * groups reload and the new group's chat replaces this screen.
 */
package com.soldenor.mlplayer.hudong;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.CMGroup;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.utils.EmojiFilter;
import com.soldenor.sxzh.R;

/** Creates a group with a name and a description, then opens its chat. */
public class CMGroupCreateFragment extends BaseFragment implements IMCommon.IMSimpleResultListener {

	private CMGroup mGroup;

	public static CMGroupCreateFragment newInstance() {
		return new CMGroupCreateFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_group_create, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.creategroup);
		setLeftBack();
		setRightNaviTxt(getString(R.string.succefulldelete));
		// This screen listens for the group's requests, and onDestroyView cancels them.
		mGroup = new CMGroup(null, this);
		final EditText name = (EditText) getView().findViewById(R.id.group_name);
		final EditText desc = (EditText) getView().findViewById(R.id.group_desc);
		setRightOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are trimmed, so a name of spaces only counts as empty.
				String n = name.getText().toString().trim();
				String d = desc.getText().toString().trim();
				if (n.length() == 0)
					Toast.makeText(getActivity(), getString(R.string.updategroupinfo, getString(R.string.group_name)),
							Toast.LENGTH_SHORT).show();
				else if (EmojiFilter.containsEmoji(n) || EmojiFilter.containsEmoji(d))
					Toast.makeText(getActivity(), R.string.groupname_error, Toast.LENGTH_SHORT).show();
				else {
					// The wait indicator stays up until OnRequestFinish cancels it.
					startWait();
					mGroup.Create(n, d);
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		mGroup.Cancel();
		super.onDestroyView();
	}

	@Override
	public void OnRequestFinish(int Result) {
		// A result may arrive after the view is gone; it is then ignored, wait indicator included.
		if (getView() == null)
			return;
		cancelWait();
		showCallbackMsg(Result);
		if (Result == 0) {
			Toast.makeText(getActivity(), R.string.group_created, Toast.LENGTH_SHORT).show();
			// Reloading makes CMMyGroup join the rooms of the listed groups once the list arrives.
			CMMyGroup.getInstance().Refresh();
			((BaseActivity) getActivity()).PushFragmentToDetails(
					CMChatFragment.newInstance(1, null, new RoomInfoWrap(mGroup.Created())));
			finish();
		}
	}
}
