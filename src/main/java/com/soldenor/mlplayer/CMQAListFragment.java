/*
 * Shows the question-and-answer list screen: a host fragment holds a pager of inner list
 * fragments, and each page fills a CMQAList handler according to the host's mType and category
 * fields. In the all-questions mode, tapping the title opens a popup of categories loaded from the
 * shared CMQACategory singleton. Picking an entry there rewrites mType, cmqaCategoryId and the
 * title, then asks the current page to show its refresh header. The right-hand button opens a menu
 * for asking a question, viewing one's own items or searching. Pages read the host's fields
 * through mParent each time they load, so those fields must be set before loadData is called.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMQACategory;
import com.soldenor.mlplayer.business.CMQACategoryItem;
import com.soldenor.mlplayer.business.CMQAList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TQAItem;
import com.soldenor.mlplayer.ui.GridViewCustom;
import com.soldenor.mlplayer.ui.LinearLayoutCustom;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.sxzh.R;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class CMQAListFragment extends BaseFragment {
	private SmartTabLayout rbgTab = null;
	/**
	 * Index of the page treated as current when a category choice or the ask dialog's result must
	 * reach the visible list.
	 */
	private int mCurCheckPosition = 0;
	/**
	 * Display modes read by MyAdapter for page count and titles, and by QAAdapter.LoadData to pick
	 * the query; TYPE_QUESTIONBYCATEGORY is set when a category is picked from the popup.
	 */
	public static final int TYPE_ALL = 0;
	public static final int TYPE_MY = 1;
	public static final int TYPE_CATEGORY = 2;
	public static final int TYPE_QUESTIONBYCATEGORY = 3;
	/**
	 * Package-private so the nested page fragment can read it, and reset it to TYPE_ALL, through
	 * mParent.
	 */
	int mType = 0;
	/**
	 * Filled from the arguments only in TYPE_CATEGORY mode and passed to GetByCategory.
	 */
	private String mCategory = new String();
	private MyAdapter mAdapter = null;
	private ViewPagerCustom mViewPager = null;
	private PopupWindow mPopMenu = null;
	private View viewTitle = null;
	private PopupWindow mPopupWindow;
	LinearLayoutCustom flingcontainer;
	private CMQACategory cmqaCategory;
	/**
	 * Null means no category filter. The popup compares a tapped entry's ID with this value, so
	 * tapping the current selection only closes the popup.
	 */
	private String cmqaCategoryId; // 用于分类过滤
	private PopupListViewAdapter mPopupListViewAdapter;

	/**
	 * The category is stored only when it is non-empty, so for null or "" the argument is absent
	 * and reading it later yields null.
	 */
	public static CMQAListFragment newInstance(int nType, String sCategory,
			String title) {
		CMQAListFragment f = new CMQAListFragment();
		// Supply index input as an argument.
		Bundle bd = new Bundle();
		bd.putInt("type", nType);
		bd.putString("title", title);
		if (sCategory != null && sCategory.length() > 0) {
			bd.putString("category", sCategory);
		}

		f.setArguments(bd);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate rather than with the view, so the adapter and its cached pages
		// outlive a view rebuild; the child manager is used because the pages are nested
		// fragments.
		mAdapter = new MyAdapter(getChildFragmentManager());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ui_qalist, container, false);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetches categories only while the shared singleton holds none, so returning to this
		// screen does not refetch data that is already loaded.
		if (CMQACategory.GetInstance().GetItemCount() == 0) {
			CMQACategory.GetInstance().UpdateData();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		rbgTab = (SmartTabLayout) getView().findViewById(R.id.radiogroup);
		viewTitle = getView().findViewById(R.id.titlebar);
		mViewPager = (ViewPagerCustom) getView().findViewById(
				R.id.contentViewPagerQA);
		flingcontainer = (LinearLayoutCustom) getView().findViewById(
				R.id.flingcontainer);
		Bundle bd = getArguments();
		if (bd != null) {
			mType = bd.getInt("type");
			String mTitle = bd.getString("title");
			// Only the all-questions mode gets the category title dropdown, the right-hand menu
			// and a hidden tab strip.
			if (mType == TYPE_ALL) {
				if (mTitle == null || mTitle.length() == 0)
					setTitle(R.string.allquestion);
				else
					setTitle(mTitle);
				setTitleDrawable(R.drawable.top_ic_arrow_white);
				setTitleOnclickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Retries the category fetch when a tap finds no items and no request
						// running, calling Cancel before UpdateData; the popup still opens and
						// fills once the data arrives.
						if (cmqaCategory.GetItemCount() == 0
								&& !cmqaCategory.IsRunning()) {
							cmqaCategory.Cancel();
							cmqaCategory.UpdateData();
						}
						v.setSelected(true);
						if (mPopupWindow != null)
							mPopupWindow.showAsDropDown(v);
					}
				});
				setRightNaviImg(R.drawable.top_but_more);
				setRightOnClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openPopMenu(v);
					}
				});
				rbgTab.setVisibility(View.GONE);
				cmqaCategory = CMQACategory.GetInstance();
				// The listener goes on the process-wide singleton, so it can fire after this view
				// is gone; the getView() check drops such late callbacks.
				cmqaCategory
						.SetListener(new IMCommon.IMUpdateDataListener() {
							@Override
							public void OnUpdateDataProgress(int nPercent) {
							}

							@Override
							public void OnUpdateDataFinish(int Result) {
								if (getView() == null) {
									return;
								}
								// Result codes 0 and 4 both count as success here; any other code
								// shows the network error toast.
								if (Result != 0 && Result != 4) {
									Toast.makeText(getActivity(),
											getString(R.string.networkerr),
											Toast.LENGTH_SHORT).show();
								} else {
									// Builds the title list with the "all" entry first, followed
									// by each top-level category title trimmed, in singleton
									// order.
									List<String> list = new ArrayList<String>();
									list.add(getResources().getString(
											R.string.allseletor));
									for (int i = 0; i < cmqaCategory
											.TopItemCount(); i++) {
										list.add(cmqaCategory
												.GetTopItem(i)
												.GetCategoryTitle()
												.trim());
									}
									updatePopCenter(list);
								}
							}
						});
				// Must run after cmqaCategory is assigned, because PopupListViewAdapter.getCount
				// reads it.
				initPopupWindow();
			} else if (mType == TYPE_MY) {
				setTitle(R.string.myqa);
				setRightNaviNone();
				rbgTab.setVisibility(View.VISIBLE);
			} else if (mType == TYPE_CATEGORY) {
				mCategory = bd.getString("category");
			}
			// Every mode attaches the pager; setViewPager links the tab strip, which only TYPE_MY
			// shows, to page titles from getPageTitle.
			mViewPager.setAdapter(mAdapter);
			mViewPager.setCurrentItem(mCurCheckPosition);
			rbgTab.setViewPager(mViewPager);
		}
		// Inside the main activity the screen has no back button; pushed anywhere else it gets
		// one.
		if (getActivity() instanceof CMMainUI) {
			setLeftNavNone();
		} else {
			setLeftBack();
		}
	}

	/**
	 * Builds the category popup once: full width, focusable, with a transparent background.
	 * Together with outside-touchable, that background lets taps outside the popup close it.
	 */
	private void initPopupWindow() {
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_qa_classify, flingcontainer, false);
		mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0);
		mPopupWindow.setBackgroundDrawable(dw);
		ListView listView = (ListView) contentView
				.findViewById(R.id.pop_listview);
		// Taps on the empty area or the outer layout close the popup, just as an outside tap does.
		contentView.findViewById(R.id.empty_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mPopupWindow != null)
							mPopupWindow.dismiss();
					}
				});
		mPopupListViewAdapter = new PopupListViewAdapter();
		listView.setAdapter(mPopupListViewAdapter);

		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Clears the selected state that the title click handler set before showing the
				// dropdown.
				setTitleSelected(false);
			}
		});

		contentView.findViewById(R.id.parent_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mPopupWindow != null)
							mPopupWindow.dismiss();
					}
				});
	}

	@SuppressLint("InflateParams")
	private void openPopMenu(View v) {
		if (mPopMenu == null) {
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.pop_right, null);
			ListView listView = (ListView) view.findViewById(R.id.listview);
			mPopMenu = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopMenu.setOutsideTouchable(true);
			mPopMenu.setFocusable(true);
			mPopMenu.setBackgroundDrawable(new ColorDrawable(0));

			listView.setAdapter(new PopAdapterRight(getActivity(),
					R.array.pop_qa_list));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					PopAdapterRight.PopItem item = (PopAdapterRight.PopItem) parent.getAdapter().getItem(
							position);
					switch (item.titleId) {
					case R.string.qaask: {
						// When offline, the error toast formats networkerr with the quesqa label
						// and returns before dismiss, so the menu stays open.
						CMGeneral general = new CMGeneral();
						if (general.IsOffline()) {
							Toast.makeText(
									getActivity(),
									String.format(
											getString(R.string.networkerr),
											getString(R.string.quesqa)),
									Toast.LENGTH_SHORT).show();
							return;
						}

						// The ask dialog uses request code 3 and reports to the current page; that
						// page's onFragmentResult resets the screen to all questions on RESULT_OK.
						BaseFragment fragment = CMQAAskFragment.newInstance();
						CMQAListInnerFragment listener = (CMQAListInnerFragment) mAdapter
								.getItem(mCurCheckPosition);
						((BaseActivity) getActivity())
								.startDialogFragmentForResult(fragment, 3,
										listener);
					}
						break;
					case R.string.myqadetail: {
						// Opens a fresh copy of this fragment in TYPE_MY mode, which has three
						// tabbed pages.
						BaseFragment fragment = CMQAListFragment.newInstance(
								TYPE_MY, null, null);
						((BaseActivity) getActivity())
								.PushFragmentToDetails(fragment);
					}
						break;
					case R.string.search: {
						BaseFragment fragment = CMSearchFragment
								.newInstance(CMSearchFragment.TYPE_QA);
						((BaseActivity) getActivity())
								.PushFragmentToDetails(fragment);
					}
						break;
					}
					// Closes the menu after any handled or unmatched item.
					mPopMenu.dismiss();
				}
			});
		}
		// Computed once: screen width minus menu width minus 15 px, so the menu's right edge sits
		// 15 px from the screen edge. For example, 1080 − 400 − 15 = 665; the menu then drops 15
		// px below the title bar.
		if (0 == xoff) {
			CMGlobal.getScreenSize();
			xoff = CMGlobal.mWidth
					- getResources().getDimensionPixelSize(R.dimen.pop_right_width)
					- 15;
		}
		mPopMenu.showAsDropDown(viewTitle, xoff, 15);
	}

	/**
	 * Cached horizontal menu offset; 0 means it has not been computed yet.
	 */
	int xoff = 0;

	@Override
	public void onDestroyView() {
		// Detaches the adapter before the pager reference is dropped, then calls Cancel on the
		// shared category singleton this screen used.
		if (mViewPager != null) {
			mViewPager.setAdapter(null);
			mViewPager = null;
		}
		if (cmqaCategory != null) {
			cmqaCategory.Cancel();
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Keeps its own fragment list so that direct calls such as mAdapter.getItem(mCurCheckPosition)
	 * return the same page instance the pager shows, instead of building a new one.
	 */
	private class MyAdapter extends FragmentPagerAdapter {
		public ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
		/**
		 * Tab titles for TYPE_MY, indexed by page; index 0, 1 and 2 match the mPosition branches
		 * in LoadData.
		 */
		private int[] ids = { R.string.quesqa, R.string.answqa, R.string.pvqa };

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		private Fragment newItem(int position) {
			Fragment fg = CMQAListInnerFragment.newInstance(CMQAListFragment.this,
					position);
			return fg;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f;
			if (mFragments.size() > position) {
				f = mFragments.get(position);
				if (f != null) {
					return f;
				}
			}

			// Pads the list with nulls up to the requested index. A first request for position 2
			// adds three nulls and then fills slot 2.
			while (mFragments.size() <= position) {
				mFragments.add(null);
			}

			f = newItem(position);
			mFragments.set(position, f);
			return f;
		}

		@Override
		public int getCount() {
			// Only TYPE_MY has three pages; every other mode, including the runtime category
			// modes, shows one.
			return mType == TYPE_MY ? 3 : 1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (mType != TYPE_MY) {
				// Single-page modes hide the tab strip, so they need no title.
				return "";
			}

			return getString(ids[position]);
		}
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		ImageView leftimage, qaimage;
		TextView name;
		TextView question;
		TextView pv;
		TextView answer;
		TextView value;
		TextView pubdate;
		TextView resolve;
		View view;
		TextView category;// 问答分类标题
	}

	/**
	 * One pager page: an XListView whose adapter owns a CMQAList handler. Loading is deferred
	 * through mNeedLoad until the page is both selected and laid out.
	 */
	public static class CMQAListInnerFragment extends PageFragment implements
			BaseActivity.OnFragmentResultListener {
		private XListView mlistView = null;
		/**
		 * Created on the first LoadData and reused for later refreshes and load-more calls; it is
		 * cancelled on pause and when the view is destroyed.
		 */
		private CMQAList mContenthandler = null;
		public QAAdapter mAdapter = null;

		int mPosition = 0;

		/**
		 * Public no-argument constructor, as the framework requires when it re-creates a fragment.
		 */
		public CMQAListInnerFragment() {
		}

		public CMQAListInnerFragment(BaseFragment parent) {
			super(parent);
		}

		public static CMQAListInnerFragment newInstance(BaseFragment parent,
				int position) {
			CMQAListInnerFragment f = new CMQAListInnerFragment(parent);
			// Supply index input as an argument.
			Bundle bd = new Bundle();
			bd.putInt("position", position);
			f.setArguments(bd);
			return f;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.list, container, false);
			return v;
		}

		@Override
		public void onDestroyView() {
			// Cancels any in-flight request before the list is detached, so a finishing request
			// does not update a list that is being torn down.
			if (mContenthandler != null) {
				mContenthandler.Cancel();
			}
			if (mlistView != null) {
				mlistView.setAdapter(null);
				mlistView = null;
			}

			super.onDestroyView();
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			mlistView = (XListView) getView().findViewById(R.id.list);
			mAdapter = new QAAdapter(getActivity());
			mlistView.setAdapter(mAdapter);
			mlistView.setOnItemClickListener(mClicklistener);
			mlistView.setXListViewListener(mAdapter);
			mlistView.setPullLoadEnable(true);
			mlistView.setPullRefreshEnable(true);
			mlistView.setEmptyView(getEmptyLayout(1));

			// Runs a load that onSelected deferred because the view did not exist yet. Posting
			// waits until the list is laid out before showing the refresh header.
			mPosition = getArguments().getInt("position");
			if (mNeedLoad && mAdapter.getCount() <= 0) {
				mNeedLoad = false;
				getView().post(new Runnable() {
					@Override
					public void run() {
						mAdapter.isRefresh = false;
						if (mlistView != null) {
							mlistView.showHeadViewForRefresh();
						}
					}
				});
			}
		}

		@Override
		protected void emptyRefresh() {
			// Tapping the empty view shows the refresh header before the base class handles the
			// tap.
			mlistView.showHeadViewForRefresh();
			super.emptyRefresh();
		}

		@Override
		public void onPause() {
			super.onPause();
			// Stops the request and hides the wait indicator while the page is not visible.
			if (mContenthandler != null) {
				mContenthandler.Cancel();
				cancelWait();
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			if (mContenthandler != null) {
				// Re-registers this adapter as the handler's listener, so callbacks after resume
				// reach the page and rows reflect the handler's current contents.
				mContenthandler.SetListener(mAdapter, null, null);
				mAdapter.notifyDataSetChanged();
			}
		}

		public class QAAdapter extends BaseAdapter implements
				IMCommon.IMUpdateDataListener, XListView.IXListViewListener {
			LayoutInflater mInflater = null;
			public boolean isRefresh = false;

			public QAAdapter(Context c) {
				mInflater = LayoutInflater.from(c);
			}

			@Override
			public int getCount() {
				// Reports zero rows until the first LoadData creates the handler.
				return mContenthandler == null ? 0 : mContenthandler.size();
			}

			public Object getItem(int position) {
				// Calls Refresh on the item each time a row is read, including during binding and
				// on clicks.
				TQAItem item = mContenthandler.get(position);
				mContenthandler.Refresh(item);
				return item;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(final int position, View convertView,
					ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.li_qalist, parent,
							false);
					holder = new ViewHolder();

					holder.leftimage = (ImageView) convertView
							.findViewById(R.id.leftimage);
					holder.qaimage = (ImageView) convertView
							.findViewById(R.id.qaimage);
					holder.name = (TextView) convertView.findViewById(R.id.name);
					holder.question = (TextView) convertView
							.findViewById(R.id.question);
					holder.pv = (TextView) convertView.findViewById(R.id.pv);
					holder.answer = (TextView) convertView
							.findViewById(R.id.answer);
					holder.value = (TextView) convertView.findViewById(R.id.value);
					holder.pubdate = (TextView) convertView
							.findViewById(R.id.pubdate);
					holder.resolve = (TextView) convertView
							.findViewById(R.id.resolve);
					holder.view = convertView.findViewById(R.id.vsolve);
					holder.category = (TextView) convertView
							.findViewById(R.id.qacategorytext);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// A null item hides the row and zeroes the divider height; OnUpdateDataFinish sets
				// the divider back to 1.
				TQAItem item = (TQAItem) getItem(position);
				if (null == item) {
					convertView.setVisibility(View.GONE);
					mlistView.setDividerHeight(0);
				} else {
					convertView.setVisibility(View.VISIBLE);
					holder.category.setText(item.GetQcategorytitle());

					// The thumbnail shows only for a non-empty URL; otherwise it is set to GONE so
					// a recycled row does not keep an earlier image.
					if(item.GetThumburl()!= null && !item.GetThumburl().equals("")){
						holder.qaimage.setVisibility(View.VISIBLE);
						WebImageCache.getInstance().loadBitmap(holder.qaimage,
								item.GetThumburl(), 0);
					}else{
						holder.qaimage.setVisibility(View.GONE);
					}
					holder.qaimage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Looks the item up again at click time and opens the image screen
							// with the picture URL, not the thumbnail URL.
							TQAItem item = (TQAItem) getItem(position);
							BaseFragment fragment = CMQdeletImageFragement
									.newInstance(item.GetPic_url());
							((BaseActivity) getActivity())
									.PushFragmentToDetails(fragment);
						}
					});

					if (item.GetIsresolved()) {
						holder.view.setVisibility(View.VISIBLE);
						holder.resolve.setVisibility(View.VISIBLE);
						holder.resolve.setText(getString(R.string.qaresolved));
					} else {
						holder.view.setVisibility(View.GONE);
						holder.resolve.setVisibility(View.GONE);
					}

					if (item != null) {
						WebImageCache.getInstance().loadBitmap(holder.leftimage,
								item.GetQuestioner_icon(),
								R.drawable.image_defuser);
						holder.name.setText(item.GetQuestioner_fullname());
						holder.question.setText(item.GetQuestion());
						// Each count is shown as its label, a space, then the number, e.g. the pv
						// label followed by " 12".
						String sTitle = getString(R.string.qapv);
						sTitle += " " + item.GetPV();
						holder.pv.setText(sTitle);
						sTitle = getString(R.string.answerda);
						sTitle += " " + item.GetAnswercount();
						holder.answer.setText(sTitle);
						// The value badge appears only when the value is positive; zero or less
						// hides it.
						if (item.GetValue() > 0) {
							sTitle = String.valueOf(item.GetValue());
							holder.value.setVisibility(View.VISIBLE);
							holder.value.setText(sTitle);
						} else {
							holder.value.setVisibility(View.GONE);
						}
						holder.pubdate.setText(item.GetPubdate());
					}
				}
				return convertView;
			}

			@Override
			public void OnUpdateDataProgress(int nPercent) {
			}

			@Override
			public void OnUpdateDataFinish(int Result) {
				// Ignores callbacks that arrive after the page's view is gone.
				if (CMQAListInnerFragment.this.getView() == null) {
					return;
				}
				cancelWait();
				if (mlistView != null) {
					mlistView.setDividerHeight(1);
				}
				notifyDataSetChanged();
				// Stops both the load-more and refresh indicators, whichever one started the
				// request.
				mlistView.stopLoadMore();
				mlistView.stopRefresh();
				showCallbackMsg(Result);
			}

			/**
			 * Reads the parent's mType and category fields at call time, so a filter changed in
			 * the popup takes effect on the next load. TYPE_MY picks its query from this page's
			 * index.
			 */
			public void LoadData(boolean bRefresh) {
				if (mContenthandler == null) {
					mContenthandler = new CMQAList();
					mContenthandler.SetListener(this, null, null);
					mContenthandler
							.SetRequestType(1);
				}
				if (mParent instanceof CMQAListFragment) {
					switch (((CMQAListFragment) mParent).mType) {
					case TYPE_ALL:
						mContenthandler.GetNew();
						break;
					case TYPE_MY:
						if (mPosition == 0) {
							mContenthandler.GetMyQuestion();
						} else if (mPosition == 1) {
							mContenthandler.GetMyAnswer();
						} else if (mPosition == 2) {
							mContenthandler.GetMyAttention();
						}
						break;
					case TYPE_CATEGORY:
						mContenthandler
								.GetByCategory(((CMQAListFragment) mParent).mCategory);
						break;
					case TYPE_QUESTIONBYCATEGORY:
						mContenthandler
								.GetAllQAByCategoryId(((CMQAListFragment) mParent).cmqaCategoryId);
						break;
					}
				}
				notifyDataSetChanged();
			}

			@Override
			public void onRefresh() {
				LoadData(true);
				isRefresh = true;
			}

			@Override
			public void onLoadMore() {
				if (mContenthandler != null)
					mContenthandler.RequestMore();
			}

			/**
			 * Reports no more data until a handler exists.
			 */
			@Override
			public boolean hasMore() {
				return mContenthandler == null ? false : !mContenthandler
						.IsEnd();
			}
		}

		private AdapterView.OnItemClickListener mClicklistener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {
				if (mAdapter == null || mContenthandler == null)
					return;
				// Looks the item up through the list's own adapter, the same adapter that reported
				// the position; a null result is ignored.
				TQAItem item = (TQAItem) mlistView.getAdapter().getItem(
						position);
				if (item != null) {
					// The detail screen receives this handler and item through CMGlobal's shared
					// mQaUIData, and its result comes back with request code 1.
					CMGlobal.getInstance().mQaUIData.qaList = mContenthandler;
					CMGlobal.getInstance().mQaUIData.item = item;
					BaseFragment fragment = CMQDetailFragment.newInstance(item
							.GetID());
					((BaseActivity) getActivity()).startDialogFragmentForResult(
							fragment, 1, CMQAListInnerFragment.this);
				}
			}
		};

		@Override
		public void onFragmentResult(int requestCode, int resultCode, Intent data) {
			// A closed detail screen only redraws the rows. A successful ask resets the parent to
			// unfiltered all-questions mode and then reloads this page.
			if (requestCode == 1) {
				mAdapter.notifyDataSetChanged();
			} else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
				if (mParent instanceof CMQAListFragment) {
					if (((CMQAListFragment) mParent).mType != TYPE_ALL) {
						((CMQAListFragment) mParent).setTitle(R.string.allquestion);
						((CMQAListFragment) mParent).mType = TYPE_ALL;
						((CMQAListFragment) mParent).cmqaCategoryId = null;
					}
					loadData();
				}
			}
		}

		/**
		 * Only shows the refresh header, and does nothing while the view or list is missing.
		 */
		public void loadData() {
			if (getView() != null && mlistView != null) {
				mlistView.showHeadViewForRefresh();
			}
		}

		private boolean mNeedLoad = false;

		@Override
		public void onSelected() {
			if (getView() == null || mAdapter == null || mAdapter.getCount() > 0) {
				mNeedLoad = true;
				return;
			}

			mNeedLoad = false;
			getView().post(new Runnable() {
				@Override
				public void run() {
					mAdapter.isRefresh = false;
					if (mlistView != null) {
						mlistView.showHeadViewForRefresh();
					}
				}
			});
		}
	}

	// 分类视图 用于分类过滤 PopupWindow
	private class PopupListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One "all" row plus one row for each top-level category; row i maps to top item i −
			// 1, so three top items give four rows.
			return cmqaCategory.TopItemCount() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MyWrapper wrapper;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.pop_qa_classify_li, parent, false);
				wrapper = new MyWrapper();
				wrapper.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				wrapper.gv_classify = (GridViewCustom) convertView
						.findViewById(R.id.gv_classify);
				wrapper.ly_classify = (LinearLayout) convertView
						.findViewById(R.id.ly_classify);
				convertView.setTag(wrapper);
			} else {
				wrapper = (MyWrapper) convertView.getTag();
			}
			// The "all" row with no filter active only closes the popup. Otherwise it clears the
			// filter, returns to TYPE_ALL and reloads the current page.
			if (position == 0) {
				wrapper.tv_title.setText(R.string.allseletor);
				wrapper.gv_classify.setVisibility(View.GONE);
				wrapper.ly_classify.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (cmqaCategoryId == null) {
							if (mPopupWindow != null)
								mPopupWindow.dismiss();
						} else {
							mType = TYPE_ALL; // 过滤全部
							cmqaCategoryId = null;
							setTitle(R.string.allseletor);
							((CMQAListInnerFragment) mAdapter.getItem(mCurCheckPosition))
									.loadData();
							if (mPopupWindow != null)
								mPopupWindow.dismiss();
						}
					}
				});
			} else {
				String title = cmqaCategory.GetTopItem(position - 1)
						.GetCategoryTitle();
				if (title != null)
					wrapper.tv_title.setText(title);

				wrapper.gv_classify.setVisibility(View.VISIBLE);
				// A new grid adapter is built on each bind because recycled rows can move to a
				// different top-level category.
				PopupGridViewAdapter adapter = new PopupGridViewAdapter(
						position - 1);
				wrapper.gv_classify.setAdapter(adapter);
				adapter.notifyDataSetChanged();

				wrapper.ly_classify.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the top-level category already in use just closes the popup; any
						// other category becomes the filter and reloads the current page.
						if (cmqaCategoryId != null
								&& cmqaCategoryId
										.equals(cmqaCategory.GetTopItem(
												position - 1).GetID())) {

							if (mPopupWindow != null)
								mPopupWindow.dismiss();

						} else {
							setTitle(cmqaCategory.GetTopItem(position - 1)
									.GetCategoryTitle());
							mType = TYPE_QUESTIONBYCATEGORY;
							cmqaCategoryId = cmqaCategory.GetTopItem(
									position - 1).GetID();
							((CMQAListInnerFragment) mAdapter
									.getItem(mCurCheckPosition)).loadData();
							if (mPopupWindow != null)
								mPopupWindow.dismiss();
						}
					}
				});
			}
			return convertView;
		}

		private class MyWrapper {
			TextView tv_title;
			GridViewCustom gv_classify;
			LinearLayout ly_classify;
		}
	}

	/**
	 * Lists the children of one top-level category, looked up once when the adapter is built.
	 */
	private class PopupGridViewAdapter extends BaseAdapter {
		CMQACategoryItem parentCategory;

		public PopupGridViewAdapter(int position) {
			parentCategory = cmqaCategory.GetTopItem(position);
		}

		@Override
		public int getCount() {
			return parentCategory.ChildItemCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyWrapper wrapper;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.pop_qa_classify_gi, parent, false);
				wrapper = new MyWrapper();
				wrapper.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				convertView.setTag(wrapper);
			} else {
				wrapper = (MyWrapper) convertView.getTag();
			}
			// Captured as final so the click handler filters by this child's ID.
			final CMQACategoryItem childItem = parentCategory
					.GetChildItem(position);
			if (childItem != null && childItem.GetCategoryTitle() != null)
				wrapper.tv_title.setText(childItem.GetCategoryTitle());

			wrapper.tv_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same rule as the top-level rows: the current child only closes the popup,
					// and any other child becomes the filter and reloads the current page.
					if (cmqaCategoryId != null
							&& cmqaCategoryId.equals(childItem.GetID())) {
						if (mPopupWindow != null)
							mPopupWindow.dismiss();
					} else {
						setTitle(childItem.GetCategoryTitle());
						mType = TYPE_QUESTIONBYCATEGORY;
						cmqaCategoryId = childItem.GetID();
						((CMQAListInnerFragment) mAdapter
								.getItem(mCurCheckPosition)).loadData();
						if (mPopupWindow != null)
							mPopupWindow.dismiss();
					}
				}
			});
			return convertView;
		}

		private class MyWrapper {
			TextView tv_title;
		}
	}

}
