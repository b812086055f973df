/*
 * Rounds floats to two decimals, rounding half up.
 */
package com.tools.util;

import java.math.BigDecimal;

/** 数字舍入处理器。 */
public final class Rounder {
	/** 指定数值的四舍五入值。 */
	public static float round2(float value) {
		// Going through Float.toString keeps the printed digits, so 2.675f gives 2.68.
		return new BigDecimal(Float.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
	}
}
