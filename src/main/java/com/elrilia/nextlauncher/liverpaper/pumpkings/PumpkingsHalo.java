/*
 * Draws textured quads through a mask shader. The source bitmap is sampled on texture unit 0, and
 * a mask bitmap placed around a movable center is sampled on unit 1; alpha, radius and center go
 * to the shader as uniforms. Setup calls initVertex, initPosition, initTexCoord and initIndexes to
 * build direct buffers, then loadTexture and loadShader fetch GL ids from pools keyed by bitmap
 * and by shader slot 4. initPosition must run before initTexCoord, because mask placement reads
 * mY. initTexCoord must run before updateTexCoord, which rewrites the mask buffer that
 * initTexCoord creates.
 */
package com.elrilia.nextlauncher.liverpaper.pumpkings;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.elrilia.nextlauncher.livepaper.libgdxex.MatrixState;
import com.elrilia.nextlauncher.liverpaper.components.Component;
import com.elrilia.nextlauncher.liverpaper.opengl.Point;
import com.elrilia.nextlauncher.liverpaper.opengl.TextureBuilder;
import com.elrilia.nextlauncher.liverpaper.shaders.MaskShader;
import com.elrilia.nextlauncher.liverpaper.shaders.Shader;
import com.elrilia.nextlauncher.liverpaper.shaders.ShaderBuilder;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Map;

public class PumpkingsHalo extends Component {
	protected FloatBuffer mTexCoordBuffer;
	protected FloatBuffer mMaskTexCoordBuffer;
	protected int mTextureId;
	protected Bitmap mBitmap;
	private Bitmap mMaskBmp;
	private int mMaskTextureId;
	protected float mCurAlpha;
	protected float mWidth;
	protected float mHeight;
	private float mRadius;
	/**
	 * Mask center as {x, y}. After updateTexCoord this is the caller's array itself, so
	 * updateCenter writes into that array.
	 */
	private float[] mCenter;
	protected MaskShader mShader;
	/**
	 * Mask texture coordinates as (u, v) pairs in corner order right-top, left-top, left-bottom,
	 * right-bottom.
	 */
	private float[] mMaskTexCoord;

	public PumpkingsHalo(Context context, Bitmap src, Bitmap mask, float x, float y, float radius) {
		mBitmap = src;
		mMaskBmp = mask;
		mRadius = radius;
		mCenter = new float[] { x, y };
		// Starts fully opaque, so render uses only the frame alpha until updateAlpha is called.
		mCurAlpha = 1f;
	}

	@Override
	public float[] initVertex(Point[] points) {
		int vertexAmount = points.length;
		// Three floats per point, which matches the 12-byte stride used in render.
		float[] output = new float[vertexAmount * 3];
		int ii = -1;

		for (int i = 0; i < vertexAmount; i++) {
			Point point = points[i];
			output[++ii] = point.mX;
			output[++ii] = point.mY;
			output[++ii] = point.mZ;

		}

		ByteBuffer vbb = ByteBuffer.allocateDirect(output.length * 4); // (# of coordinate values)
																																	// * 4 bytes per float
		vbb.order(ByteOrder.nativeOrder()); // use the device hardware's native byte order
		mVertexBuffer = vbb.asFloatBuffer(); // create a floating point buffer from the ByteBuffer
		mVertexBuffer.put(output); // add the coordinates to the FloatBuffer
		((Buffer) mVertexBuffer).position(0); // set the buffer to read the first coordinate

		return output;
	}

	@Override
	public void initPosition(float left, float right, float top, float bottom, float z) {
		mWidth = right - left;
		// Height is positive when top has the larger y. mY keeps the top edge, and the mask
		// placement measures its vertical offset from it.
		mHeight = top - bottom;
		mX = left;
		mY = top;
		mZ = z;
	}

	public float[] initTexCoord(float left, float right, float top, float bottom, int size) {
		float[] resTexCoord = new float[size * 2 * 4]; // 4 vertexes * 2 coords/vertex
		int idx = -1;
		// Every quad gets the same corner order, right-top, left-top, left-bottom, right-bottom,
		// which matches the (0,1,2)(0,2,3) index pattern built in initIndexes.
		for (int i = 0; i < size; i++) {
			resTexCoord[++idx] = right;
			resTexCoord[++idx] = top;
			resTexCoord[++idx] = left;
			resTexCoord[++idx] = top;
			resTexCoord[++idx] = left;
			resTexCoord[++idx] = bottom;
			resTexCoord[++idx] = right;
			resTexCoord[++idx] = bottom;

		}

		mMaskTexCoord = new float[size * 2 * 4]; // 4 vertexes * 2 coords/vertex
		float mW = mMaskBmp.getWidth();
		float mH = mMaskBmp.getHeight();
		float bW = mBitmap.getWidth();
		float bH = mBitmap.getHeight();

		// The mask is centered horizontally: dl and dr are its edges as fractions of the bitmap
		// width, and l, r rescale so that dl maps to 0 and dr to 1. For example, bW = 200 and mW =
		// 100 give dl = 0.25, dr = 0.75, l = -0.5, r = 1.5, so the mask fills the middle half of
		// the quad. A zero mask width makes dl - dr zero.
		float dl = (0.5f * (bW - mW)) / bW;
		float dr = (0.5f * (bW + mW)) / bW;
		float l = dl / (dl - dr);
		float r = (dl - 1) / (dl - dr);

		// yy is the center's distance below the top edge mY. dt and db are the mask's top and
		// bottom as fractions of bH, rescaled the same way; for example, bH = 200, mH = 100 and yy
		// = 100 give t = -0.5 and b = 1.5.
		float yy = mY - mCenter[1];

		float dt = (yy - 0.5f * mH) / bH;
		float db = (yy + 0.5f * mH) / bH;
		float t = dt / (dt - db);
		float b = (dt - 1) / (dt - db);

		idx = -1;
		mMaskTexCoord[++idx] = r;
		mMaskTexCoord[++idx] = t;
		mMaskTexCoord[++idx] = l;
		mMaskTexCoord[++idx] = t;
		mMaskTexCoord[++idx] = l;
		mMaskTexCoord[++idx] = b;
		mMaskTexCoord[++idx] = r;
		mMaskTexCoord[++idx] = b;

		// Wraps both arrays in new direct buffers. updateTexCoord later rewrites the mask buffer
		// in place.
		fillTexCoordBuffer(resTexCoord, mMaskTexCoord);

		return resTexCoord;
	}

	@Override
	public void updateTexCoord(float[] mask) {
		// Keeps the passed array itself rather than a copy.
		mCenter = mask;
		float mW = mMaskBmp.getWidth();
		float mH = mMaskBmp.getHeight();
		float bW = mBitmap.getWidth();
		float bH = mBitmap.getHeight();

		// Unlike initTexCoord, the horizontal placement follows the center's x, measured from the
		// left edge mX. For example, mX = 0, bW = 200, mW = 100 and center x = 50 give dl = 0, dr
		// = 0.5, l = 0, r = 2, so the mask covers the left half.
		float dl = (mCenter[0] - 0.5f * mW - mX) / bW;
		float dr = (mCenter[0] + 0.5f * mW - mX) / bW;
		float l = dl / (dl - dr);
		float r = (dl - 1) / (dl - dr);

		float yy = mY - mCenter[1];

		float dt = (yy - 0.5f * mH) / bH;
		float db = (yy + 0.5f * mH) / bH;
		float t = dt / (dt - db);
		float b = (dt - 1) / (dt - db);

		int idx = -1;
		mMaskTexCoord[++idx] = r;
		mMaskTexCoord[++idx] = t;
		mMaskTexCoord[++idx] = l;
		mMaskTexCoord[++idx] = t;
		mMaskTexCoord[++idx] = l;
		mMaskTexCoord[++idx] = b;
		mMaskTexCoord[++idx] = r;
		mMaskTexCoord[++idx] = b;

		((Buffer) mMaskTexCoordBuffer).clear();
		mMaskTexCoordBuffer.put(mMaskTexCoord);
		((Buffer) mMaskTexCoordBuffer).position(0);
	}

	/**
	 * Uses direct buffers in native byte order, because glVertexAttribPointer reads client-side
	 * data from them.
	 */
	protected void fillTexCoordBuffer(float[] output, float[] maskOutput) {
		ByteBuffer cbb = ByteBuffer.allocateDirect(output.length * 4); // (# of coordinate values) *
																																		// 4 bytes per float
		cbb.order(ByteOrder.nativeOrder()); // use the device hardware's native byte order
		mTexCoordBuffer = cbb.asFloatBuffer(); // create a floating point buffer from the ByteBuffer
		mTexCoordBuffer.put(output); // add the coordinates to the FloatBuffer
		((Buffer) mTexCoordBuffer).position(0); // set the buffer to read the first coordinate

		cbb = ByteBuffer.allocateDirect(maskOutput.length * 4); // (# of coordinate values) * 4
																														// bytes per float
		cbb.order(ByteOrder.nativeOrder()); // use the device hardware's native byte order
		mMaskTexCoordBuffer = cbb.asFloatBuffer(); // create a floating point buffer from the
																								// ByteBuffer
		mMaskTexCoordBuffer.put(maskOutput); // add the coordinates to the FloatBuffer
		((Buffer) mMaskTexCoordBuffer).position(0); // set the buffer to read the first coordinate
	}

	@Override
	public byte[] initIndexes(int pcsAmount) {
		// Six indices per quad form the triangles (0,1,2) and (0,2,3), offset by 4 per quad. They
		// are stored as bytes and drawn as GL_UNSIGNED_BYTE, so only vertex numbers up to 255 fit,
		// which means at most 64 quads.
		int indexLength = pcsAmount * 6;
		byte[] checkIndex = new byte[indexLength];

		int ii = -1;
		int counter = 0;
		for (int i = 0; i < pcsAmount; i++) {
			checkIndex[++ii] = (byte) (counter);
			checkIndex[++ii] = (byte) (counter + 1);
			checkIndex[++ii] = (byte) (counter + 2);
			checkIndex[++ii] = (byte) (counter);
			checkIndex[++ii] = (byte) (counter + 2);
			checkIndex[++ii] = (byte) (counter + 3);
			counter = counter + 4;
		}

		fillIndexBuffer(checkIndex);

		return checkIndex;

	}

	@Override
	protected void fillIndexBuffer(byte[] checkIndex) {

		mIndexBuffer = ByteBuffer.allocateDirect(checkIndex.length);
		mIndexBuffer.put(checkIndex);
		((Buffer) mIndexBuffer).position(0);

		// render draws exactly this many indices.
		mIndexAmount = checkIndex.length;

	}

	/**
	 * Only the center uniform used in render changes here; the mask coordinates are not
	 * recomputed.
	 */
	public void updateCenter(float x, float y) {
		mCenter[0] = x;
		mCenter[1] = y;
	}

	@Override
	public void updateAlpha(float alpha) {
		mCurAlpha = alpha;
	}

	/**
	 * Only resets each buffer's position and limit; the buffers and texture ids stay assigned.
	 */
	@Override
	public void release() {
		((Buffer) mTexCoordBuffer).clear();
		((Buffer) mIndexBuffer).clear();
		((Buffer) mVertexBuffer).clear();

	}

	@Override
	public void reset() {

	}

	@Override
	public boolean loadTexture(Map<Bitmap, Integer> texturePool, int[] texturenum,
			boolean texResult) {
		// Reuses a texture id already in the pool for this bitmap, so a bitmap shared by several
		// components is uploaded once; otherwise TextureBuilder gets the pool and the id counter.
		Integer bmpTmp = texturePool.get(mBitmap);
		if (bmpTmp == null) {
			mTextureId = TextureBuilder.loadTexture(mBitmap, texturenum, texturePool);
		} else {
			mTextureId = bmpTmp.intValue();
		}

		bmpTmp = texturePool.get(mMaskBmp);
		if (bmpTmp == null) {
			mMaskTextureId = TextureBuilder.loadTexture(mMaskBmp, texturenum, texturePool);
		} else {
			mMaskTextureId = bmpTmp.intValue();
		}

		// The incoming result is passed through unchanged.
		return texResult;
	}

	@Override
	public boolean loadShader(Map<Integer, Shader> shaderPool, Context context) {
		// Slot 4 holds the mask shader shared through the pool, and it is built from
		// vertex_mask.sh and frag_mask.sh only when missing.
		Shader shader = shaderPool.get(4);
		if (shader == null) {
			shader = ShaderBuilder.loadShader(4, "vertex_mask.sh", "frag_mask.sh",
					shaderPool, context);
		}

		// If the shader is still null, mShader keeps its previous value and the method returns
		// true anyway. Whatever sits in slot 4 must be a MaskShader, or the cast throws.
		if (shader != null) {
			mShader = (MaskShader)shader;
		}

		return true;
	}

	@Override
	public void render(long time, float alpha) {
		initTransform();
		animate(time);

		// The program must be current before its uniforms are set.
		GLES20.glUseProgram(mShader.getProgramHandle());

		GLES20.glUniformMatrix4fv(mShader.getMVPMatrixHandle(), 1, false, MatrixState.getFinalMatrix(), 0);
		// Component alpha is multiplied by the frame alpha; for example, 0.5 * 0.8 = 0.4.
		GLES20.glUniform1f(mShader.getAlphaHandle(), mCurAlpha * alpha);
		GLES20.glUniform1f(mShader.getRadiusHandle(), mRadius);
		GLES20.glUniform2fv(mShader.getCenterHandle(), 1, mCenter, 0);

		int mPositionHandle = mShader.getPositionHandle();
		// A stride of 12 bytes is three floats per vertex, matching initVertex; the two
		// texture-coordinate strides below are 8 bytes, or two floats.
		GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false,
				12, mVertexBuffer);
		GLES20.glEnableVertexAttribArray(mPositionHandle);

		int mTextureCoordHandle = mShader.getTexCoordHandle();
		GLES20.glVertexAttribPointer(mTextureCoordHandle, 2,
				GLES20.GL_FLOAT, false, 8,
				mTexCoordBuffer);
		GLES20.glEnableVertexAttribArray(mTextureCoordHandle);

		int mMaskTextureCoordHandle = mShader.getMaskTexCoordHandle();
		GLES20.glVertexAttribPointer(mMaskTextureCoordHandle, 2,
				GLES20.GL_FLOAT, false, 8,
				mMaskTexCoordBuffer);
		GLES20.glEnableVertexAttribArray(mMaskTextureCoordHandle);

		// Set the active texture unit to texture unit 0.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		// Bind the texture to this unit.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);

		// Source is bound on unit 0 and mask on unit 1, and the sampler uniforms below must name
		// these same unit numbers.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mMaskTextureId);

		GLES20.glUniform1i(mShader.getSrcTexHandle(), 0);
		GLES20.glUniform1i(mShader.getMaskTexHandle(), 1);

		GLES20.glDrawElements(GLES20.GL_TRIANGLES, mIndexAmount, GLES20.GL_UNSIGNED_BYTE, mIndexBuffer);

	}

}
