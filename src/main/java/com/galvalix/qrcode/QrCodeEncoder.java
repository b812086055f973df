/*
 * Renders a string as a QR code bitmap with ZXing: the text is encoded as UTF-8 into a 300x300
 * module matrix, set modules become opaque black pixels and clear ones opaque white, and the pixel
 * array is copied into an ARGB_8888 bitmap. An encoding failure is printed and returns null.
 */
package com.galvalix.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public final class QrCodeEncoder {

	public static Bitmap encodeToBitmap(String s) {
		Bitmap bitmap = null;
		try {
			MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
			Hashtable hints = new Hashtable();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			BitMatrix bitMatrix = multiFormatWriter.encode(s, BarcodeFormat.QR_CODE, 300, 300,
					hints);
			int width = bitMatrix.getWidth();
			int height = bitMatrix.getHeight();
			// The array is row-major: pixel (x, y) sits at index y * width + x.
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (bitMatrix.get(x, y))
						pixels[y * width + x] = 0xff000000;
					else
						pixels[y * width + x] = 0xffffffff;
				}
			}
			bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
