/*
 * Turns zxing's bit matrix into a black-and-white bitmap and draws a logo in its middle.
 */
package com.dalvinia.travel.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

/**
 * Draws QR codes.
 */
public class EncodingHandler {

	/** A size x size QR code of content, with the logo scaled to a fifth of it in the centre. */
	public static Bitmap createQRCode(Bitmap logo, String content, int size) throws WriterException {
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// Level H lets about 30% of the code be lost and still decode, which leaves room for the
		// centre logo to cover part of it.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// width and height are read from the matrix rather than from size, so the pixel array
		// always matches what was encoded.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		// For example, a 500 px code gets a 100 px logo drawn at (200, 200).
		int logoSize = width / 5;
		new Canvas(bitmap).drawBitmap(Bitmap.createScaledBitmap(logo, logoSize, logoSize, true),
				(width - logoSize) / 2, (height - logoSize) / 2, null);
		return bitmap;
	}
}
