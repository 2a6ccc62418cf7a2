/*
 * Shows a course's title, description, counts, image and courseware list, then refreshes them from
 * the server. It reuses the TBrowserItem left in CMGlobal's mBrowserUIData when its id matches, so
 * the page fills at once, and otherwise starts from an empty item holding only the id. Either way
 * RequestCourseInfo reloads the item and OnUpdateDataFinish redraws it through ShowItem. A tap
 * opens the courseware at the row's index, which relies on the rows being kept in the item's
 * courseware order.
 */
package com.soldenor.mlplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.sxzh.R;

/**
 * Course info: the course of mBrowserUIData (or, without it, the course of the given id), fetched
 * afresh with its coursewares. A courseware opens as a page in landscape, a video in CMVideoUI.
 */
public class CMCourseInfoFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {

	/**
	 * The course shown; ShowItem and the row clicks both read it.
	 */
	private TBrowserItem mItem = null;
	private ArrayAdapter<String> mAdapter = null;

	public static CMCourseInfoFragment newInstance(int position, String id, int model) {
		CMCourseInfoFragment f = new CMCourseInfoFragment();
		Bundle bd = new Bundle();
		bd.putInt("position", position);
		bd.putString("id", id);
		bd.putInt("model", model);
		f.setArguments(bd);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_courseinfo, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLeftBack();
		setRightNaviNone();
		String id = getArguments().getString("id");
		mItem = CMGlobal.getInstance().mBrowserUIData.item;
		// Example: a stored item with id "A" and an argument id "B" gives a fresh item with id
		// "B", so another course's data is never shown.
		if (mItem == null || !mItem.GetID().equals(id)) {
			mItem = new TBrowserItem();
			mItem.SetID(id);
		}
		mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		ListView list = (ListView) getView().findViewById(R.id.list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Open(mItem.GetCourseware(position));
			}
		});
		// Drawn once from what the item already holds, before the request, so a reused item shows
		// at once and a fresh one shows blanks until the answer.
		ShowItem();
		mItem.SetListener(this, null);
		mItem.RequestCourseInfo();
		startWait();
	}

	private void ShowItem() {
		setTitle(mItem.GetTitle());
		((TextView) getView().findViewById(R.id.coursetitle)).setText(mItem.GetTitle());
		((TextView) getView().findViewById(R.id.coursedesc)).setText(mItem.GetDescription());
		((TextView) getView().findViewById(R.id.coursecount)).setText(getString(R.string.courseinfo_count,
				mItem.GetVC(), mItem.GetCommentcount(), mItem.CoursewareCount()));
		WebImageCache.getInstance().loadBitmap((ImageView) getView().findViewById(R.id.courseimage),
				mItem.GetLargeimage(), R.drawable.image_defcoursebig);
		// Rebuilt from scratch after every update, so row i is always courseware i.
		mAdapter.clear();
		for (int i = 0; i < mItem.CoursewareCount(); i++)
			mAdapter.add(mItem.GetCourseware(i).GetTitle());
	}

	private void Open(TCoursewareItem cw) {
		// The URL is formatted with the session for both kinds of courseware.
		String url = new CMGeneral().FormatUrlBySID(cw.GetUrl());
		// Model 1 plays in CMVideoUI as its own activity; any other model is a page pushed in
		// landscape with the course title as cTitle.
		if (cw.GetModel() == 1) {
			Intent intent = new Intent(getActivity(), CMVideoUI.class);
			intent.putExtra("url", url);
			intent.putExtra("title", cw.GetTitle());
			startActivity(intent);
		} else {
			// The page screen finds the current courseware in mWmlUIData.
			CMGlobal.getInstance().mWmlUIData.item = cw;
			CMWmlFragment fragment = CMWmlFragment.newInstance(cw.GetID(), url, cw.GetTitle(), CMWmlFragment.TYPE_COURSE);
			fragment.getArguments().putString("cTitle", mItem.GetTitle());
			((BaseActivity) getActivity()).PushFragmentTo(fragment, null, 0, "L");
		}
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		if (getView() == null)
			return;
		// The wait ends and the item is redrawn whatever the result, so a failed request still
		// shows what the item holds.
		cancelWait();
		ShowItem();
		showCallbackMsg(Result);
	}

	@Override
	public void onDestroyView() {
		// Stops the pending course request when the view goes.
		mItem.Cancel();
		super.onDestroyView();
	}
}
