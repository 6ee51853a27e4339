package com.selnerel.lwp;

import android.graphics.Canvas;

/**
 * What both object lists of the engine hold. The engine calls render once a frame, so a render
 * both moves the object one step and draws it.
 */
public interface Renderable {
	void render(Canvas canvas);
}
