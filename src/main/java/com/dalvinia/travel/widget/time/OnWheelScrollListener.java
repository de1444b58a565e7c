package com.dalvinia.travel.widget.time;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when wheel view is started scrolling.
 * After scrolling is finished, the onScrollingFinished() method is called.
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view whose scrolling is started
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended.
	 * @param wheel the wheel view whose scrolling is ended
	 */
	void onScrollingFinished(WheelView wheel);
}
