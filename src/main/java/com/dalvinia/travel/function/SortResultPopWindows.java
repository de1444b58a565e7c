package com.dalvinia.travel.function;

import android.widget.PopupWindow;

/**
 * The result-sort popup. Callers only declare a field of this type; FeatureSortPopWindows (type 2)
 * is the one that shows the sort_result_popwindows layout.
 */
public class SortResultPopWindows extends PopupWindow {
}
