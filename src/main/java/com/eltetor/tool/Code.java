/*
 * Makes image captchas: createBitmap picks four random characters, stores them as the current
 * code, draws each with a random color, weight, skew and position, and then adds three random
 * lines. getCode returns the text of the latest image, so a caller can compare it with user input.
 * One shared instance holds that code, so each createBitmap call replaces the answer for every
 * caller.
 */
package com.eltetor.tool;

import java.util.Random;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 图片验证码: createBitmap() 随机生成一串字符并画在图片上, getCode() 取回最后画出的字符,
 * 与用户输入的比较
 */
public class Code {

	/** 不用 0/O/o, 1/I/l 这些容易看错的字符 */
	private static final char[] CHARS = "23456789abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ"
			.toCharArray();
	private static final int CODE_LENGTH = 4;
	private static final int WIDTH = 140, HEIGHT = 50;
	private static final int FONT_SIZE = 30;
	private static final int LINE_NUMBER = 3;

	private static Code bmpCode;

	private final Random random = new Random();
	private String code;

	public static Code getInstance() {
		if (bmpCode == null) {
			bmpCode = new Code();
		}
		return bmpCode;
	}

	/**
	 * 生成新的验证码并画成图片
	 */
	public Bitmap createBitmap() {
		code = createCode();
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(238, 238, 238));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(FONT_SIZE);
		// Splits the width into five slots of 28 px. Character i starts at 14 + 28*i plus up to 13
		// px, so the last one (i = 3) starts between 98 and 111.
		int step = WIDTH / (CODE_LENGTH + 1);
		for (int i = 0; i < code.length(); i++) {
			// 每个字符颜色、粗细、倾斜和高度都随机
			paint.setColor(randomColor());
			paint.setFakeBoldText(random.nextBoolean());
			paint.setTextSkewX((random.nextInt(11) - 5) / 10f);
			int x = step / 2 + i * step + random.nextInt(step / 2);
			// The baseline falls between 30 and 49, which keeps the 30 px glyphs near the 50 px
			// height.
			int y = FONT_SIZE + random.nextInt(HEIGHT - FONT_SIZE);
			canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
		}
		// 干扰线
		paint.setStrokeWidth(2);
		for (int i = 0; i < LINE_NUMBER; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
					random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	/**
	 * 最后一次画出的验证码
	 */
	public String getCode() {
		return code;
	}

	private String createCode() {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			buffer.append(CHARS[random.nextInt(CHARS.length)]);
		}
		return buffer.toString();
	}

	private int randomColor() {
		// Each channel stays below 160, so the colors stay darker than the light grey background.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
