package com.dalvinia.travel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** The home screen's ScrollView (HomeActivity uses ScrollView's own members). */
public class StickyScrollView extends ScrollView {

	public StickyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
