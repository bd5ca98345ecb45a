/*
 * Each engine gets its own renderer. onCreate builds the surface view, the renderer, the sensor
 * manager and the launcher broadcast receiver, and onDestroy tears them down. Visibility changes
 * pause or resume the GL thread and the sensor listeners together. Touch, offset, sensor and
 * launcher callbacks each pass straight to the renderer. The only state the engine keeps itself is
 * the last long-press position, which the end event reuses.
 */
package com.elrilia.nextlauncher.liverpaper.opengl;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.elrilia.nextlauncher.liverpaper.launcher.BroadcastConstants;
import com.elrilia.nextlauncher.liverpaper.launcher.ILauncherEventListener;
import com.elrilia.nextlauncher.liverpaper.launcher.WallpaperBroadcastReceiver;
import com.elrilia.nextlauncher.liverpaper.pumpkings.Constant;
import com.elrilia.nextlauncher.liverpaper.pumpkings.PumpkingsRenderer;
import com.evrotia.livewallpaper.setting.PreferenceManager;

/**
 * Base of the wallpaper service. Its engine shows a GLES 2 GLSurfaceView on the engine's own
 * surface, drawn by the renderer from getNewRenderer(), and hands that renderer the taps, the
 * home-screen scroll, the sensors and the launcher's broadcasts.
 */
public abstract class OpenGLES2WallpaperService extends WallpaperService {

	/**
	 * Called once in each engine's onCreate, so every engine, such as a preview open next to the
	 * home wallpaper, draws with a renderer of its own.
	 */
	public abstract PumpkingsRenderer getNewRenderer();

	@Override
	public Engine onCreateEngine() {
		return new GLEngine();
	}

	public class GLEngine extends Engine implements ILauncherEventListener, SensorEventListener {
		private WallpaperGLSurfaceView mGLSurfaceView;
		private PumpkingsRenderer mRenderer;
		private WallpaperBroadcastReceiver mReceiver;
		private SensorManager mSensorManager;
		private float mLongClickX;
		private float mLongClickY;

		/**
		 * Draws on the engine's surface holder instead of a window of its own.
		 */
		class WallpaperGLSurfaceView extends GLSurfaceView {
			WallpaperGLSurfaceView(Context context) {
				super(context);
			}

			@Override
			public SurfaceHolder getHolder() {
				// Returning the wallpaper's holder makes the GL thread render onto the wallpaper
				// surface.
				return getSurfaceHolder();
			}

			void onDestroy() {
				// The view is never attached to a window, so this is called by hand to stop its GL
				// thread.
				super.onDetachedFromWindow();
			}
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
			mGLSurfaceView = new WallpaperGLSurfaceView(OpenGLES2WallpaperService.this);
			// GLSurfaceView needs the client version before setRenderer, which starts the GL
			// thread.
			mGLSurfaceView.setEGLContextClientVersion(2);
			mRenderer = getNewRenderer();
			// Set before setRenderer so the flag is in place before the GL thread first calls the
			// renderer.
			mRenderer.mPreview = isPreview();
			mGLSurfaceView.setRenderer(mRenderer);
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			mReceiver = new WallpaperBroadcastReceiver(this);
			// Exported, because the launcher that sends the events is another app.
			registerReceiver(mReceiver, new IntentFilter(BroadcastConstants.ACTION_LIVEWALLPAPER_EVENT),
					Context.RECEIVER_EXPORTED);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible) {
				mGLSurfaceView.onResume();
				// Both sensors report to this engine, and the single unregisterListener(this)
				// below removes both.
				mSensorManager.registerListener(this,
						mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						SensorManager.SENSOR_DELAY_GAME);
				mSensorManager.registerListener(this,
						mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION),
						SensorManager.SENSOR_DELAY_GAME);
			} else {
				mGLSurfaceView.onPause();
				mSensorManager.unregisterListener(this);
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			// Only the first touch of a gesture reaches the renderer; moves and lifts are ignored.
			// The bat setting is read on every tap, so a change takes effect at once.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mRenderer.touchScreen(event.getX(), event.getY());
				if (PreferenceManager.getInstance().getBoolean(Constant.OPEN_BAT_FLY,
						Constant.OPEN_BAT_DEFAULT)) {
					mRenderer.infoBatAnimation(event.getX(), event.getY());
				}
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
				float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset,
					yPixelOffset);
			// Only the horizontal offset is passed on; the pixel offsets and steps are not used.
			mRenderer.moveScreen(xOffset);
		}

		@Override
		public void onDestroy() {
			// The receiver and sensors are removed before the renderer is released, so no later
			// event reaches a released renderer.
			unregisterReceiver(mReceiver);
			mSensorManager.unregisterListener(this);
			mRenderer.release();
			mGLSurfaceView.onDestroy();
			super.onDestroy();
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				// Only the accelerometer and linear acceleration are registered, so the else
				// branch gets linear acceleration, and its z value is dropped.
				mRenderer.informSensorVal(new Point(event.values[0], event.values[1], event.values[2]));
			} else {
				mRenderer.accelerate(event.values[0], event.values[1]);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onLauncherLongClickStart(float x, float y) {
			mLongClickX = x;
			mLongClickY = y;
			mRenderer.longClickStart(x, y);
		}

		@Override
		public void onLauncherLongClick(float x, float y) {
			mLongClickX = x;
			mLongClickY = y;
			mRenderer.longClicking(x, y);
		}

		@Override
		public void onLauncherLongClickEnd() {
			// The end event carries no position: it ends where the long press was last.
			mRenderer.longClickEnd(mLongClickX, mLongClickY);
		}

		@Override
		public void onLauncherScrollStart(float x, float y) {
			// Scroll start and scroll end are both handled as a tap at the given point.
			mRenderer.touchScreen(x, y);
		}

		@Override
		public void onLauncherScrollEnd(float x, float y) {
			mRenderer.touchScreen(x, y);
		}

		@Override
		public void onLauncherVisible() {
			mRenderer.resume();
		}

		@Override
		public void onLauncherInVisible() {
			mRenderer.pause();
		}

		@Override
		public void onScreenChangeBetweenHeadAndTail(boolean type) {
			mRenderer.onScreenChangeBetweenHeadAndTail(type);
		}
	}
}
