/*
 * One shared Random serves both methods. nextInt(3, 5) draws from 0 to 2 and adds 3, and nextValue
 * always stays below Integer.MAX_VALUE.
 */
package com.tools.util;

import java.util.Random;

/** 随机数工具类。 */
public final class RandomUtil {
	private static final Random RANDOM = new Random();

	/** 生成 [min, max] 之间的随机整数（含 max）。 */
	public static int nextInt(int min, int max) { return min + RANDOM.nextInt(max - min + 1); }

	/** 生成非负的随机数。 */
	public static long nextValue() { return RANDOM.nextInt(Integer.MAX_VALUE); }
}
