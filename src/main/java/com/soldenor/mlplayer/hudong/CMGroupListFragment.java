/*
 * Lists the groups held by the CMMyGroup singleton and opens a group chat on tap through
 * CMChatListFragment.OpenChat, so share mode works as it does on the conversation page. The page
 * is CMMyGroup's listener only while resumed, and it reloads the groups on every resume. The
 * adapter reads the singleton directly, so a redraw in OnUpdateDataFinish shows what the last load
 * gave. GroupRow builds one row and is shared with the group search.
 */
package com.soldenor.mlplayer.hudong;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TGroupInfoItem;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.sxzh.R;

/** Page 1 of CMInteractiveFragment: the account's groups; a tap opens the group's chat. */
public class CMGroupListFragment extends BaseFragment implements IMCommon.IMUpdateDataListener,
		AdapterView.OnItemClickListener {

	private final GroupAdapter mAdapter = new GroupAdapter();

	public static CMGroupListFragment newInstance() {
		return new CMGroupListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_hudong_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ListView list = (ListView) getView().findViewById(R.id.hudong_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set here and cleared with nulls in onPause, so this page is the listener only while
		// resumed.
		CMMyGroup.getInstance().SetListener(this, null);
		CMMyGroup.getInstance().Refresh();
	}

	@Override
	public void onPause() {
		CMMyGroup.getInstance().SetListener(null, null);
		super.onPause();
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		// A load may finish after the view is destroyed; it is then ignored.
		if (getView() == null)
			return;
		mAdapter.notifyDataSetChanged();
		showCallbackMsg(Result);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The group opens as a room chat, mode 1, with no peer jid.
		CMChatListFragment.OpenChat(this, CMChatFragment.newInstance(1, null, new RoomInfoWrap(CMMyGroup.getInstance().get(position))));
	}

	/**
	 * Static, because it reads only the singleton and nothing from the fragment.
	 */
	private static class GroupAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return CMMyGroup.getInstance().size();
		}

		@Override
		public Object getItem(int position) {
			return CMMyGroup.getInstance().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return GroupRow(CMMyGroup.getInstance().get(position), convertView, parent);
		}
	}

	/** A group's row (li_contact): icon, name, members, description. */
	static View GroupRow(TGroupInfoItem item, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_contact, parent, false);
		// The icon loads by its URL, with image_defuser as the default image.
		WebImageCache.getInstance().loadBitmap((ImageView) convertView.findViewById(R.id.leftimage),
				item.GetIconUrl(), R.drawable.image_defuser);
		((TextView) convertView.findViewById(R.id.name)).setText(item.GetName());
		((TextView) convertView.findViewById(R.id.phone)).setText(
				parent.getContext().getString(R.string.group_members, item.GetMemberCount()));
		((TextView) convertView.findViewById(R.id.org_dep)).setText(item.GetDescription());
		// A reused convertView keeps its old content, so every field is set each time.
		return convertView;
	}
}
