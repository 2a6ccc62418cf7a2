/*
 * Runs a search screen with two views: hot search words scattered as randomly styled text across
 * the pages of a ViewPager, and an autocomplete field offering recent keys. Submitting the field
 * or tapping a word opens CMSearchListFragment for the type read in onCreate. onActivityCreated
 * wires the views and requests hot keys, and both the request's finish callback and a 300 ms
 * delayed post call AddHotKey, which refills MyAdapter and lays out page 0. onResume reloads
 * recent keys into the dropdown. MyAdapter splits the words into pages of eight and fills a page's
 * frame only when that page is selected, while createTextView places a word at a random spot that
 * overlaps none already placed and animates it in from the centre.
 */
package com.soldenor.mlplayer;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMSearch;
import com.soldenor.mlplayer.business.CMSearchHotKey;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.sxzh.R;

import java.util.ArrayList;
import java.util.Random;

import me.maxwin.view.XListView;

public class CMSearchFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {

	/**
	 * The type values travel through newInstance's "type" argument; mType picks which hot-key list
	 * AddHotKey reads and is passed on to CMSearchListFragment.
	 */
	public static final int TYPE_COURSE = 1;
	public static final int TYPE_NEWS = 2;
	public static final int TYPE_QA = 3;

	/**
	 * createTextView picks one text appearance and one colour from these arrays at random for each
	 * word.
	 */
	private static final int[] sFonts = { R.style.text_caption, R.style.text_body_dark, R.style.text_subhead };
	private static final int[] sColors = { R.color.blue_light, R.color.green_light, R.color.red_light, R.color.blue_dark, R.color.green_dark,
			R.color.red_dark, R.color.purple, R.color.orange_light, R.color.orange_dark, R.color.blue_bright, };
	/**
	 * Margin in pixels left free on each side of the pager's visible area when words are placed.
	 */
	private static final int PADDING = 50;
	/**
	 * Words per pager page; getCount and the fill loop in onPageSelected both rely on it.
	 */
	private static final int PAGE_SIZE = 8;
	private AutoCompleteTextView mEditKey = null;
	private XListView mListSearch = null;
	ImageButton mBtnClear = null;

	private ViewPagerCustom mViewPager = null;
	private MyAdapter mAdapter = null;

	private int mType = TYPE_COURSE;
	private CMSearch mSearch = null;
	private CMSearchHotKey mHotKey;
	private MyArrayAdapter<String> mEditAdapter;
	/**
	 * Recent search keys that back mEditAdapter; onResume refills this same list object so the
	 * adapter sees the new contents.
	 */
	private ArrayList<String> mList = null;

	/**
	 * The type is stored under "type", and onCreate reads it back; without arguments mType stays
	 * TYPE_COURSE.
	 */
	public static CMSearchFragment newInstance(int type) {
		CMSearchFragment f = new CMSearchFragment();
		Bundle bd = new Bundle();
		bd.putInt("type", type);
		f.setArguments(bd);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bd = getArguments();
		if (bd != null) {
			mType = bd.getInt("type");
		}

		// The adapter is built before the views exist because onActivityCreated sets it on the
		// pager and reads its page count for the radio buttons.
		mAdapter = new MyAdapter();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ui_search, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CMGeneral general = new CMGeneral();
		// When offline, the screen is finished and a network-error toast naming the search feature
		// is shown.
		if (general.IsOffline()) {
			finish();
			Toast.makeText(getActivity(), String.format(getString(R.string.networkerr), getString(R.string.search)), Toast.LENGTH_SHORT).show();
		}

		mSearch = new CMSearch(this);
		mHotKey = CMSearchHotKey.GetInstance();

		// A Result of 0 rebuilds the word pages from the fresh hot keys; showCallbackMsg gets the
		// result in either case.
		mHotKey.SetListener(new IMCommon.IMUpdateDataListener() {

			@Override
			public void OnUpdateDataProgress(int nPercent) {

			}

			@Override
			public void OnUpdateDataFinish(int Result) {
				if (Result == 0) {
					AddHotKey();
				}
				showCallbackMsg(Result);
			}
		});

		mHotKey.GetHotKey();

		setTitle(R.string.search);
		setLeftBack();
		setRightNaviNone();

		RadioGroup botomRadio = (RadioGroup) getView().findViewById(R.id.botomradio);

		mListSearch = (XListView) getActivity().findViewById(R.id.listSearch);
		// Pull-to-refresh is off and only load-more is enabled.
		mListSearch.setPullRefreshEnable(false);
		mListSearch.setPullLoadEnable(true);

		mEditKey = (AutoCompleteTextView) getActivity().findViewById(R.id.edit);
		mEditKey.setHint(getString(R.string.keywords));

		mBtnClear = (ImageButton) getView().findViewById(R.id.editClear);

		mBtnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditKey.setText("");
			}
		});

		mBtnClear.setVisibility(View.GONE);

		getView().findViewById(R.id.back).setVisibility(View.GONE);

		// The keyboard is hidden first; a blank or all-space key gives a toast, otherwise the
		// trimmed key opens the result list, and returning true consumes the action.
		mEditKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				CMGlobal.HideIME(getActivity(), mEditKey);
				if (mEditKey.getText().toString().trim().length() == 0)
					Toast.makeText(getActivity(), getString(R.string.search_empty), Toast.LENGTH_SHORT).show();
				else
					startSearch(mType, mEditKey.getText().toString().trim(), "");
				return true;
			}
		});

		mEditKey.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Emptying the field brings back the hot-word pager and hides the list and the
				// clear button; the clear button shows only while text exists.
				if (s.toString().length() == 0) {
					mViewPager.setVisibility(View.VISIBLE);
					mListSearch.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
					mBtnClear.setVisibility(View.GONE);

				} else {
					mBtnClear.setVisibility(View.VISIBLE);
				}
			}

		});

		mViewPager = (ViewPagerCustom) getView().findViewById(R.id.contentViewPagerSearch);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(mAdapter);
		// Fills the pages from whatever hot keys are already held without waiting for the request,
		// and the delay gives the pager time to be laid out before createTextView reads its
		// visible rect.
		mViewPager.postDelayed(new Runnable() {

			@Override
			public void run() {
				AddHotKey();
			}
		}, 300);

		// One radio button is inflated for each page the adapter reports at this point.
		botomRadio.removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			RadioButton radio = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.radio_head, botomRadio, false);

			botomRadio.addView(radio, i);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		int count = mSearch.GetRecentKeyCount();
		if (mList == null)
			mList = new ArrayList<String>();
		// The list is cleared before refilling so repeated resumes don't duplicate keys.
		mList.clear();

		for (int i = 0; i < count; i++)
			mList.add(mSearch.GetRecentKeyItem(i));

		// The adapter and listeners are set up only on the first resume; later resumes only
		// notify.
		if (mEditAdapter == null) {
			mEditAdapter = new MyArrayAdapter<String>(getActivity(), R.layout.li_edithistory, mList);
			mEditKey.setAdapter(mEditAdapter);
			mEditKey.setDropDownBackgroundResource(R.drawable.list_bg_light);
			// The dropdown appears after one typed character.
			mEditKey.setThreshold(1);
			mEditKey.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The search uses the field's current text, trimmed.
					final CMSearchListFragment fragment = CMSearchListFragment.newInstance(mType, mEditKey.getText()
							.toString().trim(), "");
					((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);
				}
			});
		}
		mEditAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {

		if (mListSearch != null) {
			mListSearch.setAdapter(null);
			mListSearch = null;
		}
		super.onDestroyView();
	}

	/**
	 * Clearing the adapter also resets isShowed, so onPageSelected(0) at the end draws page 0
	 * again; a type other than the three constants leaves the pager empty.
	 */
	private void AddHotKey() {
		int count = 0;
		mAdapter.clear();
		switch (mType) {
		case TYPE_COURSE:
			count = mHotKey.GetCourseHotKeyItemCount();
			for (int i = 0; i < count; i++)
				mAdapter.addItem(mHotKey.GetCourseHotKeyItem(i));
			break;
		case TYPE_NEWS:
			count = mHotKey.GetNewsHotKeyItemCount();
			for (int i = 0; i < count; i++)
				mAdapter.addItem(mHotKey.GetNewsHotKeyItem(i));
			break;
		case TYPE_QA:
			count = mHotKey.GetQaHotKeyItemCount();
			for (int i = 0; i < count; i++)
				mAdapter.addItem(mHotKey.GetQaHotKeyItem(i));
			break;
		}
		mAdapter.notifyDataSetChanged();
		mAdapter.onPageSelected(0);
	}

	private void startSearch(int type, String stredit, String title) {

		final CMSearchListFragment fragment = CMSearchListFragment.newInstance(type, stredit, title);
		// Clearing the field triggers afterTextChanged, which shows the hot-word pager again
		// before the result fragment is pushed.
		mEditKey.setText("");
		((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);

	}

	/**
	 * The pages are empty FrameLayouts tagged with their position, and the words are added only in
	 * onPageSelected.
	 */
	class MyAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

		private ArrayList<String> mList = new ArrayList<String>();

		/**
		 * index is the page filled last, and isShowed tells whether it has been filled for the
		 * current words.
		 */
		int index = 0;
		boolean isShowed = false;

		public void addItem(String item) {
			mList.add(item);
		}

		public void clear() {
			mList.clear();
			isShowed = false;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			FrameLayout frame = new FrameLayout(getActivity());
			frame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			frame.setTag(position);

			((ViewPager) container).addView(frame);
			return frame;
		}

		@Override
		public int getCount() {
			// Rounds up: 17 words give 2 + 1 = 3 pages, 16 give 2, and none give 0.
			return mList.size() / PAGE_SIZE + (mList.size() % PAGE_SIZE > 0 ? 1 : 0);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

			final int pos = position;
			// Another page than the one filled last is filled anew.
			if (pos != index) {
				index = pos;
				isShowed = false;
			}
			// The frame is found by the position tag set in instantiateItem; if that page isn't
			// instantiated yet, nothing is filled.
			final FrameLayout frame = (FrameLayout) mViewPager.findViewWithTag(pos);
			if (frame == null)
				return;
			frame.post(new Runnable() {
				@Override
				public void run() {
					// isShowed is set on the fill of page index and cleared when the words or the
					// page change. A second call for the same words and page skips the fill.
					if (isShowed == false) {
						isShowed = true;
						frame.removeAllViews();
						SparseArray<Rect> rects = new SparseArray<Rect>();

						// With 11 words, page 1 runs i from 8 to x = 11 because only 3 remain (not
						// more than 8); a counts 0, 1, 2 within the page and keys the rects.
						for (int i = pos * PAGE_SIZE, a = 0, x = (mList.size() - i > PAGE_SIZE ? i + PAGE_SIZE : mList.size()); i < x; i++, a++) {
							TextView view = createTextView(mList.get(i), a, rects);
							frame.addView(view);
							view.setOnClickListener(mTextClicker);
						}

						// Notifies the pager again after the frame's words are in place.
						mAdapter.notifyDataSetChanged();
					}

				}
			});

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	private View.OnClickListener mTextClicker = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			TextView cb = ((TextView) view);
			if (cb != null) {
				// Searches with the tapped word's trimmed text.
				startSearch(mType, cb.getText().toString().trim(), "");
			}
		}
	};

	private TextView createTextView(String text, int position, SparseArray<Rect> rects) {
		Random random = new Random();
		Rect outRect = new Rect();
		// outRect is the pager's visible area in its own coordinates, and rect is the text's
		// bounds measured after the random appearance is set.
		mViewPager.getLocalVisibleRect(outRect);
		Rect rect = new Rect();
		TextView view = new TextView(getActivity());
		view.setPadding(10, 10, 10, 10);
		view.setTextAppearance(getActivity(), sFonts[random.nextInt(sFonts.length)]);
		view.setTextColor(getResources().getColor(sColors[random.nextInt(sColors.length)]));

		view.setText(text);
		view.getPaint().getTextBounds(text, 0, text.length(), rect);

		// These offsets would centre the word, and they serve as the animation's start point.
		int startx = (outRect.width() - rect.width()) / 2;
		int starty = (outRect.height() - rect.height()) / 2;
		int x = 0, y = 0;
		// pick random positions inside the padded area until one overlaps no word already placed
		boolean isIntersect = true;
		while (isIntersect) {
			// With an area 720 wide and a word 100 wide, nextInt(520) + 50 gives x from 50 to 569,
			// so the right edge stays at least 50 from the border; if the word plus twice PADDING
			// fills the area, the bound is not positive and nextInt throws
			// IllegalArgumentException.
			x = random.nextInt(outRect.width() - rect.width() - PADDING * 2) + PADDING;
			y = random.nextInt(outRect.height() - rect.height() - PADDING * 2) + PADDING;
			isIntersect = false;
			// rects.get looks up by key, and the keys are the in-page indices 0, 1, 2 appended in
			// order, so loop index and key agree.
			for (int i = 0; i < rects.size(); i++) {
				Rect r = rects.get(i);
				if (r.intersects(x, y, x + rect.width(), y + rect.height())) {
					isIntersect = true;
					break;
				}
			}
		}
		Rect wordRect = new Rect(x, y, x + rect.width(), y + rect.height());
		rects.append(position, wordRect);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// With TOP|LEFT gravity, the margins put the word's top-left corner at (x, y).
		layoutParams.setMargins(x, y, 10, 10);
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		view.setLayoutParams(layoutParams);
		// The word starts at the centre position, offset by startx - x and starty - y, and moves
		// to its final spot.
		view.setAnimation(getAnimation(startx - x, starty - y));
		return view;
	}

	private static Animation getAnimation(float posFromx, float posFromy) {

		// Starts at an absolute offset and ends at zero relative to the view itself, so it
		// finishes at the laid-out position after one second of ease-in-out.
		Animation anim = new TranslateAnimation(Animation.ABSOLUTE, posFromx, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, posFromy,
				Animation.RELATIVE_TO_SELF, 0.0f);
		anim.setDuration(1000);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		return anim;
	}

	/**
	 * These callbacks belong to the listener handed to CMSearch and do nothing here.
	 */
	@Override
	public void OnUpdateDataProgress(int nPercent) {

	}

	@Override
	public void OnUpdateDataFinish(int Result) {

	}

}
