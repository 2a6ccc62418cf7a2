/*
 * Loads a training by id, then builds a tab pager from the JSON tab list that the server returns
 * with it. Each tab entry's type chooses its page. Survey pages get the training id and the tab
 * title; every other type becomes a browser inner page for that type. When loading fails or no
 * tabs come back, the empty layout is shown instead.
 */
package com.soldenor.mlplayer.train;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMBrowserNewFragment;
import com.soldenor.mlplayer.CMSurveyReportFragment;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TMyTrainItem;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.sxzh.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of my trainings: a tab for each entry of its tab list, a content list (the course browser's
 * training mode) or, for type "survey", the training's surveys.
 */
public class CMTrainDetailFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {

	private final TMyTrainItem mItem = new TMyTrainItem();
	private JSONArray mTabs = new JSONArray();
	private ViewPagerCustom mViewPager = null;

	public static CMTrainDetailFragment newInstance(String id, String title) {
		CMTrainDetailFragment f = new CMTrainDetailFragment();
		Bundle bd = new Bundle();
		bd.putString("id", id);
		bd.putString("title", title);
		f.setArguments(bd);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the exam center's layout, which holds the pager and the tab strip.
		return inflater.inflate(R.layout.ui_examcenter, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(getArguments().getString("title"));
		setLeftBack();
		mViewPager = (ViewPagerCustom) getView().findViewById(R.id.contentViewPagerExam);
		mItem.SetID(getArguments().getString("id"));
		mItem.SetListener(this, null);
		startWait();
		mItem.RequestInfo();
	}

	@Override
	public void onDestroyView() {
		mItem.Cancel();
		mViewPager.setAdapter(null);
		mViewPager = null;
		super.onDestroyView();
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		if (getView() == null)
			return;
		cancelWait();
		try {
			// A tab list that fails to parse becomes an empty array, so it counts as no tabs
			// instead of throwing.
			mTabs = new JSONArray(mItem.GetTabList());
		} catch (JSONException e) {
			mTabs = new JSONArray();
		}
		// The pager is filled only when the load succeeded and at least one tab came back.
		// getEmptyLayout may return null, so it is checked before use.
		if (Result == 0 && mTabs.length() > 0) {
			mViewPager.setAdapter(new TabAdapter());
			((SmartTabLayout) getView().findViewById(R.id.radiogroup)).setViewPager(mViewPager);
		} else if (getEmptyLayout(1) != null) {
			getEmptyLayout(1).setVisibility(View.VISIBLE);
		}
		showCallbackMsg(Result);
	}

	private class TabAdapter extends FragmentPagerAdapter {

		TabAdapter() {
			// The child fragment manager ties the tab pages to this fragment's lifecycle.
			super(getChildFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			// Example: {"type":"survey","title":"T"} gives a survey page titled T for this
			// training. {"type":"course"} gives the browser inner page for course at this
			// position, with last argument 1.
			JSONObject tab = mTabs.optJSONObject(position);
			String type = tab.optString("type");
			if (type.equals("survey")) {
				Bundle bd = new Bundle();
				bd.putString("id", mItem.GetID());
				bd.putString("title", tab.optString("title"));
				bd.putBoolean("isTrain", true);
				return CMSurveyReportFragment.newInstance(bd);
			}
			return CMBrowserNewFragment.CMBrowserInnerFragment.newInstance(CMTrainDetailFragment.this, type, mItem.GetID(),
					position, 1);
		}

		@Override
		public int getCount() {
			return mTabs.length();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Tab titles come from each entry's title field and are empty when it is absent.
			return mTabs.optJSONObject(position).optString("title");
		}
	}
}
