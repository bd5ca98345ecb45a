/*
 * Draws a textured background quad and slides a horizontal window across its texture, either
 * directly or through a timed animation. Setup is loadShader, loadTexture, initVertex,
 * initPosition (which sets the mWidth and mHeight the window uses), initTexCoord and initIndexes.
 * The update methods then overwrite the arrays kept by those init calls and copy them into the
 * same buffers. startChangeScreenAnimation only records parameters; each later render calls
 * onAnimation to move the window until the duration has passed, then draws with the current
 * MatrixState matrix at full opacity.
 */
package com.elrilia.nextlauncher.liverpaper.pumpkings;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.view.animation.AnimationUtils;

import com.elrilia.nextlauncher.livepaper.libgdxex.MatrixState;
import com.elrilia.nextlauncher.liverpaper.opengl.Point;
import com.elrilia.nextlauncher.liverpaper.opengl.TextureBuilder;
import com.elrilia.nextlauncher.liverpaper.shaders.ImageShader;
import com.elrilia.nextlauncher.liverpaper.shaders.Shader;
import com.elrilia.nextlauncher.liverpaper.shaders.ShaderBuilder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Map;

public class PumpkingsBackground {
	protected Bitmap mBitmap;
	protected float mWidth;
	protected float mHeight;

	public PumpkingsBackground(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	protected ImageShader mShader;
	/**
	 * Looks up shader key 1 and builds it from vertex.sh and frag.sh if absent; when neither
	 * yields a shader, mShader keeps its old value.
	 */
	public void loadShader(Map<Integer, Shader> shaderMap, Context context) {
		Shader shader = shaderMap.get(1);
		if (shader == null) {
			shader = ShaderBuilder.loadShader(1,
					"vertex.sh", "frag.sh", shaderMap, context);
		}
		if (shader != null) {
			mShader = (ImageShader) shader;
		}
	}

	protected int mTextureId;
	public void loadTexture(Map<Bitmap, Integer> mTextureIDMap, int[] mTextureIDs) {
		// Reuses a texture id already mapped to this bitmap; otherwise TextureBuilder uploads it
		// with the shared id array and map.
		Integer tempID = mTextureIDMap.get(mBitmap);
		if (tempID == null) {
			mTextureId = TextureBuilder.loadTexture(mBitmap, mTextureIDs,
					mTextureIDMap);
		} else {
			mTextureId = tempID;
		}
	}
	
	private float[] mTexCoord;
	public float[] initTexCoord(float left, float right, float top, float bottom, int layer) {
		// Each layer gets the same rectangle, in vertex corner order: top-right, top-left,
		// bottom-left, bottom-right.
		float[] texCoorArray = new float[layer * 2 * 4];
		int index = -1;
		for (int i = 0; i < layer; i++) {
			texCoorArray[++index] = right;
			texCoorArray[++index] = top;
			texCoorArray[++index] = left;
			texCoorArray[++index] = top;
			texCoorArray[++index] = left;
			texCoorArray[++index] = bottom;
			texCoorArray[++index] = right;
			texCoorArray[++index] = bottom;
		}
		fillTexCoordBuffer(texCoorArray);
		// Kept so the update methods can rewrite the first rectangle in place.
		mTexCoord = texCoorArray;
		return texCoorArray;
	}

	protected FloatBuffer mTexCoordBuffer;

	protected void fillTexCoordBuffer(float[] texCoorArray) {
		ByteBuffer cbb = ByteBuffer.allocateDirect(texCoorArray.length * 4);
		cbb.order(ByteOrder.nativeOrder());
		mTexCoordBuffer = cbb.asFloatBuffer();
		mTexCoordBuffer.put(texCoorArray);
		mTexCoordBuffer.position(0);
	}
	
	protected ByteBuffer mIndexBuffer;
	protected int mIndexAmount;
	public byte[] initIndexes(int modelAmount) {
		// Triangles (0,1,2) and (0,2,3) per quad; as unsigned bytes the indices fit for at most 64
		// quads.
		byte indexes[] = new byte[modelAmount * 6];
		int count = 0;
		int index = -1;
		for (int i = 0; i < modelAmount; i++) {
			index++;
			indexes[index] = (byte) count;
			index++;
			indexes[index] = (byte) (count + 1);
			index++;
			indexes[index] = (byte) (count + 2);
			index++;
			indexes[index] = (byte) count;
			index++;
			indexes[index] = (byte) (count + 2);
			index++;
			indexes[index] = (byte) (count + 3);
			count = count + 4;
		}
		fillIndexBuffer(indexes);// 填充至indexBuffer
		return indexes;
	}
	
	protected void fillIndexBuffer(byte[] indexes) {
		mIndexBuffer = ByteBuffer.allocateDirect(indexes.length);
		mIndexBuffer.put(indexes);
		mIndexBuffer.position(0);
		mIndexAmount = indexes.length;
	}
	
	/**
	 * The window is mWidth wide inside a texture span of width and starts at x; y is not used.
	 * With width 960, mWidth 480 and x 240, left is 0.25 and right is 0.75. initTexCoord must run
	 * first, and only the first rectangle is rewritten.
	 */
	public void updateTextureCoord(float x, float y, float width, boolean screenMode) {
		float left = x / width;
		float right = (mWidth + x) / width;
		float top = 0;
		float bottom = 1;
		// In screen mode the bottom edge is the quad's height over its width, e.g. 400/480 ≈ 0.83,
		// instead of the full texture height.
		if (screenMode) {
			bottom = mHeight / mWidth;
		}
		int index = -1;
		mTexCoord[++index] = right;
		mTexCoord[++index] = top;
		mTexCoord[++index] = left;
		mTexCoord[++index] = top;
		mTexCoord[++index] = left;
		mTexCoord[++index] = bottom;
		mTexCoord[++index] = right;
		mTexCoord[++index] = bottom;
		updateTexCoord(mTexCoord);
	}
	
	private void updateTexCoord(float[] texCoorArray) {
		// clear then put refills from index 0 within the buffer's existing capacity; position(0)
		// rewinds it for drawing.
		mTexCoordBuffer.clear();
		mTexCoordBuffer.put(texCoorArray);
		mTexCoordBuffer.position(0);
	}
	
	public void updateTextureCoord(float left, float right, float top, float bottom) {
		int index = -1;
		mTexCoord[++index] = right;
		mTexCoord[++index] = top;
		mTexCoord[++index] = left;
		mTexCoord[++index] = top;
		mTexCoord[++index] = left;
		mTexCoord[++index] = bottom;
		mTexCoord[++index] = right;
		mTexCoord[++index] = bottom;
		updateTexCoord(mTexCoord);
	}

	protected FloatBuffer mVertexBuffer;

	/**
	 * Only the size is kept; the z value and the position are not stored.
	 */
	public void initPosition(float left, float right, float top,
			float bottom, float z) {
		mWidth = right - left;
		mHeight = top - bottom;
	}

	private float[] mVertex;
	/**
	 * Three floats per point, in array order. render draws the first four through the index
	 * buffer, so the points are expected in the corner order of initTexCoord.
	 */
	public float[] initVertex(Point[] points) {
		int total = points.length;
		float[] range = new float[total * 3];
		int index = -1;
		for (int i = 0; i < total; i++) {
			Point point = points[i];
			range[++index] = point.mX;
			range[++index] = point.mY;
			range[++index] = point.mZ;
		}
		ByteBuffer vbb = ByteBuffer.allocateDirect(range.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asFloatBuffer();
		mVertexBuffer.put(range);
		mVertexBuffer.position(0);
		mVertex = range;
		
		return range;
	}
	
	/**
	 * Overwrites the first four corners at z=0; initVertex must have been given at least four
	 * points so mVertex holds twelve floats.
	 */
	public void updateVertex(float left, float right, float top, float bottom) {
		int index = -1;
		mVertex[++index] = right;
		mVertex[++index] = top;
		mVertex[++index] = 0;
		mVertex[++index] = left;
		mVertex[++index] = top;
		mVertex[++index] = 0;
		mVertex[++index] = left;
		mVertex[++index] = bottom;
		mVertex[++index] = 0;
		mVertex[++index] = right;
		mVertex[++index] = bottom;
		mVertex[++index] = 0;
		mVertexBuffer.clear();
		mVertexBuffer.put(mVertex);
		mVertexBuffer.position(0);
	}

	public void render() {
		// The animation step runs before drawing, so this frame already shows the new window.
		if (mOnAnimation) {
			onAnimation();
		}
		// The matrix is whatever MatrixState holds now, since this class sets none of its own;
		// alpha is fixed at 1.
		GLES20.glUseProgram(mShader.getProgramHandle());
		GLES20.glUniformMatrix4fv(mShader.getMVPMatrixHandle(), 1, false,
				MatrixState.getFinalMatrix(), 0);
		GLES20.glUniform1f(mShader.getAlphaHandle(), 1);
		// 获取位置与纹理坐标句柄
		int positionHandle = mShader.getPositionHandle();
		int texCoordHandle = mShader.getTexCoordHandle();
		// 准备坐标数据
		GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false,
				3 * 4, mVertexBuffer);
		// 准备纹理数据
		GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false,
				2 * 4, mTexCoordBuffer);
		// 启用顶点
		GLES20.glEnableVertexAttribArray(positionHandle);
		// 启用纹理
		GLES20.glEnableVertexAttribArray(texCoordHandle);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, mIndexAmount,
				GLES20.GL_UNSIGNED_BYTE, mIndexBuffer);
	}
	
	/**
	 * clear resets positions and limits only; the direct buffers stay allocated.
	 */
	public void release() {
		mIndexBuffer.clear();
		mVertexBuffer.clear();
		mTexCoordBuffer.clear();
	}
	
	private boolean mOnAnimation = false;
	private long mAnimationStartTime;
	private boolean mIsHeadToTail = false;
	/**
	 * Animation length in milliseconds.
	 */
	private float mDuration = 500;
	private float mSceneWidth = 0;
	private float mScreenWidth = 0;
	private boolean mScreenMode = false;
	
	private void onAnimation() {
		float starter;
		// Head-to-tail slides the offset factor from 0.01 to 1; otherwise it slides from 1 to
		// 0.01.
		if (!mIsHeadToTail) {
			starter = 1.0f;
		} else {
			starter = 0.01f;
		}
		float endup;
		if (!mIsHeadToTail) {
			endup = 0.01f;
		} else {
			endup = 1.0f;
		}
		// Same clock as the start time recorded in startChangeScreenAnimation, so the difference
		// is elapsed milliseconds.
		long curTime = AnimationUtils.currentAnimationTimeMillis();
		long expendTime = curTime - mAnimationStartTime;
		float ratio = 1.0f * expendTime / mDuration;
		// Clamping stops the animation from overshooting if frames arrive late. The final frame is
		// still drawn at exactly ratio 1 before the flag clears.
		ratio = Math.max(0, Math.min(ratio, 1));
		if (ratio == 1.0f) {
			mOnAnimation = false;
		}
		// Example: not head-to-tail and 250 ms into 500 gives ratio 0.5 and value 1 - 0.99·0.5 =
		// 0.505. With scene width 960 and screen width 480, the window then starts at 480·0.505 =
		// 242.4.
		float value = (starter + (endup - starter) * ratio);
		// The slide range is the scene width minus the screen width, while the window width itself
		// is mWidth from initPosition.
		updateTextureCoord((mSceneWidth - mScreenWidth) * value, 0, mSceneWidth, mScreenMode);
	}
	
	public void startChangeScreenAnimation(boolean isHeadToTail, float sceneWidth, float screenWidth, boolean screenMode) {
		// Only records state; the motion happens in onAnimation during later render calls, the
		// first of which sees a ratio near 0 and so the starting value.
		mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();
		mOnAnimation = true;
		mIsHeadToTail = isHeadToTail;
		mSceneWidth = sceneWidth;
		mScreenWidth = screenWidth;
		mScreenMode = screenMode;
	}
}
