/*
 * Multiplies dp by the display density and adds 0.5 before truncating, so 3dp at density 2.5 gives
 * 8px.
 */
package com.galvalix.app;

import android.content.Context;

/**
 * 屏幕密度工具类
 */
public final class DensityUtils {
	/**
	 * dp to pixels for the device, rounded.
	 */
	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
