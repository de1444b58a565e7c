/*
 * Draws a square-ish home-menu tile as an ImageView subclass whose size, background, icon and
 * caption come from XML attributes and the device's display width. The constructor reads the
 * attributes backcolor, select, home and text, picks the icon and computes a fixed size. onMeasure
 * reports that size, and onDraw places the icon and text using hand-tuned offsets for screen-width
 * bands. Touches shrink the tile and draw a fingerprint overlay while pressed, then restore it and
 * call the registered HomeClickListener on release. The pressed flag is the only state shared
 * between onTouchEvent and onDraw.
 */
package com.dalvinia.travel.function;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.myinterface.HomeClickListener;
import com.dalvinia.travel.util.BitmapUtils;

public class HomeButton extends ImageView {
	/**
	 * Written by onTouchEvent and read by onDraw to decide whether the fingerprint overlay is
	 * drawn.
	 */
	private int state = 0;// 0表示没按下，1表示按下
	private int home, select, color, mWight;
	private String text;
	private HomeClickListener listener = null;
	/**
	 * The backcolor attribute indexes this array. Index 1 is fully transparent; every other index
	 * is black at alpha 96 out of 255.
	 */
	private int defaultColor = Color.argb(96, 0, 0, 0);
	private int belowColor = Color.argb(0, 0, 0, 0);
	private int[] colors = { defaultColor, belowColor, defaultColor,
			defaultColor, defaultColor, defaultColor, defaultColor };
	private Bitmap bitmap, home_flight;
	/**
	 * Decoded for every instance at construction; the home attribute picks one of these seven
	 * icons.
	 */
	private Bitmap[] bitmaps = {
			BitmapFactory.decodeResource(getResources(), R.drawable.home_ticket),
			BitmapFactory.decodeResource(getResources(), R.drawable.home_my),
			BitmapFactory.decodeResource(getResources(), R.drawable.home_plan),
			BitmapFactory.decodeResource(getResources(), R.drawable.home_live),
			BitmapFactory.decodeResource(getResources(), R.drawable.home_eat),
			BitmapFactory.decodeResource(getResources(), R.drawable.home_play),
			BitmapFactory.decodeResource(getResources(), R.drawable.home_setting) };
	/**
	 * Fixed measured width and height. They stay 0 when select is outside 0 to 2.
	 */
	private int screenW, screenH;

	/**
	 * Reads no attributes, so sizes stay 0 and the icon, overlay and text stay null. Only the
	 * attribute constructor yields a drawable tile.
	 */
	public HomeButton(Context context) {
		super(context);
	}

	public HomeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The pressed-state overlay, scaled to 127 by 122 pixels once per instance.
		bitmap = BitmapUtils.zoomImage(BitmapFactory.decodeResource(
				getResources(), R.drawable.fingerprint), 127, 122);
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.HomeButton);
		// Each integer attribute defaults to 0 when absent. text has no default and may be null.
		color = mTypedArray.getInt(R.styleable.HomeButton_backcolor, 0);
		select = mTypedArray.getInt(R.styleable.HomeButton_select, 0);
		home = mTypedArray.getInt(R.styleable.HomeButton_home, 0);
		text = mTypedArray.getString(R.styleable.HomeButton_text);
		mTypedArray.recycle();
		// home must be 0 to 6, or this array access throws.
		home_flight = bitmaps[home];
		// The context must be an Activity for this cast. mWight is the display width in pixels and
		// drives every size and offset below.
		mWight = ((Activity) context).getWindow().getWindowManager()
				.getDefaultDisplay().getWidth();
		((Activity) context).getWindow().getWindowManager()
				.getDefaultDisplay().getHeight();
		// select chooses the tile shape. Case 0 is a quarter-width tile: at a width of 720, it
		// measures 720/4-4 = 176 wide and 720/4+20 = 200 high.
		switch (select) {
		case 0:
			screenW = mWight / 4 - 4;
			screenH = mWight / 4 + 20;
			break;
		case 1:
			if (mWight <= 320) {
				// Integer division happens before multiplying by 3. At a width of 1080, this band
				// gives 1080/4*3-70 = 740 wide and 270+40 = 310 high.
				screenW = mWight / 4 * 3 - 25;
				screenH = mWight / 4 + 20;
			} else if (mWight <= 720) {
				screenW = mWight / 4 * 3 - 40;
				screenH = mWight / 4 + 30;
			} else if (mWight <= 1080) {
				screenW = mWight / 4 * 3 - 70;
				screenH = mWight / 4 + 40;
			} else {
				screenW = mWight / 4 * 3 - 90;
				screenH = mWight / 4 + 40;
			}
			break;
		case 2:
			 // Every band is half the width plus 55 high, with a band-specific narrowing. At a
			 // width of 720, that is 415 high and 360-50 = 310 wide.
			 if(mWight<=320){
			screenH = mWight / 2+55;
			screenW = mWight / 2 - 30;
			 }else if(mWight<=720){
				 screenH = mWight / 2+55;
					screenW = mWight / 2 - 50;
			 }
				else if(mWight<=1080){
					 screenH = mWight / 2+55;
						screenW = mWight / 2 - 100;
				 }else{
					 screenH = mWight / 2+55;
						screenW = mWight / 2 - 105;
				 }
		        break;
		default:
			break;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's measure specs are ignored, so layout weights or match_parent cannot change
		// the tile size.
		setMeasuredDimension(screenW, screenH);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The background comes from the backcolor index into colors; a value outside 0 to 6 throws
		// here.
		canvas.drawColor(colors[color]);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		// Caption size steps up with display width, for example 25 for widths from 541 to 720.
		if (mWight <= 320) {
			paint.setTextSize(15);
		} else if (mWight <= 540) {
			paint.setTextSize(23);
		} else if (mWight <= 720) {
			paint.setTextSize(25);
		} else if (mWight <= 800) {
			paint.setTextSize(40);
		} else if (mWight <= 1080) {
			paint.setTextSize(45);
		} else {
			paint.setTextSize(50);
		}
		Matrix matrix_small = new Matrix();
		switch (select) {
		case 0:
			// For home index 1, the icon is pinned near the top and the caption near the bottom.
			// Other icons get the caption at the top and the icon roughly centred.
			if (home == 1) {
				if (mWight <= 320) {
					matrix_small.postTranslate(getWidth() / 2
							- home_flight.getWidth() / 2, 1);
					canvas.drawText(text, getWidth() / 2 - 30,
							getHeight() - 15, paint);
				} else if (mWight <= 480) {
					matrix_small.postTranslate(getWidth() / 2
							- home_flight.getWidth() / 2, 2);
					canvas.drawText(text, getWidth() / 2 - 43,
							getHeight() - 10, paint);
				} else if (mWight <= 720) {
					matrix_small.postTranslate(getWidth() / 2
							- home_flight.getWidth() / 2, 5);
					canvas.drawText(text, getWidth() / 2 - 43,
							getHeight() - 15, paint);
				} else if(mWight<=800){
					matrix_small.postTranslate(getWidth() / 2
							- home_flight.getWidth() / 2-10, 8);
					canvas.drawText(text, getWidth() / 2 - 90,
							getHeight() - 30, paint);
				}
				else if (mWight <= 1080) {
					matrix_small.postTranslate(getWidth() / 2
							- home_flight.getWidth() / 2, 8);
					canvas.drawText(text, getWidth() / 2 - 90,
							getHeight() - 30, paint);
				} else {
					matrix_small.postTranslate(getWidth() / 2
							- home_flight.getWidth() / 2, 30);
					canvas.drawText(text, getWidth() / 2 - 90,
							getHeight() - 60, paint);
				}
				
				canvas.drawBitmap(home_flight, matrix_small, paint);
			} else {
				if (mWight <= 320) {
					matrix_small.postTranslate(getWidth() / 2
							- home_flight.getWidth() / 2, getHeight() / 2
							- home_flight.getHeight() / 2 + 10);
					canvas.drawText(text, getWidth() / 2 - 30, 25, paint);
					canvas.drawBitmap(home_flight, matrix_small, paint);
				} else if (mWight <= 720) {
					matrix_small.postTranslate(getWidth() / 2
							- home_flight.getWidth() / 2, getHeight() / 2
							- home_flight.getHeight() / 2 + 10);
					canvas.drawText(text, getWidth() / 2 - 40, 30, paint);
					canvas.drawBitmap(home_flight, matrix_small, paint);
				} else if (mWight <= 800) {
					matrix_small.postTranslate(getWidth() / 2
							- home_flight.getWidth() / 2, getHeight() / 2
							- home_flight.getHeight() / 2 + 30);
					canvas.drawText(text, getWidth() / 2 - 80, 70, paint);
					canvas.drawBitmap(home_flight, matrix_small, paint);
				} else if (mWight <= 1080) {
					matrix_small.postTranslate(getWidth() / 2
							- home_flight.getWidth() / 2, getHeight() / 2
							- home_flight.getHeight() / 2 + 30);
					canvas.drawText(text, getWidth() / 2 - 90, 70, paint);
					canvas.drawBitmap(home_flight, matrix_small, paint);
				} else {
					matrix_small.postTranslate(getWidth() / 2
							- home_flight.getWidth() / 2, getHeight() / 2
							- home_flight.getHeight() / 2 + 20);
					canvas.drawText(text, getWidth() / 2 - 90, 70, paint);
					canvas.drawBitmap(home_flight, matrix_small, paint);
				}
			}
			break;
		case 1:
			if(mWight<=480){
			// Wide tile: the icon starts one tile-height plus half an icon-height from the left,
			// and two fixed caption lines sit at the left, offset from the icon's top.
			matrix_small.postTranslate(getHeight() + home_flight.getHeight()
					/ 2, getHeight() / 2 - home_flight.getHeight() / 2);
			canvas.drawBitmap(home_flight, matrix_small, new Paint());
			canvas.drawText("全网最低价", 30,
					getHeight() / 2 - home_flight.getHeight() / 2 + 10, paint);
			canvas.drawText("景区门票", 30,
					getHeight() / 2 - home_flight.getHeight() / 2 + 40, paint);
			}else if(mWight<=720){
				matrix_small.postTranslate(getHeight() + home_flight.getHeight()
						/ 2, getHeight() / 2 - home_flight.getHeight() / 2);
				canvas.drawBitmap(home_flight, matrix_small, new Paint());
				canvas.drawText("全网最低价", 30,
						getHeight() / 2 - home_flight.getHeight() / 2 + 20, paint);
				canvas.drawText("景区门票", 30,
						getHeight() / 2 - home_flight.getHeight() / 2 +50, paint);
			}else if(mWight<=1080){
				matrix_small.postTranslate(getHeight() + home_flight.getHeight()
						/ 2+15, getHeight() / 2 - home_flight.getHeight() / 2-30);
				canvas.drawBitmap(home_flight, matrix_small, new Paint());
				canvas.drawText("全网最低价", 70,
						getHeight() / 2 - home_flight.getHeight() / 2 + 40, paint);
				canvas.drawText("景区门票", 70,
						getHeight() / 2 - home_flight.getHeight() / 2 + 110, paint);
			}else{
				matrix_small.postTranslate(getHeight() + home_flight.getHeight()
						/ 2+15, getHeight() / 2 - home_flight.getHeight() / 2-30);
				canvas.drawBitmap(home_flight, matrix_small, new Paint());
				canvas.drawText("全网最低价", 70,
						getHeight() / 2 - home_flight.getHeight() / 2 + 20, paint);
				canvas.drawText("景区门票", 70,
						getHeight() / 2 - home_flight.getHeight() / 2 + 90, paint);
			}
			break;
		case 2:
			if(mWight<=480){
			// Tall tile: the icon is centred, slightly lowered, and two fixed caption lines are
			// placed from half the icon height downward.
			matrix_small.postTranslate(getWidth() / 2
					- home_flight.getWidth() / 2, getHeight() / 2
					- home_flight.getHeight() / 2 + 20);
			canvas.drawBitmap(home_flight, matrix_small, paint);
			canvas.drawText("开始定制", 30, home_flight.getHeight() / 2 + 20, paint);
			canvas.drawText("你的个性旅游", 30, home_flight.getHeight() / 2 + 50,
					paint);
			}else if(mWight<=720){
				matrix_small.postTranslate(getWidth() / 2
						- home_flight.getWidth() / 2, getHeight() / 2
						- home_flight.getHeight() / 2 + 30);
				canvas.drawBitmap(home_flight, matrix_small, paint);
				canvas.drawText("开始定制", 30, home_flight.getHeight() / 2 + 30, paint);
				canvas.drawText("你的个性旅游", 30, home_flight.getHeight() / 2 + 60,
						paint);
			}else if(mWight <= 1080){
				matrix_small.postTranslate(getWidth() / 2
						- home_flight.getWidth() / 2, getHeight() / 2
						- home_flight.getHeight() / 2 + 30);
				canvas.drawBitmap(home_flight, matrix_small, paint);
				canvas.drawText("开始定制", 60, home_flight.getHeight() / 2 + 30, paint);
				canvas.drawText("你的个性旅游", 60, home_flight.getHeight() / 2 + 95,
						paint);
			}else{
				matrix_small.postTranslate(getWidth() / 2
						- home_flight.getWidth() / 2, getHeight() / 2
						- home_flight.getHeight() / 2 + 30);
				canvas.drawBitmap(home_flight, matrix_small, paint);
				canvas.drawText("开始定制", 60, home_flight.getHeight() / 2 + 50, paint);
				canvas.drawText("你的个性旅游", 60, home_flight.getHeight() / 2 + 120,
						paint);
			}
			break;
		default:
			break;
		}
		// Drawn last, so the centred fingerprint sits on top of the icon and text while pressed.
		if (state == 1) {
			Matrix matrix2 = new Matrix();
			matrix2.postTranslate(getWidth() / 2 - bitmap.getWidth() / 2,
					getHeight() / 2 - bitmap.getHeight() / 2);
			canvas.drawBitmap(bitmap, matrix2, new Paint());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// an2 shrinks to 95% about the centre and an3 grows back. Both are built on every event,
		// whatever its action.
		float scale = 0.95f;
		Animation an2 = new ScaleAnimation(1, scale, 1, scale,
				Animation.RELATIVE_TO_SELF, (float) 0.5,
				Animation.RELATIVE_TO_SELF, (float) 0.5);
		Animation an3 = new ScaleAnimation(scale, 1, scale, 1,
				Animation.RELATIVE_TO_SELF, (float) 0.5,
				Animation.RELATIVE_TO_SELF, (float) 0.5);
		an2.setDuration(200);
		// Fill-after keeps the shrunken scale for as long as the finger is down, instead of
		// snapping back after 200 ms.
		an2.setFillAfter(true);
		an3.setDuration(200);
		an3.setFillAfter(true);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.startAnimation(an2);
			state = 1;
			this.invalidate();
			break;
		case MotionEvent.ACTION_UP:
			this.startAnimation(an3);
			state = 0;
			this.invalidate();
			// The click fires on every release, whether or not the finger is still over the tile.
			if (listener != null) {
				listener.onclick();
			}
			break;
		// A cancelled gesture restores the look without calling the listener.
		case MotionEvent.ACTION_CANCEL:
			this.startAnimation(an3);
			state = 0;
			this.invalidate();
			break;
		}
		// Claiming every event, including ACTION_DOWN, is what makes the later UP and CANCEL
		// events reach this view.
		return true;
	}

	/**
	 * Only one listener is kept; a later call replaces it, and null disables clicks.
	 */
	public void setOnHomeClick(HomeClickListener listener) {
		this.listener = listener;
	}

}
