/*
 * Wraps a Canvas so drawing code sets styles once on a single anti-aliased Paint and then draws
 * text, circles and bitmaps with it.
 */
package com.evnevo.ar.gui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Paints on a Canvas with one Paint whose fill, colour, stroke width and font size stay set
 * until changed.
 */
public class PaintScreen {
	Canvas canvas;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PaintScreen(Canvas canvas) {
		this.canvas = canvas;
	}

	public int getWidth() {
		return canvas.getWidth();
	}

	public int getHeight() {
		return canvas.getHeight();
	}

	public void setFill(boolean fill) {
		paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	public void setStrokeWidth(float width) {
		paint.setStrokeWidth(width);
	}

	public void setFontSize(float size) {
		paint.setTextSize(size);
	}

	public void paintText(float x, float y, String text, boolean underline) {
		// The underline is set on every call because it stays on the shared Paint and would
		// otherwise carry over to later text.
		paint.setUnderlineText(underline);
		canvas.drawText(text, x, y, paint);
	}

	public void paintBitmap(Bitmap bitmap, float x, float y) {
		// Bitmaps are drawn with a null Paint, so the colour, fill and anti-alias settings are not
		// used for them.
		canvas.drawBitmap(bitmap, x, y, null);
	}

	public void paintCircle(float x, float y, float radius) {
		canvas.drawCircle(x, y, radius, paint);
	}
}
