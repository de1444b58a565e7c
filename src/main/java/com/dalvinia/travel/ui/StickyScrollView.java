package com.dalvinia.travel.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that keeps its view tagged "sticky" pinned at the top once it is scrolled past,
 * drawing it there and passing it the touches that fall on it.
 */
public class StickyScrollView extends ScrollView {
	private View stickyView;
	private boolean redirectTouches = false;

	public StickyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		stickyView = findViewWithTag("sticky");
	}

	private int getTopInContent(View v) {
		int top = 0;
		while (v != this) {
			top += v.getTop();
			v = (View) v.getParent();
		}
		return top;
	}

	private int getLeftInContent(View v) {
		int left = 0;
		while (v != this) {
			left += v.getLeft();
			v = (View) v.getParent();
		}
		return left;
	}

	private boolean isPinned() {
		return stickyView != null && getTopInContent(stickyView) < getScrollY();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (isPinned()) {
			canvas.save();
			canvas.translate(getLeftInContent(stickyView), getScrollY());
			stickyView.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			redirectTouches = isPinned() && ev.getY() < stickyView.getHeight();
		}
		if (redirectTouches) {
			ev.offsetLocation(-getLeftInContent(stickyView), 0);
			boolean handled = stickyView.dispatchTouchEvent(ev);
			if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				redirectTouches = false;
			}
			return handled;
		}
		return super.dispatchTouchEvent(ev);
	}
}
