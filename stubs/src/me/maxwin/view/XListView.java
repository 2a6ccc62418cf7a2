// Stand-in for XListView (me.maxwin.view), an outside pull-to-refresh ListView that no registry
// serves: a small working replacement with the members the app calls. A header row shows while
// refreshing (pull down from the top, or showHeadViewForRefresh); a footer row ("查看更多") shows
// while the listener has more, and tapping it or scrolling to it loads more.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Unlike Maxwin's XListView, whose listener has only onRefresh and onLoadMore, this one is
	 * also asked hasMore, and the footer shows only while it answers true.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();

		/** Whether more rows can be loaded; asked after each refresh or load. */
		boolean hasMore();
	}

	private static final String HINT_PULL = "下拉刷新";
	private static final String HINT_RELEASE = "松开刷新数据";
	private static final String HINT_LOADING = "正在加载...";
	private static final String HINT_MORE = "查看更多";

	private IXListViewListener mListener;
	private TextView mHeaderText;
	private TextView mFooterText;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	private float mDownY = -1;
	private int mPull = 0;
	private int mPullThreshold;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mPullThreshold = dp(60);
		// Each row holds its text in a frame: with the text gone, the row takes no height.
		mHeaderText = newHint(context, HINT_PULL);
		// Maxwin's header also carries an arrow, a progress spinner and the last refresh time, and
		// animates its height; here it is a bare text row grown by padding.
		FrameLayout header = new FrameLayout(context);
		header.addView(mHeaderText);
		addHeaderView(header, null, false);

		mFooterText = newHint(context, HINT_MORE);
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		FrameLayout footer = new FrameLayout(context);
		footer.addView(mFooterText);
		addFooterView(footer, null, false);

		super.setOnScrollListener(this);
	}

	private TextView newHint(Context context, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, dp(12), 0, dp(12));
		view.setVisibility(GONE);
		view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		return view;
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterText.setVisibility(GONE);
		}
	}

	/** Shows the refreshing header at the top and asks the listener to refresh. */
	public void showHeadViewForRefresh() {
		setSelection(0);
		startRefresh();
	}

	public void stopRefresh() {
		mRefreshing = false;
		mPull = 0;
		mHeaderText.setVisibility(GONE);
		stopLoadMore();
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterText.setText(HINT_MORE);
		boolean more = mEnablePullLoad && mListener != null && mListener.hasMore();
		mFooterText.setVisibility(more ? VISIBLE : GONE);
	}

	private void startRefresh() {
		mRefreshing = true;
		mPull = 0;
		mHeaderText.setPadding(0, dp(12), 0, dp(12));
		mHeaderText.setText(HINT_LOADING);
		mHeaderText.setVisibility(VISIBLE);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (mLoading || mListener == null || mFooterText.getVisibility() != VISIBLE) {
			return;
		}
		mLoading = true;
		mFooterText.setText(HINT_LOADING);
		mListener.onLoadMore();
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mEnablePullRefresh && !mRefreshing) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mDownY < 0) {
					mDownY = ev.getRawY();
				}
				float dy = ev.getRawY() - mDownY;
				if (dy > 0 && (mPull > 0 || isAtTop())) {
					// The header grows with half the pull; past the threshold a release refreshes.
					mPull = (int) (dy / 2);
					mHeaderText.setText(mPull > mPullThreshold ? HINT_RELEASE : HINT_PULL);
					mHeaderText.setPadding(0, dp(12) + mPull / 2, 0, dp(12));
					mHeaderText.setVisibility(VISIBLE);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mPull > mPullThreshold) {
					startRefresh();
				} else if (mPull > 0) {
					mPull = 0;
					mHeaderText.setVisibility(GONE);
				}
				mDownY = -1;
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Coming to rest with the footer in view loads more.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
