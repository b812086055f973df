/*
 * Constant colour matrices, written row by row for R, G, B and A with the offset as the fifth
 * value in each row.
 */
package com.galvalix;

/**
 * 4x5 matrices for ColorMatrixColorFilter.
 */
public final class ColorFilters {
	/** Grayscale (luminance weights). */
	public static final float[] colorMatrix = {
		0.299f, 0.587f, 0.114f, 0, 0,
		0.299f, 0.587f, 0.114f, 0, 0,
		0.299f, 0.587f, 0.114f, 0, 0,
		0, 0, 0, 1, 0 };

	/** Pressed: darkens the colours by 50. */
	public static final float[] pressedMatrix = {
		1, 0, 0, 0, -50,
		0, 1, 0, 0, -50,
		0, 0, 1, 0, -50,
		0, 0, 0, 1, 0 };

	/**
	 * This is the same array as pressedMatrix, not a copy, so writing into either one changes
	 * both.
	 */
	public static final float[] pressed = pressedMatrix;

	/** Identity. */
	public static final float[] normal = {
		1, 0, 0, 0, 0,
		0, 1, 0, 0, 0,
		0, 0, 1, 0, 0,
		0, 0, 0, 1, 0 };
}
