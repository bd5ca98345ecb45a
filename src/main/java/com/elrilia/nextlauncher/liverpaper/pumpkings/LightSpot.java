/*
 * Draws textured quads for a component with shader 1. initVertex and initTexCoord fill the
 * geometry and texture-coordinate buffers, loadTexture and loadShader attach GL resources, and
 * render sets the MVP matrix and alpha and issues one indexed draw. The drawn alpha is mCurAlpha
 * times the frame alpha, and mCurAlpha returns to the initial alpha on initAlpha, initTransform
 * and reset.
 */
package com.elrilia.nextlauncher.liverpaper.pumpkings;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.elrilia.nextlauncher.livepaper.libgdxex.MatrixState;
import com.elrilia.nextlauncher.liverpaper.components.Component;
import com.elrilia.nextlauncher.liverpaper.opengl.Point;
import com.elrilia.nextlauncher.liverpaper.opengl.TextureBuilder;
import com.elrilia.nextlauncher.liverpaper.shaders.ImageShader;
import com.elrilia.nextlauncher.liverpaper.shaders.Shader;
import com.elrilia.nextlauncher.liverpaper.shaders.ShaderBuilder;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Map;

public class LightSpot extends Component {
	protected ImageShader mShader;
	protected FloatBuffer mTexCoordBuffer;
	protected int mTextureId;
	protected float mCurAlpha = 1.0f;
	protected Bitmap mBitmap;
	public LightSpot(Context context, Bitmap bmp) {
		mBitmap = bmp;
		mVisibility = 0;
	}
	
	/**
	 * Kept so that updateVertex can rewrite corners in place; initVertex must run first or
	 * updateVertex has no array to write.
	 */
	private float[] mVertex;
	@Override
	public float[] initVertex(Point[] points) {
		mVertex = super.initVertex(points);
		return mVertex;
	}

	/**
	 * Writes eight coordinates per quad in corner order (1,0), (0,0), (0,1), (1,1), matching
	 * updateVertex's corners (w2,h1), (w1,h1), (w1,h2), (w2,h2), so w1 and h1 map to texture
	 * coordinate 0; two quads yield 16 floats.
	 */
	public float[] initTexCoord(int indexCount) {
		float[] tempTexCoords = new float[indexCount * 2 * 4];
			
		int index = -1;
		for (int i = 0; i < indexCount; i++) {
			index++;
			tempTexCoords[index] = 1; 
			index++;
			tempTexCoords[index] = 0; 
			index++;
			tempTexCoords[index] = 0; 
			index++;
			tempTexCoords[index] = 0; 
			index++;
			tempTexCoords[index] = 0; 
			index++;
			tempTexCoords[index] = 1; 
			index++;
			tempTexCoords[index] = 1; 
			index++;
			tempTexCoords[index] = 1; 
		}
		
		fillTexCoordBuffer(tempTexCoords);
		return tempTexCoords;
	}
	
	protected void fillTexCoordBuffer(float[] texCoords) {
		// Four bytes per float in native order in a direct buffer, and the position is rewound so
		// GL reads from the first coordinate.
		ByteBuffer cbb = ByteBuffer.allocateDirect(texCoords.length * 4);
		cbb.order(ByteOrder.nativeOrder());
		mTexCoordBuffer = cbb.asFloatBuffer();
		mTexCoordBuffer.put(texCoords);
		((Buffer) mTexCoordBuffer).position(0);
	}

	public void updateTexture(int textureId) {
		mTextureId = textureId;
	}

	public void updateAlpha(float alpha) {
		mCurAlpha = alpha;
	}
	
	public void initAlpha(float alpha) {
		super.initAlpha(alpha);
		mCurAlpha = mInitAlpha;
	}

	/**
	 * Overwrites from the start; the array must not be longer than the one given to initTexCoord,
	 * or put throws BufferOverflowException.
	 */
	public void updateTexCoord(float[] texCoords) {
		((Buffer) mTexCoordBuffer).clear();
		mTexCoordBuffer.put(texCoords);
		((Buffer) mTexCoordBuffer).position(0);
	}

	/**
	 * Only the first 12 entries are rewritten, one x, y, z triple per corner with z fixed at 0.
	 */
	public void updateVertex(float w1, float w2, float h1, float h2) {
		int i = -1;
		mVertex[++i] = w2; mVertex[++i] = h1; mVertex[++i] = 0.0f;
		mVertex[++i] = w1; mVertex[++i] = h1; mVertex[++i] = 0.0f;
		mVertex[++i] = w1; mVertex[++i] = h2; mVertex[++i] = 0.0f;
		mVertex[++i] = w2; mVertex[++i] = h2; mVertex[++i] = 0.0f;
		updateVertices(mVertex);
	}

	protected void initTransform() {
		super.initTransform();
		mCurAlpha = mInitAlpha;
	}

	public void render(long curTime, float alpha) {
		if (isVisible()) {
			GLES20.glUseProgram(mShader.getProgramHandle());
			
			GLES20.glUniformMatrix4fv(mShader.getMVPMatrixHandle(), 1, false, MatrixState.getFinalMatrix(), 0);

			// The frame alpha scales the spot's own alpha.
			GLES20.glUniform1f(mShader.getAlphaHandle(), mCurAlpha * alpha);

			final int aPositionHandle = mShader.getPositionHandle();
			final int aTexCoordHandle = mShader.getTexCoordHandle();
			
			// Strides are 12 bytes for xyz positions and 8 for uv pairs; indices are unsigned
			// bytes, so at most 256 vertices can be addressed.
			GLES20.glVertexAttribPointer(aPositionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, mVertexBuffer);
			GLES20.glVertexAttribPointer(aTexCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, mTexCoordBuffer);
			
			GLES20.glEnableVertexAttribArray(aPositionHandle);
			GLES20.glEnableVertexAttribArray(aTexCoordHandle);
			
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
						
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, mIndexAmount, GLES20.GL_UNSIGNED_BYTE, mIndexBuffer);
		}
	}
	
	public void release() {
		super.release();
		((Buffer) mTexCoordBuffer).clear();
	}
	
	public void reset() {
		mCurAlpha = mInitAlpha;
	}
	/**
	 * Same cached texture lookup as LightDots.loadTexture, then the running result is passed on to
	 * the behavior container if there is one.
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
		if (mBehaviorContainer != null) {
			mBehaviorContainer.loadOpenglResource(bitmapMap, bmpWidthHeights, result);
		}
		return result;
	}
	
	public boolean loadShader(Map<Integer, Shader> shaderMap, Context context) {
		boolean result = true;
		Shader shader = shaderMap.get(1);
		if (shader == null) {
			shader = ShaderBuilder.loadShader(1, "vertex.sh", "frag.sh", shaderMap, context);
		}
		if (shader != null) {
			mShader = (ImageShader) shader;
		} else {
			result = false;
		}
		return result;
	}
}
