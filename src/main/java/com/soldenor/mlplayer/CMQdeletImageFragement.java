package com.soldenor.mlplayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.sxzh.R;

/**
 * Shows one picture full size: a web picture, or a picked one ("file://" path), which the title
 * bar's delete button drops by finishing with RESULT_OK.
 */
public class CMQdeletImageFragement extends BaseFragment {

	public static CMQdeletImageFragement newInstance(String url) {
		// A single URL is treated as a one-element array at index 0.
		return newInstance(new String[] { url }, 0);
	}

	/** Shows urls[index], one of the pictures of a page. */
	public static CMQdeletImageFragement newInstance(String[] urls, int index) {
		CMQdeletImageFragement f = new CMQdeletImageFragement();
		Bundle bd = new Bundle();
		// A null array or an index outside it stores "", which later takes the web branch. For
		// example, three urls with index 3 give "".
		bd.putString("url", urls != null && index >= 0 && index < urls.length ? urls[index] : "");
		f.setArguments(bd);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_qdeletimage, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.qa_picture);
		setLeftBack();
		String url = getArguments().getString("url");
		ImageView image = (ImageView) getView().findViewById(R.id.image);
		if (url.startsWith("file://")) {
			image.setImageBitmap(WebImageCache.getBitmapFromFile(url.substring(7)));
			setRightNaviTxt(getString(R.string.qa_delete_picture));
			// The result is set before finish() so the caller sees RESULT_OK as the deletion
			// signal.
			setRightOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((BaseActivity) getActivity()).setFragmentResult(Activity.RESULT_OK);
					finish();
				}
			});
		} else {
			setRightNaviNone();
			WebImageCache.getInstance().loadBitmap(image, url, R.drawable.image_defqapic_fg);
		}
	}
}
