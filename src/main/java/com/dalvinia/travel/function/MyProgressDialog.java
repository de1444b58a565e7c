/*
 * Built only through createDialog, which applies the dialog theme, the content layout and centred
 * gravity in one place. The spin animation starts in onStart, so it restarts each time the dialog
 * is shown.
 */
package com.dalvinia.travel.function;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AnimationUtils;

import com.dalvinia.travel.R;

/**
 * A small loading dialog: a spinning image in the middle of the screen.
 */
public class MyProgressDialog extends Dialog {

	private MyProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static MyProgressDialog createDialog(Context context) {
		MyProgressDialog dialog = new MyProgressDialog(context, R.style.myprogressdialog);
		dialog.setContentView(R.layout.myprogressdialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	@Override
	protected void onStart() {
		super.onStart();
		findViewById(R.id.myprogressdialog_img).startAnimation(
				AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation));
	}
}
