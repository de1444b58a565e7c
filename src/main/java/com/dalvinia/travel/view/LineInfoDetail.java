/*
 * Child activity with no title bar that shows only the detail layout; LineInfoActivity starts it
 * and uses its window as page 1.
 */
package com.dalvinia.travel.view;

import android.os.Bundle;
import android.view.Window;

import com.dalvinia.travel.R;
import com.dalvinia.travel.base.BaseFragmentActivity;

// 产品详情
public class LineInfoDetail extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_line_info_detail);
	}
}
