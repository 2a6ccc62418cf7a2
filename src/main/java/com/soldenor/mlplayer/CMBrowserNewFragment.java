/*
 * Shows a category as a set of swipeable list pages under a tab strip, plus a three-level
 * classification popup that opens filtered course lists. CMBrowserNewFragment resolves its
 * category item from CMCategory using the index and optional child index in its arguments.
 * MyAdapter then creates one page per front child, or a single page for the two negative special
 * indices, and caches each page by position. Each CMBrowserInnerFragment page owns a
 * BrowserAdapter whose CMBrowser handler fetches rows and banner items; the adapter's refresh and
 * load-more callbacks reach the page through a weak reference, and the finish callbacks redraw the
 * list, banner and empty view. Picking a popup leaf, or a first-level entry without children,
 * pushes a new CMBrowserNewFragment in CLASSIFY mode with that category's ID.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.train.CMMyTrainListFragment;
import com.soldenor.mlplayer.train.CMSignInfoFragment;
import com.soldenor.mlplayer.ui.GridViewCustom;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.sxzh.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

/**
 * Arguments must come from one of the newInstance factories. onCreate reads them and resolves
 * mItem, and onActivityCreated then relies on mItem and index to build the pager, the title-bar
 * buttons and the popup. The fragment-result callback lets a sign-in result open its details.
 */
public class CMBrowserNewFragment extends BaseFragment implements BaseActivity.OnFragmentResultListener
{
	/**
	 * With this index the screen shows one course page requested with an empty ID, so LoadData
	 * calls RequestPisitionCourse, and the tab strip is hidden.
	 */
	public static final int POSTS_COURSES = -2;//课程分类
	/**
	 * With this index the screen shows one course page for the categoryid argument;
	 * actionStartClassify uses it for every popup choice.
	 */
	public static final int CLASSIFY = -3;//点击分类进入后的课程列表
	/**
	 * Filled in onActivityCreated with the grandchildren of mItem; these are the entries of the
	 * popup's first-level grid.
	 */
	public List<CMCategoryItem> mClassifyList = new ArrayList<CMCategoryItem>();
	/**
	 * Set by an inner page from setUserVisibleHint when that page becomes visible.
	 */
	public BaseFragment currentInnerFragment = null;
	private MyAdapter mAdapter = null;
	/**
	 * Category node shown here; its children become the tabs. It stays an empty item for
	 * POSTS_COURSES, because onCreate skips the lookup.
	 */
	CMCategoryItem mItem = null;
	/**
	 * Not assigned anywhere else in this class, so the pager opens on page 0.
	 */
	private int mCurCheckPosition = 0;
	/**
	 * Argument text. It is the title for the two special indices, and a "course" substring turns
	 * on the classify button, the popup and shake detection.
	 */
	private String string = "";
	private ViewPagerCustom mViewPager = null;

	private SmartTabLayout rbgTab = null;
	/**
	 * Top-level category position, or POSTS_COURSES or CLASSIFY.
	 */
	private int index = 0;
	/**
	 * -1 means no child index was given; otherwise mItem is the child at this position of the top
	 * item.
	 */
	int childIndex = -1;
	/**
	 * Only read for CLASSIFY screens, together with mCategoryid, which is passed to the single
	 * page.
	 */
	private String mTitle = "";
	private String mCategoryid = "";
	/**
	 * First-level popup entry whose children the second-level list shows; the classify button
	 * resets it to mClassifyList entry 1.
	 */
	private CMCategoryItem nowFirstItem = new CMCategoryItem();
	private LinearLayout mParentLayout;

	/**
	 * Screen for top item index; with POSTS_COURSES the string becomes the title.
	 */
	public static CMBrowserNewFragment newInstance(int index, String string)
	{
		CMBrowserNewFragment f = new CMBrowserNewFragment();

		Bundle bd = new Bundle();
		bd.putInt("index", index);
		bd.putString("string", string);
		f.setArguments(bd);

		return f;
	}

	/**
	 * Screen for the child at childIndex under top item index.
	 */
	public static CMBrowserNewFragment newInstance(int index, int childIndex, String string)
	{
		CMBrowserNewFragment f = new CMBrowserNewFragment();

		Bundle bd = new Bundle();
		bd.putInt("index", index);
		bd.putInt("childIndex", childIndex);
		bd.putString("string", string);
		f.setArguments(bd);

		return f;
	}

	/**
	 * Used for CLASSIFY screens: title goes to the title bar and categoryid selects the courses.
	 */
	public static CMBrowserNewFragment newInstance(int index, String title, String categoryid)
	{
		CMBrowserNewFragment f = new CMBrowserNewFragment();

		Bundle bd = new Bundle();
		bd.putInt("index", index);
		bd.putString("title", title);
		bd.putString("categoryid", categoryid);
		f.setArguments(bd);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		CMCategory pCat = CMCategory.GetInstance();
		Bundle bd = getArguments();
		if (bd != null)
		{
			string = bd.getString("string");
			index = bd.getInt("index");
			// A default of -1 keeps the top-item path when the factory did not store a child
			// index.
			childIndex = bd.getInt("childIndex", -1);
			mTitle = bd.getString("title");
			mCategoryid = bd.getString("categoryid");
		}
		mItem = new CMCategoryItem();
		if (childIndex == -1)
		{
			// GetTopItem is called only so that it fills mItem. The || skips the call for
			// POSTS_COURSES, which leaves mItem empty.
			if (index == POSTS_COURSES || pCat.GetTopItem(index, mItem))
			{
			}
		}
		else
		{
			// Fills a temporary top item first, then copies its child into mItem; if the top
			// lookup fails, mItem stays empty.
			CMCategoryItem item = new CMCategoryItem();
			if (pCat.GetTopItem(index, item))
			{
				item.GetChildItem(childIndex, mItem);
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.ui_browser, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Cleared first because this runs again when the view is recreated; without it, entries
		// would be added twice.
		mClassifyList.clear();
		// Walks two levels and appends every grandchild. For example, children A with 2 kids and B
		// with none give a list of A's 2 kids.
		for (int i = 0; i < mItem.ChildItemCount(); i++)//遍历第一级兄弟节点
		{
			CMCategoryItem columnItem = new CMCategoryItem();
			mItem.GetChildItem(i, columnItem);
			if (columnItem.ChildItemCount() > 0)
			{
				for (int j = 0; j < columnItem.ChildItemCount(); j++)//遍历所有二级分类	
				{
					CMCategoryItem classifyItem = new CMCategoryItem();
					columnItem.GetChildItem(j, classifyItem);
					mClassifyList.add(classifyItem);
				}
			}
		}

		if (index == POSTS_COURSES || index == CLASSIFY || childIndex != -1 || mItem != null || CMCategory.GetInstance().GetTopItem(index, mItem))
		{
			if (childIndex != -1)
			{
				CMCategoryItem item = new CMCategoryItem();
				if (CMCategory.GetInstance().GetTopItem(index, item))
				{
					item.GetChildItem(childIndex, mItem);
				}
			}
			// The pager adapter is kept across view recreation, so its cached pages are reused.
			if (mAdapter == null)
			{
				// The child fragment manager makes the pages children of this fragment, so
				// getParentFragment in a page returns it.
				mAdapter = new MyAdapter(getChildFragmentManager());
			}

			// Inside the main screen no left button is shown; anywhere else the left button is a
			// back button.
			if (getActivity() instanceof CMMainUI)
			{
				setLeftNavNone();
			}
			else
			{
				setLeftBack();
			}

			if (index != POSTS_COURSES && index != CLASSIFY)
			{
				setTitle(mItem.GetTitle());
				// Course screens get two buttons, classify and then search; other screens get
				// search only.
				if (string != null && string.contains("course"))
				{
					// Undone by setLineGone in onDestroyView.
					setLineVisible();
					setRightNaviImg(R.drawable.top_button_classify);
					setRightOnClick(mClassifyListener);

					setRight2NaviImg(R.drawable.top_button_search);
					setRight2OnClick(mSearchListener);
				}
				else
				{
					setRightNaviImg(R.drawable.top_button_search);
					setRightOnClick(mSearchListener);
				}
			}
			else
			{
				setTitle(string);
			}
			// Runs after the branch above, so for CLASSIFY a non-null title argument replaces the
			// string title.
			if (index == CLASSIFY && mTitle != null)
			{
				setTitle(mTitle);
			}
			mViewPager = (ViewPagerCustom) getView().findViewById(R.id.contentViewPagerCourse);
			mViewPager.setAdapter(mAdapter);

			rbgTab = (SmartTabLayout) this.getView().findViewById(R.id.radiogroup);
			// The tab strip takes its labels from MyAdapter.getPageTitle.
			rbgTab.setViewPager(mViewPager);
			mViewPager.setCurrentItem(mCurCheckPosition);
			popup_layout = (LinearLayout) this.getView().findViewById(R.id.popup_layout);
			FrameLayout frameLayout = (FrameLayout) this.getView().findViewById(R.id.tab_layout);
			// Single-page screens hide the tab strip, which fits their empty page titles.
			if (index == CLASSIFY || index == POSTS_COURSES)
			{
				frameLayout.setVisibility(View.GONE);
			}
			else
			{
				frameLayout.setVisibility(View.VISIBLE);
			}
			// Opens the password reset screen after the first login; clearing the flag stops it
			// from opening again on the next view creation.
			if (CMGlobal.getInstance().mLoginUIData.mIsFristLogin)
			{
				CMResetPasswordFragment resetPwdFragment = CMResetPasswordFragment.newInstance();
				((BaseActivity) getActivity()).PushFragmentToDetails(resetPwdFragment);
				CMGlobal.getInstance().mLoginUIData.mIsFristLogin = false;
			}

			// The arrow button ends up hidden in every case.
			mBtnArrow = (LinearLayout) getView().findViewById(R.id.btn_arrow);
			mBtnArrow.setVisibility(View.GONE);
			if (string != null && !string.contains("course"))
			{
				mBtnArrow.setVisibility(View.GONE);
			}
			// Popup views are wired only when string is null or contains "course". Otherwise the
			// popup list fields stay null, and the classify button is not attached either.
			if (string == null || string.contains("course"))
			{
				initPopupLayout(this.getView());
			}
		}
	}

	/**
	 * Container of the classify popup; its visibility is the popup's open state.
	 */
	private LinearLayout popup_layout;
	private ListView mPopupListView;
	private GridView mPopupGridView;
	private PopupFirstClassifyAdapter mPopupFirstClassifyAdapter;
	private PopupSecondClassifyAdapter mPopupSecondClassifyAdapter;
	private LinearLayout mBtnArrow;

	/**
	 * Entry 1 is the default choice, which matches the initial mSelectClassify. With one entry or
	 * none, nowFirstItem stays empty and the second list shows nothing.
	 */
	private void initPopupLayout(View view)
	{
		if (mClassifyList.size() > 1)
		{
			nowFirstItem = mClassifyList.get(1);
		}

		((BaseActivity) getActivity()).setTitleClick(new View.OnClickListener()
		{

			// Tapping the title bar closes the popup.
			@Override
			public void onClick(View v)
			{
				if (popup_layout != null)
				{
					popup_layout.setVisibility(View.GONE);
				}
			}
		});

		mPopupListView = (ListView) view.findViewById(R.id.listview_second);
		mPopupGridView = (GridView) view.findViewById(R.id.gridview_firstClassifying);
		mParentLayout = (LinearLayout) view.findViewById(R.id.parent_layout);
		// Tapping the parent layout also closes the popup.
		mParentLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (popup_layout != null)
				{
					popup_layout.setVisibility(View.GONE);
				}
			}
		});

		mPopupFirstClassifyAdapter = new PopupFirstClassifyAdapter();
		mPopupGridView.setAdapter(mPopupFirstClassifyAdapter);
		mPopupGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
			{
				// The tapped entry is highlighted even when it opens a new screen right away.
				mSelectClassify = position;
				CMCategoryItem firstClassifyItem = mClassifyList.get(position);
				// Entries with children swap the second-level list; entries without children open
				// their course list directly.
				if (firstClassifyItem.ChildItemCount() > 0)
				{
					nowFirstItem = mClassifyList.get(position);
					if (mPopupFirstClassifyAdapter != null)
					{
						mPopupFirstClassifyAdapter.notifyDataSetChanged();
					}
					if (mPopupSecondClassifyAdapter != null)
					{
						mPopupSecondClassifyAdapter.notifyDataSetChanged();
					}
				}
				else
				{
					actionStartClassify(firstClassifyItem.GetTitle(), firstClassifyItem.GetID());
				}
			}
		});
		mPopupSecondClassifyAdapter = new PopupSecondClassifyAdapter();
		mPopupListView.setAdapter(mPopupSecondClassifyAdapter);
	}

	@Override
	public void onOpenLeftMenu()
	{
		super.onOpenLeftMenu();
		if (popup_layout != null)
		{
			popup_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Pushes a CLASSIFY screen whose single page requests courses for id, with title in its title
	 * bar.
	 */
	private void actionStartClassify(final String title, String id)
	{
		BaseFragment fragment = CMBrowserNewFragment.newInstance(CLASSIFY, title, id);
		((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
	}

	/**
	 * First-level grid over mClassifyList; the entry at mSelectClassify is drawn in the activated
	 * state.
	 */
	private class PopupFirstClassifyAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return mClassifyList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			MyWrapper wrapper;
			// Holder pattern: the TextView is looked up once per inflated row and then kept in the
			// view's tag.
			if (convertView == null)
			{
				convertView = getActivity().getLayoutInflater().inflate(R.layout.li_first_classify, parent, false);
				wrapper = new MyWrapper();
				wrapper.tv_first_classify = (TextView) convertView.findViewById(R.id.tv_first_classify);
				convertView.setTag(wrapper);
			}
			else
			{
				wrapper = (MyWrapper) convertView.getTag();
			}
			CMCategoryItem classifyItem = mClassifyList.get(position);
			if (classifyItem.GetTitle() != null)
			{
				wrapper.tv_first_classify.setText(classifyItem.GetTitle());
			}
			// Both branches set the state, because a recycled row still carries its previous
			// state.
			if (position == mSelectClassify)
			{
				wrapper.tv_first_classify.setActivated(true);
			}
			else
			{
				wrapper.tv_first_classify.setActivated(false);
			}

			return convertView;
		}

		private class MyWrapper
		{
			TextView tv_first_classify;
		}
	}

	/**
	 * Selected first-level position; it starts at 1 to match nowFirstItem's default entry.
	 */
	private int mSelectClassify = 1;

	/**
	 * Second-level list with one row per child of nowFirstItem. Each row has its own title and a
	 * grid of that child's children.
	 */
	private class PopupSecondClassifyAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return nowFirstItem.ChildItemCount();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			MyWrapper wrapper;
			if (convertView == null)
			{
				convertView = getActivity().getLayoutInflater().inflate(R.layout.li_second_classify, parent, false);
				wrapper = new MyWrapper();
				wrapper.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				wrapper.gv_classify = (GridViewCustom) convertView.findViewById(R.id.gv_classify);
				wrapper.ly_classify = (LinearLayout) convertView.findViewById(R.id.ly_classify);
				convertView.setTag(wrapper);
			}
			else
			{
				wrapper = (MyWrapper) convertView.getTag();
			}
			// Built fresh on each bind and captured by the listeners below, so a recycled row
			// opens the item it now shows.
			final CMCategoryItem secondItem = new CMCategoryItem();
			nowFirstItem.GetChildItem(position, secondItem);
			if (secondItem.GetTitle() != null)
			{
				wrapper.tv_title.setText(secondItem.GetTitle());
			}

			wrapper.ly_classify.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					actionStartClassify(secondItem.GetTitle(), secondItem.GetID());
				}
			});

			// A new grid adapter on each bind, because the row view may have shown another item
			// before.
			PopupThirdClassifyAdapter popupThirdClassifyAdapter = new PopupThirdClassifyAdapter(secondItem);
			wrapper.gv_classify.setAdapter(popupThirdClassifyAdapter);
			popupThirdClassifyAdapter.notifyDataSetChanged();
			wrapper.gv_classify.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The tapped third-level child is looked up by its grid position.
					CMCategoryItem thirdClassifyItem = new CMCategoryItem();
					secondItem.GetChildItem(position, thirdClassifyItem);
					actionStartClassify(thirdClassifyItem.GetTitle(), thirdClassifyItem.GetID());
				}
			});

			return convertView;
		}

		private class MyWrapper
		{
			TextView tv_title;
			GridViewCustom gv_classify;
			LinearLayout ly_classify;
		}
	}

	/**
	 * Grid of one second-level item's children that shows only titles; taps are handled by the
	 * row's listener.
	 */
	private class PopupThirdClassifyAdapter extends BaseAdapter
	{
		private CMCategoryItem item;

		public PopupThirdClassifyAdapter(CMCategoryItem item)
		{
			this.item = item;
		}

		@Override
		public int getCount()
		{
			return item.ChildItemCount();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			MyWrapper wrapper;
			if (convertView == null)
			{
				convertView = getActivity().getLayoutInflater().inflate(R.layout.li_third_classify, parent, false);
				wrapper = new MyWrapper();
				wrapper.tv_first_classify = (TextView) convertView.findViewById(R.id.tv_first_classify);
				convertView.setTag(wrapper);
			}
			else
			{
				wrapper = (MyWrapper) convertView.getTag();
			}
			CMCategoryItem pChild = new CMCategoryItem();
			item.GetChildItem(position, pChild);
			if (pChild.GetTitle() != null)
			{
				wrapper.tv_first_classify.setText(pChild.GetTitle());
			}

			return convertView;
		}

		private class MyWrapper
		{
			TextView tv_first_classify;
		}
	}

	/**
	 * Shake detection stops whenever this screen pauses; onResume restarts it only under its own
	 * conditions.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		if (CMMainUI.mShakeListerner != null)
		{
			CMMainUI.mShakeListerner.stop();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		CMGeneral general = new CMGeneral();
		// Shake detection runs only on course screens, only while online and only when the shake
		// setting is on.
		if (string != null && string.contains("course") && !general.IsOffline())
		{
			if (CMMainUI.mShakeListerner != null)
			{
				boolean isShake = CMSettings.GetInstance().GetShake();
				if (isShake)
				{
					CMMainUI.mShakeListerner.start();
				}
			}
		}
	}

	private View.OnClickListener mSearchListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			CMGeneral general = new CMGeneral();
			if (general.IsOffline())
			{
				// The networkerr format string gets the search label as its argument.
				Toast.makeText(getActivity(), String.format(getString(R.string.networkerr), getString(R.string.search)), Toast.LENGTH_SHORT).show();
			}
			else
			{

				// Course categories open the new search screen. Everything else opens
				// CMSearchFragment with TYPE_NEWS.
				if (mItem.GetType().equals("course"))
				{
					BaseFragment fragment = CMSearchNewFragment.newInstance(mItem.GetType());
					((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);
				}
				else
				{
					BaseFragment fragment = CMSearchFragment.newInstance(CMSearchFragment.TYPE_NEWS);
					((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);
				}
			}

		}
	};

	/**
	 * Toggles the popup. Opening resets the choice to entry 1, refreshes both lists and scrolls
	 * the second list to its top; closing just hides it.
	 */
	private View.OnClickListener mClassifyListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// nowFirstItem is reset to entry 1 on every tap, whether the popup opens or closes.
			if (mClassifyList.size() > 1)
			{
				nowFirstItem = mClassifyList.get(1);
			}
			if (popup_layout != null && !popup_layout.isShown())
			{
				mSelectClassify = 1;
				popup_layout.setVisibility(View.VISIBLE);
				if (mClassifyList.size() > 1)
				{
					nowFirstItem = mClassifyList.get(1);
				}
				if (mPopupFirstClassifyAdapter != null)
				{
					mPopupFirstClassifyAdapter.notifyDataSetChanged();
				}
				if (mPopupSecondClassifyAdapter != null)
				{
					mPopupSecondClassifyAdapter.notifyDataSetChanged();
				}
				mPopupListView.setSelection(0);
			}
			else if (popup_layout != null && popup_layout.isShown())
			{
				popup_layout.setVisibility(View.GONE);
			}
			if (mPopupFirstClassifyAdapter != null)
			{
				mPopupFirstClassifyAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onDestroyView()
	{

		// Undoes the setLineVisible call from onActivityCreated.
		setLineGone();
		if (mViewPager != null)
		{
			// Detaches the adapter before the pager reference is dropped; the adapter itself is
			// kept for the next view.
			mViewPager.setAdapter(null);
			mViewPager = null;
		}

		if (popup_layout != null)
		{
			popup_layout.setVisibility(View.GONE);
		}
		super.onDestroyView();

	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 2 with Activity.RESULT_OK opens the sign-in info for
		// the returned ID. A null or empty ID is ignored.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK)
		{
			String id = data.getStringExtra("signId");
			if (id != null && id.length() != 0)
			{
				CMSignInfoFragment f = CMSignInfoFragment.newInstance(id, 1, -1);
				((BaseActivity) getActivity()).PushFragmentToDetails(f);
			}
		}
	}

	/**
	 * One list page. The first load begins by posting showHeadViewForRefresh, either from
	 * onSelected when the view exists and holds no data, or from onActivityCreated when mNeedLoad
	 * was set earlier. mAdapter and its handler outlive the view, so rows loaded before are shown
	 * again when the view is recreated.
	 */
	public static class CMBrowserInnerFragment extends PageFragment implements IMCommon.IMUpdateDataListener
	{
		private XListView mlistView = null;
		private BrowserAdapter mAdapter = null;
		private String mType = new String();
		private String mID = new String();
		private CMBrowser mBrowser = null;
		private LinearLayout mEmptyLayout = null;
		/**
		 * Set when the page was selected before it could load; onActivityCreated then starts the
		 * load if there is still no data.
		 */
		boolean mNeedLoad = false;
		/**
		 * Parent's index, so the page knows whether it is one of the special single pages.
		 */
		int index = 0;

		/**
		 * 0 for category requests, 1 for training requests; read from the arguments in
		 * onActivityCreated.
		 */
		private int mMode = 0;

		public CMBrowserInnerFragment(BaseFragment parent)
		{
			super(parent);
		}

		public CMBrowserInnerFragment()
		{
			super();
		}

		/**
		 * Mode 0 page: LoadData requests by type and ID, or position courses when the ID is empty.
		 */
		public static CMBrowserInnerFragment newInstance(BaseFragment parent, String sType, String sID, int index)
		{
			CMBrowserInnerFragment f = new CMBrowserInnerFragment(parent);
			Bundle bd = new Bundle();
			bd.putString("type", sType);
			bd.putString("id", sID);
			bd.putInt("mode", 0);
			bd.putInt("index", index);
			f.setArguments(bd);
			return f;
		}

		/**
		 * Always stores mode 1, so LoadData uses RequestTrain.
		 */
		public static CMBrowserInnerFragment newInstance(BaseFragment parent, String sType, String sID, int index, int mode)
		{
			CMBrowserInnerFragment f = new CMBrowserInnerFragment(parent);
			Bundle bd = new Bundle();
			bd.putString("type", sType);
			bd.putString("id", sID);
			bd.putInt("mode", 1);
			bd.putInt("index", index);
			f.setArguments(bd);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			Bundle bd = getArguments();
			if (bd != null)
			{
				mType = bd.getString("type");
				mID = bd.getString("id");
				index = bd.getInt("index");
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View v = inflater.inflate(R.layout.list, container, false);
			return v;
		}

		@Override
		public void setUserVisibleHint(boolean isVisibleToUser)
		{
			super.setUserVisibleHint(isVisibleToUser);
			// A page that becomes visible registers itself as its parent's current page; under any
			// other parent type nothing happens.
			if (isVisibleToUser)
			{
				if (getParentFragment() != null && getParentFragment() instanceof CMBrowserNewFragment)
				{
					CMBrowserNewFragment fragment = (CMBrowserNewFragment) getParentFragment();
					if (fragment != null)
					{
						fragment.currentInnerFragment = this;
					}
				}

			}
		}

		@Override
		public void selectFirstOfList()
		{
			super.selectFirstOfList();
			if (mlistView != null)
			{
				// Scrolls down a little and then smoothly back to the top; an empty list is left
				// alone.
				if (mlistView.getAdapter().getCount() > 0)
				{
					mlistView.smoothScrollBy(30, 200);
					mlistView.smoothScrollToPosition(0);
				}
			}
		}

		@Override
		public void onDestroyView()
		{
			// Cancels pending requests before the views go away.
			if (mBrowser != null)
			{
				mBrowser.Cancel();
			}
			if (mAdapter.mContenthandler != null)
			{
				mAdapter.mContenthandler.Cancel();
			}

			if (mlistView != null)
			{
				mlistView.setAdapter(null);
				mlistView = null;
			}
			// Drops the adapter's references to the old header views; onActivityCreated sets new
			// ones.
			mAdapter.SetHeadView(null);

			super.onDestroyView();
		}

		@Override
		public void onResume()
		{
			super.onResume();
			if (mAdapter != null)
			{
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);

			mMode = getArguments().getInt("mode", 0);
			mEmptyLayout = getEmptyLayout(1);

			mlistView = (XListView) this.getView().findViewById(R.id.list);
			mlistView.setOnItemClickListener(mClicklistener);

			// The list is passed only for layout parameters; the header is attached by
			// addHeaderView below.
			View mHead = LayoutInflater.from(getActivity()).inflate(R.layout.list_header_browser, mlistView, false);
			mlistView.setPullLoadEnable(true);
			mlistView.setPullRefreshEnable(true);

			// Because the adapter survives view recreation, rows loaded before appear at once.
			if (mAdapter == null)
			{
				mAdapter = new BrowserAdapter(getActivity(), mType, this);
			}
			// The header is added before setAdapter, which older ListView versions require.
			mlistView.addHeaderView(mHead);
			mAdapter.SetHeadView(mHead);
			mAdapter.UpdateHeadView();
			mlistView.setAdapter(mAdapter);
			// The adapter receives the list's refresh and load-more callbacks.
			mlistView.setXListViewListener(mAdapter);
			// No data with a pending load starts the refresh; no data without one shows the empty
			// view; existing data is shown as it is.
			if (mAdapter.getTotalCount() == 0 && mNeedLoad)
			{
				mNeedLoad = false;
				// Posted to the view's message queue so it runs after this setup returns.
				getView().post(new Runnable()
				{
					public void run()
					{
						// Special single pages start with isRefresh true and other pages with
						// false. onRefresh passes the flag to LoadData, where false first sets
						// request type 1.
						if (index == POSTS_COURSES || index == CLASSIFY)
						{
							mAdapter.isRefresh = true;
						}
						else
						{
							mAdapter.isRefresh = false;
						}
						mEmptyLayout.setVisibility(View.GONE);
						if (mlistView != null)
						{
							mlistView.showHeadViewForRefresh();
						}
					}
				});
			}
			else if (mAdapter.getTotalCount() == 0)
			{
				mEmptyLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void emptyRefresh()
		{
			super.emptyRefresh();

			// A retry from the empty view shows the list's refresh header, the same step as the
			// first load.
			mlistView.showHeadViewForRefresh();
		}

		private AdapterView.OnItemClickListener mClicklistener = new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id)
			{
				if (mAdapter != null)
				{
					// Positions come from the list's own adapter, which counts header rows. A
					// header position gives null, which SelectItem ignores.
					mAdapter.SelectItem((TBrowserItem) mlistView.getAdapter().getItem(position));
				}

			}

		};

		/**
		 * Starts a request with mAdapter's CMBrowser, creating it on first use. With bRefresh
		 * false, request type 1 is set first and the list is redrawn right after the request
		 * starts. Mode 1 always switches to type 0 and asks for training data.
		 */
		public void LoadData(boolean bRefresh)
		{

			if (mAdapter.mContenthandler == null)
			{
				mAdapter.mContenthandler = new CMBrowser(this);
			}
			mAdapter.mContenthandler.SetListener(this, null); // 返回后重设监听事件

			// Kept in mBrowser so that onDestroyView can cancel it.
			mBrowser = (CMBrowser) mAdapter.mContenthandler;
			if (!bRefresh)
			{
				mBrowser.SetRequestType(1);
			}
			if (mMode == 1)
			{
				mBrowser.SetRequestType(0);
				mBrowser.RequestTrain(mType, mID);
			}
			else
			{
				// An empty ID, which POSTS_COURSES pages pass, asks for position courses instead.
				if (mID.equals(""))
				{
					mBrowser.RequestPisitionCourse();
				}
				else
				{
					mBrowser.Request(mType, mID);
				}
			}
			if (!bRefresh)
			{
				mAdapter.notifyDataSetChanged();
			}
		}

		public void OnUpdateDataProgress(int nPercent)
		{
		}

		/**
		 * Called when a request ends; views are touched only while the view exists. It stops both
		 * spinners, redraws rows and banner, and shows the empty view when nothing was loaded.
		 */
		@Override
		public void OnUpdateDataFinish(int Result)
		{
			cancelWait();
			if (getView() != null)
			{
				mlistView.stopLoadMore();
				mlistView.stopRefresh();
				mAdapter.notifyDataSetChanged();
				mAdapter.UpdateHeadView();
				if (!mType.equals("course"))
				{
					mlistView.setDividerHeight(1);
				}
				mNeedLoad = false;
				// getTotalCount includes banner items, so a page with banners only is not treated
				// as empty.
				if (mAdapter != null && mAdapter.getTotalCount() <= 0)
				{
					mEmptyLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					mEmptyLayout.setVisibility(View.GONE);
				}
				showCallbackMsg(Result);
			}
		}

		/**
		 * If the view exists and holds no data, the load starts now. Otherwise mNeedLoad is set,
		 * and onActivityCreated acts on it only when the data count is still zero.
		 */
		@Override
		protected void onSelected()
		{
			if (getView() != null && mAdapter.getTotalCount() == 0)
			{
				mNeedLoad = false;
				getView().post(new Runnable()
				{
					public void run()
					{
						if (index == POSTS_COURSES || index == CLASSIFY)
						{
							mAdapter.isRefresh = true;
						}
						else
						{
							mAdapter.isRefresh = false;
						}
						mEmptyLayout.setVisibility(View.GONE);
						if (mlistView != null)
						{
							mlistView.showHeadViewForRefresh();
						}
					}
				});
			}
			else
			{
				mNeedLoad = true;
			}
		}

	}

	/**
	 * Page adapter for the outer pager, which caches pages by position in mFragments.
	 * FragmentPagerAdapter calls getItem only for positions whose fragment is not already in the
	 * fragment manager, and the cache hands back the same instance for a position.
	 */
	private class MyAdapter extends FragmentPagerAdapter
	{
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		public MyAdapter(FragmentManager fm)
		{
			super(fm);
		}

		private Fragment newItem(int position)
		{
			Fragment fragment;
			if (index == POSTS_COURSES)
			{
				fragment = CMBrowserInnerFragment.newInstance(CMBrowserNewFragment.this, "course", "", index);
			}
			else if (index == CLASSIFY)
			{
				fragment = CMBrowserInnerFragment.newInstance(CMBrowserNewFragment.this, "course", mCategoryid, index);
			}
			else
			{
				CMCategoryItem pChild = new CMCategoryItem();
				// A child whose ID is "11" gets the training list page; other children get a
				// browser page with the child's type and ID.
				if (mItem.GetChildItem(position, pChild) && pChild.GetID().equals("11"))
				{
					fragment = CMMyTrainListFragment.newInstance(1);
				}
				else
				{
					String id = pChild.GetID();
					fragment = CMBrowserInnerFragment.newInstance(CMBrowserNewFragment.this, mItem.GetType(), id, index);
				}
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			String title;
			// Special single pages have empty titles; their tab strip is hidden anyway.
			if (index != POSTS_COURSES && index != CLASSIFY)
			{
				CMCategoryItem pChild = new CMCategoryItem();
				mItem.GetChildItem(position, pChild);
				title = pChild.GetTitle();
			}
			else
			{
				title = "";
			}
			return title;
		}

		@Override
		public Fragment getItem(int position)
		{
			if (mFragments.size() > position)
			{
				Fragment fragment = mFragments.get(position);
				if (fragment != null)
				{
					return fragment;
				}
			}

			// Pads the list with nulls up to position. For example, with size 1 and position 3,
			// three nulls are added and slot 3 is then filled.
			while (mFragments.size() <= position)
			{
				mFragments.add(null);
			}
			Fragment newItem = newItem(position);
			mFragments.set(position, newItem);
			return newItem;
		}

		@Override
		public int getCount()
		{
			// Special indices have exactly one page; other screens count with FrontChildItemCount,
			// not ChildItemCount.
			if (index == POSTS_COURSES || index == CLASSIFY)
			{
				return 1;
			}
			else
			{
				return mItem.FrontChildItemCount();
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
		}
	}

	/**
	 * List adapter built on ItemAdapter, plus a banner header and the pull-to-refresh callbacks.
	 * mContenthandler supplies rows and head items. mHeadIndex tracks the banner page and is
	 * shared by the page listener, the indicator and the banner click.
	 */
	public static class BrowserAdapter extends ItemAdapter implements ViewPager.OnPageChangeListener, XListView.IXListViewListener
	{
		private int mCurPos = -1;
		View mHead = null;
		ViewPagerCustom mFlipper = null;
		TextView mHeadTitle = null;
		RadioGroup mHeadRadio = null;
		String mStype = new String();
		int mHeadIndex = 0;
		Animation[] mAnims = new Animation[4];

		/**
		 * A weak reference, so the adapter does not keep the page alive; onRefresh dereferences
		 * it.
		 */
		WeakReference<CMBrowserInnerFragment> fragWeak = null;

		/**
		 * Passed to LoadData by the next pull, then set to true after each pull.
		 */
		public boolean isRefresh = false;

		public BrowserAdapter(Context c, String str, CMBrowserInnerFragment fragment)
		{
			super(c, str);
			this.mStype = str;
			this.fragWeak = new WeakReference<CMBrowserNewFragment.CMBrowserInnerFragment>(fragment);
			mAnims[0] = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right);
			mAnims[1] = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_left);
			mAnims[2] = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left);
			mAnims[3] = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_right);
		}

		public void SetCurPos(int npos)
		{
			mCurPos = npos;
		}

		public int GetCurPos()
		{
			return mCurPos;
		}

		public int getTotalCount()
		{
			// Rows plus banner items; for example, 10 rows and 3 banners give 13. The total is
			// zero before any handler exists.
			return mContenthandler == null ? 0 : mContenthandler.size() + mContenthandler.head_size();
		}

		/**
		 * Null clears every header reference. A real view has its banner parts looked up, and the
		 * banner stays hidden until UpdateHeadView shows it.
		 */
		public void SetHeadView(View head)
		{
			if (head != null)
			{
				mHead = head.findViewById(R.id.head);
				if (mHead != null)
				{
					mFlipper = (ViewPagerCustom) mHead.findViewById(R.id.headfliper);
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFlipper.getLayoutParams();
					// The banner height is 17/32 of the screen width, using integer division; for
					// example, a width of 1080 gives 573.
					params.height = (CMGlobal.mWidth * 17) / 32;
					mFlipper.setLayoutParams(params);

					mHeadTitle = (TextView) mHead.findViewById(R.id.headtitle);
					mHeadRadio = (RadioGroup) mHead.findViewById(R.id.headradio);
				}
				else
				{
					mFlipper = null;
					mHeadTitle = null;
					mHeadRadio = null;
				}
				mHead.setVisibility(View.GONE);
			}
			else
			{
				mHead = null;
				mFlipper = null;
				mHeadTitle = null;
				mHeadRadio = null;
			}
		}

		/**
		 * Rebuilds the banner from the handler's head items on every call, with a new pager
		 * adapter, one indicator radio per item and the title of the current page. The banner is
		 * hidden when there is no handler or no head item.
		 */
		public void UpdateHeadView()
		{
			if (mContenthandler == null)
			{
				if (mHead != null)
				{
					mHead.setVisibility(View.GONE);
				}
			}
			else
			{
				int count = mContenthandler.head_size();
				if (count > 0 && mHead != null)
				{
					mHead.setVisibility(View.VISIBLE);
					// This MyAdapter is the inner banner adapter, not the outer page adapter.
					MyAdapter adapter = new MyAdapter();
					mHeadRadio.removeAllViews();
					// A page past the new banner count starts the banner again.
					if (mHeadIndex >= count)
						mHeadIndex = 0;
					for (int i = 0; i < count; i++)
					{
						TBrowserItem item = mContenthandler.head_get(i);
						adapter.addItem(item.GetLargeimage());
						RadioButton radio = (RadioButton) mInflater.inflate(R.layout.radio_head, mHeadRadio, false);
						mHeadRadio.addView(radio, i);
						if (mHeadIndex == i)
						{
							mHeadTitle.setText(item.GetTitle());
						}
					}
					// A single banner cannot be swiped.
					if (count == 1)
					{
						mFlipper.setSwipable(false); // 只有一张 图片不滑动
					}
					else
					{
						mFlipper.setSwipable(true);
					}
					mFlipper.setAdapter(adapter);
					// This adapter listens so that onPageSelected keeps the index, the indicator
					// and the title in step.
					mFlipper.setOnPageChangeListener(this);
					mFlipper.setCurrentItem(mHeadIndex);
					// Clicking the radio button checks the indicator for the current banner page.
					// mHeadIndex is less than the number of head items here.
					mHeadRadio.getChildAt(mHeadIndex).performClick();
				}
				else if (mHead != null)
				{
					mHead.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Banner pager adapter over image URLs, with one ImageView per page.
		 */
		class MyAdapter extends PagerAdapter
		{

			private ArrayList<String> mList = new ArrayList<String>();

			public void clearItem()
			{
				if (mList != null)
				{
					mList.clear();
				}
			}

			public void addItem(String v)
			{
				mList.add(v);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object)
			{
				((ViewPager) container).removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				String v = mList.get(position);
				ImageView imgView = (ImageView) mInflater.inflate(R.layout.list_header_image, container, false);

				// Loads the image for the URL, with image_defpicbig as the default drawable.
				WebImageCache.getInstance().loadBitmap(imgView, v, R.drawable.image_defpicbig);
				((ViewPager) container).addView(imgView);
				imgView.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Opens the banner at mHeadIndex, the page last selected, rather than the
						// position this view was made for. Course banners store the handler and
						// the item globally before the course screen opens.
						TBrowserItem item = mContenthandler.head_get(mHeadIndex);
						// 如果是课程直接进课程详情
						if (item.GetFlag().equals("course"))
						{
							CMGlobal.getInstance().mBrowserUIData.browser = mContenthandler;
							CMGlobal.getInstance().mBrowserUIData.item = item;
							CMCourseInfoFragment fragment = CMCourseInfoFragment.newInstance(-1, item.GetID(), item.GetModel());
							((BaseActivity) mInflater.getContext()).PushFragmentToDetails(fragment);
						}
						else
						{
							CMGlobal.getInstance().NavgateItem(mInflater.getContext(), item, -1); // 广告进入具体类
						}
					}
				});
				return imgView;
			}

			@Override
			public int getCount()
			{
				return mList.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1)
			{
				// instantiateItem returns the view itself, so identity decides.
				return arg0 == arg1;
			}

		}

		public void onPageScrollStateChanged(int arg0)
		{

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{

		}

		@Override
		public void onPageSelected(int position)
		{
			// The indicator is checked by clicking its radio, and the title follows the new page.
			mHeadIndex = position;
			mHeadRadio.getChildAt(mHeadIndex).performClick();
			TBrowserItem item = mContenthandler.head_get(mHeadIndex);
			mHeadTitle.setText(item.GetTitle());
		}

		@Override
		public void OnFinish(int Result, int nID)
		{
			super.OnFinish(Result, nID);
			// The banner is rebuilt only when the result is 0.
			if (Result == 0)
				UpdateHeadView();
		}

		/**
		 * Stores the handler globally for every call. Course details open only for course items
		 * with model 0; any other item, including other course models, goes to NavgateItem. A null
		 * item does nothing beyond storing the handler.
		 */
		public void SelectItem(TBrowserItem item)
		{
			CMGlobal.getInstance().mBrowserUIData.browser = mContenthandler;

			if (item != null)
			{
				if(item.GetFlag().equals("course")&&item.GetModel() == 0){
					CMGlobal.getInstance().mBrowserUIData.browser = mContenthandler;
					CMGlobal.getInstance().mBrowserUIData.item = item;
					CMCourseInfoFragment fragment = CMCourseInfoFragment.newInstance(-1, item.GetID(), item.GetModel());
					((BaseActivity) mInflater.getContext()).PushFragmentToDetails(fragment);
				}else{
				CMGlobal.getInstance().NavgateItem(mInflater.getContext(), item, -1);
				}
			}

		}

		@Override
		public void onRefresh()
		{
			// Passes the current flag and then sets it to true, so every later pull passes true.
			fragWeak.get().LoadData(isRefresh);
			fragWeak.get().mEmptyLayout.setVisibility(View.GONE);
			isRefresh = true;
		}

		@Override
		public void onLoadMore()
		{
			if (mContenthandler != null)
			{
				mContenthandler.RequestMore();
			}
		}

		@Override
		public boolean hasMore()
		{
			// Without a handler there is nothing more to load.
			return mContenthandler != null && !mContenthandler.IsEnd();
		}

	}

}
