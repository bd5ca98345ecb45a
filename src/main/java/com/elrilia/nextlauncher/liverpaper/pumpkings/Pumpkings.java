/*
 * Draws one textured quad that hangs from a pivot and swings by the angle mBulbRadian. initVertex
 * builds the quad and passes its bounds to initPosition. update moves the quad along a circle of
 * radius DELTA_LINE_LENGTH around the pivot and pushes a matching rotation onto MatrixState.
 * render then draws the vertex, texture-coordinate and index buffers with the shader and texture
 * that loadShader and loadTexture fetched. Those loaders and the three init methods must run
 * before render, since render reads every buffer and handle they fill.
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

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Map;

public class Pumpkings extends Component {
	protected ImageShader mShader;
	protected float mBulbWidth;
	protected float mBulbHeight;
	/**
	 * Swing angle in radians; π/2 is the rest position, where update adds no sideways shift and no
	 * rotation.
	 */
	public float mBulbRadian = (float) (0.5f * Math.PI);
	public float mLastXOffset = 0.5f;
	/**
	 * Offset of the hanging point: X is added to and Y subtracted from the caller's position, and
	 * Z is the depth of the rotation pivot.
	 */
	public Point mPivotPoint = new Point(0, 0);
	public Point mBulbVelocity = new Point(0, 0);
	public Point mAcceleration = new Point(0, 0);
	/**
	 * Backing array for mVertexBuffer, rewritten in place by updateVertex so no new buffer is
	 * allocated.
	 */
	private float[] mVertice;
	protected float mCurAlpha = 1.0f;
	
	public void initVertex(float x, float y) {/* 顶点 */
		// Vertices run top-right, top-left, bottom-left, bottom-right, matching the corner order
		// of initTexCoord and the two triangles of initIndexes. The top sits DELTA_LINE_LENGTH
		// above the pivot, which is where update places it at rest.
		float bulbLeft = x + mPivotPoint.mX - mBulbWidth * 0.5f;
		float bulbRight = bulbLeft + mBulbWidth;
		float bulbTop = y - mPivotPoint.mY + DELTA_LINE_LENGTH;
		float bulbBottom = bulbTop - mBulbHeight;
		float[] range = new float[] { bulbRight, bulbTop, 0, bulbLeft, bulbTop,
				0, bulbLeft, bulbBottom, 0, bulbRight, bulbBottom, 0 };
		// Four bytes per float, in native order so GL reads the floats as written.
		ByteBuffer vbb = ByteBuffer.allocateDirect(range.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asFloatBuffer();
		mVertexBuffer.put(range);
		mVertexBuffer.position(0);
		mVertice = range;
		initPosition(bulbLeft, bulbRight, bulbTop, bulbBottom, 0);
	}
	
	/**
	 * Same layout as initVertex, but shifted by deltaX and deltaY and written into the existing
	 * array, so initVertex must have run first.
	 */
	private void updateVertex(float x, float y, float deltaX, float deltaY) {
		float bulbLeft = x + mPivotPoint.mX - mBulbWidth * 0.5f + deltaX;
		float bulbRight = bulbLeft + mBulbWidth;
		float bulbTop = y - mPivotPoint.mY + deltaY;
		float bulbBottom = bulbTop - mBulbHeight;
		int postion = -1;
		mVertice[++postion] = bulbRight;
		mVertice[++postion] = bulbTop;
		mVertice[++postion] = 0;
		mVertice[++postion] = bulbLeft;
		mVertice[++postion] = bulbTop;
		mVertice[++postion] = 0;
		mVertice[++postion] = bulbLeft;
		mVertice[++postion] = bulbBottom;
		mVertice[++postion] = 0;
		mVertice[++postion] = bulbRight;
		mVertice[++postion] = bulbBottom;
		mVertice[++postion] = 0;
		// clear resets position and limit so put refills from the start; position(0) then rewinds
		// the buffer for glVertexAttribPointer.
		mVertexBuffer.clear();
		mVertexBuffer.put(mVertice);
		mVertexBuffer.position(0);
	}

	@Override
	public byte[] initIndexes(int quadsAmount) {/* 索引 */
		// Each quad uses vertices count..count+3 as triangles (0,1,2) and (0,2,3). GL reads the
		// values as unsigned bytes, so they fit only for up to 64 quads, whose last index is
		// 4*64-1 = 255.
		byte indexes[] = new byte[quadsAmount * 6];
		int count = 0;
		int index = -1;
		for (int i = 0; i < quadsAmount; i++) {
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

	@Override
	protected void fillIndexBuffer(byte[] indexes) {
		// Single bytes need no byte order, unlike the float buffers.
		mIndexBuffer = ByteBuffer.allocateDirect(indexes.length);
		mIndexBuffer.put(indexes);
		mIndexBuffer.position(0);
		mIndexAmount = indexes.length;
	}// 填充至Indexbuffer

	protected FloatBuffer mTexCoordBuffer;
	protected int mTextureId;

	public float[] initTexCoord(int quadsAmount) {
		// Eight floats per quad: u,v for each corner in vertex order, so top corners get v=0 and
		// right corners get u=1.
		float[] texCoorArray = new float[quadsAmount * 2 * 4];
		int index = -1;
		for (int i = 0; i < quadsAmount; i++) {
			texCoorArray[++index] = 1;
			texCoorArray[++index] = 0;
			texCoorArray[++index] = 0;
			texCoorArray[++index] = 0;
			texCoorArray[++index] = 0;
			texCoorArray[++index] = 1;
			texCoorArray[++index] = 1;
			texCoorArray[++index] = 1;
		}
		fillTexCoordBuffer(texCoorArray);
		return texCoorArray;
	}

	protected void fillTexCoordBuffer(float[] texCoorArray) {
		ByteBuffer cbb = ByteBuffer.allocateDirect(texCoorArray.length * 4);
		cbb.order(ByteOrder.nativeOrder());
		mTexCoordBuffer = cbb.asFloatBuffer();
		mTexCoordBuffer.put(texCoorArray);
		mTexCoordBuffer.position(0);
	}

	public void update(float x, float y) {/* 顶点更新 */
		// With θ = mBulbRadian - π/2 and L = DELTA_LINE_LENGTH, the offset is (L·sinθ, L·cosθ). At
		// rest θ=0 gives (0, 10), which puts the top where initVertex did. At θ=π/2 it gives (10,
		// 0), moving the quad ten units right and ten units down from rest.
		float opositeLen = (float) (DELTA_LINE_LENGTH * Math
				.sin((float) (mBulbRadian - Math.PI / 2)));
		float adjLen = (float) (DELTA_LINE_LENGTH * Math
				.cos((float) (mBulbRadian - Math.PI / 2)));
		// update bulb
		updateVertex(x, y, opositeLen, adjLen);
		// update matrix
		float centerX = x + mPivotPoint.mX + opositeLen;
		float centerY = y - mPivotPoint.mY + adjLen;
		// Degrees away from rest: π/2 gives 0, so the rest pose is not rotated.
		float angle = (float) Math.toDegrees(mBulbRadian) - 90;
		MatrixState.translate(centerX, centerY, mPivotPoint.mZ);
		MatrixState.rotate(angle, 0, 0, -1);
		MatrixState.translate(-centerX, -centerY, -mPivotPoint.mZ);
	}

	@Override
	public void reset() {

	}

	@Override
	public void updateTexture(int id) {
		mTextureId = id;
	}

	protected Bitmap mBulbBmp;

	@Override
	public boolean loadTexture(Map<Bitmap, Integer> mTextureIDMap,
			int[] mTextureIDs, boolean reloadTex) {
		// Textures are cached per bitmap in the shared map, so a bitmap already uploaded under
		// this map is not loaded again.
		Integer tempID = mTextureIDMap.get(mBulbBmp);
		if (tempID == null) {
			mTextureId = TextureBuilder.loadTexture(mBulbBmp, mTextureIDs,
					mTextureIDMap);
		} else {
			mTextureId = tempID;
		}
		if (mBehaviorContainer != null) {
			mBehaviorContainer.loadOpenglResource(mTextureIDMap, mTextureIDs,
					reloadTex);
		}
		// Returns false in every case, whether the texture was loaded or reused.
		return false;
	}

	@Override
	public boolean loadShader(Map<Integer, Shader> shaderMap, Context context) {
		// Key 1 is the same key PumpkingsBackground looks up; both build it from vertex.sh and
		// frag.sh when it is absent.
		Shader shader = shaderMap.get(1);
		if (shader == null) {
			shader = ShaderBuilder.loadShader(1,
					"vertex.sh", "frag.sh", shaderMap, context);
		}
		if (shader != null) {
			mShader = (ImageShader) shader;
		}
		// True when a shader was found or built.
		return shader != null;
	}

	@Override
	public void render(long curTime, float parentAlpha) {
		// The transform setup and animation step run before the final matrix is read below.
		initTransform();
		animate(curTime);
		GLES20.glUseProgram(mShader.getProgramHandle());
		GLES20.glUniformMatrix4fv(mShader.getMVPMatrixHandle(), 1, false,
				MatrixState.getFinalMatrix(), 0);
		// Alpha multiplies with the parent's, so mCurAlpha 1 under a parent at 0.5 draws at half
		// opacity.
		GLES20.glUniform1f(mShader.getAlphaHandle(), mCurAlpha * parentAlpha);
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
		// mIndexAmount is six per quad, as set in fillIndexBuffer.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, mIndexAmount,
				GLES20.GL_UNSIGNED_BYTE, mIndexBuffer);
	}

	/**
	 * Length of the line from the pivot to the quad's top, the radius of the swing.
	 */
	private static final float DELTA_LINE_LENGTH = 10f;

	@Override
	public void release() {
		super.release();
		// clear only resets the buffer's position and limit; the direct memory stays allocated.
		mTexCoordBuffer.clear();
	}
}
