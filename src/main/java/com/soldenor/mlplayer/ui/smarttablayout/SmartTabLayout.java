/*
 * Shows a pager's pages as a scrollable row of text tabs inside mStrip. populateTabs rebuilds the
 * tabs from the adapter whenever the pager is set, the adapter reports a change, or the view is
 * attached. selectTab, called by the page listener and indirectly by tab clicks, recolours the
 * tabs, stores mSelected and scrolls the chosen tab to the centre. dispatchDraw then paints the
 * underline beneath mSelected. The adapter observer is registered only while the view is attached,
 * and mObserving records whether it is registered so it is never added or removed twice.
 */
package com.soldenor.mlplayer.ui.smarttablayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldenor.sxzh.R;

/**
 * A horizontal tab strip bound to a ViewPager: one tab per page, titled by the adapter's
 * getPageTitle. The selected tab follows the pager and is underlined; a click on a tab selects
 * its page. Tabs are rebuilt when the adapter's data changes.
 */
public class SmartTabLayout extends HorizontalScrollView {

	private final LinearLayout mStrip;
	private final Paint mIndicatorPaint = new Paint();
	private final int mIndicatorHeight;
	private ViewPager mViewPager;
	private PagerAdapter mAdapter;
	private int mSelected = 0;
	/**
	 * True exactly while mObserver is registered with mAdapter; observe keeps the two in step.
	 */
	private boolean mObserving = false;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populateTabs();
		}
	};

	private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			selectTab(position);
		}
	};

	public SmartTabLayout(Context context) {
		this(context, null);
	}

	public SmartTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Stretches the strip to at least the scroll view's width, so the tab weights can spread a
		// few short tabs across it.
		setFillViewport(true);
		mStrip = new LinearLayout(context);
		mStrip.setOrientation(LinearLayout.HORIZONTAL);
		addView(mStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndicatorHeight = dp(2);
		mIndicatorPaint.setColor(getResources().getColor(R.color.theme_normal));
		setWillNotDraw(false);
	}

	public void setViewPager(ViewPager viewPager) {
		// Removes the listener from the old pager first, so that pager stops moving this strip's
		// selection.
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(mPageListener);
		}
		// Unregisters the observer from the previous adapter before the new pager's adapter is
		// taken.
		setAdapter(null);
		mViewPager = viewPager;
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(mPageListener);
			setAdapter(viewPager.getAdapter());
		}
		// With a null pager this only empties the strip.
		populateTabs();
	}

	private void setAdapter(PagerAdapter adapter) {
		observe(false);
		mAdapter = adapter;
		// Registers at once only when already attached; otherwise onAttachedToWindow does it
		// later.
		observe(isAttachedToWindow());
	}

	/** Registers or drops the adapter observer; it is held only while attached. */
	private void observe(boolean on) {
		// Nothing to do when there is no adapter or the requested state is already in effect,
		// which prevents double registration.
		if (mAdapter == null || on == mObserving) {
			return;
		}
		if (on) {
			mAdapter.registerDataSetObserver(mObserver);
		} else {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mObserving = on;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAdapter != null && !mObserving) {
			observe(true);
			// Changes made while detached were not observed, so the tabs are rebuilt on attach.
			populateTabs();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		observe(false);
		super.onDetachedFromWindow();
	}

	private void populateTabs() {
		mStrip.removeAllViews();
		// If the pager has since been given a different adapter, the strip stays empty rather than
		// showing that old adapter's titles.
		if (mViewPager == null || mAdapter == null || mViewPager.getAdapter() != mAdapter) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = mAdapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding(dp(12), dp(10), dp(12), dp(10));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mViewPager != null) {
						mViewPager.setCurrentItem(position);
					}
				}
			});
			// Each tab keeps its text width and gets an equal share of any space left over.
			mStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
		}
		// Marks the pager's current page, so a rebuilt strip keeps its selection.
		selectTab(mViewPager.getCurrentItem());
	}

	private void selectTab(int position) {
		mSelected = position;
		int normal = getResources().getColor(R.color.text_dark);
		int selected = getResources().getColor(R.color.theme_normal);
		for (int i = 0; i < mStrip.getChildCount(); i++) {
			TextView tab = (TextView) mStrip.getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? selected : normal);
		}
		// A position past the last tab leaves the scroll where it is; the colours and mSelected
		// are still updated above.
		final View tab = mStrip.getChildAt(position);
		if (tab != null) {
			post(new Runnable() {
				@Override
				public void run() {
					// Posted so the tabs are laid out first. It centres the tab: left 300, width
					// 100 in a 400-wide view scrolls to 300 - 150 = 150, and a negative result is
					// clamped to 0 by the scroll view.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View tab = mStrip.getChildAt(mSelected);
		if (tab != null) {
			// The bar is mIndicatorHeight (2dp) tall, sits at the strip's bottom edge, and spans
			// the selected tab's left to right.
			int bottom = mStrip.getHeight();
			canvas.drawRect(tab.getLeft(), bottom - mIndicatorHeight, tab.getRight(), bottom, mIndicatorPaint);
		}
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
