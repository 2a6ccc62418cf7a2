/*
 * Shows one comment with its replies and lets the user post a reply or like the comment.
 * onActivityCreated fills the header from the fragment arguments, wires the reply box and like
 * button, and posts a first load of the reply list through the inner adapter. The adapter creates
 * the shared CMRepalycomment on that first load and receives its list and submit callbacks. A
 * posted reply increases commentCount and reloads the list, and a successful like sets isRat. The
 * toolbar back button and onBackPressed both return RESULT_OK with the reply count when either of
 * these happened.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMComment;
import com.soldenor.mlplayer.business.CMRepalycomment;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TRepalymentItem;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.sxzh.R;

import me.maxwin.view.XListView;

public class CMCommentRepalyListFragment extends BaseFragment implements
		IMCommon.IMRatingListener {
	/**
	 * Upper bound on the trimmed reply length checked in mCommentListener; longer text only shows
	 * a toast and is not sent.
	 */
	private static final int COMMENT_MAX = 500;
	private EditText mEditComment = null;
	private String msFlag = null;
	private String msID = null;
	private String mReplyID = null;
	private String msClasswareId = null;
	private LinearLayout cReplay = null;
	private ListView mListView = null;
	private ReplayAdapter mAdapter = null;
	private LinearLayout rCommit = null;
	private LinearLayout rPlaylinear = null;
	private CMRepalycomment cRepalyment = null;
	private CMComment mComment = new CMComment();
	/**
	 * Read from the "enableComment" argument, defaulting to true; it decides whether the reply bar
	 * rCommit is shown.
	 */
	boolean mEnableComment = true;
	private Button mBtnCommit = null;
	/**
	 * Replies successfully posted in this visit; it is incremented in OnRequestFinish and returned
	 * as the "count" extra on exit.
	 */
	int commentCount = 0;
	/**
	 * Like count from the "pv" argument, kept so the like button can show pvcount + 1 after a like
	 * and the original value after a failed one.
	 */
	private int pvcount;

	public static CMCommentRepalyListFragment newInstance(Bundle args) {
		CMCommentRepalyListFragment f = new CMCommentRepalyListFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ui_comentrepaly, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLeftBack();
		final Bundle args = getArguments();
		mEnableComment = args.getBoolean("enableComment", true);
		rCommit = (LinearLayout) getView().findViewById(R.id.commitrepaly);
		rCommit.setVisibility(View.GONE);

		setRightNaviNone();
		if (mEnableComment) {
			rCommit.setVisibility(View.VISIBLE);
		} else {
			rCommit.setVisibility(View.GONE);
		}
		cReplay = (LinearLayout) getView().findViewById(R.id.questionitem);
		rPlaylinear = (LinearLayout) getView().findViewById(R.id.listreplayt);
		if (args != null) {
			WebImageCache.getInstance()
					.loadBitmap(
							((ImageView) cReplay.findViewById(R.id.leftimage)),
							args.getString("image"),
							R.drawable.image_defuser);
			((TextView) cReplay.findViewById(R.id.name)).setText(args
					.getString("name"));
			((TextView) cReplay.findViewById(R.id.datatime)).setText(args
					.getString("time"));
			((TextView) cReplay.findViewById(R.id.comment)).setText(args
					.getString("content"));
			// "bool" marks the comment as already liked: the clickable pv button is hidden and a
			// disabled pvp shows the count; otherwise pv shows the count and can be clicked.
			if (args.getBoolean("bool")) {
				((Button) cReplay.findViewById(R.id.pv)).setVisibility(View.GONE);
				((Button) cReplay.findViewById(R.id.pvp)).setVisibility(View.VISIBLE);
				((Button) cReplay.findViewById(R.id.pvp)).setText(String
						.valueOf(args.getInt("pv")));
				((Button) cReplay.findViewById(R.id.pvp)).setEnabled(false);
			} else {
				((Button) cReplay.findViewById(R.id.pv)).setVisibility(View.VISIBLE);
				((Button) cReplay.findViewById(R.id.pv)).setText(String.valueOf(args
						.getInt("pv")));
				((Button) cReplay.findViewById(R.id.pvp)).setVisibility(View.GONE);
			}
			msID = args.getString("sid");
			msClasswareId = args.getString("sClasswareId");
			msFlag = args.getString("sflag");
			mReplyID = args.getString("mid");
			pvcount = args.getInt("pv");
			// The header count is filled into the countrepaly format string, e.g. a "replay" of 3
			// is passed as "3".
			int count = args.getInt("replay");
			((TextView) cReplay.findViewById(R.id.replaylistcount))
					.setText(String.format(getString(R.string.countrepaly),
							String.valueOf(count)));
		}
		mEditComment = (EditText) rCommit.findViewById(R.id.edit);
		mEditComment.setHint(getString(R.string.addrepaly));
		mBtnCommit = (Button) rCommit.findViewById(R.id.replaycomit);
		mBtnCommit.setOnClickListener(mCommentListener);
		// The commit button starts disabled and the TextWatcher enables it for any non-empty text;
		// whitespace-only text enables it but is rejected on click by the trimmed check.
		mBtnCommit.setEnabled(false);
		mEditComment.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					mBtnCommit.setEnabled(false);
				} else {
					mBtnCommit.setEnabled(true);
				}
			}
		});
		mListView = (ListView) getView().findViewById(R.id.list);

		mAdapter = new ReplayAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		// The first load is posted to the handler, so it runs after onActivityCreated returns;
		// cRepalyment is created there, and until then getCount returns 0.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				mAdapter.LoadData();
			}
		});
		// Registers this fragment as the rating listener, so the result of CommentLike arrives in
		// OnRating.
		mComment.setListener(null, null, this);
		((Button) cReplay.findViewById(R.id.pv)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mComment != null) {
					// A null or empty classware id is sent as "".
					if (msClasswareId != null && !msClasswareId.equals("")) {
						mComment.CommentLike(msFlag, msID, msClasswareId,
								mReplyID);
					} else {
						mComment.CommentLike(msFlag, msID, "", mReplyID);
					}
				}
				((Button) cReplay.findViewById(R.id.pv)).setVisibility(View.GONE);
				((Button) cReplay.findViewById(R.id.pvp)).setVisibility(View.VISIBLE);
				((Button) cReplay.findViewById(R.id.pvp)).setText(String.valueOf(pvcount + 1));
				((Button) cReplay.findViewById(R.id.pvp)).setEnabled(false);
			}
		});

	}
	
	@Override
	public void onDestroyView() {
		// Pending requests are cancelled, and the adapter is detached from the list view before
		// the view goes away.
		if (mComment!=null) {
			mComment.Cancel();
		}
		if (cRepalyment!=null) {
			cRepalyment.Cancel();
		}
		
		if (mListView!=null) {
			mListView.setAdapter(null);
			mListView = null;
		}
		
		super.onDestroyView();
	}
	/**
	 * Set after a successful like, so leaving the screen returns RESULT_OK even when no reply was
	 * posted.
	 */
	boolean isRat = false;
	


	@Override
	public void OnRating(int nNewRating, int Result) {
		// Result 0 is success, and -14 means the comment was already liked, so pvp stays shown;
		// any other code restores pv with the original pvcount and shows the message.
		if (Result == 0) {
			isRat = true;
			((BaseActivity) getActivity()).setResult(BaseActivity.RESULT_OK);
		} else if (Result == -14) {
			// already liked
			Toast.makeText(getActivity(),
					getString(R.string.commentlikdupli), Toast.LENGTH_SHORT).show();
		} else {
			((Button) cReplay.findViewById(R.id.pvp)).setVisibility(View.GONE);
			((Button) cReplay.findViewById(R.id.pv)).setVisibility(View.VISIBLE);
			((Button) cReplay.findViewById(R.id.pv)).setText(String.valueOf(pvcount));
			showCallbackMsg(Result);
		}
	}

	@Override
	public void setLeftBack() {
		setLeftNaviImg(R.drawable.top_button_back);
		setLeftOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A result is set only after a posted reply or a successful like; e.g. two replies
				// return RESULT_OK with count 2.
				if (commentCount > 0 || isRat) {
					Intent data = new Intent();
					data.putExtra("count", commentCount);
					((BaseActivity) getActivity()).setResult(
							BaseActivity.RESULT_OK, data);
				}
				finish();
			}
		});
	}

	/**
	 * One object serves as the list adapter, the CMRepalycomment update and submit listener, and
	 * the XListView refresh and load-more listener.
	 */
	private class ReplayAdapter extends BaseAdapter implements
			IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener,
			XListView.IXListViewListener {
		private LayoutInflater mInflater;

		class ViewHolder {
			TextView name;
			TextView datetime;
			ImageView image;
		}

		public ReplayAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
		};

		public void LoadData() {
			// Created once and reused, so a refresh re-requests the list on the same object.
			if (cRepalyment == null) {
				cRepalyment = new CMRepalycomment(this, this);
			}
			cRepalyment.RequestRepalyCommentList(msFlag, mReplyID);
		}

		@Override
		public int getCount() {
			// The count is 0 until LoadData creates cRepalyment.
			return cRepalyment == null ? 0
					: CMCommentRepalyListFragment.this.cRepalyment.size();
		}

		@Override
		public Object getItem(int position) {
			return CMCommentRepalyListFragment.this.cRepalyment.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Recycled rows reuse the child views stored in the tag instead of looking them up
			// again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.li_coment_repaly,
						parent, false);
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.replayname);
				holder.image = (ImageView) convertView
						.findViewById(R.id.leftimage);
				holder.datetime = (TextView) convertView
						.findViewById(R.id.replaytime);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			TRepalymentItem item = (TRepalymentItem) getItem(position);

			WebImageCache.getInstance().loadBitmap(holder.image,
					item.GetHeadImage(), R.drawable.image_defuser);
			// Row text reads "name: comment", with the comment trimmed.
			holder.name.setText(item.GetFullName() + ": "
					+ item.GetComment().trim());
			holder.datetime.setText(item.GetDatetime());

			return convertView;
		}

		@Override
		public void OnUpdateDataProgress(int nPercent) {
		}

		@Override
		public void OnUpdateDataFinish(int Result) {
			// Callbacks can arrive after the view is destroyed; nothing is touched then.
			if (CMCommentRepalyListFragment.this.getView() == null) {
				return;
			}
			this.notifyDataSetChanged();
			// Only results 0 and 4 update the header count from the loaded size; the message is
			// shown for every result.
			if (Result == 0 || Result == 4) {
				((TextView) cReplay.findViewById(R.id.replaylistcount))
						.setText(getString(R.string.countrepaly, this.getCount()));
			}
			showCallbackMsg(Result);
			// The reply list container is hidden while there are no replies.
			if (mAdapter.getCount() != 0) {
				rPlaylinear.setVisibility(View.VISIBLE);
			} else {
				rPlaylinear.setVisibility(View.GONE);
			}
		}

		@Override
		public void OnRequestFinish(int Result) {
			if (CMCommentRepalyListFragment.this.getView() == null) {
				return;
			}
			// On failure the message is shown, the fragment result is set to -1, and the success
			// toast is skipped.
			if (Result != 0) {
				showCallbackMsg(Result);
				((BaseActivity) getActivity())
						.setFragmentResult(-1);
				return;
			} else {
				// On success the box is cleared, the count goes up, the reply bar is hidden, and
				// the list is requested again so the new reply appears.
				mEditComment.setText("");
				commentCount = commentCount + 1;
				if (rCommit.isShown()) {
					rCommit.setVisibility(View.GONE);
				}
				if (cRepalyment!=null) {
					cRepalyment.RequestRepalyCommentList(msFlag, mReplyID);
					rPlaylinear.setVisibility(View.VISIBLE);
					this.notifyDataSetChanged();
				}
			}
			Toast.makeText(
					getActivity(),
					getActivity().getText(R.string.commentrepalysucess)
							.toString(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onRefresh() {
			LoadData();
		}

		@Override
		public void onLoadMore() {
			// Load-more and hasMore use cRepalyment directly, relying on LoadData having created
			// it.
			cRepalyment.RequestMore();
		}

		@Override
		public boolean hasMore() {
			return !cRepalyment.IsEnd();
		}
	};

	private View.OnClickListener mCommentListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			CMGlobal.HideIME(getActivity(), mEditComment);
			// Checks use the trimmed text: an empty reply shows content_isempty, and one over 500
			// characters shows content_over with 500.
			if (mEditComment.getText().toString().trim().length() == 0) {
				Toast.makeText(getActivity(),
						getString(R.string.content_isempty), Toast.LENGTH_SHORT)
						.show();
			} else if (mEditComment.getText().toString().trim().length() > COMMENT_MAX) {
				Toast.makeText(
						getActivity(),
						getString(R.string.content_over, COMMENT_MAX),
						Toast.LENGTH_SHORT).show();
			} else {
				// Sends only when flag and sid are set and mReplyID is non-empty; a false return
				// from ReplyComment shows the sendcommenting toast, and the outcome of a send
				// arrives in OnRequestFinish.
				if (msFlag != null && msID != null && mReplyID.length() > 0) {
					if (msClasswareId != null && !msClasswareId.equals("")) {
						if (!cRepalyment.ReplyComment(msFlag, msID,
								msClasswareId, mReplyID, mEditComment.getText()
										.toString().trim())) {
							Toast.makeText(getActivity(),
									getString(R.string.sendcommenting),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						if (!cRepalyment.ReplyComment(msFlag, msID, "",
								mReplyID, mEditComment.getText().toString()
										.trim())) {
							Toast.makeText(getActivity(),
									getString(R.string.sendcommenting),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	};

	@Override
	public boolean onBackPressed() {
		// Same result rule as the toolbar back button, applied to the system back key.
		if (commentCount > 0 || isRat) {
			Intent data = new Intent();
			data.putExtra("count", commentCount);
			((BaseActivity) getActivity()).setResult(BaseActivity.RESULT_OK,
					data);
		}

		return super.onBackPressed();
	}

}
