/*
 * Keeps the clear icon in the right compound-drawable slot up to date by recomputing it after
 * every focus and text change. A finger lift inside the right padding strip counts as a tap on the
 * icon. The left, top and bottom drawables set in XML are kept, because each update copies them
 * back.
 */
package com.dalvinia.travel.function;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.dalvinia.travel.R;

/**
 * An EditText that shows a clear button on its right while it has focus and text; a tap on the
 * button empties the field.
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClearDrawable = getResources().getDrawable(R.drawable.clearedittext_delete_selector);
		// setCompoundDrawables, unlike the intrinsic-bounds variant, uses the bounds already on
		// the drawable, so they must be set here or the icon would not draw.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
				mClearDrawable.getIntrinsicHeight());
	}

	private void updateClearIcon() {
		Drawable[] drawables = getCompoundDrawables();
		// The icon shows only when the field is focused and not empty: typing one character into a
		// focused field shows it, and deleting that character hides it.
		setCompoundDrawables(drawables[0], drawables[1],
				isFocused() && length() > 0 ? mClearDrawable : null, drawables[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getTotalPaddingRight includes the icon width, so the hit zone is the icon plus the
		// padding to its right. The check on slot 2 ignores taps there when no icon is shown.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			// setText triggers onTextChanged, which hides the icon again.
			setText("");
		}
		return super.onTouchEvent(event);
	}
}
