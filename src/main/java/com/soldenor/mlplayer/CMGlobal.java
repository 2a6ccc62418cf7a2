/*
 * Keeps one CMGlobal, reached through getInstance, whose UIData objects carry items and lists from
 * the screen that picks them to the screen that shows them: NavgateItem stores a course in
 * mBrowserUIData, which CMCourseInfoFragment reads back. The static mApp must be set before the
 * first instance is made, since the constructor, IsPad and readPropertiesURL all read resources
 * through it. The settings file is read once, on the first lookup, and kept. The remaining helpers
 * start dial and SMS screens, hide the keyboard and report screen size.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMContenthandler;
import com.soldenor.mlplayer.business.CMExamList;
import com.soldenor.mlplayer.business.CMExerciseList;
import com.soldenor.mlplayer.business.CMQAList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.business.TExamListItem;
import com.soldenor.mlplayer.business.TExerciseListItem;
import com.soldenor.mlplayer.business.TQAItem;
import com.soldenor.mlplayer.business.TSurveyListItem;
import com.soldenor.mlplayer.utils.FileUtils;
import com.soldenor.sxzh.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The application's shared state: the data one screen hands to the next, the settings file and a
 * few helpers. CMMPlayer makes the one instance.
 */
public class CMGlobal {

	/**
	 * Read by getScreenSize, IsPad, readPropertiesURL and FavoriteItem's callers' resources; null
	 * until it is set.
	 */
	public static CMMPlayer mApp;
	public static int mWidth = 0;
	public static int mHeight = 0;
	/**
	 * Set by the constructor, so getInstance returns whichever instance was made last.
	 */
	private static CMGlobal sInstance;

	/** The fragment a phone's detail activity is to host. */
	public BaseFragment mDetailFragment = null;

	public static class LoginUIData {
		public boolean mIsFristLogin = false;
		public String mUpdateUrl = "";
	}

	public static class BrowserUIData {
		public CMContenthandler browser = null;
		public TBrowserItem item = null;
		public String sFlag = null;
	}

	public static class WmlUIData {
		public TBrowserItem item = null;
	}

	public static class PlayUIData {
		public TCoursewareItem item = null;
	}

	public static class QaUIData {
		public CMQAList qaList = null;
		public TQAItem item = null;
	}

	public static class ExamExeciseUIData {
		public TSurveyListItem surveyitem = null;
		public TExamListItem examitem = null;
		public TExerciseListItem exciseitem = null;
		public CMExamList examelist = null;
		public CMExerciseList exexiselist = null;
		public int examcount = 0;
		public int examduration = 0;
		public String examanswers = null;
	}

	/**
	 * Each holder is made once per instance; screens overwrite its fields rather than replacing
	 * it.
	 */
	public LoginUIData mLoginUIData = new LoginUIData();
	public BrowserUIData mBrowserUIData = new BrowserUIData();
	public WmlUIData mWmlUIData = new WmlUIData();
	public PlayUIData mPlayUIData = new PlayUIData();
	public QaUIData mQaUIData = new QaUIData();
	public ExamExeciseUIData mExamExeciseUIData = new ExamExeciseUIData();

	/**
	 * Activities added by AddCurContext and removed by DelCurContext; remove takes one matching
	 * entry, so each add needs its own delete.
	 */
	private final ArrayList<Activity> mContexts = new ArrayList<Activity>();
	private Properties mProperties = null;

	public CMGlobal() {
		sInstance = this;
		getScreenSize();
	}

	public static CMGlobal getInstance() {
		if (sInstance == null)
			sInstance = new CMGlobal();
		return sInstance;
	}

	public boolean IsPad() {
		// Both large and extra-large screens count as a pad, since the size values rise with the
		// screen and are compared with at least LARGE.
		int size = mApp.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** A value of the settings file in the assets, or "" when it has none. */
	public String readPropertiesURL(String key) {
		// Loaded only on the first call; if the file cannot be read the error is printed and the
		// empty Properties is kept, so every key then gives "" without another try.
		if (mProperties == null) {
			mProperties = new Properties();
			try {
				InputStream in = mApp.getAssets().open("config.properties");
				mProperties.load(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mProperties.getProperty(key, "");
	}

	public String GetUpdateUrl() {
		return mLoginUIData.mUpdateUrl;
	}

	public void AddCurContext(Activity activity) {
		mContexts.add(activity);
	}

	public void DelCurContext(Activity activity) {
		mContexts.remove(activity);
	}

	public void MakeCall(Context context, String phone) {
		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	public void OpenSMSG(Context context, String phone) {
		context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone)));
	}

	/** Opens an item by its flag and model. */
	public void NavgateItem(Context context, TBrowserItem item, int position) {
		// An unknown flag leaves fragment null, so nothing opens.
		String flag = item.GetFlag();
		BaseFragment fragment = null;
		if (flag.equals("course")) {
			mBrowserUIData.item = item;
			fragment = CMCourseInfoFragment.newInstance(position, item.GetID(), item.GetModel());
		} else if (flag.equals("news")) {
			// Fetched by id: the server counts the view and keeps it in the recent content.
			fragment = CMWmlFragment.newInstance(item.GetID(), null, item.GetTitle(), CMWmlFragment.TYPE_NEWS);
			fragment.getArguments().putString("cTitle", item.GetTitle());
		} else if (flag.equals("survey")) {
			// The cached data of that kind is cleared, so the opened screen does not find the
			// previous item's data.
			mExamExeciseUIData.surveyitem = null;
			fragment = CMSurveyMedelFragment.newInstance(1, 1, item.GetID(), null);
		} else if (flag.equals("exercise")) {
			mExamExeciseUIData.exexiselist = null;
			mExamExeciseUIData.exciseitem = null;
			fragment = CMSurveyMedelFragment.newInstance(1, 2, item.GetID(), null);
		} else if (flag.equals("exam")) {
			mExamExeciseUIData.examelist = null;
			mExamExeciseUIData.examitem = null;
			fragment = CMSurveyMedelFragment.newInstance(1, 3, item.GetID(), null);
		} else if (flag.equals("qa")) {
			mQaUIData.qaList = null;
			mQaUIData.item = null;
			fragment = CMQDetailFragment.newInstance(item.GetID());
		}
		if (fragment != null)
			((BaseActivity) context).PushFragmentToDetails(fragment);
	}

	/** Adds the item to the account's favourites. */
	public void FavoriteItem(final Context context, TBrowserItem item) {
		// A result of 0 shows the success toast; any other result shows the network error.
		item.Favorite(new IMCommon.IMSimpleResultListener() {
			@Override
			public void OnRequestFinish(int Result) {
				Toast.makeText(context, Result == 0 ? R.string.favorite_success : R.string.networkerr,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void getScreenSize() {
		DisplayMetrics dm = mApp.getResources().getDisplayMetrics();
		// Pixels in the orientation of the moment; the values change only when this runs again.
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;
	}

	public static void HideIME(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Does nothing when there is no input service or no view.
		if (imm != null && view != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** Lets go of a view's background image. */
	public static void RecycleBmp(View view) {
		if (view != null)
			view.setBackgroundDrawable(null);
	}

	/** Makes sure the download folder is there. */
	public static void makeDownloadDir() {
		new File(FileUtils.getDownloadDir()).mkdirs();
	}
}
