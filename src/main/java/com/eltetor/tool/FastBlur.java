/*
 * Blurs a bitmap by running a box blur along the rows and then the columns, twice. doBlur copies
 * the pixels into an int array, and boxBlur alternates between two arrays so that the final column
 * pass leaves the result in pix.
 */
package com.eltetor.tool;

import android.graphics.Bitmap;

/**
 * 
 * @类说明：图片模糊（水平、竖直两次均值模糊，各做两遍，接近高斯模糊）
 */
public class FastBlur {

	/**
	 * @param sentBitmap 原图
	 * @param radius 模糊半径，小于1时不模糊
	 * @param canReuseInBitmap 为 true 时直接改原图（须可修改），否则在副本上模糊
	 * @return 模糊后的图
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap;
		// A reused bitmap is blurred in place. Otherwise a mutable ARGB_8888 copy is made, and a
		// radius below 1 returns that copy unchanged.
		if (canReuseInBitmap && sentBitmap.isMutable()) {
			bitmap = sentBitmap;
		} else {
			bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 2; pass++) {
			boxBlur(pix, tmp, w, h, radius, true);
			boxBlur(tmp, pix, w, h, radius, false);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** 一个方向的均值模糊，边缘外的点取边缘的值 **/
	private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		int step = horizontal ? 1 : w;
		int div = r * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int start = horizontal ? line * w : line;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			// Fills the window for the first pixel, clamping indices that fall outside to the
			// edge. For r = 1 and one channel of 10, 20, 30, the sum is 10+10+20 = 40, so out[0] =
			// 13.
			for (int i = -r; i <= r; i++) {
				int p = in[start + clamp(i, len) * step];
				sa += p >>> 24;
				sr += (p >> 16) & 0xff;
				sg += (p >> 8) & 0xff;
				sb += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[start + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
				// Slides the window one step by adding the next pixel and dropping the oldest.
				// This gives out[1] = (40+30-10)/3 = 20 and out[2] = (60+30-20)/3 = 23.
				int add = in[start + clamp(i + r + 1, len) * step];
				int del = in[start + clamp(i - r, len) * step];
				sa += (add >>> 24) - (del >>> 24);
				sr += ((add >> 16) & 0xff) - ((del >> 16) & 0xff);
				sg += ((add >> 8) & 0xff) - ((del >> 8) & 0xff);
				sb += (add & 0xff) - (del & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}
