/*
 * ImageView that paints its drawable as a centred circle, with up to two concentric rings set by
 * XML attributes. onDraw turns the drawable into a bitmap, crops its centre square and scales it
 * to the circle's diameter. It then fills a circle through a BitmapShader and strokes the inner
 * ring and, outside it, the outer ring.
 */
package com.eltetor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.eltetor.R;

/**
 * 圆形图片(头像), 可选内外两圈边框 (属性 roundedimageview)
 */
public class RoundImageView extends ImageView {
	// 边框宽度
	private int mBorderThickness = 0;
	// 内圈边框颜色, 外圈边框颜色 (0 = 不画)
	private int mBorderInsideColor = 0;
	private int mBorderOutsideColor = 0;

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Missing attributes default to 0, which means zero thickness and no rings.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.roundedimageview);
		mBorderThickness = a.getDimensionPixelSize(
				R.styleable.roundedimageview_border_thickness, 0);
		mBorderInsideColor = a.getColor(
				R.styleable.roundedimageview_border_inside_color, 0);
		mBorderOutsideColor = a.getColor(
				R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth(), h = getHeight();
		// Nothing is drawn before layout or when there is no image.
		if (drawable == null || w == 0 || h == 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable);
		if (bitmap == null) {
			// Drawables with no intrinsic size fall back to ImageView's normal drawing.
			super.onDraw(canvas);
			return;
		}
		int borders = (mBorderInsideColor != 0 ? 1 : 0)
				+ (mBorderOutsideColor != 0 ? 1 : 0);
		// Each coloured ring takes one thickness off the radius so the rings fit inside the view.
		// For a 100×80 view with both colours and thickness 4, the radius is 40-8=32.
		float radius = Math.min(w, h) / 2f - borders * mBorderThickness;
		// When the borders are thicker than the view allows, nothing is drawn.
		if (radius <= 0) {
			return;
		}
		// 居中裁成正方形后缩放到直径
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// Offsetting by half the excess centres the crop; a 300×200 bitmap gives a 200 square
		// starting at x=50.
		Bitmap square = Bitmap.createBitmap(bitmap,
				(bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2,
				size, size);
		int diameter = Math.max(1, (int) (radius * 2));
		Bitmap scaled = Bitmap.createScaledBitmap(square, diameter, diameter,
				true);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP));
		float cx = w / 2f, cy = h / 2f;
		canvas.save();
		// The shader bitmap starts at the origin, so the canvas is moved to the circle's top-left
		// corner before drawing.
		canvas.translate(cx - radius, cy - radius);
		canvas.drawCircle(radius, radius, radius, paint);
		canvas.restore();
		// 边框
		float r = radius;
		if (mBorderInsideColor != 0) {
			// A stroke is centred on its path, so r plus half the thickness puts the ring just
			// outside the image. With radius 32 and thickness 4, the inner ring covers 32–36 and
			// the outer ring covers 36–40.
			drawBorder(canvas, cx, cy, r + mBorderThickness / 2f,
					mBorderInsideColor);
			r += mBorderThickness;
		}
		if (mBorderOutsideColor != 0) {
			drawBorder(canvas, cx, cy, r + mBorderThickness / 2f,
					mBorderOutsideColor);
		}
	}

	private void drawBorder(Canvas canvas, float cx, float cy, float r,
			int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		paint.setStrokeWidth(mBorderThickness);
		canvas.drawCircle(cx, cy, r, paint);
	}

	private Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// Bitmap drawables are used directly, unscaled.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0) {
			return null;
		}
		// Any other drawable is rendered at its intrinsic size into a new ARGB bitmap on every
		// draw.
		Bitmap bitmap = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		drawable.setBounds(0, 0, dw, dh);
		drawable.draw(c);
		return bitmap;
	}
}
