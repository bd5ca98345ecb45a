/*
 * Builds the renderer the way the wallpaper service does and runs the GL thread's surface steps on
 * a 1080 x 1920 portrait surface. It then drives the renderer with single frames, real-time frame
 * loops from WallpaperHost, and its public event methods. Private state such as the bulb, rope,
 * light dots, background and texture map is read by reflection, so assertions see the same objects
 * each frame changes. The tests cover the pumpkin's swing, texture swaps after resume and during a
 * long press, landscape layout, the scrolling background window, bat flight and random ranges.
 */
package com.elrilia.nextlauncher.liverpaper.pumpkings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elrilia.nextlauncher.livepaper.libgdxex.MatrixState;
import com.elrilia.nextlauncher.liverpaper.shaders.ImageShader;
import com.elrilia.nextlauncher.liverpaper.util.BitmapUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PumpkingsRendererTest {
	private PumpkingsRenderer renderer;

	@Before
	public void setUp() {
		// As the engine makes it, then the GL thread's start.
		renderer = Robolectric.setupService(PumpkingsWallpaperService.class).getNewRenderer();
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1080, 1920);
	}

	/**
	 * Generic, so the type declared at each call site picks the cast, for example Pumpkings for
	 * "mBulb".
	 */
	private <T> T field(String name) {
		return ReflectionHelpers.getField(renderer, name);
	}

	/**
	 * Finds the GL texture for a drawable through the bitmap BitmapUtil caches for it, which is
	 * the key mTextures uses. This relies on the cache handing back the same bitmap object for
	 * that id.
	 */
	private int textureOf(int drawableId) {
		Map<Object, Integer> textures = field("mTextures");
		return textures.get(BitmapUtil.loadBitmapFromCache(drawableId));
	}

	@Test
	public void framesDrawAndThePumpkinSwingsThenSettles() {
		Pumpkings bulb = field("mBulb");
		// A kick of 20 to the right. Over 300 frames the pivot must travel more than 50 pixels in
		// all, then settle within 1 of 540, the centre of the 1080-wide surface.
		bulb.mBulbVelocity.mX = 20;
		float min = 540, max = 540;
		for (int i = 0; i < 300; i++) {
			renderer.onDrawFrame(null);
			min = Math.min(min, bulb.mPivotPoint.mX);
			max = Math.max(max, bulb.mPivotPoint.mX);
		}
		assertTrue(max - min > 50);
		assertEquals(540, bulb.mPivotPoint.mX, 1);
		// The parts draw with the one shared image program.
		ImageShader shader = ((PumpkingsBackground) field("mBulbBackground")).mShader;
		assertSame(shader, ((Line) field("mLine")).mShader);
		assertSame(shader, ((Mask) field("mDarkMask")).mShader);
		// Loading again into the map the renderer already filled must still report true.
		assertTrue(((Line) field("mLine")).loadShader(field("mShaders"), RuntimeEnvironment.getApplication()));
	}

	@Test
	public void afterResumeThePumpkinAndRopeTwinkleThroughRealTexturesAndEndLit() throws Exception {
		Pumpkings bulb = field("mBulb");
		Line line = field("mLine");
		// The launcher hid and came back: the textures are dropped and the twinkle is built
		// before the next frame uploads them again.
		renderer.pause();
		renderer.resume();
		Set<Integer> bulbIds = new HashSet<Integer>();
		Set<Integer> lineIds = new HashSet<Integer>();
		// Loops on wall time rather than a frame count, so the twinkle's own timing decides what
		// is seen; each pass draws one frame and records the current ids.
		for (long end = System.currentTimeMillis() + 1700; System.currentTimeMillis() < end;) {
			WallpaperHost.drawFrames(renderer, 1);
			bulbIds.add(bulb.mTextureId);
			lineIds.add(line.getTextureId());
		}
		// A -1 id in any sample fails the test, as do anything other than three pumpkin and two
		// rope textures. Both must end on their lit images.
		assertFalse(bulbIds.contains(-1));
		assertFalse(lineIds.contains(-1));
		assertEquals(3, bulbIds.size());
		assertEquals(2, lineIds.size());
		assertEquals(textureOf(R.drawable.bulb_lighten), bulb.mTextureId);
		assertEquals(textureOf(R.drawable.line_lighten), line.getTextureId());
	}

	@Test
	public void longClickSendsLightDotsToThePointAndDarkensThenRelightsThePumpkin() throws Exception {
		Pumpkings bulb = field("mBulb");
		Line line = field("mLine");
		renderer.onDrawFrame(null);
		renderer.longClickStart(300, 400);
		// The list is fetched once; after 700 ms this same list must still hold the 8 dots.
		List<LightDot> dots = ReflectionHelpers.getField(field("mLightDots"), "mLightDots");
		LightDot dot = dots.get(0);
		// The vertical gap at the start, kept to check that the dots later cover more than half of
		// it.
		float startDistance = Math.abs(dot.mEndY - dot.mY);
		renderer.longClicking(500, 600);
		WallpaperHost.drawFrames(renderer, 700);
		assertEquals(8, dots.size());
		// Moving the press to 500,600 retargets the end to 484, 16 left of the new x. In the dark
		// state the pumpkin and rope both use their dark textures.
		assertEquals(500 - 16, dot.mEndX, 0);
		assertTrue(Math.abs(dot.mEndY - dot.mY) < startDistance / 2);
		assertEquals(textureOf(R.drawable.bulb_dark), bulb.mTextureId);
		assertEquals(textureOf(R.drawable.line_dark), line.getTextureId());

		renderer.longClickEnd(500, 600);
		WallpaperHost.drawFrames(renderer, 700);
		// The dots head back to the pumpkin, which lights up again with its rope.
		assertEquals(bulb.mPivotPoint.mX - 16, dot.mEndX, 5);
		assertEquals(textureOf(R.drawable.bulb_lighten), bulb.mTextureId);
		assertEquals(textureOf(R.drawable.line_lighten), line.getTextureId());
	}

	@Test
	public void framesWorkInLandscape() throws Exception {
		// In 1920 x 1080 landscape the pivot recentres near 960 and the rope becomes (int)(1080 *
		// 0.38) = 410. The background's v range ends at 1080 / 1920 = 0.5625.
		renderer.onSurfaceChanged(null, 1920, 1080);
		WallpaperHost.drawFrames(renderer, 200);
		Pumpkings bulb = field("mBulb");
		Line line = field("mLine");
		PumpkingsBackground background = field("mBulbBackground");
		assertEquals(960, bulb.mPivotPoint.mX, 30);
		assertEquals((int) (1080 * 0.38f), line.mLength, 0);
		assertEquals(1080f / 1920, background.mTexCoordBuffer.get(5), 1e-4);
	}

	/**
	 * Left is the second vertex's u and right the first's, the same layout the halo mask uses.
	 */
	private static void assertWindow(PumpkingsBackground background, float left, float right) {
		assertEquals(left, background.mTexCoordBuffer.get(2), 1e-4);
		assertEquals(right, background.mTexCoordBuffer.get(0), 1e-4);
	}

	@Test
	public void backgroundWindowFollowsTheScrollAndSlidesToTheOtherEnd() throws Exception {
		PumpkingsBackground background = field("mBulbBackground");
		renderer.moveScreen(0f);
		// At scroll 0 the window covers the left half of the texture; at 1 it covers the right
		// half.
		assertWindow(background, 0f, 0.5f);
		renderer.moveScreen(1f);
		assertWindow(background, 0.5f, 1f);
		// Two frames after the head-to-tail change the window sits at 0.005, so it slides in from
		// the far end rather than jumping. After 600 ms it is back at 0.5 to 1.
		renderer.onScreenChangeBetweenHeadAndTail(true);
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		assertWindow(background, 0.005f, 0.505f);
		WallpaperHost.drawFrames(renderer, 600);
		assertWindow(background, 0.5f, 1f);
	}

	@Test
	public void batsFlyCyclingTheirFramesAfterInfoBatAnimation() throws Exception {
		List<Bat> bats = field("mBats");
		// Starts the bats at the screen centre, then for 2.5 s of wall time samples every bat's
		// texture and x offset after each frame.
		renderer.infoBatAnimation(540, 960);
		Set<Integer> frames = new HashSet<Integer>();
		Set<Float> positions = new HashSet<Float>();
		for (long end = System.currentTimeMillis() + 2500; System.currentTimeMillis() < end;) {
			WallpaperHost.drawFrames(renderer, 1);
			for (Bat bat : bats) {
				frames.add(bat.mTextureId);
				positions.add(bat.mxOffSet);
			}
		}
		int[] batTextures = field("mBatsTextureIds");
		for (int texture : batTextures) {
			assertTrue(frames.contains(texture));
		}
		// Every bat frame texture must appear and the offsets must take more than 10 distinct
		// values, so the bats both animate and move.
		assertTrue(positions.size() > 10);
		// A bat flying right to left is the same sprite mirrored.
		float[] leftToRight = batMatrix(bats.get(0), true);
		float[] rightToLeft = batMatrix(bats.get(0), false);
		for (int i = 0; i < 4; i++) {
			// The first four entries, the x column, flip sign while the next four stay the same: a
			// mirror in x.
			assertEquals(-leftToRight[i], rightToLeft[i], 1e-6);
			assertEquals(leftToRight[4 + i], rightToLeft[4 + i], 1e-6);
		}
	}

	/**
	 * Renders one bat, made visible, between its own push and pop, and copies the final matrix
	 * before the pop.
	 */
	private static float[] batMatrix(Bat bat, boolean leftToRight) {
		bat.setAnimationDirection(leftToRight);
		bat.setIsVisiable(1);
		MatrixState.pushMatrix();
		bat.render(0, 1f, 0f, 0, 0, 0);
		float[] matrix = MatrixState.getFinalMatrix().clone();
		MatrixState.popMatrix();
		return matrix;
	}

	@Test
	public void randomBoundsThatAreEqualOrNegativeGiveANumberInRange() throws Exception {
		// A bound that the draw can't reach would loop for ever, so the draws run on a thread of
		// their own and are waited for.
		FutureTask<float[]> draws = new FutureTask<float[]>(new Callable<float[]>() {
			public float[] call() {
				return new float[] { Bat.getRandomBetween(1, 1), Bat.getRandomBetween(-2, -1),
						renderer.getRandomBetween(1f, 1f) };
			}
		});
		Thread thread = new Thread(draws);
		// A daemon thread, so a draw that never returns doesn't keep the JVM alive after the
		// timeout fails the test.
		thread.setDaemon(true);
		thread.start();
		float[] numbers = draws.get(10, TimeUnit.SECONDS);
		assertEquals(1f, numbers[0], 0);
		assertTrue(numbers[1] >= -2 && numbers[1] <= -1);
		assertEquals(1f, numbers[2], 0);
	}
}
