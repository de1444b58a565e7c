package com.dalvinia.travel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells its listener when the soft keyboard shows (its height shrinks: state 1)
 * or hides (its height grows back: state 0).
 */
public class MyLinearLayoutView extends LinearLayout {
	private KeyBordStateListener keyBordStateListener;

	public MyLinearLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setKeyBordStateListener(KeyBordStateListener listener) {
		this.keyBordStateListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (keyBordStateListener == null || oldh == 0) {
			return;
		}
		if (h < oldh) {
			keyBordStateListener.stateChange(1);
		} else if (h > oldh) {
			keyBordStateListener.stateChange(0);
		}
	}

	public interface KeyBordStateListener {
		public void stateChange(int state);
	}
}
