/*
 * Shows one XMPP conversation and sends messages in it. onActivityCreated reads the arguments into
 * mRoom and mPeer, registers with CMChatList, connects, loads the stored conversation and may send
 * a one-time share. OnChatChanged reloads mMessages when a message for mPeer arrives or a null
 * event signals a general change, and MessageAdapter draws that list. The listener is removed in
 * onDestroyView, matching its registration in onActivityCreated.
 */
package com.soldenor.mlplayer.hudong;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.hudong.db.CMMessage;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.sxzh.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One conversation: mode 0 with a contact (jid), mode 1 in a group room (RoomInfoWrap). Arguments
 * of a shared course ("sid") or question ("questionid") are sent once, with "content" as text.
 */
public class CMChatFragment extends BaseFragment implements CMChatList.Listener, View.OnClickListener,
		BaseActivity.OnFragmentResultListener {

	/**
	 * The conversation's jid: the room's jid in group mode, otherwise the contact's jid passed
	 * through toJid.
	 */
	private String mPeer;
	/**
	 * Null in contact mode. The title, the send target and the right navigation button all depend
	 * on it.
	 */
	private RoomInfoWrap mRoom;
	private EditText mEdit;
	private final List<CMMessage> mMessages = new ArrayList<CMMessage>();
	private final MessageAdapter mAdapter = new MessageAdapter();

	/**
	 * room is read only when mode is 1, so it may be null for a contact chat.
	 */
	public static CMChatFragment newInstance(int mode, String jid, RoomInfoWrap room) {
		CMChatFragment f = new CMChatFragment();
		Bundle b = new Bundle();
		b.putInt("mode", mode);
		b.putString("jid", jid);
		b.putSerializable("room", room);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_chat, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		XmppConnection x = XmppConnection.getInstance();
		// mRoom must be set before mPeer, because mPeer is taken from it in group mode.
		mRoom = args.getInt("mode") == 1 ? (RoomInfoWrap) args.getSerializable("room") : null;
		mPeer = mRoom != null ? mRoom.jid() : x.toJid(args.getString("jid"));
		setLeftBack();
		setRightNaviImg(R.drawable.top_but_more);
		setRightOnClick(this);
		ShowTitle();
		mEdit = (EditText) getView().findViewById(R.id.chat_edit);
		getView().findViewById(R.id.chat_send).setOnClickListener(this);
		((ListView) getView().findViewById(R.id.hudong_list)).setAdapter(mAdapter);
		CMChatList.getInstance().addListener(this);
		x.connect();
		// Load reads the stored conversation for the own jid and mPeer, so mPeer must already be
		// set.
		Load();
		// The "shared" flag is written into the arguments, which the platform keeps when the
		// fragment is recreated. A rotation or a return from the back stack therefore does not
		// send the share again.
		if ((args.containsKey("sid") || args.containsKey("questionid")) && !args.getBoolean("shared")) {
			args.putBoolean("shared", true);
			String content = args.getString("content", "");
			// A question share has no "title" argument, so the title is built from "name" plus the
			// Q&A detail string.
			String title = args.containsKey("title") ? args.getString("title")
					: args.getString("name") + getString(R.string.qadetail);
			try {
				// Course shares supply desc and image, and question shares supply question and
				// qaimage. A missing string argument gives null, which org.json's put treats by
				// dropping the key, and a missing model becomes 0.
				JSONObject share = new JSONObject().put("title", title)
						.put("desc", args.containsKey("desc") ? args.getString("desc") : args.getString("question"))
						.put("image", args.containsKey("image") ? args.getString("image") : args.getString("qaimage"))
						.put("sid", args.getString("sid")).put("questionid", args.getString("questionid"))
						.put("model", args.getInt("model")).put("flag", args.getString("flag"));
				// With empty content the title becomes the body. Text later recognises this and
				// does not print the title twice.
				Send(content.length() > 0 ? content : title, share.toString());
			} catch (JSONException e) {
				// put throws only for a null key or a non-finite number, and neither can occur
				// here.
				throw new IllegalStateException(e);
			}
		}
	}

	@Override
	public void onDestroyView() {
		CMChatList.getInstance().removeListener(this);
		super.onDestroyView();
	}

	private void ShowTitle() {
		CMUser user = CMUser.find(mPeer);
		// In group mode, the room's name and description are refreshed from the user record for
		// its jid when such a record exists.
		if (mRoom != null && user != null) {
			mRoom.name = user.name;
			mRoom.desc = user.desc;
		}
		setTitle(mRoom != null ? mRoom.name : CMUser.nameOf(mPeer));
	}

	private void Load() {
		mMessages.clear();
		mMessages.addAll(XmppConnection.getInstance().getHelper()
				.conversation(XmppConnection.getInstance().getMyJid(), mPeer));
		mAdapter.notifyDataSetChanged();
	}

	private void Send(String body, String share) {
		// Without a connection nothing is sent. A short notice shows and a reconnect starts.
		if (!CMChatList.getInstance().isConnected) {
			Toast.makeText(getActivity(), R.string.netdisconnect, Toast.LENGTH_SHORT).show();
			XmppConnection.getInstance().connect();
			return;
		}
		// The boolean marks the message as a group message when a room is open.
		XmppConnection.getInstance().sendMessage(mPeer, mRoom != null, body, share);
	}

	@Override
	public void OnChatChanged(CMMessage msg) {
		// The handler updates views, so it returns when the fragment has no view.
		if (getView() == null)
			return;
		// A null message means a general change, so the title is refreshed and the conversation
		// reloaded. A real message reloads the list only when it belongs to mPeer.
		if (msg == null)
			ShowTitle();
		if (msg == null || msg.peer.equals(mPeer))
			Load();
	}

	@Override
	public void onClick(View v) {
		// Any other click comes from the right navigation image set in onActivityCreated.
		if (v.getId() == R.id.chat_send) {
			String text = mEdit.getText().toString().trim();
			// Input made only of whitespace is empty after trim and is ignored.
			if (text.length() > 0) {
				Send(text, null);
				mEdit.setText("");
			}
		} else if (mRoom == null) {
			((BaseActivity) getActivity()).PushFragmentToDetails(CMPersonInfoFragment.newInstance(mPeer, true, null));
		} else {
			// The dialog item index also serves as the request code and picks the field to edit: 0
			// for the name, 1 for the description.
			final String[] items = { getString(R.string.group_name), getString(R.string.group_desc) };
			new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					BaseFragment f = CMUpdateGroupInfoFragment.newInstance(items[which],
							which == 0 ? mRoom.name : mRoom.desc, which, mRoom.id);
					((BaseActivity) getActivity()).startDialogFragmentForResult(f, which, CMChatFragment.this);
				}
			}).show();
		}
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		// The group list is reloaded after a confirmed edit. Any other result is ignored.
		if (resultCode == BaseActivity.RESULT_OK)
			CMMyGroup.getInstance().Refresh();
	}

	/** The text a message shows: a shared item's title and description, then the body. */
	static String Text(TextView view, CMMessage m) {
		if (m.share == null)
			return m.body;
		JSONObject share = null;
		try {
			share = new JSONObject(m.share);
		} catch (JSONException e) {
			// Share text that cannot be parsed falls back to the plain body.
			return m.body;
		}
		String title = share.optString("title");
		// Example: title "Java", desc "Basics" and body "Java" give the chat_share text followed
		// by "Java", a newline and "Basics", with no third line. A body "Look" would be added on a
		// third line.
		return view.getContext().getString(R.string.chat_share) + title + "\n" + share.optString("desc")
				+ (m.body.equals(title) ? "" : "\n" + m.body);
	}

	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled. Every field is set again for each position, so nothing from an
			// earlier message stays.
			if (convertView == null)
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_chat_message, parent, false);
			CMMessage m = mMessages.get(position);
			((LinearLayout) convertView).setGravity(m.mine ? Gravity.RIGHT : Gravity.LEFT);
			((TextView) convertView.findViewById(R.id.name)).setText(
					m.mine ? XmppConnection.getInstance().getMyName() : CMUser.nameOf(m.sender));
			// Own messages look up the user by the own jid, and others by the sender converted
			// with toJid. An unknown user shows the default picture.
			CMUser user = CMUser.find(m.mine ? XmppConnection.getInstance().getMyJid()
					: XmppConnection.getInstance().toJid(m.sender));
			WebImageCache.getInstance().loadBitmap((ImageView) convertView.findViewById(R.id.leftimage),
					user == null ? "" : user.icon, R.drawable.image_defuser);
			TextView body = (TextView) convertView.findViewById(R.id.chat_body);
			body.setText(Text(body, m));
			return convertView;
		}
	}
}
