/*
 * Renders a string as a black-on-white QR code bitmap with ZXing, requesting 300 x 300 with no
 * quiet margin and UTF-8 text; it returns null if encoding fails.
 */
package com.galvalix.qrcode2;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

/**
 * 二维码构造器(基于谷歌的ZXing)
 */
public final class QrCodeGenerator {

	public static Bitmap createQrBitmap(String url) {
		Bitmap bitmap = null;
		try {
			MultiFormatWriter writer = new MultiFormatWriter();
			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			hints.put(EncodeHintType.MARGIN, 0);

			BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, 300, 300, hints);

			int w = matrix.getWidth();
			int h = matrix.getHeight();
			int[] data = new int[w * h];
			// Pixels go row by row, so with w 300 the module at x 2, y 1 lands at index 302. Set
			// modules become opaque black, others opaque white.
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					if (matrix.get(x, y)) {
						data[y * w + x] = 0xff000000;
					} else {
						data[y * w + x] = 0xffffffff;
					}
				}
			}
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(data, 0, w, 0, 0, w, h);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
