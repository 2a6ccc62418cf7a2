/*
 * The base class keeps selection and readiness in step. setUserVisibleHint calls onSelected at
 * once when the view exists and the page is resumed; otherwise it sets mSelectPending, and
 * onResume delivers the call later. mParent is set only through the one-argument constructor.
 */
package com.soldenor.mlplayer;

/**
 * Base of the pages a FragmentPagerAdapter shows inside a parent screen. mParent is that screen.
 * onSelected is called when the page becomes the pager's current page, once its view exists:
 * a page selected before its view was made hears of it when it resumes.
 */
public class PageFragment extends BaseFragment {

	protected BaseFragment mParent = null;
	private boolean mSelectPending = false;

	public PageFragment() {
		super();
	}

	public PageFragment(BaseFragment parent) {
		super();
		mParent = parent;
	}

	/** The page became the current one and its view exists. */
	protected void onSelected() {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Every new hint clears an earlier pending selection, so a page that was hidden again is
		// not reported when it resumes.
		mSelectPending = false;
		if (isVisibleToUser) {
			if (getView() != null && isResumed()) {
				onSelected();
			} else {
				mSelectPending = true;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The hint is checked again because it may have turned false since the selection was
		// deferred.
		if (mSelectPending && getUserVisibleHint() && getView() != null) {
			mSelectPending = false;
			onSelected();
		}
	}
}
