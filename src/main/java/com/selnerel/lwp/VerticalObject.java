package com.selnerel.lwp;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * Moves speed px a step, down for direction 0 and up for 1; trek 1 drifts left and 2 right, 1 px a
 * step. Once wholly past its far edge it comes in again just outside the near one, its x brought
 * back inside the screen's width.
 */
public class VerticalObject extends AnimatedObject {
	private final Bitmap bitmap;
	private final int trek;
	private final int directionY;

	public VerticalObject(Bitmap bitmap, int fps, int frames, Point startPoint, int speed,
			int trek, int alpha, int directionY) {
		super(fps, frames, startPoint, speed, alpha);
		this.bitmap = bitmap;
		this.trek = trek;
		this.directionY = directionY;
	}

	@Override
	Bitmap move() {
		y += directionY == 0 ? speed : -speed;
		x += trek == 1 ? -1 : trek == 2 ? 1 : 0;
		if (directionY == 0 ? y >= WallpaperShow.screen_height : y + bitmap.getHeight() <= 0) {
			y = directionY == 0 ? -bitmap.getHeight() : WallpaperShow.screen_height;
			x = Math.floorMod(x, WallpaperShow.screen_width);
		}
		return bitmap;
	}
}
