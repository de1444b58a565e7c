/*
 * Shows an about screen with the installed version name after a V, and closes when back is tapped.
 * Resume and pause are reported to MobclickAgent.
 */
package com.dalvinia.travel.view;

import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 描述：关于我们
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout back;
	private TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aboutus);
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		version = (TextView) findViewById(R.id.version);
		try {
			// If the package info can't be read, the catch leaves the version text as the layout
			// set it.
			version.setText("V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Only back is given this listener, so any click finishes the screen.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
