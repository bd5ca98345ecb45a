/*
 * Runs the live wallpaper on the OpenGL ES 2 wallpaper base and supplies a PumpkingsRenderer whose
 * panel is built before it is returned. On creation it starts crash reporting and schedules the
 * next ad push unless the checker reports a second show. On destruction it releases shared bitmaps
 * through BitmapUtil after the base teardown.
 */
package com.elrilia.nextlauncher.liverpaper.pumpkings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.service.wallpaper.WallpaperService;

import com.elrilia.nextlauncher.livepaper.ad.AdSchedule;
import com.elrilia.nextlauncher.livepaper.ad.Checker;
import com.elrilia.nextlauncher.livepaper.ad.IChecker;
import com.elrilia.nextlauncher.liverpaper.opengl.OpenGLES2WallpaperService;
import com.elrilia.nextlauncher.liverpaper.util.BitmapUtil;
import com.evrotia.core.util.CrashReport;

public class PumpkingsWallpaperService extends OpenGLES2WallpaperService {
	public static final String PACKAGE_NAME = "com.elrilia.nextlauncher";
	private PumpkingsRenderer mRenderer;

	@Override
	public void onCreate() {
		super.onCreate();
		new CrashReport().start(this);

		scheduleAdPush();
	}

	private void scheduleAdPush() {
		IChecker checker = new Checker(getApplicationContext());
		if (!checker.isSecondShow()) {
			AdSchedule adSchedule = new AdSchedule(getApplicationContext());
			adSchedule.scheduleNextAdPush();
		}
	}

	@Override
	public WallpaperService.Engine onCreateEngine() {
		return super.onCreateEngine();
	}

	@Override
	public PumpkingsRenderer getNewRenderer() {
		// Each call makes a new renderer and replaces the stored reference.
		mRenderer = new PumpkingsRenderer(getApplicationContext());
		mRenderer.buildPanel();
		return mRenderer;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		BitmapUtil.release();
	}

	public static boolean isAppExist(Context context, String packageName) {
		boolean flag = false;

		// createPackageContext throws NameNotFoundException for a package that is not installed.
		// That exception or any other leaves flag false, so the result is true only when the call
		// succeeds.
		try {
			context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
			flag = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}
}
