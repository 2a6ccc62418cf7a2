/*
 * Shows the conversations held by CMChatList, opens a chat on tap and leads to the contact and
 * group search. The page listens to CMChatList for the life of its view. When its activity is
 * created it starts the chat connection and loads the list, and it redraws on every change.
 * OpenChat is shared with the group page so both pages handle the parent's share mode the same
 * way. The chat's arguments gain the parent's arguments but keep the chat's own mode, and the
 * parent closes once the chat is pushed.
 */
package com.soldenor.mlplayer.hudong;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.hudong.db.CMMessage;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.sxzh.R;

/**
 * Page 0 of CMInteractiveFragment: the recent conversations and the way to the contact and group
 * search. In share mode (the parent's mode 1) a tapped conversation gets the parent's shared item.
 */
public class CMChatListFragment extends BaseFragment implements CMChatList.Listener, AdapterView.OnItemClickListener {

	private final ChatAdapter mAdapter = new ChatAdapter();

	public static CMChatListFragment newInstance() {
		return new CMChatListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_hudong_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View search = getView().findViewById(R.id.hudong_search);
		search.setVisibility(View.VISIBLE);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search gets a copy of the parent's arguments, so it can carry a shared item
				// without touching the parent's bundle.
				BaseFragment f = CMInteractiveSearchFragment.newInstance(Mode(), new Bundle(getParentFragment().getArguments()));
				// In share mode the search opens as a dialog, and its result goes back to the
				// parent under REQUEST_CODE_TOSHARE. Otherwise it is pushed like any detail
				// screen.
				if (Mode() == 1)
					((BaseActivity) getActivity()).startDialogFragmentForResult(f, CMInteractiveFragment.REQUEST_CODE_TOSHARE,
							(CMInteractiveFragment) getParentFragment());
				else
					((BaseActivity) getActivity()).PushFragmentToDetails(f);
			}
		});
		ListView list = (ListView) getView().findViewById(R.id.hudong_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		// Added before connect and Refresh so no change posted by the connection is missed.
		// onDestroyView removes it again.
		CMChatList.getInstance().addListener(this);
		XmppConnection.getInstance().connect();
		// Fills the list from the store at once, even before the connection is up.
		CMChatList.getInstance().Refresh();
	}

	@Override
	public void onDestroyView() {
		CMChatList.getInstance().removeListener(this);
		super.onDestroyView();
	}

	/**
	 * Reads the mode from the parent's arguments, so this page must live inside a parent fragment
	 * that has them.
	 */
	private int Mode() {
		return getParentFragment().getArguments().getInt("mode");
	}

	@Override
	public void OnChatChanged(CMMessage msg) {
		// CMChatList has already reloaded its items before calling listeners, so only a redraw is
		// needed.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CMChatList.Item item = CMChatList.getInstance().get(position);
		CMUser user = CMUser.find(item.peer);
		OpenChat(this, item.room
				? CMChatFragment.newInstance(1, null, new RoomInfoWrap(item.peer.split("@")[0], item.name, user == null ? "" : user.desc))
				: CMChatFragment.newInstance(0, item.peer, null));
	}

	/**
	 * Opens chat from a page of CMInteractiveFragment; in its share mode (1) the chat gets the
	 * parent's shared item and the parent closes.
	 */
	static void OpenChat(BaseFragment page, CMChatFragment chat) {
		BaseFragment parent = (BaseFragment) page.getParentFragment();
		boolean share = parent.getArguments().getInt("mode") == 1;
		if (share) {
			// The chat's mode is saved first, because putAll copies the parent's mode, 1, over it.
			Bundle b = chat.getArguments();
			int mode = b.getInt("mode");
			b.putAll(parent.getArguments());
			b.putInt("mode", mode);
		}
		((BaseActivity) page.getActivity()).PushFragmentToDetails(chat);
		// The parent closes only after the push, so the chat takes its place.
		if (share)
			parent.finish();
	}

	private class ChatAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return CMChatList.getInstance().size();
		}

		@Override
		public Object getItem(int position) {
			return CMChatList.getInstance().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_contact, parent, false);
			CMChatList.Item item = CMChatList.getInstance().get(position);
			// A null icon is passed as an empty string, and image_defuser is the default image.
			WebImageCache.getInstance().loadBitmap((ImageView) convertView.findViewById(R.id.leftimage),
					item.icon == null ? "" : item.icon, R.drawable.image_defuser);
			((TextView) convertView.findViewById(R.id.name)).setText(item.name);
			((TextView) convertView.findViewById(R.id.phone)).setText(DateFormat.format(Utils.MON_TO_MIN, item.last.time));
			TextView text = (TextView) convertView.findViewById(R.id.org_dep);
			text.setText(CMChatFragment.Text(text, item.last));
			// convertView is reused when the list offers it, so every field is set on each call.
			return convertView;
		}
	}
}
