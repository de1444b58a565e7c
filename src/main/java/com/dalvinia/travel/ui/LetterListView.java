/*
 * Draws the 27 index entries evenly down the view's height and maps touches to them. onTouchEvent
 * turns the touch's y into an index and stores it in choose. It reports the index only when it
 * changes and redraws so that onDraw highlights it. Any other action, such as lifting the finger,
 * clears choose.
 */
package com.dalvinia.travel.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical bar of the letters # and A-Z; touching or sliding over it reports each letter reached.
 */
public class LetterListView extends View {
	private String[] letters = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	/**
	 * -1 means no letter is highlighted.
	 */
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float singleHeight = (float) getHeight() / letters.length;
		paint.setTextSize(singleHeight * 0.7f);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.rgb(0x33, 0x99, 0xff) : Color.DKGRAY);
			// The baseline sits at 0.8 of each slot, so a letter sized at 0.7 of the slot stays
			// inside it.
			canvas.drawText(letters[i], getWidth() / 2f, singleHeight * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// For example, in a 540 px view with 27 slots of 20 px, y = 65 gives 65 / 540 * 27 = 3.25,
		// which is index 3 (C). The clamp keeps a drag above or below the view on # or Z.
		int index = (int) (event.getY() / getHeight() * letters.length);
		index = Math.max(0, Math.min(index, letters.length - 1));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (index != choose) {
				choose = index;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letters[index]);
				}
				invalidate();
			}
			break;
		default:
			choose = -1;
			invalidate();
			break;
		}
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
