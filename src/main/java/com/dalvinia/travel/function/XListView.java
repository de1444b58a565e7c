/*
 * Handles both pull gestures in onTouchEvent. A move at the top resizes the header, and a move at
 * the bottom grows the footer content's bottom margin, each by the finger distance divided by 1.8.
 * On release, a header taller than its content calls onRefresh, and a footer margin over 50 px
 * calls onLoadMore. A Scroller then animates the released part back, stepped frame by frame from
 * computeScroll. The host must set a listener before any pull and call stopRefresh or stopLoadMore
 * when its work ends.
 */
package com.dalvinia.travel.function;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.dalvinia.travel.R;

/**
 * A ListView with a pull-down header that refreshes and a footer that loads more when pulled up or
 * clicked. The header is row 0 and the footer the last row.
 */
public class XListView extends ListView {

	/**
	 * These states are shared by header and footer: normal, ready to release, and working.
	 */
	private final static int STATE_NORMAL = 0;
	private final static int STATE_READY = 1;
	private final static int STATE_LOADING = 2;

	private final static int SCROLLBACK_HEADER = 0;
	private final static int SCROLLBACK_FOOTER = 1;
	private final static int SCROLL_DURATION = 400;
	/**
	 * Footer margin in pixels beyond which a release loads more.
	 */
	private final static int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Drag damping: a 90 px finger move changes the header height or footer margin by 50 px.
	 */
	private final static float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no gesture is being tracked; it is reset on every up or cancel so the next gesture
	 * starts fresh.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	/**
	 * Tells which part the running Scroller animation resizes; only one can animate at a time,
	 * since a new startScroll replaces the current one.
	 */
	private int mScrollBack;
	private IXListViewListener mListViewListener;

	private View mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		// The header sits in a wrapper so its height can be 0: a list row of height 0 would be measured unbounded.
		LinearLayout headerWrapper = new LinearLayout(context);
		headerWrapper.addView(mHeaderView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Added as a non-selectable header, so it takes adapter position 0 and item positions in
		// click callbacks are shifted by one.
		addHeaderView(headerWrapper, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		// The footer content starts hidden until setPullLoadEnable(true) is called.
		mFooterContent.setVisibility(View.GONE);
		addFooterView(mFooterView, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			// Re-enabling clears a leftover loading flag, so the next pull or click can start a
			// load.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * Does nothing unless a refresh is running. mPullRefreshing is already false when
	 * resetHeaderHeight runs, so the header closes all the way to 0.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/**
	 * Only resets the footer state and text; it does not touch the footer margin.
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		// The arrow turns 180 degrees once a release would start a refresh.
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		if (state == STATE_NORMAL) {
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		} else if (state == STATE_READY) {
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
		} else {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		}
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		// The footer has no loading text: in STATE_LOADING the hint is hidden and only the
		// progress bar shows.
		mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		mHeaderView.getLayoutParams().height = height;
		mHeaderView.requestLayout();
	}

	private int getFooterMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin = margin;
		mFooterContent.requestLayout();
	}

	private void updateHeaderHeight(float delta) {
		// The height is clamped at 0: a 30 px header with a damped delta of -40 ends at 0, not
		// -10.
		setHeaderHeight(Math.max(0, (int) delta + getHeaderHeight()));
		if (!mPullRefreshing) {
			setHeaderState(getHeaderHeight() > mHeaderContent.getHeight() ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list pinned to the top while the header grows.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getHeaderHeight();
		// Nothing to animate when the header is already closed, or while refreshing at or below
		// its content height, where it stays as it is.
		if (height == 0 || (mPullRefreshing && height <= mHeaderContent.getHeight())) {
			return;
		}
		// During a refresh the header settles at its content height so the spinner stays visible;
		// otherwise it closes fully. For example, released at 200 px with 80 px of content while
		// refreshing, it scrolls by -120 to 80.
		int finalHeight = mPullRefreshing ? mHeaderContent.getHeight() : 0;
		mScrollBack = SCROLLBACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int margin = Math.max(0, getFooterMargin() + (int) delta);
		if (!mPullLoading) {
			setFooterState(margin > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
		setFooterMargin(margin);
	}

	private void resetFooterHeight() {
		int margin = getFooterMargin();
		if (margin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// Blocks a second load while one is running, such as a click and a pull together.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		// The listener must be set first; a null listener throws here.
		mListViewListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no DOWN was seen, the first event seeds the last Y so its delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive deltaY means the finger moved down.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header has priority: it resizes only at the top, and once open it follows moves
			// in either direction until it is back at 0.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (getFooterMargin() > 0 || deltaY < 0)) {
				// Negated so that an upward drag, which has a negative deltaY, grows the margin.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// UP, CANCEL and any other action end the gesture.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A refresh starts only if none is running and the header was pulled past its full
				// content height.
				if (mEnablePullRefresh && !mPullRefreshing
						&& getHeaderHeight() > mHeaderContent.getHeight()) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					mListViewListener.onRefresh();
				}
				resetHeaderHeight();
			}
			// getCount includes the header and footer rows, so getCount() - 1 is the footer's
			// position.
			if (getLastVisiblePosition() == getCount() - 1) {
				if (mEnablePullLoad && getFooterMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// True while the Scroller animation runs; each step sets the size and requests another
		// frame.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				setHeaderHeight(mScroller.getCurrY());
			} else {
				setFooterMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
