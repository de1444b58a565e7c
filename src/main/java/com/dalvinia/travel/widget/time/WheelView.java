/*
 * Custom vertical picker that draws the adapter's items around currentItem with the centre row
 * highlighted. A vertical drag turns its accumulated distance into whole item steps, and each
 * change of currentItem is sent to every changing listener. Set an adapter before setCurrentItem,
 * since it reads the item count. TEXT_SIZE sets both the text size and the row height.
 */
package com.dalvinia.travel.widget.time;

import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical wheel picker: shows the items of a WheelAdapter around the current one, which a drag
 * moves item by item, and tells its changing listeners of each new current item.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * Row height is twice this value, so changing it resizes the measured wheel too.
	 */
	public int TEXT_SIZE = 24;
	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label;
	/**
	 * scrollingOffset holds the part of the drag, in pixels, not yet turned into whole item steps;
	 * onDraw shifts every row by it.
	 */
	private float lastY, scrollingOffset;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Pulls currentItem back onto the last item when the new adapter is shorter, without
		// notifying listeners.
		if (currentItem >= adapter.getItemsCount()) {
			currentItem = adapter.getItemsCount() - 1;
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = adapter.getItemsCount();
		if (isCyclic) {
			// Cyclic indexes wrap: with 12 items, -1 becomes (-1 + 12) % 12 = 11 and 13 becomes 1.
			index = (index % count + count) % count;
		} else {
			// Non-cyclic indexes are clamped to the first or last item.
			index = Math.max(0, Math.min(index, count - 1));
		}
		// Listeners fire only on a real change, so setting the same item again is silent.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	private int getItemHeight() {
		// With the default TEXT_SIZE of 24, a row is 48 pixels.
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for five rows of height, e.g. 240 pixels, subject to the parent's measure spec.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		int itemHeight = getItemHeight();
		float center = getHeight() / 2f;
		paint.setColor(Color.rgb(0xdd, 0xee, 0xff));
		// The highlight band is one row high and centred, marking the current item.
		canvas.drawRect(0, center - itemHeight / 2f, getWidth(), center + itemHeight / 2f, paint);
		paint.setTextSize(TEXT_SIZE);
		paint.setTextAlign(Paint.Align.CENTER);
		int count = adapter.getItemsCount();
		// Runs i from -3 to 3: the five visible rows plus one extra on each side, so rows sliding
		// in during a drag are already drawn.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				// A non-cyclic wheel leaves rows past either end blank.
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			String text = adapter.getItem(index);
			if (i == 0 && label != null) {
				text = text + label;
			}
			// Adding TEXT_SIZE / 3 moves the baseline down so the text sits near the row's middle.
			canvas.drawText(text, getWidth() / 2f, center + i * itemHeight + scrollingOffset + TEXT_SIZE / 3f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops parents such as scroll views from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			scrollingOffset += event.getY() - lastY;
			lastY = event.getY();
			// The cast truncates toward zero. Example: a 48-pixel row and an offset of 100 give 2
			// steps; currentItem moves back by 2 and 4 pixels remain.
			int steps = (int) (scrollingOffset / getItemHeight());
			if (steps != 0) {
				// Dragging down (positive offset) brings earlier items to the centre, so steps are
				// subtracted.
				setCurrentItem(currentItem - steps);
				scrollingOffset -= steps * getItemHeight();
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing drops the leftover offset, snapping the rows onto the current item.
			scrollingOffset = 0;
			invalidate();
			break;
		}
		// Returning true claims the whole gesture, so move and up events keep coming here.
		return true;
	}
}
