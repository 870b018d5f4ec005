/*
 * Keeps at most three children, the adapter's view at the current position and its neighbours,
 * laid side by side one view-width apart, and scrolls between them. A swipe or the timer calls
 * snapTo, which starts a Scroller. scrollStep follows the Scroller every 16 ms, and when it ends
 * setSelection rebuilds the children around the new position. The indicator is told of each
 * rebuild and each scroll.
 */
package com.quariren.mckn.bannerview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * A horizontal flow of the adapter's views, one screen wide each: swiped by hand, or turned to
 * the next one every time span once the auto-flow timer is started. Holds the current view and
 * its two neighbours.
 */
public class ViewFlow extends AdapterView<Adapter> {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter mAdapter;
	private int mCurrentAdapterIndex;
	/** Index of the current view among the children. */
	private int mCurrentBufferIndex;
	/** The number of real views; the indicator shows this many dots. */
	private int mSideBuffer = 1;
	private FlowIndicator mIndicator;
	private long timeSpan = 3000;
	private ViewPager viewPager;
	private Scroller mScroller;
	private int mTouchSlop;
	private float mLastMotionX;
	private boolean mDragging;

	private final Runnable scrollStep = new Runnable() {

		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postDelayed(this, 16);
			} else {
				// When the scroll ends, the page under the view becomes an adapter position: at
				// adapter 2 with buffer index 1, landing on buffer 2 selects position 3.
				int page = getWidth() == 0 ? mCurrentBufferIndex : getScrollX() / getWidth();
				setSelection(mCurrentAdapterIndex + page - mCurrentBufferIndex);
			}
		}
	};

	private final Runnable flowTimer = new Runnable() {

		@Override
		public void run() {
			// The timer advances only with two or more items and while no finger drags, but it
			// reposts itself either way. At the last item the target is clamped to the current
			// child, so the flow stays put.
			if (mAdapter != null && mAdapter.getCount() > 1 && !mDragging) {
				snapTo(mCurrentBufferIndex + 1);
			}
			postDelayed(this, timeSpan);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		setSelection(0);
	}

	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
	}

	/** The number of real views, for the indicator. */
	int getViewsCount() {
		return mSideBuffer;
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		mIndicator = indicator;
		// The indicator is told of this flow at once, so it can size itself from getViewsCount().
		mIndicator.setViewFlow(this);
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	/** Swipes on the banner are kept from this pager. */
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	public void startAutoFlowTimer() {
		removeCallbacks(flowTimer);
		postDelayed(flowTimer, timeSpan);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Both runnables post themselves again, so they are removed here to stop them running
		// after detach.
		removeCallbacks(flowTimer);
		removeCallbacks(scrollStep);
	}

	@Override
	public View getSelectedView() {
		return mCurrentBufferIndex < getChildCount() ? getChildAt(mCurrentBufferIndex) : null;
	}

	/**
	 * Shows the adapter's view at position, with its neighbours on both sides.
	 */
	@Override
	public void setSelection(int position) {
		mScroller.forceFinished(true);
		removeCallbacks(scrollStep);
		removeAllViewsInLayout();
		if (mAdapter == null || mAdapter.getCount() == 0) {
			requestLayout();
			return;
		}
		// With 5 items, position 4 gives children 3 and 4 with buffer index 1, and position 0
		// gives children 0 and 1 with buffer index 0.
		mCurrentAdapterIndex = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
		int first = Math.max(0, mCurrentAdapterIndex - 1);
		int last = Math.min(mAdapter.getCount() - 1, mCurrentAdapterIndex + 1);
		for (int i = first; i <= last; i++) {
			View child = mAdapter.getView(i, null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
		}
		mCurrentBufferIndex = mCurrentAdapterIndex - first;
		// Before the first layout the width is 0, so this scrolls to 0, and onLayout later scrolls
		// to the right child.
		scrollTo(mCurrentBufferIndex * getWidth(), 0);
		requestLayout();
		if (mIndicator != null) {
			mIndicator.onSwitched(getSelectedView(), mCurrentAdapterIndex);
		}
	}

	private void snapTo(int bufferIndex) {
		// The target is clamped to an existing child, and the Scroller runs from the current
		// offset to it over 400 ms.
		bufferIndex = Math.max(0, Math.min(bufferIndex, getChildCount() - 1));
		mScroller.forceFinished(true);
		mScroller.startScroll(getScrollX(), 0, bufferIndex * getWidth() - getScrollX(), 0, 400);
		removeCallbacks(scrollStep);
		post(scrollStep);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * w, 0, (i + 1) * w, b - t);
		}
		// Skipped while animating or dragging, so a layout pass does not jump the scroll back
		// mid-move.
		if (mScroller.isFinished() && !mDragging) {
			scrollTo(mCurrentBufferIndex * w, 0);
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			mIndicator.onScrolled(h, v, oldh, oldv);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// DOWN asks the pager and the parent not to take the gesture. A horizontal move past the
		// touch slop then marks a drag, and returning true takes the rest of the gesture here.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastMotionX = ev.getX();
			if (viewPager != null) {
				viewPager.requestDisallowInterceptTouchEvent(true);
			}
			getParent().requestDisallowInterceptTouchEvent(true);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
			mDragging = true;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			mDragging = true;
			int dx = (int) (mLastMotionX - ev.getX());
			mLastMotionX = ev.getX();
			// dx is clamped so scrollX stays between 0 and the last child's offset: at scrollX 0 a
			// move of -30 scrolls by 0.
			scrollBy(Math.max(-getScrollX(), Math.min(dx, (getChildCount() - 1) * getWidth() - getScrollX())), 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			if (getWidth() > 0) {
				// Rounds to the nearest page: with a width of 1000, scrollX 1400 snaps to child 1
				// and 1600 snaps to child 2.
				snapTo((getScrollX() + getWidth() / 2) / getWidth());
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
