package com.selnerel.lwp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;

/**
 * The part both kinds of object share: a bitmap is a strip of equal frames side by side, the
 * frame shown advances fps times a second by SystemClock time and wraps round, and it is drawn
 * with an alpha at (x, y).
 */
abstract class AnimatedObject implements Renderable {
	int x;
	int y;
	final int speed;
	private final int fps;
	private final int frames;
	private final Paint paint = new Paint();

	AnimatedObject(int fps, int frames, Point startPoint, int speed, int alpha) {
		this.fps = fps;
		this.frames = frames;
		this.speed = speed;
		x = startPoint.x;
		y = startPoint.y;
		paint.setAlpha(alpha);
	}

	/** Moves the object one step and returns the strip to draw. */
	abstract Bitmap move();

	int frameWidth(Bitmap bitmap) {
		return bitmap.getWidth() / frames;
	}

	public void render(Canvas canvas) {
		Bitmap bitmap = move();
		int width = frameWidth(bitmap);
		int left = (int) (SystemClock.uptimeMillis() * fps / 1000 % frames) * width;
		canvas.drawBitmap(bitmap, new Rect(left, 0, left + width, bitmap.getHeight()),
				new Rect(x, y, x + width, y + bitmap.getHeight()), paint);
	}
}
