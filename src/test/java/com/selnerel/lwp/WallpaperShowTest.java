/*
 * Checks WallpaperShow the way the system uses it. Each test starts from the service and engine
 * that startEngine builds with a 480x800 surface. It then drives callbacks, touches or the
 * settings screen, and reads the engine's private lists and the service's scroll fields through
 * reflection. The object tests build HorizontalObject and VerticalObject directly from 60x10
 * strips of 6 frames, so each frame is 10 px wide and 10 px high, and their expected numbers
 * follow from the move arithmetic.
 */
package com.selnerel.lwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.SeekBar;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Drives WallpaperShow as the system does: service, engine, a 480x800 surface, touches, settings. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperShowTest {
	private WallpaperShow service;
	private WallpaperShow.RealWallpaperEngine engine;

	@Before
	public void startEngine() {
		// onCreate and onSurfaceChanged are called by hand, in the order the system calls them;
		// the pixel, bound and edge checks below all assume the 480x800 size.
		service = Robolectric.setupService(WallpaperShow.class);
		engine = (WallpaperShow.RealWallpaperEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 800);
	}

	@Test
	public void systemFindsTheWallpaperAndItsSettings() throws Exception {
		List<ResolveInfo> found = service.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		assertEquals(WallpaperShow.class.getName(), found.get(0).serviceInfo.name);
		assertEquals(Manifest.permission.BIND_WALLPAPER, found.get(0).serviceInfo.permission);
		assertEquals(WallpaperSettings.class.getName(), new WallpaperInfo(service, found.get(0)).getSettingsActivity());
	}

	@Test
	public void sceneHoldsItsObjectsAndDrawsEveryLayer() throws Exception {
		List<?> horizontal = field(engine, "_movingobjects_horiz");
		assertEquals(3, horizontal.size());
		assertEquals(20, ((List<?>) field(engine, "_movingobjects_vert")).size());
		// Puts the three horizontal objects on rows 0, 200 and 400, so each sits at a known row
		// before the layers are drawn.
		for (int i = 0; i < horizontal.size(); i++) {
			((AnimatedObject) horizontal.get(i)).y = 200 * i;
		}
		Bitmap frame = draw();
		AnimatedObject first = (AnimatedObject) horizontal.get(0);
		assertEquals(Color.rgb(32, 48, 96), frame.getPixel(240, 400));
		// The first object is on row 0, so this probes a point inside its frame, which must show
		// its colour over the background.
		assertEquals(Color.rgb(230, 40, 40), frame.getPixel(first.x + 10, first.y + 24));
		assertEquals(Color.rgb(32, 96, 32), frame.getPixel(240, 790));
	}

	@Test
	public void loopRunsEvery33msOnlyWhileVisible() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		engine.onVisibilityChanged(true);
		for (int i = 0; i < 3; i++) {
			// Each pass expects the next run exactly 33 ms after now, then advances the clock by
			// that much so the run fires and schedules the one after.
			assertEquals(SystemClock.uptimeMillis() + 33, looper.getNextScheduledTaskTime().toMillis());
			looper.idleFor(Duration.ofMillis(33));
		}
		engine.onVisibilityChanged(false);
		// A zero duration means no task is scheduled: hiding the engine stops the loop, and so
		// does destroying the surface while it is visible.
		assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
		engine.onVisibilityChanged(true);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
	}

	@Test
	public void dragScrollsBothLayersWithinTheirBounds() throws Exception {
		int flags = field(engine, WallpaperService.Engine.class, "mWindowFlags");
		// The engine's window must stay touchable, or the drags below would not reach
		// onTouchEvent.
		assertEquals(0, flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		draw();
		touch(MotionEvent.ACTION_DOWN, 100);
		touch(MotionEvent.ACTION_MOVE, 110);
		// After the first 10 px of drag to the right, prirostX reads 570 and prirostX_med reads
		// 580.
		assertEquals(570, (int) field(service, "prirostX"));
		assertEquals(580, (int) field(service, "prirostX_med"));
		// A hundred more steps to the right would overshoot, so both values must stop at 1120; the
		// two hundred steps left must then stop them at 0.
		for (int i = 0; i < 100; i++) {
			touch(MotionEvent.ACTION_MOVE, 120 + i);
		}
		assertEquals(1600 - 480, (int) field(service, "prirostX"));
		assertEquals(1600 - 480, (int) field(service, "prirostX_med"));
		for (int i = 0; i < 200; i++) {
			touch(MotionEvent.ACTION_MOVE, 100 - i);
		}
		assertEquals(0, (int) field(service, "prirostX"));
		assertEquals(0, (int) field(service, "prirostX_med"));
	}

	@Test
	public void settingsScreenRebuildsTheRunningWallpaper() throws Exception {
		WallpaperSettings settings = Robolectric.setupActivity(WallpaperSettings.class);
		((ListPreference) settings.findPreference(WallpaperShow.PREFERENCE_DIRECTION)).setValue("1");
		SeekBarPreference count = (SeekBarPreference) settings.findPreference("seekBarPreferenceCOUNTSECONDOBJECTS");
		// Clicking the list row at the preference's order opens its dialog as a tap would, and the
		// positive button then stores 5 through onDialogClosed.
		settings.getListView().performItemClick(null, count.getOrder(), 0);
		AlertDialog dialog = (AlertDialog) count.getDialog();
		((SeekBar) dialog.findViewById(android.R.id.progress)).setProgress(5);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work pending on the main looper before the engine's vertical list is read.
		shadowOf(Looper.getMainLooper()).idle();

		List<?> vertical = field(engine, "_movingobjects_vert");
		assertEquals(5, vertical.size());
		draw();
		// Rising from y -150, an object comes in from the bottom first.
		assertEquals(800, ((AnimatedObject) vertical.get(0)).y);
	}

	@Test
	public void horizontalObjectTurnsAtEachSideAndPathOneWaves() {
		Bitmap left = Bitmap.createBitmap(60, 10, Bitmap.Config.ARGB_8888);
		Bitmap right = Bitmap.createBitmap(60, 10, Bitmap.Config.ARGB_8888);
		// At speed 5 from x 470, the first move reaches 475 and still draws right. The second
		// reaches 480, the screen width, so the object turns and draws left, and y stays 100 on
		// path 0.
		HorizontalObject object = new HorizontalObject(left, right, 6, 6, new Point(470, 100), 5, 255, 0, 1);
		assertSame(right, object.move());
		assertSame(left, object.move());
		assertEquals(480, object.x);
		assertEquals(100, object.y);
		// The frame width is 60/6 = 10, so one step left from -5 gives -10, whose right edge is 0,
		// and the object turns to draw right.
		object = new HorizontalObject(left, right, 6, 6, new Point(-5, 100), 5, 255, 0, -1);
		assertSame(right, object.move());
		// On path 1 the first move takes x to 5, and y becomes 100 + (int) (sin(0.5) * 10) = 104.
		object = new HorizontalObject(left, right, 6, 6, new Point(0, 100), 5, 255, 1, 1);
		object.move();
		assertNotEquals(100, object.y);
	}

	@Test
	public void verticalObjectDriftsAndComesInAgainAtTheNearEdge() {
		Bitmap bitmap = Bitmap.createBitmap(60, 10, Bitmap.Config.ARGB_8888);
		// Falling 5 from 795 reaches 800, the screen height, so y resets to -10, one bitmap height
		// above the top. Trek 2 takes x to 480, which floorMod wraps to 0.
		VerticalObject falling = new VerticalObject(bitmap, 6, 6, new Point(479, 795), 5, 2, 255, 0);
		falling.move();
		assertEquals(-10, falling.y);
		assertEquals(0, falling.x);
		// Rising 5 from -5 reaches -10, wholly above the top, so y becomes 800; trek 1 takes x to
		// -1, which wraps to 479.
		VerticalObject rising = new VerticalObject(bitmap, 6, 6, new Point(0, -5), 5, 1, 255, 1);
		rising.move();
		assertEquals(800, rising.y);
		assertEquals(479, rising.x);
		VerticalObject straight = new VerticalObject(bitmap, 6, 6, new Point(100, 0), 5, 0, 255, 0);
		straight.move();
		assertEquals(100, straight.x);
	}

	@Test
	public void renderShowsTheFrameOfTheClockWithItsAlpha() {
		Bitmap strip = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		strip.eraseColor(Color.RED);
		strip.setPixel(15, 5, Color.GREEN);
		Bitmap frame = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		// Two 10 px frames at 6 fps: the green pixel at (15, 5) lands at (5, 5) of the second
		// frame, so output pixel (5, 5) is green only while that frame shows.
		VerticalObject object = new VerticalObject(strip, 6, 2, new Point(0, 0), 0, 0, 255, 0);
		int shown = 0;
		for (int i = 0; i < 2; i++) {
			object.render(new Canvas(frame));
			shown += frame.getPixel(5, 5) == Color.GREEN ? 1 : 0;
			// Sleeping just over one frame period of 1000/6 ms moves the clock on, and the test
			// expects green in exactly one of the two passes.
			SystemClock.sleep(1000 / 6 + 1);
		}
		assertEquals(1, shown);
		frame.eraseColor(Color.TRANSPARENT);
		// With alpha 0 the paint draws nothing, so the cleared pixel stays transparent.
		new VerticalObject(strip, 6, 2, new Point(0, 0), 0, 0, 0, 0).render(new Canvas(frame));
		assertEquals(Color.TRANSPARENT, frame.getPixel(5, 5));
	}

	private Bitmap draw() {
		Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		engine.drawScreen(new Canvas(frame));
		return frame;
	}

	private void touch(int action, float x) {
		// Builds the event with down time and event time 0 and y fixed at 400.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 400, 0));
	}

	/**
	 * Reads a private field declared on the owner's own class.
	 */
	private static <T> T field(Object owner, String name) throws Exception {
		return field(owner, owner.getClass(), name);
	}

	/**
	 * Takes the declaring class, because getDeclaredField does not search superclasses; this is
	 * how mWindowFlags is read from WallpaperService.Engine.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}
}
