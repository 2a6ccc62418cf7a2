/*
 * Shows the detail screen for one question: a header with the question, a best answer if one
 * exists, a list of the other answers, and a form for posting an answer with an optional picture.
 * The question comes from the list already held in CMGlobal's mQaUIData, or, when that is absent,
 * from a fresh CMQAList that fetches it by the id in the arguments. OnUpdateDataFinish then calls
 * updateUi. updateUi sets mQuestionID and posts QADetailAdapter.LoadData, which loads the answers
 * through CMQuestionDetail; when that load finishes, the adapter calls UpdateAll. The listeners
 * share imgPath, mItem, mQuestionID and pvAdjusted, and answering, following and liking depend on
 * updateUi having set mQuestionID.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.BaseActivity.OnFragmentResultListener;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMQAList;
import com.soldenor.mlplayer.business.CMQuestionDetail;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.IMCommon.IMRatingListener;
import com.soldenor.mlplayer.business.IMCommon.IMSimpleResultListener;
import com.soldenor.mlplayer.business.IMCommon.IMUpdateDataListener;
import com.soldenor.mlplayer.business.TAnswerItem;
import com.soldenor.mlplayer.business.TQAItem;
import com.soldenor.mlplayer.hudong.CMInteractiveFragment;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.mlplayer.utils.GetPictureUtils;
import com.soldenor.mlplayer.utils.GetPictureUtils.OnSelectPicFinishListener;
import com.soldenor.sxzh.R;

import java.io.File;

/**
 * The fragment registers itself three times with mQAList, so the question fetch, answer posting
 * and follow toggling report back here. The inner adapter is the listener for mContenthandler
 * instead.
 */
public class CMQDetailFragment extends BaseFragment implements
		IMSimpleResultListener, OnFragmentResultListener, OnClickListener,
		IMRatingListener, IMUpdateDataListener,OnSelectPicFinishListener {

	/**
	 * Read only when an answer is sent: checked sends anonymity flag 1, unchecked sends 0.
	 */
	private CheckBox anonymit;
	private QADetailAdapter mAdapter = null;
	private ListView mlistView = null;
	private LinearLayout mRightAnswer = null;
	private LinearLayout mAnswerlinear = null;
	private LinearLayout mAnswerLL = null;
	private CMQAList mQAList = null;
	private TQAItem mItem = null;
	private CheckBox mAttention = null;
	private ViewGroup mQuestion = null;
	private TextView pvtext;
	private TextView answerText;
	private int bestAnswerPv = 0;
	/**
	 * Created lazily by QADetailAdapter.LoadData and null until then, which is why getCount
	 * returns 0 before the first load. onPause and onDestroyView cancel its pending request.
	 */
	private CMQuestionDetail mContenthandler = null;
	/**
	 * Set only in updateUi, so it stays null until a question item has been shown.
	 */
	private String mQuestionID = null;
	private Bundle sharebundle;
	/**
	 * Compared with the current user's job number in the adapter to decide whether the mark-best
	 * button appears on answer rows.
	 */
	String mQuestionerUserName = null;
	private String mQuestionStr = null;
	private String mQuestionImage = null;
	/**
	 * True while the shown view count is one away from the value it had before the follow clicks;
	 * onClick flips it on each successful toggle.
	 */
	private boolean pvAdjusted = false;
	/**
	 * Holds the editor text captured in onTextChanged, which runs before afterTextChanged reads it
	 * for the over-limit check.
	 */
	private CharSequence temp;
	private Bitmap bitmap;
	/**
	 * Path of the picked picture file; an empty string means no picture is attached. The file is
	 * deleted when it is replaced, after an answer request finishes, and in onDestroyView.
	 */
	private String imgPath = "";
	private ImageView pictureimg;
	private TextView countText = null;
	/**
	 * Both labels are filled in updateUi and stay empty until then, so onClick relies on updateUi
	 * having run.
	 */
	private String attentionChecked ="";
	private String attentionUnChecked ="";
	boolean beRefresh = false;
	/**
	 * Built by initDialog during onActivityCreated, before the take-picture button can show it.
	 */
	private Dialog popUplodImageSelect = null;
	/**
	 * Created on the first album or camera tap and reused afterwards; onDestroyView drops it.
	 */
	private GetPictureUtils mGetPic = null;

	/**
	 * The id is stored under "questionid", which onActivityCreated reads only when no shared
	 * question list is available.
	 */
	public static CMQDetailFragment newInstance(String id) {
		CMQDetailFragment f = new CMQDetailFragment();
		Bundle bd = new Bundle();
		bd.putString("questionid", id);
		f.setArguments(bd);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ui_questiondetail, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLeftBack();
		boolean canShare = Boolean.parseBoolean(CMGlobal.getInstance()
				.readPropertiesURL("hasInvi"));
		if (!canShare) {
			setRightNaviNone();
		} else {
			setRightNaviImg(R.drawable.pop_ic_share_left);
			setRightOnClick(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// sharebundle is read when the button is tapped, so it carries whatever
					// question updateUi last showed, or null if none has been shown yet.
					CMInteractiveFragment fragment = CMInteractiveFragment
							.newInstance(1,sharebundle);
					((BaseActivity) getActivity())
							.PushFragmentToDetails(fragment);
				}
			});
		}
		anonymit = (CheckBox) getView().findViewById(R.id.anonymity);
		mAnswerlinear = (LinearLayout) getView().findViewById(
				R.id.myanswer_linear);
		mlistView = (ListView) getView().findViewById(R.id.list);
		mAdapter = new QADetailAdapter(getActivity());
		mlistView.setAdapter(mAdapter);
		mAnswerLL = (LinearLayout) getView().findViewById(R.id.answerll);
		mRightAnswer = (LinearLayout) getView().findViewById(R.id.rightanswer);
		mQuestion = (ViewGroup) getView().findViewById(R.id.questionitem);
		mAttention = (CheckBox) mQuestion.findViewById(R.id.but);
		((Button) mQuestion.findViewById(R.id.qadeanswer))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The button's selected state is the only record of whether the answer
						// form is open, so each tap flips both together.
						if (v.isSelected()) {
							v.setSelected(false);
							mAnswerlinear.setVisibility(View.GONE);
						} else {
							v.setSelected(true);
							mAnswerlinear.setVisibility(View.VISIBLE);
						}
					}
				});
		((EditText) mAnswerlinear.findViewById(R.id.edit)).setHint(getString(R.string.edithint));
		countText = (TextView) mAnswerlinear.findViewById(R.id.edittext);
		((EditText) mAnswerlinear.findViewById(R.id.edit))
		.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s,
					int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// With a limit of 500, typing 480 characters shows 20 remaining; at 510 characters
				// it shows -10 and also raises the over-limit toast.
				int mAskmax = 500;
				int number = mAskmax - s.length();
				countText.setText(String.format(
						getString(R.string.content_continue), number));
				if (temp.length() > mAskmax) {
					Toast.makeText(
							getActivity(),
							String.format(
									getString(R.string.content_over),
									mAskmax),
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		((Button) mAnswerlinear.findViewById(R.id.commit))
				.setOnClickListener(mAnswerListener);
		pictureimg = (ImageView) mAnswerlinear.findViewById(R.id.picture_image);
		pictureimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pictureimg.destroyDrawingCache();
				BaseFragment fragment = CMQdeletImageFragement
						.newInstance("file://" + imgPath);
				((BaseActivity) getActivity()).startDialogFragmentForResult(
						fragment, 5, CMQDetailFragment.this);
			}
		});
		// Must run before the take-picture listener below can be tapped, since that listener shows
		// the dialog without a null check.
		initDialog();
		((Button) mAnswerlinear.findViewById(R.id.takepicture))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popUplodImageSelect.show();
					}
				});
		// With a shared list, the item comes from the same shared data and is shown at once.
		// Otherwise a new list fetches the question by id, and OnUpdateDataFinish takes item 0 of
		// the result.
		mQAList = CMGlobal.getInstance().mQaUIData.qaList;
		if (mQAList != null) {
			mQAList.SetListener(this, this, this);
			mItem = CMGlobal.getInstance().mQaUIData.item;
			updateUi();
		} else {
			mQAList = new CMQAList();
			mQAList.SetListener(this, this, this);
			startWait();
			// View.post queues the fetch on the UI thread to run after the current setup pass has
			// finished.
			mlistView.post(new Runnable() {

				@Override
				public void run() {
					mQAList.GetQuestionbyId(getArguments().getString(
							"questionid"));
				}
			});
		}
	}

	@SuppressLint("InflateParams")
	private void initDialog() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_uplod_select, null);
		popUplodImageSelect = new Dialog(getActivity(), R.style.FullHeightDialog);
		Window window = popUplodImageSelect.getWindow();
		window.setGravity(Gravity.BOTTOM);
		popUplodImageSelect.setCanceledOnTouchOutside(true);
		popUplodImageSelect.setContentView(view);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);

		Button albumButton = (Button) view.findViewById(R.id.button_album);
		albumButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mGetPic == null) {
					mGetPic = new GetPictureUtils(getActivity(),CMQDetailFragment.this);
				}
				mGetPic.getPicWithAlbum(false);
				if (popUplodImageSelect.isShowing()) {
					popUplodImageSelect.dismiss();
				}
			}
		});

		Button photographButton = (Button) view.findViewById(R.id.button_photograph);
		photographButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mGetPic == null) {
					mGetPic = new GetPictureUtils(getActivity(),CMQDetailFragment.this);
				}
				mGetPic.getPicWithPhotograph(false);
				if (popUplodImageSelect.isShowing()) {
					popUplodImageSelect.dismiss();
				}
			}
		});

		Button cancelButton = (Button) view.findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popUplodImageSelect.isShowing()) {
					popUplodImageSelect.dismiss();
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		if (mGetPic != null){
			mGetPic = null;
		}
		if (imgPath != null && imgPath.length() > 0) {
			File f = new File(imgPath);
			if (f.exists()) {
				f.delete();
			}
		}
		if (mlistView != null) {
			mlistView.setAdapter(null);
			mlistView = null;
		}
		super.onDestroyView();
		if (mContenthandler != null) {
			mContenthandler.Cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mContenthandler != null) {
			mContenthandler.Cancel();
		}
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		// Code 5 comes from the preview opened by tapping the attached picture. OK hides the
		// picture and drops it from the answer.
		if (resultCode == Activity.RESULT_OK && requestCode == 5) {
			pictureimg.destroyDrawingCache();
			pictureimg.setVisibility(View.GONE);
			imgPath = "";
		}

		// An OK result with request code 1 reloads the answers; mContenthandler is used here
		// without a null check, so the answer load must already have started.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			mContenthandler.GetDetail(mQuestionID);
		}

	}

	/**
	 * A null or empty path changes nothing. If decoding fails, a toast appears and imgPath keeps
	 * its previous value.
	 */
	private void getImage(String string) {// 按路径加载缩略图并记录路径
		if (string != null && string.length() > 0) {
			bitmap = WebImageCache.getBitmapFromFile(string);
			if (bitmap == null) {
				Toast.makeText(getActivity(), R.string.getpic_error, Toast.LENGTH_SHORT).show();
				return;
			}
			// A 150x150 thumbnail is shown. The full bitmap is only needed to build it, unless it
			// is the thumbnail itself.
			Bitmap resizeBmp = ThumbnailUtils.extractThumbnail(bitmap, 150,
					150);
			pictureimg.destroyDrawingCache();
			pictureimg.setImageBitmap(resizeBmp);
			pictureimg.setVisibility(View.VISIBLE);
			imgPath = string;
			if (resizeBmp != bitmap)
				bitmap.recycle();
		}
	}

	/**
	 * Caches each answer row's child views in the row's tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	static class ViewHolder {
		TextView name;
		TextView title;
		TextView pubdate;
		ImageView qaimage;
		Button button;
		Button pvbutton;
		TextView qadetailtext;
		View divider;
	}

	/**
	 * Lists the non-best answers held by mContenthandler and receives that handler's callbacks for
	 * answer loads, best-answer marking and likes.
	 */
	public class QADetailAdapter extends BaseAdapter implements
			IMUpdateDataListener, IMSimpleResultListener, IMRatingListener {
		private LayoutInflater mInflater = null;

		public QADetailAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return mContenthandler == null ? 0 : mContenthandler.size();
		}

		@Override
		public Object getItem(int position) {
			return mContenthandler.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.li_qaanswer, parent,
						false);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.qaimage = (ImageView) convertView
						.findViewById(R.id.qaimage);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.qadetailtext = (TextView) convertView
						.findViewById(R.id.qadetailtext);
				holder.pubdate = (TextView) convertView
						.findViewById(R.id.pubdate);
				holder.divider = convertView.findViewById(R.id.divider);
				holder.button = (Button) convertView.findViewById(R.id.qadebest);
				holder.pvbutton = (Button) convertView.findViewById(R.id.pv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final TAnswerItem item = (TAnswerItem) getItem(position);
			// An empty thumbnail URL hides the image slot. Tapping the image opens the full
			// picture URL, not the thumbnail.
			if (item.GetThumburl().equals("")) {
				holder.qaimage.setVisibility(View.GONE);
			} else {
				holder.qaimage.setVisibility(View.VISIBLE);
				WebImageCache.getInstance().loadBitmap(holder.qaimage,
						item.GetThumburl(),0);
			}
			holder.qaimage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					BaseFragment fragment = CMQdeletImageFragement
							.newInstance(item.GetPic_url());
					((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
				}
			});
			// Enabled is reset before the liked check because rows are recycled: a row reused from
			// a liked answer would otherwise stay disabled.
			holder.pvbutton.setText(String.valueOf(item.GetPV()));
			holder.pvbutton.setEnabled(true);
			if (item.GetIsliked() == 0) {
				holder.pvbutton.setSelected(false);
			} else {
				holder.pvbutton.setSelected(true);
				holder.pvbutton.setEnabled(false);
			}

			holder.qadetailtext.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_qaanswer, 0, 0, 0);
			// Chooses the heading and the mark-best button. With a best answer, the heading is
			// "other" and no button shows. A viewer who is not the questioner never gets the
			// button. The questioner gets it on every answer except their own when the question is
			// not anonymous.
			String userName = CMMyInfo.GetInstance().GetJobnumber();
			if (userName == null) {
				userName = "";
			}
			if (mContenthandler.HasAnswerFlag()) {
				holder.qadetailtext.setText(getString(R.string.qaother));
				holder.button.setVisibility(View.GONE);
			} else if (!mContenthandler.HasAnswerFlag()
					&& !mQuestionerUserName.trim().equals(userName)) {
				holder.qadetailtext.setText(getString(R.string.qaresult));
				holder.button.setVisibility(View.GONE);
			} else if (!mContenthandler.HasAnswerFlag()
					&& mQuestionerUserName.trim().equals(userName)) {
				holder.qadetailtext.setText(getString(R.string.qaresult));
				if (item.GetAnswerer_username().equals(userName.trim())
						&& !mItem.GetIsanonymity()) {
					holder.button.setVisibility(View.GONE);
				} else {
					holder.button.setVisibility(View.VISIBLE);
				}
			}
			holder.pvbutton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The item is re-read from the adapter at click time. The new count is shown
					// right away, so an answer with PV 3 shows 4 and the button is disabled;
					// failures come back through OnRating.
					TAnswerItem item = (TAnswerItem) mlistView.getAdapter()
							.getItem(position);
					v.setSelected(true);
					((Button) v)
							.setText(String.valueOf(item.GetPV() + 1));
					mContenthandler.LikeAnswer(mQuestionID, item.GetID());
					v.setEnabled(false);
				}
			});
			holder.button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					TAnswerItem item = (TAnswerItem) mlistView.getAdapter()
							.getItem(position);
					// A successful result reaches OnRequestFinish below, which marks the question
					// resolved and reloads the answers.
					mContenthandler.SetBestAnswer(mQuestionID, item.GetID());
					mAdapter.notifyDataSetChanged();
				}
			});
			holder.qadetailtext.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.VISIBLE);
			// Only the first row shows the heading and divider, so the heading appears once above
			// the list.
			if (position != 0) {
				holder.qadetailtext.setVisibility(View.GONE);
				holder.divider.setVisibility(View.GONE);
			}
			holder.name.setText(item.GetAnswerer_fullname());
			holder.title.setText(item.GetAnswer().trim());
			holder.pubdate.setText(item.GetPubdate());
			return convertView;
		}

		/**
		 * Refreshes the list, creates the handler on first use with this adapter as all three
		 * listeners, then requests the answers for mQuestionID.
		 */
		public void LoadData() {
			notifyDataSetChanged();
			if (mContenthandler == null)
				mContenthandler = new CMQuestionDetail(this, this, this);

			mContenthandler.GetDetail(mQuestionID);

		}

		@Override
		public void OnUpdateDataProgress(int nPercent) {
		}

		@Override
		public void OnUpdateDataFinish(int Result) {
			// The load can finish after the view is destroyed, so the UI is touched only while the
			// fragment still has a view.
			if (CMQDetailFragment.this.getView() != null) {
				cancelWait();
				notifyDataSetChanged();
				// Both 0 and 4 count as a successful load; any other code shows the network-error
				// toast and leaves the answer area as it was.
				if (Result == 0 || Result == 4) {
					mAnswerLL.setVisibility(View.VISIBLE);
					UpdateAll();
				} else {
					Toast.makeText(mInflater.getContext(),
							mInflater.getContext().getString(R.string.networkerr), Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void OnRequestFinish(int Result) {
			// After a best answer is set, the question item is marked resolved and written back to
			// the shared list, then the answers are reloaded so the best answer moves to the top.
			if (Result == 0) {
				mItem.SetIsresolved(true);
				mQAList.Update(mItem);
				mContenthandler.GetDetail(mQuestionID);
				notifyDataSetChanged();
			}
		}

		@Override
		public void OnRating(int nNewRating, int Result) {
			if (Result != 0) {
				if (Result == -14) {
					Toast.makeText(getActivity(),
							getString(R.string.qaanswerlikedupli), Toast.LENGTH_SHORT).show();
				} else {
					notifyDataSetChanged();
					Toast.makeText(getActivity(),
							getString(R.string.networkerr), Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/**
	 * Validates the trimmed text and sends it through mQAList with the anonymity flag and imgPath,
	 * or an empty path when no picture is attached. A true return means the request started: the
	 * editor clears and waiting begins. The result arrives in the fragment's OnRequestFinish.
	 */
	private OnClickListener mAnswerListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			boolean anonymouse = anonymit.isChecked();
			String sText = ((EditText) mAnswerlinear.findViewById(R.id.edit))
					.getText().toString().trim();
			// The check uses the trimmed length, so "  abc  " counts as 3 characters and
			// whitespace alone counts as empty.
			int mAnswerMax = 500;
			if (sText.length() == 0) {
				Toast.makeText(getActivity(), getString(R.string.content_isempty),
						Toast.LENGTH_SHORT).show();
			} else if (sText.length() > mAnswerMax) {
				Toast.makeText(
						getActivity(),
						String.format(
								getString(R.string.content_over),
								mAnswerMax),
						Toast.LENGTH_SHORT).show();
			} else {
				// With a picture, the preview is also hidden, but imgPath is kept until
				// OnRequestFinish deletes the file.
				if (imgPath != null && !imgPath.equals("")) {
					if (mQAList.AnswerQuestion(mQuestionID, anonymouse == true ? 1:0,
							sText, imgPath)) {
						pictureimg.setVisibility(View.GONE);
						((EditText) mAnswerlinear.findViewById(R.id.edit))
								.setText("");
						startWait();
						Toast.makeText(getActivity(),
								getString(R.string.sendcommenting), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(),
								getString(R.string.networkerr), Toast.LENGTH_SHORT).show();
					}
				} else {
					if (mQAList.AnswerQuestion(mQuestionID, anonymouse == true ? 1:0,
							sText, "")) {
						((EditText) mAnswerlinear.findViewById(R.id.edit))
								.setText("");
						startWait();
						Toast.makeText(getActivity(),
								getString(R.string.sendcommenting), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(),
								getString(R.string.networkerr), Toast.LENGTH_SHORT).show();
					}
				}

			}
		}
	};

	@Override
	public void onClick(View v) {

		Bundle bd = this.getArguments();
		CMGeneral general = new CMGeneral();
		if (general.IsOffline()) {
			Toast.makeText(
					getActivity(),
					String.format(getString(R.string.networkerr),
							getString(R.string.guanzhu)),Toast.LENGTH_SHORT)
					.show();
		} else {
			if (mQAList.AttentionQuestion(mQuestionID)) {
				mAttention.setText(mAttention.isChecked() ? attentionChecked
						: attentionUnChecked);
				mAttention
						.setTextColor(mAttention.isChecked() ? getActivity().getResources()
								.getColor(R.color.text_light) : getActivity()
								.getResources().getColor(
										R.color.text_important1));
				mAttention.setEnabled(false);
				String string = getString(R.string.qapv);
				// Each successful follow toggle flips pvAdjusted and moves the shown view count by one,
				// so two clicks cancel out. For a question already followed with PV 5, the first
				// click shows 4 and the second shows 5 again.
				if (mItem.GetAttention() == 1 && (mItem.GetPV() > 0 || pvAdjusted)) {
					if (!pvAdjusted) {
						mItem.SetPV(mItem.GetPV() - 1);
						string += " " + mItem.GetPV();
						pvAdjusted = true;
						pvtext.setText(string);
					} else {
						mItem.SetPV(mItem.GetPV() + 1);
						string += " " + mItem.GetPV();
						pvAdjusted = false;
						pvtext.setText(string);
					}
					return;
				} else if (bd.getInt("attention") == 1) {
				} else {
					// For a question that was not followed, with PV 5, the first successful click
					// shows 6 and the second shows 5 again.
					if (!pvAdjusted) {
						mItem.SetPV(mItem.GetPV() + 1);
						string += " " + mItem.GetPV();
						pvAdjusted = true;
						pvtext.setText(string);
					} else {
						mItem.SetPV(mItem.GetPV() - 1);
						string += " " + mItem.GetPV();
						pvAdjusted = false;
						pvtext.setText(string);
					}
					return;
				}
			} else {
				// When the request cannot be started, the checkbox is toggled back so it matches
				// the state before the tap.
				mAttention.toggle();
			}
			mQAList.Update(mItem);
		}
	}

	@Override
	public void OnRating(int nNewRating, int Result) {
		mAttention.setEnabled(true);
		if (Result != 0) {
			if (Result == 8) {
				Toast.makeText(
						getActivity(),
						String.format(getString(R.string.networkerr),
								getString(R.string.guanzhu)),Toast.LENGTH_SHORT)
						.show();
			} else {
				showCallbackMsg(Result);
				mAttention.toggle();
			}
		}
	}

	/**
	 * Runs after the adapter's answer load succeeds. If there is no best answer and no other
	 * answer, the answer form opens and the answer area hides. When offline, the area just hides.
	 * Otherwise the count is the listed answers plus one for a best answer, so 3 listed plus a
	 * best answer gives 4, which is saved into mItem and the shared list.
	 */
	void UpdateAll() {
		CMGeneral general = new CMGeneral();
		if (!mContenthandler.HasAnswerFlag() && mContenthandler.size() == 0) {
			mAnswerlinear.setVisibility(View.VISIBLE);
			((Button) mQuestion.findViewById(R.id.qadeanswer)).setSelected(true);
			mAnswerLL.setVisibility(View.GONE);
		} else if (general.IsOffline()) {
			mAnswerLL.setVisibility(View.GONE);
		} else {
			String str = getString(R.string.answerda);
			int ansCount = mContenthandler.size()
					+ (mContenthandler.HasAnswerFlag() ? 1 : 0);
			str += " " + ansCount;
			answerText.setText(str);
			mItem.SetAnswercount(ansCount);
			mQAList.Update(mItem);
			mAnswerLL.setVisibility(View.VISIBLE);
			if (mContenthandler.HasAnswerFlag()) {
				final TAnswerItem item = new TAnswerItem();
				mContenthandler.GetHasFlagAnswerItem(item);
				if (item.GetThumburl() != null
						&& !item.GetThumburl().equals("")) {
					((ImageView) mRightAnswer.findViewById(R.id.qaimage))
							.setVisibility(View.VISIBLE);
					WebImageCache.getInstance().loadBitmap(
							(ImageView) mRightAnswer.findViewById(R.id.qaimage),
							item.GetThumburl(), 0);
				} else {
					((ImageView) mRightAnswer.findViewById(R.id.qaimage))
							.setVisibility(View.GONE);
				}
				((ImageView) mRightAnswer.findViewById(R.id.qaimage))
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								BaseFragment fragment = CMQdeletImageFragement
										.newInstance(item.GetPic_url());
								((BaseActivity) getActivity())
										.PushFragmentToDetails(fragment);
							}
						});
				((TextView) mRightAnswer.findViewById(R.id.name)).setText(item
						.GetAnswerer_fullname());
				((TextView) mRightAnswer.findViewById(R.id.title)).setText(item
						.GetAnswer());
				// Keeps the best answer's PV so the like click can show bestAnswerPv + 1 without
				// reloading.
				bestAnswerPv = item.GetPV();
				Button rightPvBtn = ((Button) mRightAnswer.findViewById(R.id.pv));
				rightPvBtn
						.setText(String.valueOf(bestAnswerPv));
				if (item.GetIsliked() == 0) {
					rightPvBtn.setSelected(false);
				} else {
					rightPvBtn.setSelected(true);
					rightPvBtn.setEnabled(false);
				}
				((TextView) mRightAnswer.findViewById(R.id.pubdate)).setText(item
						.GetPubdate());
				((TextView) mRightAnswer.findViewById(R.id.qadetailtext))
						.setText(getString(R.string.qarightansw));
				((TextView) mRightAnswer.findViewById(R.id.qadetailtext))
						.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.ic_qaanswerbest, 0, 0, 0);
				((Button) mRightAnswer.findViewById(R.id.qadebest))
						.setVisibility(View.GONE);
				// The best answer is fetched again at click time to get its id, and bestAnswerPv +
				// 1 is shown right away; a best answer with PV 7 shows 8.
				rightPvBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						TAnswerItem item = new TAnswerItem();
						mContenthandler.GetHasFlagAnswerItem(item);
						mContenthandler
								.LikeAnswer(mQuestionID, item.GetID());
						((Button) v).setText(String.valueOf(bestAnswerPv + 1));
						v.setEnabled(false);
					}
				});
				mRightAnswer.setVisibility(View.VISIBLE);

			} else {
				// Without a best answer, the answer form opens and the header's answer button is
				// marked selected to match.
				mRightAnswer.setVisibility(View.GONE);
				mAnswerlinear.setVisibility(View.VISIBLE);
				((Button) mQuestion.findViewById(R.id.qadeanswer))
						.setSelected(true);
			}
			// Hides the whole list section, heading included, when only a best answer exists.
			if (mContenthandler.size() == 0) {
				((LinearLayout) getView().findViewById(R.id.listqaLinear))
						.setVisibility(View.GONE);
				mlistView.setVisibility(View.GONE);
			} else {
				((LinearLayout) getView().findViewById(R.id.listqaLinear))
						.setVisibility(View.VISIBLE);
				mlistView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void OnRequestFinish(int Result) {
		// cancelWait runs before the view check, so it is called even after the view has gone.
		cancelWait();
		if (getView() != null) {
			// Answers sent through mQAList end here. The picked picture file is deleted whatever
			// the result, and its path forgotten: sending hid the picture.
			if (imgPath != null && imgPath.length() > 0) {
				File f = new File(imgPath);
				if (f.exists()) {
					f.delete();
				}
				imgPath = "";
			}
			// Success reloads the answers so the new one appears; code 8 shows a network message
			// with the answer wording, and any other code a plain network error.
			if (Result == 0) {
				mContenthandler.GetDetail(mQuestionID);
				Toast.makeText(getActivity(),
						getString(R.string.sendsuccess), Toast.LENGTH_SHORT).show();
			} else if (Result == 8) {
				Toast.makeText(
						getActivity(),
						String.format(getString(R.string.networkerr), getText(
								R.string.answqa).toString()),Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(getActivity(), getText(R.string.networkerr).toString(),Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		cancelWait();
		if (getView() != null) {
			if (Result == 0) {
				mItem = mQAList.get(0);
				updateUi();
			}
			showCallbackMsg(Result);
		}
	}

	@SuppressWarnings("deprecation")
	private void updateUi() {
		if (mItem != null) {
			sharebundle = new Bundle();
			sharebundle.putString("qaimage", mItem.GetThumburl());
			sharebundle.putString("qaimagetwo", mItem.GetPic_url());
			sharebundle.putString("questionid", mItem.GetID());
			sharebundle.putString("questioner", mItem.GetQuestioner_username());
			sharebundle.putString("icon", mItem.GetQuestioner_icon());
			sharebundle.putString("name", mItem.GetQuestioner_fullname());
			sharebundle.putString("question", mItem.GetQuestion());
			sharebundle.putInt("pv", mItem.GetPV());
			sharebundle.putInt("count", mItem.GetAnswercount());
			sharebundle.putInt("value", mItem.GetValue());
			sharebundle.putString("pubdate", mItem.GetPubdate());
			sharebundle.putInt("attention", mItem.GetAttention());
			sharebundle.putString("category", mItem.GetQcategorytitle());
			sharebundle.putBoolean("isanony", mItem.GetIsanonymity());
			mQuestionID = mItem.GetID();
			mQuestionerUserName = mItem.GetQuestioner_username();
			boolean isanony = mItem.GetIsanonymity();
			if(isanony){
				// Only the share bundle's name is replaced; the title set below still uses the
				// questioner's full name.
				sharebundle.putString("name", getString(R.string.anonymit));
			}
			if (mQuestionerUserName != null && !mQuestionerUserName.equals("")) {
				if (mItem.GetThumburl() != null
						&& !mItem.GetThumburl().equals("")) {
					((ImageView) mQuestion.findViewById(R.id.detail_qaimage))
							.setVisibility(View.VISIBLE);
					WebImageCache.getInstance().loadBitmap(
							(ImageView) mQuestion
									.findViewById(R.id.detail_qaimage),
							mItem.GetThumburl(),R.drawable.image_defqapic_fg);
				} else {
					((ImageView) mQuestion.findViewById(R.id.detail_qaimage))
							.setVisibility(View.GONE);
				}
				final String strimage = mItem.GetPic_url();
				((ImageView) mQuestion.findViewById(R.id.detail_qaimage))
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								BaseFragment fragment = CMQdeletImageFragement
										.newInstance(strimage);
								((BaseActivity) getActivity())
										.PushFragmentToDetails(fragment);
							}
						});
				WebImageCache.getInstance()
						.loadBitmap(
								(ImageView) mQuestion
										.findViewById(R.id.leftimage),
								null, R.drawable.ic_qaquestion);
				((TextView) mQuestion.findViewById(R.id.question))
						.setText(mItem.GetQuestion());
				((TextView) mQuestion.findViewById(R.id.question))
						.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.ic_qaquestion, 0, 0, 0);
				// The title compares the questioner with the settings user name, while the adapter
				// rows compare with CMMyInfo's job number.
				if (mQuestionerUserName.trim().equals(
						CMSettings.GetInstance().GetUserName().trim())) {
					setTitle(getString(R.string.myqadetail));
				} else {
					setTitle(mItem.GetQuestioner_fullname()
							+ getString(R.string.qadetail));
				}
				pvtext = (TextView) mQuestion.findViewById(R.id.detail_pv);
				answerText = (TextView) mQuestion.findViewById(R.id.answer);
				String str = getString(R.string.qapv);
				str += " " + mItem.GetPV();
				pvtext.setText(str);
				str = getString(R.string.answerda);
				str += " " + mItem.GetAnswercount();
				answerText.setText(str);
				if (mItem.GetValue() > 0) {
					((TextView) mQuestion.findViewById(R.id.value))
							.setVisibility(View.VISIBLE);
					((TextView) mQuestion.findViewById(R.id.value)).setText(String.valueOf(mItem.GetValue()));
				} else 
					((TextView) mQuestion.findViewById(R.id.value))
							.setVisibility(View.GONE);

				mAttention.setVisibility(View.VISIBLE);
				// The checkbox starts from attention == 1; pvAdjusted is not reset here, so a
				// second updateUi call keeps any earlier adjustment flag.
				mAttention.setChecked(mItem.GetAttention() == 1);
				attentionChecked = getActivity().getResources().getString(R.string.qa_attention_checked);
				attentionUnChecked = getActivity().getResources().getString(R.string.qa_attention_unchecked);
				mAttention.setText(mAttention.isChecked() ? attentionChecked
						: attentionUnChecked);
				mAttention
						.setTextColor(mAttention.isChecked() ? getActivity().getResources()
								.getColor(R.color.text_light) : getActivity()
								.getResources().getColor(
										R.color.text_important1));
				mAttention.setOnClickListener(this);
				((TextView) mQuestion.findViewById(R.id.detail_pubdate))
						.setText(mItem.GetPubdate());
				// Posting starts the answer request after the header setup has finished; the
				// adapter then calls UpdateAll when the load succeeds.
				mlistView.post(new Runnable() {
					@Override
					public void run() {
						mAdapter.LoadData();
					}
				});

			}
		}
	}

  //选择完照片的回调
	@Override
	public void selectPicFinish(int code, String file) {
		// The previously picked file is deleted before the new one is loaded, so a newly picked
		// picture replaces any earlier attachment.
		if (imgPath != null && imgPath.length() > 0) {
			File f = new File(imgPath);
			if (f.exists()) {
				f.delete();
			}
		}
		getImage(file);
	}
}
