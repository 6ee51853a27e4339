package com.selnerel.lwp;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * Moves speed px a step along x, drawing right while it goes right and left while it goes left.
 * Once it is wholly past a side of the screen it turns round. Path 0 keeps the start row, and
 * path 1 waves about it, as high as a frame.
 */
public class HorizontalObject extends AnimatedObject {
	private final Bitmap left;
	private final Bitmap right;
	private final int row;
	private final int path;
	private int directionX;

	public HorizontalObject(Bitmap left, Bitmap right, int fps, int frames, Point startPoint,
			int speed, int alpha, int path, int directionX) {
		super(fps, frames, startPoint, speed, alpha);
		this.left = left;
		this.right = right;
		this.row = startPoint.y;
		this.path = path;
		this.directionX = directionX;
	}

	@Override
	Bitmap move() {
		int width = frameWidth(left);
		x += speed * directionX;
		if ((directionX > 0 && x >= WallpaperShow.screen_width) || (directionX < 0 && x + width <= 0)) {
			directionX = -directionX;
		}
		if (path == 1) {
			y = row + (int) (Math.sin((double) x / width) * left.getHeight());
		}
		return directionX > 0 ? right : left;
	}
}
