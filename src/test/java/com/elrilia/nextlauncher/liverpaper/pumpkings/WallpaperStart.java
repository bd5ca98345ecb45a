package com.elrilia.nextlauncher.liverpaper.pumpkings;

import android.view.MotionEvent;

import com.evrotia.livewallpaper.setting.WallpaperSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the wallpaper as Android does, in Robolectric: kept out of the test run, run on its own
 * with mvn -q test -Dtest=WallpaperStart. It prints a line for each step it completes.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStart {
	@Test
	public void start() throws Exception {
		System.out.println("application created: " + RuntimeEnvironment.getApplication().getClass().getSimpleName());
		WallpaperHost host = new WallpaperHost(false);
		System.out.println("service started, engine created: " + host.engine.getClass().getSimpleName());
		host.showEngine();
		System.out.println("engine created, surface created, surface changed 1080x1920, visible");
		host.startGl();
		System.out.println("GL thread's part: surface created and changed 1080x1920 on the engine's renderer");
		int frames = WallpaperHost.drawFrames(host.renderer, 3000);
		System.out.println("drew " + frames + " frames in 3 s");
		host.engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, 960, 0));
		frames = WallpaperHost.drawFrames(host.renderer, 500);
		System.out.println("tap at 540,960: the pumpkin is nudged and the bats set off; drew " + frames + " frames");
		Robolectric.buildActivity(WallpaperSettingActivity.class).setup();
		System.out.println("settings screen opened");
	}
}
