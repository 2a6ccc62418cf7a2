/*
 * Lists the comments of one item and posts new ones through a single CMComment, which both fetches
 * the pages and sends comments, and answers through OnUpdateDataFinish and OnRequestFinish.
 * onActivityCreated reads mFlag, mID and mCwID from the arguments before anything else, because
 * every request and the replies screen are keyed by them. A pull-to-refresh asks for the first
 * page, a load-more asks for the next, and hasMore lets the list stop once CMComment reports its
 * end. Each post that succeeds raises mCount, which onBackPressed hands back to the caller.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMComment;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TRepalymentItem;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.sxzh.R;

import me.maxwin.view.XListView;

/**
 * The comments of one item (flag, id, courseware id or "") with a comment box; a comment opens
 * its replies. Leaving reports the number of comments posted as "commentCount".
 */
public class CMCommentFragment extends BaseFragment implements IMCommon.IMUpdateDataListener,
		IMCommon.IMSimpleResultListener, BaseActivity.OnFragmentResultListener, XListView.IXListViewListener {

	/**
	 * Longest comment accepted, counted after trimming: a 501-character text is refused with a
	 * toast and never sent.
	 */
	private static final int COMMENT_MAX = 500;
	/**
	 * Owns the loaded comments and the requests; the adapter reads straight from it, so the list
	 * matches it after each notifyDataSetChanged.
	 */
	private final CMComment mComment = new CMComment();
	private XListView mListView = null;
	private EditText mEdit = null;
	/**
	 * Comments posted successfully during this visit, so the caller can adjust its own count
	 * without reloading.
	 */
	private int mCount = 0;
	private String mFlag, mID, mCwID;

	public static CMCommentFragment newInstance(String title, String id, String flag, String cwid, boolean enableComment) {
		CMCommentFragment f = new CMCommentFragment();
		Bundle bd = new Bundle();
		bd.putString("title", title);
		bd.putString("id", id);
		bd.putString("flag", flag);
		bd.putString("cwid", cwid);
		bd.putBoolean("enableComment", enableComment);
		f.setArguments(bd);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_comment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bd = getArguments();
		mFlag = bd.getString("flag");
		mID = bd.getString("id");
		mCwID = bd.getString("cwid");
		// A null title falls back to the generic course comment string.
		setTitle(bd.getString("title") == null ? getString(R.string.courese_comment) : bd.getString("title"));
		setRightNaviNone();
		setLeftNaviImg(R.drawable.top_button_back);
		// onBackPressed runs before finish so that the commentCount result is set before the
		// screen closes.
		setLeftOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
				finish();
			}
		});
		View box = getView().findViewById(R.id.commitrepaly);
		// With enableComment false the whole box is gone, so mCommitListener can never be reached.
		box.setVisibility(bd.getBoolean("enableComment") ? View.VISIBLE : View.GONE);
		mEdit = (EditText) box.findViewById(R.id.edit);
		mEdit.setHint(R.string.addcomment);
		box.findViewById(R.id.replaycomit).setOnClickListener(mCommitListener);

		// This fragment takes both the list updates and the send results.
		mComment.setListener(this, this, null);
		mListView = (XListView) getView().findViewById(R.id.list);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is resolved by the list's own adapter rather than by mComment, and
				// a row that yields no item opens nothing.
				TRepalymentItem item = (TRepalymentItem) parent.getAdapter().getItem(position);
				if (item != null)
					OpenReplies(item);
			}
		});
		// Showing the refresh header starts the first load through onRefresh; posts and returns
		// from the replies screen reload the same way.
		mListView.showHeadViewForRefresh();
	}

	/**
	 * Passes the comment's fields and the item's keys, so the replies screen can show the comment
	 * without fetching it again; its result comes back through onFragmentResult.
	 */
	private void OpenReplies(TRepalymentItem item) {
		Bundle args = new Bundle();
		args.putString("image", item.GetHeadImage());
		args.putString("name", item.GetFullName());
		args.putString("time", item.GetDatetime());
		args.putString("content", item.GetComment());
		args.putBoolean("bool", item.GetIsLiked());
		args.putInt("pv", item.GetPV());
		args.putInt("replay", item.GetReplyCount());
		args.putString("sid", mID);
		args.putString("sClasswareId", mCwID);
		args.putString("sflag", mFlag);
		args.putString("mid", item.GetID());
		args.putBoolean("enableComment", getArguments().getBoolean("enableComment"));
		((BaseActivity) getActivity()).startDialogFragmentForResult(CMCommentRepalyListFragment.newInstance(args), 2, this);
	}

	private final View.OnClickListener mCommitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The keyboard is hidden before the checks, so it goes away even when the text is
			// refused.
			CMGlobal.HideIME(getActivity(), mEdit);
			String text = mEdit.getText().toString().trim();
			if (text.length() == 0)
				Toast.makeText(getActivity(), R.string.content_isempty, Toast.LENGTH_SHORT).show();
			else if (text.length() > COMMENT_MAX)
				Toast.makeText(getActivity(), getString(R.string.content_over, COMMENT_MAX), Toast.LENGTH_SHORT).show();
			else
				mComment.SendComment(mFlag, mID, mCwID, text, false);
		}
	};

	/**
	 * On success the box is cleared and the list reloaded from the top so the new comment shows;
	 * any other result only shows its message and keeps the text for another try.
	 */
	@Override
	public void OnRequestFinish(int Result) {
		// The answer can arrive after the view is gone; nothing is touched then.
		if (getView() == null)
			return;
		if (Result == 0) {
			mCount++;
			mEdit.setText("");
			Toast.makeText(getActivity(), R.string.getrepalynull, Toast.LENGTH_SHORT).show();
			mListView.showHeadViewForRefresh();
		} else {
			showCallbackMsg(Result);
		}
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK from the replies screen reloads the list so reply counts stay current.
		if (resultCode == Activity.RESULT_OK && mListView != null)
			mListView.showHeadViewForRefresh();
	}

	@Override
	public boolean onBackPressed() {
		// Always RESULT_OK, even when mCount is 0.
		Intent data = new Intent();
		data.putExtra("commentCount", mCount);
		((BaseActivity) getActivity()).setFragmentResult(Activity.RESULT_OK, data);
		return super.onBackPressed();
	}

	@Override
	public void onRefresh() {
		mComment.RequestCommentList(mFlag, mID, mCwID);
	}

	@Override
	public void onLoadMore() {
		mComment.RequestMore();
	}

	@Override
	public boolean hasMore() {
		// The XListView asks this to decide whether to offer loading more.
		return !mComment.IsEnd();
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		if (getView() == null)
			return;
		// Ends the refresh animation whatever the result, then redraws and shows the empty layout
		// only when no comment is loaded.
		mListView.stopRefresh();
		mAdapter.notifyDataSetChanged();
		getEmptyLayout(1).setVisibility(mComment.size() == 0 ? View.VISIBLE : View.GONE);
		showCallbackMsg(Result);
	}

	@Override
	public void onDestroyView() {
		// Pending requests are cancelled so their answers stop arriving for a destroyed view.
		mComment.Cancel();
		super.onDestroyView();
	}

	private final BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mComment.size();
		}

		@Override
		public Object getItem(int position) {
			return mComment.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Rows are recycled: a row is inflated only when none is given, and every field is set
			// each time so nothing from the previous comment remains.
			if (view == null)
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_comment, parent, false);
			TRepalymentItem item = mComment.get(position);
			WebImageCache.getInstance().loadBitmap((ImageView) view.findViewById(R.id.leftimage), item.GetHeadImage(),
					R.drawable.image_defuser);
			((TextView) view.findViewById(R.id.name)).setText(item.GetFullName());
			((TextView) view.findViewById(R.id.datatime)).setText(item.GetDatetime());
			((TextView) view.findViewById(R.id.comment)).setText(item.GetComment());
			((TextView) view.findViewById(R.id.replaylistcount)).setText(getString(R.string.countrepaly,
					String.valueOf(item.GetReplyCount())));
			return view;
		}
	};
}
