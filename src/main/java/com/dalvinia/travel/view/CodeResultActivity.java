/*
 * Shows a QR code built from the "uid" and "code" intent extras joined with "#", together with the
 * "name" extra as a caption. The badge drawable's bitmap and a size of 300 go to
 * EncodingHandler.createQRCode. Analytics sessions are opened and closed in onResume and onPause.
 */
package com.dalvinia.travel.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.dalvinia.travel.R;
import com.dalvinia.travel.base.BaseActivity;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.util.EncodingHandler;
import com.umeng.analytics.MobclickAgent;

public class CodeResultActivity extends BaseActivity {
	private ImageView cover;
	private TextView code_name;
	private RelativeLayout code_back;
	private String uid = "";
	private String code = "";
	private String name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws an exception.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.code_result);
		uid = getIntent().getStringExtra("uid");
		code = getIntent().getStringExtra("code");
		name = getIntent().getStringExtra("name");
		LogUtil.e("uid-code-name", uid + "," + code + "," + name);
		cover = (ImageView) findViewById(R.id.code_cover);
		code_name = (TextView) findViewById(R.id.code_name);
		code_name.setText(name);
		code_back = (RelativeLayout) findViewById(R.id.code_back);
		code_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shengchengErweima(uid, code);
	}

	private void shengchengErweima(String uid, String code) {
		try {
			Bitmap mBitmap = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.badge_sa)).getBitmap();
			// A missing extra is null and is concatenated as "null", e.g. "null#1234".
			String content = uid + "#" + code;
			Bitmap qrCodeBitmap = EncodingHandler.createQRCode(mBitmap,
					content, 300);
			cover.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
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
