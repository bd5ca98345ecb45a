package com.elrilia.nextlauncher.liverpaper.pumpkings;

import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Plays the host's part: Android's start of the wallpaper service and its engine, and the part of
 * the GL thread, which dies under Robolectric, on the renderer that the engine made.
 */
public class WallpaperHost {
	public final PumpkingsWallpaperService service = Robolectric.setupService(PumpkingsWallpaperService.class);
	public final WallpaperService.Engine engine = service.onCreateEngine();
	public PumpkingsRenderer renderer;

	public WallpaperHost(boolean preview) throws Exception {
		// isPreview() reads the wrapper that the framework attaches to the engine; Robolectric
		// attaches none, so one is allocated without its constructor.
		Object unsafe = ReflectionHelpers.getStaticField(Class.forName("sun.misc.Unsafe"), "theUnsafe");
		Object wrapper = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe,
				Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
		ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
		ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
	}

	public static WallpaperHost started(boolean preview) throws Exception {
		WallpaperHost host = new WallpaperHost(preview);
		host.showEngine();
		host.startGl();
		return host;
	}

	/** The engine's onCreate, surface created, surface changed and visible steps. */
	public void showEngine() {
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
		engine.onVisibilityChanged(true);
		renderer = ReflectionHelpers.getField(engine, "mRenderer");
	}

	public void startGl() {
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1080, 1920);
	}

	/**
	 * Draws frames for the given real time; the scene reads the wall clock and the animation clock,
	 * so both move on together. Returns the number of frames.
	 */
	public static int drawFrames(PumpkingsRenderer renderer, long millis) throws InterruptedException {
		int frames = 0;
		long last = System.currentTimeMillis();
		for (long end = last + millis; last < end; frames++) {
			renderer.onDrawFrame(null);
			Thread.sleep(16);
			long now = System.currentTimeMillis();
			ShadowSystemClock.advanceBy(Duration.ofMillis(now - last));
			last = now;
		}
		return frames;
	}
}
