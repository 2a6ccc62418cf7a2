/*
 * Shows server pages in a WebView with JavaScript on, using the "detail", "rank" and "title"
 * arguments. Without a detail URL, only the rank page shows, under the given title and with no
 * right button. With one, the detail page shows first, and the right button toggles mRank to
 * switch between the two pages, swapping the title and the button text.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldenor.sxzh.R;

/**
 * A page of the server: the detail URL (my center's title page), whose right button switches to
 * the rank URL and back; without a detail URL the rank URL alone, under the given title.
 */
public class CMWmlMycenterFragment extends BaseFragment {

	private WebView mWebView = null;
	/**
	 * True while the rank page is shown; it starts false to match the first load of the detail
	 * page.
	 */
	private boolean mRank = false;

	public static CMWmlMycenterFragment newInstance(String detailUrl, String rankUrl) {
		return newInstance(detailUrl, rankUrl, null);
	}

	public static CMWmlMycenterFragment newInstance(String detailUrl, String rankUrl, String title) {
		CMWmlMycenterFragment f = new CMWmlMycenterFragment();
		Bundle bd = new Bundle();
		bd.putString("detail", detailUrl);
		bd.putString("rank", rankUrl);
		bd.putString("title", title);
		f.setArguments(bd);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wmlparse, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLeftBack();
		mWebView = (WebView) getView().findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to another app.
		mWebView.setWebViewClient(new WebViewClient());
		final Bundle bd = getArguments();
		// The default "" makes a missing or null detail URL count as empty, which selects the
		// single-page mode.
		if (bd.getString("detail", "").length() == 0) {
			setTitle(bd.getString("title"));
			setRightNaviNone();
			mWebView.loadUrl(bd.getString("rank"));
			return;
		}
		setTitle(R.string.mtitle);
		setRightNaviTxt(getString(R.string.ranking));
		setRightOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title names the page now shown, and the button names the other page. On the
				// first tap mRank becomes true, the title reads ranking, the button reads mtitle,
				// and the rank URL loads.
				mRank = !mRank;
				setTitle(mRank ? R.string.ranking : R.string.mtitle);
				setRightNaviTxt(getString(mRank ? R.string.mtitle : R.string.ranking));
				mWebView.loadUrl(bd.getString(mRank ? "rank" : "detail"));
			}
		});
		mWebView.loadUrl(bd.getString("detail"));
	}

	@Override
	public void onDestroyView() {
		// The WebView is destroyed with the view, since a later onActivityCreated makes a new one.
		mWebView.destroy();
		super.onDestroyView();
	}
}
