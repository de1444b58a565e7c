/*
 * Two separate bitmap helpers: one scales a bitmap through a matrix, the other masks its corners.
 */
package com.dalvinia.travel.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {

	/** The bitmap scaled to newWidth x newHeight pixels. */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		Matrix matrix = new Matrix();
		// The x and y factors are separate, so the aspect ratio is not kept. For example, 200x100
		// to 100x100 scales by 0.5 and 1.
		matrix.postScale((float) newWidth / bgimage.getWidth(), (float) newHeight / bgimage.getHeight());
		return Bitmap.createBitmap(bgimage, 0, 0, bgimage.getWidth(), bgimage.getHeight(), matrix, true);
	}

	/** A copy of the bitmap with corners rounded to a radius of pixels. */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// The rounded rectangle is drawn first as a mask. SRC_IN then keeps the bitmap's pixels
		// only where that mask is opaque, so the corners outside the arc stay transparent in the
		// ARGB_8888 output.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
