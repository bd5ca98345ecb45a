/*
 * Runs the wallpaper service, engine and renderer together through WallpaperHost and checks each
 * path into the renderer: preview mode, launcher broadcasts, touches, sensors, home-screen offsets
 * and teardown. Broadcasts go through the application, and the main looper is idled so each
 * receiver has run before the next assertion. The light dots, spot, bulb and background are read
 * by reflection to see each event's effect on the objects the frames use.
 */
package com.elrilia.nextlauncher.liverpaper.pumpkings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;

import com.elrilia.nextlauncher.liverpaper.behaviors.BehaviorContainer;
import com.elrilia.nextlauncher.liverpaper.launcher.BroadcastConstants;
import com.elrilia.nextlauncher.liverpaper.launcher.WallpaperBroadcastReceiver;
import com.elrilia.nextlauncher.liverpaper.util.BitmapUtil;
import com.evrotia.livewallpaper.setting.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WallpaperEngineTest {

	/**
	 * A reflection read whose return type is taken from the call site.
	 */
	private static <T> T field(Object object, String name) {
		return ReflectionHelpers.getField(object, name);
	}

	@Test
	public void applicationAndEngineStartAndThePreviewDrawsOnTheEnginesRenderer() throws Exception {
		assertSame(RuntimeEnvironment.getApplication(), PumpkingsApplication.getInstance());
		WallpaperHost host = WallpaperHost.started(true);
		// The renderer the host draws on must be the one the engine's GL view holds, so preview
		// frames reach it.
		assertSame(host.renderer, field(field(host.engine, "mGLSurfaceView"), "mRenderer"));
		assertTrue(host.renderer.mPreview);
		WallpaperHost.drawFrames(host.renderer, 200);
		// The link area drifts in the preview.
		assertNotEquals(0f, (Float) field(host.renderer, "x"), 0);
	}

	/**
	 * Every event carries the screen-change flag set to true. Coordinates go under the keys the
	 * caller names, because long-click start uses the offset keys and the other events use the
	 * touch keys.
	 */
	private static void send(String type, String xKey, int x, String yKey, int y) {
		Intent intent = new Intent(BroadcastConstants.ACTION_LIVEWALLPAPER_EVENT)
				.putExtra(BroadcastConstants.KEY_EVENT_TYPE, type).putExtra(xKey, x).putExtra(yKey, y)
				.putExtra(BroadcastConstants.SCREEN_CHANGE_TYPE, true);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Without this idle the broadcast hasn't reached the receiver when the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * For events whose coordinates don't matter: 0,0 under the touch keys.
	 */
	private static void send(String type) {
		send(type, BroadcastConstants.KEY_EVENT_TOUCH_X, 0, BroadcastConstants.KEY_EVENT_TOUCH_Y, 0);
	}

	@Test
	public void launcherBroadcastsReachTheRenderer() throws Exception {
		PumpkingsRenderer renderer = WallpaperHost.started(false).renderer;
		renderer.onDrawFrame(null);
		Pumpkings bulb = field(renderer, "mBulb");

		send(BroadcastConstants.LAUNCHER_INVISIBLE);
		// While the launcher is hidden the texture map must be empty.
		assertTrue(((Map<?, ?>) field(renderer, "mTextures")).isEmpty());
		send(BroadcastConstants.LAUNCHER_VISIBLE);
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		// Two frames after the launcher shows again, the bulb must have exactly one behaviour
		// queued.
		assertEquals(1, ((BehaviorContainer) field(bulb, "mBehaviorContainer")).sizeOfBehaviors());

		float velocity = bulb.mBulbVelocity.mX;
		// A scroll starting at x 900, right of the 540 centre, adds 1 to the x velocity. Ending it
		// at 100 takes that 1 back.
		send(BroadcastConstants.KEY_EVENT_TYPE_SCROLL_START, BroadcastConstants.KEY_EVENT_TOUCH_X, 900,
				BroadcastConstants.KEY_EVENT_TOUCH_Y, 900);
		assertEquals(velocity + 1, bulb.mBulbVelocity.mX, 1e-4);
		send(BroadcastConstants.KEY_EVENT_TYPE_SCROLL_END, BroadcastConstants.KEY_EVENT_TOUCH_X, 100,
				BroadcastConstants.KEY_EVENT_TOUCH_Y, 900);
		assertEquals(velocity, bulb.mBulbVelocity.mX, 1e-4);

		// Long-click start uses the offset keys: 8 dots head to 300 - 16 = 284 and the big light
		// spot shows. Moving to 500 then retargets them to 484.
		send(BroadcastConstants.KEY_EVENT_TYPE_LONGCLICK_START, BroadcastConstants.KEY_TOUCH_OFFSET_X, 300,
				BroadcastConstants.KEY_TOUCH_OFFSET_Y, 400);
		List<LightDot> dots = field(field(renderer, "mLightDots"), "mLightDots");
		LightSpot spot = field(renderer, "mBigLightSpot");
		assertEquals(8, dots.size());
		assertEquals(300 - 16, dots.get(0).mEndX, 0);
		assertTrue(spot.isVisible());
		send(BroadcastConstants.KEY_EVENT_TYPE_LONGCLICK, BroadcastConstants.KEY_EVENT_TOUCH_X, 500,
				BroadcastConstants.KEY_EVENT_TOUCH_Y, 600);
		assertEquals(500 - 16, dots.get(0).mEndX, 0);
		send(BroadcastConstants.KEY_EVENT_TYPE_LONGCLICK_END);
		// The spot ends, hidden, where the long press was last: its left edge half its width
		// left of 500, in coordinates centred on the screen.
		assertFalse(spot.isVisible());
		// The coordinates are shifted by 540 to the centre, so a spot of width w ends at 500 - 540
		// - w / 2 = -40 - w / 2.
		assertEquals(500 - 540 - spot.getWidth() / 2, (Float) field(spot, "mX"), 1e-3);

		send(BroadcastConstants.SCREENCHANGE_BETWEEN_HEADANDTAIL);
		// The head-to-tail broadcast must start the background's slide.
		assertTrue((Boolean) field(field(renderer, "mBulbBackground"), "mOnAnimation"));
	}

	@Test
	public void tapStartsTheBatsOnlyWhenBatFlightIsOn() throws Exception {
		WallpaperHost host = WallpaperHost.started(false);
		Pumpkings bulb = field(host.renderer, "mBulb");
		float velocity = bulb.mBulbVelocity.mX;
		// With bat flight off, a tap at 900,900 still pushes the pumpkin by 1 but leaves the bats'
		// start time at 0. With it on, the same tap sets that time.
		PreferenceManager.getInstance().putBoolean(Constant.OPEN_BAT_FLY, false);
		host.engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 900, 900, 0));
		assertEquals(velocity + 1, bulb.mBulbVelocity.mX, 1e-4);
		assertEquals(0L, (long) (Long) field(host.renderer, "mBatsAnimationStartTime"));
		PreferenceManager.getInstance().putBoolean(Constant.OPEN_BAT_FLY, true);
		host.engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 900, 900, 0));
		assertTrue((Long) field(host.renderer, "mBatsAnimationStartTime") > 0);
	}

	@Test
	public void sensorsPushThePumpkinWhileTheWallpaperIsVisible() throws Exception {
		// Built without showing the engine, so the shadow sensors can be added first and already
		// exist when showEngine makes it visible.
		WallpaperHost host = new WallpaperHost(false);
		SensorManager sensors = (SensorManager) host.service.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor linear = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(linear);
		host.showEngine();
		host.startGl();
		Pumpkings bulb = field(host.renderer, "mBulb");

		float velocity = bulb.mBulbVelocity.mX;
		// A linear acceleration of 2 in x must add 30 to the velocity, 15 per unit.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(linear, new float[] { 2, 0, 0 }).build());
		assertEquals(velocity + 30, bulb.mBulbVelocity.mX, 1e-3);

		bulb.mBulbVelocity.mX = 0;
		// A steady tilt of 5 in x with 9.8 in z must, starting from rest, leave the pivot about
		// 590 after 200 frames, 50 right of 540.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 5, 0, 9.8f }).build());
		for (int i = 0; i < 200; i++) {
			host.renderer.onDrawFrame(null);
		}
		assertEquals(590, bulb.mPivotPoint.mX, 5);

		// Hiding the wallpaper must unregister every sensor listener.
		host.engine.onVisibilityChanged(false);
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void homeScreenOffsetsMoveTheBackgroundWindow() throws Exception {
		WallpaperHost host = WallpaperHost.started(false);
		// An x offset of 1 with an x step of 0.5 must put the window's left edge at 0.5, as
		// moveScreen(1) does.
		host.engine.onOffsetsChanged(1f, 0, 0.5f, 0, 0, 0);
		PumpkingsBackground background = field(host.renderer, "mBulbBackground");
		assertEquals(0.5f, background.mTexCoordBuffer.get(2), 1e-4);
	}

	@Test
	public void destroyReleasesTheRendererAndTheServiceTheBitmaps() throws Exception {
		WallpaperHost host = WallpaperHost.started(false);
		host.renderer.onDrawFrame(null);
		// Destroying the engine must unregister the launcher receiver and the sensor listeners,
		// recycle the renderer's bitmap and empty its shader map. The service's own destroy must
		// then clear BitmapUtil's bitmaps.
		host.engine.onDestroy();
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertFalse(wrapper.getBroadcastReceiver() instanceof WallpaperBroadcastReceiver);
		}
		SensorManager sensors = (SensorManager) host.service.getSystemService(Context.SENSOR_SERVICE);
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		assertTrue(host.renderer.mBmp.isRecycled());
		assertTrue(((Map<?, ?>) field(host.renderer, "mShaders")).isEmpty());
		host.service.onDestroy();
		assertTrue(BitmapUtil.getBitmaps().isEmpty());
	}
}
