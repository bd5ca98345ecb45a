/*
 * Animates two kinds of glowing dots that share one texture and one shader. Twenty ambient dots
 * drift with jittered speed and wrap around the screen edges. Bursts of eight dots curve from a
 * start point toward an end point. updateStartPosition adds a burst and clears the group's expired
 * flag, and render, called each frame, moves and draws the ambient dots, then advances each live
 * burst dot and frees those that arrived. loadTexture and loadShader must run before render so
 * that mTextureId and mShader are set.
 */
package com.elrilia.nextlauncher.liverpaper.pumpkings;

import android.content.Context;
import android.graphics.Bitmap;

import com.elrilia.nextlauncher.liverpaper.opengl.TextureBuilder;
import com.elrilia.nextlauncher.liverpaper.shaders.ImageShader;
import com.elrilia.nextlauncher.liverpaper.shaders.Shader;
import com.elrilia.nextlauncher.liverpaper.shaders.ShaderBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LightDots {
	private float mWidth = 480;
	private float mHeight = 800;
	private List<LightDot> mLightDots;
	private List<LightDot> mExpiredLightDots;
	private LightDot[] mRandomLightDots;
	/**
	 * Group flag that is true when no burst dot still needs moving; render skips the burst pass
	 * while it is set, and updateLightDotPosition clears it for any dot that has not arrived.
	 */
	private boolean mIsExpired = false;
	private Bitmap mBitmap;
	public int mTextureId;
	/**
	 * Half of the bitmap's size, subtracted from centre coordinates passed in for start and end
	 * points.
	 */
	private float mHalfWidth;
	private float mHalfHeight;
	public ImageShader mShader;
	public LightDots(float width, float height, Bitmap bitmap) {
		mWidth = width;
		mHeight = height;
		mBitmap = bitmap;
		mHalfWidth = mBitmap.getWidth() * 0.5f;
		mHalfHeight = mBitmap.getHeight() * 0.5f;
		mLightDots = new ArrayList<LightDot>();
		mExpiredLightDots = new ArrayList<LightDot>();
		// Starts true so that render draws only the ambient dots until updateStartPosition adds a
		// burst.
		mIsExpired = true;
		initRandomLightDots();
	}
	
	/**
	 * Swaps each ambient dot's horizontal and vertical speed so its drift follows the rotated
	 * axes; burst dots keep their values.
	 */
	public void updateScreenByOrientaionChanged(final float width, final float height) {
		mWidth = width;
		mHeight = height;
		for (LightDot lightDot : mRandomLightDots) {
			float temp = lightDot.mVX;
			lightDot.mVX = lightDot.mVY;
			lightDot.mVY = temp;
		}
	}
	
	/**
	 * Releases and drops all burst dots, live and expired, but keeps the ambient dots and leaves
	 * mIsExpired as it is.
	 */
	public void clearLightDots() {
		for (LightDot lightDot : mLightDots) {
			lightDot.release();
		}
		for (LightDot lightDot : mExpiredLightDots) {
			lightDot.release();
		}
		mLightDots.clear();
		mExpiredLightDots.clear();
	}
	
	/**
	 * Each ambient dot is 0.2 to 0.3 times the bitmap's size, starts anywhere on screen, and gets
	 * vx in [-1, 1) and vy in (-3, -1]; none is marked first launch.
	 */
	public void initRandomLightDots() {
		mRandomLightDots = new LightDot[20];
		int bmpWidth = mBitmap.getWidth();
		int bmpHeight = mBitmap.getHeight();
		for (int i = 0; i < 20; i++) {
			float ratio = (float) (0.2f + Math.random() * 0.1f);
			LightDot lightDot = new LightDot(bmpWidth * ratio, bmpHeight * ratio, false);
			lightDot.mVX = (float) (2 * Math.random() - 1);
			lightDot.mVY = (float) -(1 + 2 * Math.random());
			lightDot.mX = (float) (mWidth * Math.random());
			lightDot.mY = (float) (mHeight * Math.random());
			mRandomLightDots[i] = lightDot;
		}
	}
	
	/**
	 * Eight dots of 0.3 to 1.0 times the bitmap's size start at the shifted start point and aim at
	 * the shifted end point. Each dot's mVX, copied into mVY, is the fraction of the remaining gap
	 * it covers per frame, from 0.04 to 0.2. The direction angles come in positive and negative
	 * pairs, so the dots fan out on both sides of the straight path. With isFirstLaunch set, the
	 * dots never expire.
	 */
	public void updateStartPosition(float startX, float startY, Bitmap bitmap, float endX, float endY, boolean isFirstLaunch) {
		mIsExpired = false;
		startX -= mHalfWidth;
		startY -= mHalfHeight;
		endX -= mHalfWidth;
		endY -= mHalfHeight;
		float w = mWidth * 0.5f;
		float h = mHeight * 0.5f;
		int bmpWidth = mBitmap.getWidth();
		int bmpHeight = mBitmap.getHeight();
		float ratio;
		LightDot lightDot;
		
		ratio = (float) (0.3f + Math.random() * 0.7f);
		lightDot = new LightDot(bmpWidth * ratio, bmpHeight * ratio, isFirstLaunch);
		lightDot.updatePosition(startX, startY);
		lightDot.updateVertex(startX, startY, w, h);
		lightDot.mIsExpired = false;
		lightDot.updateEndPositionByIconMove(endX, endY);
		lightDot.mVX = (float) (0.1f + Math.random() * 0.02f);
		lightDot.mVY = lightDot.mVX;
		lightDot.mDirectionAngle = 0.21991149f;
		mLightDots.add(lightDot);
		
		ratio = (float) (0.3f + Math.random() * 0.7f);
		lightDot = new LightDot(bmpWidth * ratio, bmpHeight * ratio, isFirstLaunch);
		lightDot.updatePosition(startX, startY);
		lightDot.updateVertex(startX, startY, w, h);
		lightDot.mIsExpired = false;
		lightDot.updateEndPositionByIconMove(endX, endY);
		lightDot.mVX = (float) (0.04f + Math.random() * 0.02f);
		lightDot.mVY = lightDot.mVX;
		lightDot.mDirectionAngle = 0.40840703f;
		mLightDots.add(lightDot);
		
		ratio = (float) (0.3f + Math.random() * 0.7f);
		lightDot = new LightDot(bmpWidth * ratio, bmpHeight * ratio, isFirstLaunch);
		lightDot.updatePosition(startX, startY);
		lightDot.updateVertex(startX, startY, w, h);
		lightDot.mIsExpired = false;
		lightDot.updateEndPositionByIconMove(endX, endY);
		lightDot.mVX = (float) (0.12f + Math.random() * 0.02f);
		lightDot.mVY = lightDot.mVX;
		lightDot.mDirectionAngle = 0.5969026f;
		mLightDots.add(lightDot);
		
		ratio = (float) (0.3f + Math.random() * 0.7f);
		lightDot = new LightDot(bmpWidth * ratio, bmpHeight * ratio, isFirstLaunch);
		lightDot.updatePosition(startX, startY);
		lightDot.updateVertex(startX, startY, w, h);
		lightDot.mIsExpired = false;
		lightDot.updateEndPositionByIconMove(endX, endY);
		lightDot.mVX = (float) (0.18f + Math.random() * 0.02f);
		lightDot.mVY = lightDot.mVX;
		lightDot.mDirectionAngle = 0.7853982f;
		mLightDots.add(lightDot);
		
		ratio = (float) (0.3f + Math.random() * 0.7f);
		lightDot = new LightDot(bmpWidth * ratio, bmpHeight * ratio, isFirstLaunch);
		lightDot.updatePosition(startX, startY);
		lightDot.updateVertex(startX, startY, w, h);
		lightDot.mIsExpired = false;
		lightDot.updateEndPositionByIconMove(endX, endY);
		lightDot.mVX = (float) (0.16f + Math.random() * 0.02f);
		lightDot.mVY = lightDot.mVX;
		lightDot.mDirectionAngle = -0.7853982f;
		mLightDots.add(lightDot);
		
		ratio = (float) (0.3f + Math.random() * 0.7f);
		lightDot = new LightDot(bmpWidth * ratio, bmpHeight * ratio, isFirstLaunch);
		lightDot.updatePosition(startX, startY);
		lightDot.updateVertex(startX, startY, w, h);
		lightDot.mIsExpired = false;
		lightDot.updateEndPositionByIconMove(endX, endY);
		lightDot.mVX = (float) (0.06f + Math.random() * 0.02f);
		lightDot.mVY = lightDot.mVX;
		lightDot.mDirectionAngle = -0.5969026f;
		mLightDots.add(lightDot);
		
		ratio = (float) (0.3f + Math.random() * 0.7f);
		lightDot = new LightDot(bmpWidth * ratio, bmpHeight * ratio, isFirstLaunch);
		lightDot.updatePosition(startX, startY);
		lightDot.updateVertex(startX, startY, w, h);
		lightDot.mIsExpired = false;
		lightDot.updateEndPositionByIconMove(endX, endY);
		lightDot.mVX = (float) (0.08f + Math.random() * 0.02f);
		lightDot.mVY = lightDot.mVX;
		lightDot.mDirectionAngle = -0.40840703f;
		mLightDots.add(lightDot);
		
		ratio = (float) (0.3f + Math.random() * 0.7f);
		lightDot = new LightDot(bmpWidth * ratio, bmpHeight * ratio, isFirstLaunch);
		lightDot.updatePosition(startX, startY);
		lightDot.updateVertex(startX, startY, w, h);
		lightDot.mIsExpired = false;
		lightDot.updateEndPositionByIconMove(endX, endY);
		lightDot.mVX = (float) (0.14f + Math.random() * 0.02f);
		lightDot.mVY = lightDot.mVX;
		lightDot.mDirectionAngle = -0.21991149f;
		mLightDots.add(lightDot);
	}
	
	/**
	 * Retargets every live burst dot, applying the same half-bitmap shift as updateStartPosition.
	 */
	public void updateEndPositionByIconMove(float x, float y) {
		for (LightDot lightDot : mLightDots) {
			lightDot.updateEndPositionByIconMove(x - mHalfWidth, y - mHalfHeight);
		}
	}
	
	/**
	 * Same shift as updateEndPositionByIconMove; LightDot.updateEndPositionByBulbMove decides how
	 * the new target is applied.
	 */
	public void updateEndPositionByBulbMove(float x, float y) {
		for (LightDot lightDot : mLightDots) {
			lightDot.updateEndPositionByBulbMove(x - mHalfWidth, y - mHalfHeight);
		}
	}
	
	public void changeEnd() {
		for (LightDot lightDot : mLightDots) {
			lightDot.changeEnd();
		}
	}
	
	/**
	 * Reuses the texture id cached in bitmapMap for this bitmap, or loads and caches it, with -1
	 * meaning failure; the outcome is ANDed into result so a caller can chain several loads and
	 * see whether any failed.
	 */
	public boolean loadTexture(Map<Bitmap, Integer> bitmapMap, int[] bmpWidthHeights, boolean result) {
		Integer texId = bitmapMap.get(mBitmap);
		if (texId == null) {
			mTextureId = TextureBuilder.loadTexture(mBitmap, bmpWidthHeights, bitmapMap);
			if (mTextureId != -1) {
				result &= true;
			} else {
				result &= false;
			}
		} else {
			mTextureId = texId;
			result &= true;
		}
		return result;
	}
	
	/**
	 * Shader key 1 is shared through the map, so only the first caller builds it from vertex.sh
	 * and frag.sh; false means no shader was available.
	 */
	public boolean loadShader(Map<Integer, Shader> shaders, Context context) {
		boolean result = true;
		Shader shader = shaders.get(1);
		if (shader == null) {
			shader = ShaderBuilder.loadShader(1, "vertex.sh", "frag.sh", shaders, context);
		}
		if (shader != null) {
			mShader = (ImageShader) shader;
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * An ambient dot more than 20 px past an edge reappears beyond the opposite edge with a fresh
	 * speed pointing back in: [1, 2) or (-2, -1] horizontally, [1, 3) or (-3, -1] vertically.
	 */
	private void checkLightDotOverBound(LightDot lightDot) {
		float offset = 10 * 2.0f;
		if (lightDot.mX - offset > mWidth) {
			lightDot.mX = -offset - lightDot.mWidth;
			lightDot.mVX = (float) (1 + Math.random() * 1);
		} else if (lightDot.mX + offset + lightDot.mWidth < 0) {
			lightDot.mX = mWidth + offset;
			lightDot.mVX = (float) -(1 + Math.random() * 1);
		}
		
		if (lightDot.mY + offset < 0) {
			lightDot.mY = mHeight + offset;
			lightDot.mVY = (float) -(1 + Math.random() * 2);
		} else if (lightDot.mY - lightDot.mHeight - offset > mHeight) {
			lightDot.mY = -offset - lightDot.mHeight;
			lightDot.mVY = (float) (1 + 2 * Math.random());
		}
	}
	
	private void updateLightDotPosition(LightDot lightDot) {
		// Step towards the intersection of two lines tilted by the direction angle around the line to the end point
		float dx = lightDot.mEndX - lightDot.mX;
		float dy = lightDot.mEndY - lightDot.mY;
		float angle = (float) Math.atan2(dy, dx);
		// Line one passes through the end point and line two through the dot, each turned by the
		// direction angle in opposite senses, and (ex, ey) is where they cross. Example: a dot at
		// (0, 0) with its end at (100, 0) gives angle 0, k1 = -t, k2 = t where t = tan(direction),
		// b1 = 100t and b2 = 0, so ex = 50 and ey = 50t, beside the midpoint. A zero direction
		// angle would make k1 equal k2.
		float k1 = (float) Math.tan(angle - lightDot.mDirectionAngle);
		float b1 = lightDot.mEndY - k1 * lightDot.mEndX;
		float k2 = (float) Math.tan(angle + lightDot.mDirectionAngle);
		float b2 = lightDot.mY - k2 * lightDot.mX;
		float ex = (b1 - b2) / (k2 - k1);
		float ey = (k2 * b1 - k1 * b2) / (k2 - k1);
		
		dx = ex - lightDot.mX;
		dy = ey - lightDot.mY;
		// The dot covers the fraction mVX of the horizontal gap and mVY of the vertical gap to the
		// crossing point, so with mVX 0.1 in the example it moves to (5, 5t). Recomputing the
		// crossing each frame bends the path in toward the end.
		float newX = lightDot.mX + lightDot.mVX * dx;
		float newY = lightDot.mY + lightDot.mVY * dy;
		lightDot.mX = newX;
		lightDot.mY = newY;
		
		lightDot.updateVertex(lightDot.mX, lightDot.mY, mWidth * 0.5f, mHeight * 0.5f);
		
		lightDot.render(1, mShader, mTextureId);
		// Arrival means within 5 px on both axes; first-launch dots never expire and keep homing
		// on the end. Arrived dots are collected rather than removed here because render is
		// iterating mLightDots.
		if (Math.abs(newX - lightDot.mEndX) < 5 && Math.abs(newY - lightDot.mEndY) < 5 && !lightDot.mIsFirstLaunch) {
			lightDot.mIsExpired = true;
			mExpiredLightDots.add(lightDot);
		} else {
			// Any dot still moving clears the group flag, so render runs the burst pass again next
			// frame.
			mIsExpired &= false;
		}
	}

	/**
	 * Each frame, every ambient dot's speed is jittered by up to 0.1 in each direction before the
	 * dot moves.
	 */
	public void render() {
		for (LightDot lightDot : mRandomLightDots) {
			lightDot.mVX += Math.random() * 0.2f - 0.1f;
			lightDot.mVY += Math.random() * 0.2f - 0.1f;
			lightDot.mX += lightDot.mVX;
			lightDot.mY += lightDot.mVY;
			checkLightDotOverBound(lightDot);
			lightDot.updateVertex(lightDot.mX, lightDot.mY, mWidth * 0.5f, mHeight * 0.5f);
			lightDot.render(1, mShader, mTextureId);
		}
		
		if (!mIsExpired) {
			// Assumes every dot has arrived; updateLightDotPosition resets the flag for each dot
			// still moving.
			mIsExpired = true;
			for (LightDot lightDot : mLightDots) {
				if (!lightDot.mIsExpired) {
					updateLightDotPosition(lightDot);
				}
			}
			// Removal waits until after the loop so mLightDots is not changed while being
			// iterated.
			if (mExpiredLightDots.size() > 0) {
				mLightDots.removeAll(mExpiredLightDots);
				for (LightDot lightDot : mExpiredLightDots) {
					lightDot.release();
				}
				mExpiredLightDots.clear();
			}
		}
	}
	
	/**
	 * Unlike clearLightDots, this also releases the ambient dots, which stay in the array.
	 */
	public void release() {
		for (LightDot lightDot : mLightDots) {
			lightDot.release();
		}
		for (LightDot lightDot : mExpiredLightDots) {
			lightDot.release();
		}
		mLightDots.clear();
		mExpiredLightDots.clear();
		for (int i = 0, count = mRandomLightDots.length; i < count; i++) {
			mRandomLightDots[i].release();
		}
	}
}
