/*
 * Shows the user's name, gender, position, title and credit as a non-scrolling list, together with
 * a head image, and lets the user replace the head image or refresh the data. All data comes from
 * the shared CMMyInfo instance, which reports uploads through OnRequestFinish and refreshes
 * through OnUpdateDataFinish; both listeners are registered in onActivityCreated. Tapping the head
 * image opens a bottom dialog that hands album or camera selection to GetPictureUtils, and its
 * selectPicFinish callback passes the file to imageUpload. A successful upload starts a refresh,
 * and each finished refresh clears and rebuilds the list.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.hudong.CMChatList;
import com.soldenor.mlplayer.ui.ListViewNoScroll;
import com.soldenor.mlplayer.ui.RoundImageView;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.mlplayer.utils.GetPictureUtils;
import com.soldenor.sxzh.R;

import java.io.File;

public class CMMyCenterNewFragment extends BaseFragment implements IMCommon.IMUpdateDataListener,
		IMCommon.IMSimpleResultListener, GetPictureUtils.OnSelectPicFinishListener {

	/**
	 * A shared instance: onDestroyView calls Cancel on it, and both callbacks check getView for
	 * null before they touch any view.
	 */
	private CMMyInfo myInfo = CMMyInfo.GetInstance();
	private ListViewNoScroll listview;
	private RoundImageView headImg;
	private MyCenterAdapter mAdapter = null;
	private Dialog popUplodImageSelect = null;
	ProgressBar progressbar = null;
	private GetPictureUtils mGetPic = null;
	/**
	 * Holds the uploaded file so that OnRequestFinish can delete it once the upload reports back,
	 * whether or not it succeeded.
	 */
	private File photo = null;

	public static CMMyCenterNewFragment newInstance() {
		final CMMyCenterNewFragment f = new CMMyCenterNewFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ui_myinfo_center, container, false);
		return v;
	}

	@Override
	public void onDestroyView() {
		if (mGetPic != null) {
			mGetPic = null;
		}
		if (myInfo != null) {
			myInfo.Cancel();
		}
		if (listview != null) {
			listview.setAdapter(null);
			listview = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLeftBack();
		setTitle(getString(R.string.mycenter1));
		setRightNaviImg(R.drawable.top_but_mypush);
		setRightOnClick(rightTopListener);
		// Registered before any request starts, because the refresh that may run a few lines below
		// reports through these listeners.
		myInfo.SetListener(this, this);
		headImg = (RoundImageView) getView().findViewById(R.id.headimage);
		listview = (ListViewNoScroll) getView().findViewById(R.id.list);
		progressbar = ((ProgressBar) getView().findViewById(R.id.LoadProgress));
		mAdapter = new MyCenterAdapter(getActivity(), 0);
		updateHeadImg();
		loadList();
		// If the info has not been fetched yet, this runs the top-right button's handler directly.
		// Passing a null view is fine because that handler never reads its argument.
		if (!myInfo.isFetched())
			rightTopListener.onClick(null);
		headImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				imageSelect();
			}
		});
	}

	@SuppressLint("InflateParams")
	public void imageSelect() {
		if (mGetPic == null)
			mGetPic = new GetPictureUtils(getActivity(), this);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_uplod_select, null);
		if (popUplodImageSelect == null) {
			// Anchored to the bottom of the screen, full width and as tall as its content; a touch
			// outside closes it.
			popUplodImageSelect = new Dialog(getActivity(), R.style.FullHeightDialog);
			Window window = popUplodImageSelect.getWindow();
			window.setGravity(Gravity.BOTTOM);
			popUplodImageSelect.setCanceledOnTouchOutside(true);
			popUplodImageSelect.setContentView(view);
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);
			Button albumButton = (Button) view.findViewById(R.id.button_album);
			albumButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mGetPic.getPicWithAlbum(true);
					popUplodImageSelect.dismiss();
				}
			});

			Button photographButton = (Button) view.findViewById(R.id.button_photograph);
			photographButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mGetPic.getPicWithPhotograph(true);
					popUplodImageSelect.dismiss();
				}
			});

			Button cancelButton = (Button) view.findViewById(R.id.button_cancel);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (popUplodImageSelect.isShowing()) {
						popUplodImageSelect.dismiss();
					}
				}
			});
		}

		popUplodImageSelect.show();
	}

	/**
	 * A null or empty path does nothing: no upload starts and no wait state is shown.
	 */
	public void imageUpload(String imgPath) {
		if (imgPath != null && imgPath.length() > 0) {
			photo = new File(imgPath);
			myInfo.UpheadPhoto(imgPath);
			startWait();
		}
	}

	/**
	 * Loads only after the data has been fetched and the image view is bound, passing the round
	 * default-user drawable as the fallback image.
	 */
	public void updateHeadImg() {
		if (myInfo.isFetched() && (headImg != null)) {
			WebImageCache.getInstance().loadBitmap(headImg, myInfo.GetHeadimage(), R.drawable.image_defuserround_fg);
		}
	}

	public static class CMMyCenterItem {
		public String title;
		public String value;
	}

	public class MyCenterAdapter extends ArrayAdapter<CMMyCenterItem> {
		private LayoutInflater mInflater = null;

		class ViewApp {
			public TextView txt;
			public TextView value;
			public ImageView right;
		}

		public MyCenterAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Recycled rows keep their ViewApp in the tag, so findViewById runs only when a row is
		 * first inflated. An empty value is shown as the workname text.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewApp app = null;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.li_center, parent, false);
				app = new ViewApp();
				app.txt = (TextView) convertView.findViewById(R.id.text);
				app.value = (TextView) convertView.findViewById(R.id.value);
				app.right = (ImageView) convertView.findViewById(R.id.rightimage);
				convertView.setTag(app);
			} else {
				app = (ViewApp) convertView.getTag();
			}
			CMMyCenterItem pItem = getItem(position);
			if (pItem != null) {
				app.txt.setText(pItem.title);
			} else {
				return null;
			}
			if (TextUtils.isEmpty(pItem.value)) {
				app.value.setText(getString(R.string.workname));
			} else {
				app.value.setText(pItem.value);
			}

			// The arrow is shown only on the title row, the only row whose tap mClicklistener acts
			// on.
			if (pItem.title.equals(getString(R.string.mtitle))) {
				app.right.setVisibility(View.VISIBLE);
			} else {
				app.right.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * When offline, this shows a toast and does nothing else. Otherwise it shows the progress bar
	 * and removes the right button, so no second refresh can start; OnUpdateDataFinish puts both
	 * back.
	 */
	private View.OnClickListener rightTopListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CMGeneral general = new CMGeneral();
			if (general.IsOffline()) {
				Toast.makeText(getActivity(), getString(R.string.networkerr), Toast.LENGTH_SHORT).show();
				return;
			}

			progressbar.setVisibility(View.VISIBLE);
			setRightNaviNone();
			myInfo.UpdateData();
		}
	};

	/**
	 * Opens the details page only when the detail URL is non-empty. Both the detail and rank URLs
	 * are passed through FormatUrlBySID first, and the rank URL is not checked.
	 */
	private AdapterView.OnItemClickListener mClicklistener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			CMMyCenterItem pItem = mAdapter.getItem(position);
			if (pItem.title.equals(getString(R.string.mtitle))) {
				String strUrl = myInfo.GetDetailUrl();
				String strUrlp = myInfo.GetRankUrl();
				if (!strUrl.equals("")) {
					CMGeneral general = new CMGeneral();
					strUrl = general.FormatUrlBySID(strUrl);
					strUrlp = general.FormatUrlBySID(strUrlp);
					CMWmlMycenterFragment fragment = CMWmlMycenterFragment.newInstance(strUrl, strUrlp);
					((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
				}
			}
		}
	};

	/**
	 * Appends five rows in a fixed order, so the adapter must be cleared first, as
	 * OnUpdateDataFinish does, or the rows repeat. An empty position is replaced here, while other
	 * empty values are replaced when the row is drawn.
	 */
	private void loadList() {
		CMMyCenterItem item = new CMMyCenterItem();
		item.title = getString(R.string.name);
		item.value = myInfo.GetFullName();
		mAdapter.add(item);

		item = new CMMyCenterItem();
		item.title = getString(R.string.gender);
		item.value = myInfo.GetSex();
		mAdapter.add(item);

		item = new CMMyCenterItem();
		item.title = getString(R.string.jobnum);
		item.value = TextUtils.isEmpty(myInfo.GetPosition()) ? getString(R.string.workname) : myInfo.GetPosition();
		mAdapter.add(item);

		item = new CMMyCenterItem();
		item.title = getString(R.string.mtitle);
		item.value = myInfo.GetTitle();
		mAdapter.add(item);

		item = new CMMyCenterItem();
		item.title = getString(R.string.credit_d);
		item.value = String.valueOf(myInfo.GetCredit());
		mAdapter.add(item);

		if ((listview != null) && (mAdapter != null))
			listview.setAdapter(mAdapter);
		listview.setVisibility(View.VISIBLE);
		listview.setOnItemClickListener(mClicklistener);
	}

	/**
	 * The picked file is deleted whatever the result. On success this starts a refresh the same
	 * way the top-right button does, but without its offline check.
	 */
	@Override
	public void OnRequestFinish(int result) {
		if (getView() != null) {
			cancelWait();
			if ((photo != null) && photo.exists()) {
				photo.delete();
			}
			if (result == 0) {
				Toast.makeText(getActivity(), getString(R.string.uploadheadsuccess), Toast.LENGTH_SHORT).show();
				progressbar.setVisibility(View.VISIBLE);
				setRightNaviNone();
				myInfo.UpdateData();
			}
			showCallbackMsg(result);
		}
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	/**
	 * The list is rebuilt and the right button restored even when the refresh fails. The chat list
	 * icon and the head image are updated only on a result of 0.
	 */
	@Override
	public void OnUpdateDataFinish(int Result) {
		if (getView() != null) {
			mAdapter.clear();
			loadList();
			progressbar.setVisibility(View.GONE);
			setRightNaviImg(R.drawable.top_but_mypush);
			if (Result == 0) {
				CMChatList.getInstance().updateMeIcon(myInfo.GetHeadimage());
				updateHeadImg();
			}
			showCallbackMsg(Result);
		}
	}

	@Override
	public void selectPicFinish(int code, String file) {
		imageUpload(file);
	}

}
