/*
 * Holds one small textured quad, a light dot, with its own position, velocity, end point and GL
 * buffers, and draws it with a shader and texture that the caller passes in. The constructor
 * allocates the vertex, index and texture-coordinate buffers once. updateVertex then rewrites the
 * corner positions from screen coordinates whenever the dot moves, and render draws them with the
 * current MatrixState matrix. mIsFirstLaunch decides which of the two end-position updaters takes
 * effect, and changeEnd turns it off.
 */
package com.elrilia.nextlauncher.liverpaper.pumpkings;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.elrilia.nextlauncher.livepaper.libgdxex.MatrixState;
import com.elrilia.nextlauncher.liverpaper.shaders.ImageShader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class LightDot {
	final public static int FRAME_INVISIBLE = 0;
	final public static int FRAME_VISIBLE = 1;

	public float mEndX;
	public float mEndY;
	public float mDirectionAngle;
	protected int mIndexAmount;
	protected ByteBuffer mIndexBuffer;
	protected FloatBuffer mVertexBuffer;
	protected FloatBuffer mTexCoordBuffer;
	public float mWidth;
	public float mHeight;
	float mX = 0.0f;
	float mY = 0.0f;

	float mVX = 0.0f;
	float mVY = 0.0f;

	public boolean mIsNew;

	protected float mCurAlpha;

	protected Bitmap mBitmap;

	public boolean mIsExpired;

	public boolean mIsFirstLaunch;

	public LightDot(float width, float height, boolean isFirstLaunch) {
		mWidth = width;
		mHeight = height;
		mCurAlpha = 1.0f;
		mIsExpired = false;
		mIsFirstLaunch = isFirstLaunch;
		mDirectionAngle = 0;
		mIsNew = true;
		// The array must exist before initVertex copies it. Until updateVertex runs all corners
		// are zero, so the quad has no area.
		mVertices = new float[12];
		initVertex();
		initIndexes(1);
		// One quad with the full texture: u runs from 0 on the left to 1 on the right, and v from
		// 0 at the top to 1 at the bottom.
		initTexCoord(0, 1, 0, 1, 1);
	}

	/**
	 * Takes effect only while mIsFirstLaunch is true. updateEndPositionByBulbMove is its
	 * complement, so exactly one of the two can move the end point at any time.
	 */
	public void updateEndPositionByIconMove(float endX, float endY) {
		if (mIsFirstLaunch) {
			mEndX = endX;
			mEndY = endY;
		}
	}

	public void updateEndPositionByBulbMove(float endX, float endY) {
		if (!mIsFirstLaunch) {
			mEndX = endX;
			mEndY = endY;
		}
	}

	public void changeEnd() {
		mIsFirstLaunch = false;
	}

	public void updatePosition(float x, float y) {
		mX = x;
		mY = y;
	}

	public void updateVelocity(float angle) {
		// Each component is drawn independently in [0.02, 0.22), so neither is ever negative.
		mVX = (float) (Math.random() * 0.20f + 0.02f);
		mVY = (float) (Math.random() * 0.20f + 0.02f);
	}

	private float[] mVertices;

	/**
	 * Converts a screen-space centre into a scene space whose origin is the scene centre, with y
	 * flipped. Example: centre (100, 200), scene centre (540, 960), size 20 by 20 gives left -450,
	 * top 770, right -430, bottom 750. Corners go top-right, top-left, bottom-left, bottom-right
	 * to match the indices and texture coordinates.
	 */
	public void updateVertex(float centerX, float centerY, float mSceneCenterX, float mSceneCenterY) {
		float left = centerX - mWidth * 0.5f - mSceneCenterX;
		float top = mSceneCenterY - centerY + mHeight * 0.5f;
		float right = left + mWidth;
		float bottom = top - mHeight;
		int i = -1;
		i = i + 1;
		mVertices[i] = right;
		i = i + 1;
		mVertices[i] = top;
		i = i + 1;
		mVertices[i] = 0.0f;

		i = i + 1;
		mVertices[i] = left;
		i = i + 1;
		mVertices[i] = top;
		i = i + 1;
		mVertices[i] = 0.0f;

		i = i + 1;
		mVertices[i] = left;
		i = i + 1;
		mVertices[i] = bottom;
		i = i + 1;
		mVertices[i] = 0.0f;
		i = i + 1;
		mVertices[i] = right;
		i = i + 1;
		mVertices[i] = bottom;
		i = i + 1;
		mVertices[i] = 0.0f;
		mVertexBuffer.clear();
		mVertexBuffer.put(mVertices);
		mVertexBuffer.position(0);
	}

	protected void fillIndexBuffer(byte[] indexes) {
		mIndexBuffer = ByteBuffer.allocateDirect(indexes.length);
		mIndexBuffer.put(indexes);
		mIndexBuffer.position(0);
		mIndexAmount = indexes.length;
	}

	/**
	 * Two triangles per quad, (0,1,2) and (0,2,3). The constructor asks for one quad, which gives
	 * six indices and mIndexAmount = 6.
	 */
	private byte[] initIndexes(int maxCount) {
		byte[] indexes = new byte[6 * maxCount];
		int i = -1, k = 0;
		for (int j = 0; j < maxCount; j++) {
			i = i + 1;
			indexes[i] = (byte) (k + 0);
			i = i + 1;
			indexes[i] = (byte) (k + 1);
			i = i + 1;
			indexes[i] = (byte) (k + 2);

			i = i + 1;
			indexes[i] = (byte) (k + 0);
			i = i + 1;
			indexes[i] = (byte) (k + 2);
			i = i + 1;
			indexes[i] = (byte) (k + 3);
			k = k + 4;
		}
		fillIndexBuffer(indexes);
		return indexes;
	}

	private void initVertex() {
		ByteBuffer vbb = ByteBuffer.allocateDirect(mVertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asFloatBuffer();
		mVertexBuffer.put(mVertices);
		mVertexBuffer.position(0);
	}

	private float[] initTexCoord(float leftU, float rightU, float topV, float downV, int maxCount) {
		float[] textureCoords = new float[maxCount * 2 * 4];
		int i = -1;
		for (int j = 0; j < maxCount; j++) {
			i = i + 1;
			textureCoords[i] = rightU;
			i = i + 1;
			textureCoords[i] = topV;
			i = i + 1;
			textureCoords[i] = leftU;
			i = i + 1;
			textureCoords[i] = topV;
			i = i + 1;
			textureCoords[i] = leftU;
			i = i + 1;
			textureCoords[i] = downV;
			i = i + 1;
			textureCoords[i] = rightU;
			i = i + 1;
			textureCoords[i] = downV;
		}
		fillTexCoordBuffer(textureCoords);
		return textureCoords;
	}

	/**
	 * The caller supplies the shader and texture. alpha is multiplied by mCurAlpha, which the
	 * constructor sets to 1.
	 */
	public void render(float alpha, ImageShader mShader, int mTextureId) {
		GLES20.glUseProgram(mShader.getProgramHandle());
		//将最终变换矩阵传入管线
		GLES20.glUniformMatrix4fv(mShader.getMVPMatrixHandle(), 1, false, MatrixState.getFinalMatrix(), 0);
		GLES20.glUniform1f(mShader.getAlphaHandle(), mCurAlpha * alpha);

		//将位置数据传入管线
		int posHandle = mShader.getPositionHandle();
		int texCoordHandler = mShader.getTexCoordHandle();
		GLES20.glVertexAttribPointer(posHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, mVertexBuffer);
		GLES20.glVertexAttribPointer(texCoordHandler, 2, GLES20.GL_FLOAT, false, 2 * 4, mTexCoordBuffer);

		GLES20.glEnableVertexAttribArray(posHandle);
		GLES20.glEnableVertexAttribArray(texCoordHandler);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, mIndexAmount, GLES20.GL_UNSIGNED_BYTE, mIndexBuffer);
	}

	protected void fillTexCoordBuffer(float[] coords) {
		ByteBuffer cbb = ByteBuffer.allocateDirect(coords.length * 4);
		cbb.order(ByteOrder.nativeOrder());
		mTexCoordBuffer = cbb.asFloatBuffer();
		mTexCoordBuffer.put(coords);
		mTexCoordBuffer.position(0);
	}

	/**
	 * clear only resets position and limit on each buffer; their contents are not erased.
	 */
	public void release() {
		mVertexBuffer.clear();
		mIndexBuffer.clear();
		mTexCoordBuffer.clear();
	}
}
