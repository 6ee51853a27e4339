package com.selnerel.lwp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: Robolectric plays the Android system and this does its part. It creates
 * the service and its engine, hands the engine a 480x800 surface, shows it, runs the 33 ms loop for
 * a second, drags a finger right and back, and opens the settings screen as the picker does.
 * Under Robolectric the engine has no window, so this also plays the compositor: it draws each
 * frame into its own bitmap and writes it to target/ as a PNG.
 * Run: mvn test -Dtest=WallpaperStart
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStart {
	private final Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
	private WallpaperShow.RealWallpaperEngine engine;

	@Test
	public void start() throws IOException {
		engine = (WallpaperShow.RealWallpaperEngine) Robolectric.setupService(WallpaperShow.class).onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
		engine.onVisibilityChanged(true);
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
			engine.drawScreen(new Canvas(frame));
		}
		write(frame, "1-shown");
		drag(MotionEvent.ACTION_DOWN, 100);
		for (int i = 1; i <= 30; i++) {
			drag(MotionEvent.ACTION_MOVE, 100 + 10 * i);
		}
		write(frame, "2-dragged-right");
		for (int i = 1; i <= 30; i++) {
			drag(MotionEvent.ACTION_MOVE, 400 - 10 * i);
		}
		write(frame, "3-dragged-back");

		View settings = Robolectric.setupActivity(WallpaperSettings.class).getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(settings.getWidth(), settings.getHeight(), Bitmap.Config.ARGB_8888);
		settings.draw(new Canvas(screen));
		write(screen, "4-settings");
	}

	private void drag(int action, float x) {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 400, 0));
		engine.drawScreen(new Canvas(frame));
	}

	private static void write(Bitmap bitmap, String name) throws IOException {
		File file = new File("target", "wallpaper-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote " + file.getAbsolutePath());
	}
}
