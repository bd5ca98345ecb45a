/*
 * Draws a textured quad as a line segment from mEnd toward mStart. update measures the segment,
 * rebuilds a vertical quad of width mLineWidth hanging down from the end point in GL coordinates,
 * and rotates MatrixState about that end point so the quad points at the start. initVertex,
 * initIndexes and initTexCoord must run once to create the direct buffers that updateVertex
 * rewrites and render hands to GL. loadTexture and loadShader fill mTextureId and mShader from
 * shared caches keyed by bitmap and by shader id; render needs both before it draws.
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

public class Line extends Component {

	public Bitmap mLineBmp;
	protected float mLength;
	/**
	 * Distance from mStart to mEnd, recomputed by update; it sets how far the quad reaches below
	 * the end point.
	 */
	protected float mLineLength;

	public Point mStart = new Point(0, 0);
	/**
	 * Pivot of the line: the quad's top edge is centered on it and update rotates around it.
	 * Points use screen-style y, which is flipped against screenTop.
	 */
	public Point mEnd = new Point(0, 0);

	protected int mTextureId;
	protected FloatBuffer mTexCoordBuffer;

	protected ImageShader mShader;
	/**
	 * 当前透明度
	 */
	protected float mCurAlpha = 1.0f;
	private float mVertice[];

	protected float mLineWidth;

	public Line() {
		super();
	}

	public int getTextureId() {
		return mTextureId;
	}

	/**
	 * Screen x maps to GL x by adding screenLeft, while y is flipped as screenTop - y. Example:
	 * mEnd (10, 20), screenLeft 0, screenTop 100, width 4, length 30 gives x from 8 to 12 and y
	 * from 80 down to 50. Corners run top-larger-x, top-smaller-x, bottom-smaller-x,
	 * bottom-larger-x, matching initTexCoord's order.
	 */
	public float[] initVertex(float screenLeft, float screenTop) {
		float dxFromRight = mEnd.mX + screenLeft - 0.5f * mLineWidth;
		float dxFromLeft = dxFromRight + mLineWidth;
		float dyFromTop = screenTop - mEnd.mY;
		float dyFromButton = dyFromTop - mLineLength;

		float vertices[] = new float[] {
				dxFromLeft,
				dyFromTop, 
				0.0f, // 顶点坐标1
				dxFromRight,
				dyFromTop,
				0.0f, // 顶点坐标2
				dxFromRight,
				dyFromButton,
				0.0f, // 顶点坐标3
				dxFromLeft, dyFromButton, 0.0f // 顶点坐标4
		};

		// Four bytes per float; a direct buffer in native byte order is what glVertexAttribPointer
		// reads from Java.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());// 设置字节顺序
		mVertexBuffer = vbb.asFloatBuffer();// 转换为Float型缓冲
		mVertexBuffer.put(vertices);// 向缓冲区中放入顶点坐标数据
		mVertexBuffer.position(0);// 设置缓冲区起始位置
		// Kept so updateVertex can rewrite the same array without allocating, which means this
		// method must run before updateVertex.
		mVertice = vertices;
		return vertices;
	}

	@Override
	public byte[] initIndexes(int sheetNum) {
		// Each quad becomes triangles (0,1,2) and (0,2,3), shifted by 4 per quad, so sheetNum 2
		// gives 0,1,2,0,2,3,4,5,6,4,6,7. Indices are drawn as GL_UNSIGNED_BYTE, so the byte casts
		// hold vertex numbers up to 255, that is 64 quads.
		byte indices[] = new byte[6 * sheetNum];// 每个图元有两个三角形（即6个顶点）组成
		int idxIndices = -1;
		int gapIdx = 0;
		for (int i = 0; i < sheetNum; i++) {
			indices[++idxIndices] = (byte) gapIdx;
			indices[++idxIndices] = (byte) (gapIdx + 1);
			indices[++idxIndices] = (byte) (gapIdx + 2);
			indices[++idxIndices] = (byte) gapIdx;
			indices[++idxIndices] = (byte) (gapIdx + 2);
			indices[++idxIndices] = (byte) (gapIdx + 3);
			gapIdx += 4;
		}
		fillIndexBuffer(indices);
		return indices;
	}

	@Override
	protected void fillIndexBuffer(byte[] indices) {
		mIndexBuffer = ByteBuffer.allocateDirect(indices.length);
		mIndexBuffer.put(indices);
		mIndexBuffer.position(0);
		// render passes this count to glDrawElements.
		mIndexAmount = indices.length;
	}

	/**
	 * 初始化纹理坐标缓存图片裁剪
	 * 
	 * @param sheetNum
	 * @return 返回初始化的纹理坐标
	 */
	public float[] initTexCoord(int sheetNum) {
		// Two floats per corner and four corners per quad; u is 1 on the larger-x side and v is 0
		// on the top edge, in initVertex's corner order.
		float textureCoord[] = new float[sheetNum * 2 * 4];
		int idxcoord = -1;
		for (int i = 0; i < sheetNum; i++) {
			textureCoord[++idxcoord] = 1.0f;
			textureCoord[++idxcoord] = 0.0f;// 0
			textureCoord[++idxcoord] = 0.0f;
			textureCoord[++idxcoord] = 0.0f;// 1
			textureCoord[++idxcoord] = 0.0f;
			textureCoord[++idxcoord] = 1.0f;// 2
			textureCoord[++idxcoord] = 1.0f;
			textureCoord[++idxcoord] = 1.0f;// 3
		}
		fillTexCoordBuffer(textureCoord);
		return textureCoord;
	}

	protected void fillTexCoordBuffer(float[] textureCoord) {
		ByteBuffer cbb = ByteBuffer.allocateDirect(textureCoord.length * 4);
		cbb.order(ByteOrder.nativeOrder());// 设置字节顺序
		mTexCoordBuffer = cbb.asFloatBuffer();// 转换为Float型缓冲
		mTexCoordBuffer.put(textureCoord);// 向缓冲区中放入纹理坐标数据
		mTexCoordBuffer.position(0);// 设置缓冲区起始位置
	}

	public void updateVertex(float screenLeft, float screenTop) {
		float gapWidth = 0.5f * mLineWidth;
		float dxFromRightEnd = 0;
		float dyFromTop = 0;
		float dyFromButton = 0;
		float dxFromLeftEnd = 0;

		dxFromRightEnd = mEnd.mX + screenLeft - gapWidth;
		dxFromLeftEnd = dxFromRightEnd + mLineWidth;
		dyFromTop = screenTop - mEnd.mY;
		dyFromButton = dyFromTop - mLineLength;

		int idxV = -1;
		mVertice[++idxV] = dxFromLeftEnd;
		mVertice[++idxV] = dyFromTop;
		mVertice[++idxV] = 0.0f; // 顶点坐标1
		mVertice[++idxV] = dxFromRightEnd;
		mVertice[++idxV] = dyFromTop;
		mVertice[++idxV] = 0.0f; // 顶点坐标2
		mVertice[++idxV] = dxFromRightEnd;
		mVertice[++idxV] = dyFromButton;
		mVertice[++idxV] = 0.0f; // 顶点坐标3
		mVertice[++idxV] = dxFromLeftEnd;
		mVertice[++idxV] = dyFromButton;
		mVertice[++idxV] = 0.0f; // 顶点坐标4

		// clear resets position and limit so put overwrites the twelve floats from the start;
		// position(0) then rewinds the buffer for GL.
		mVertexBuffer.clear();
		mVertexBuffer.put(mVertice);
		mVertexBuffer.position(0);
	}

	public void update(float screenLeft, float screenTop) {
		float diffX = mStart.mX - mEnd.mX;
		float diffY = mStart.mY - mEnd.mY;
		mLineLength = (float) Math.sqrt(diffX * diffX + diffY * diffY);
		updateVertex(screenLeft, screenTop);
		 // The quad is built pointing straight down, so 90 degrees are subtracted from the
		 // direction angle. Example: start 30 right of end gives diffX 30, diffY 0, atan2 0, angle
		 // -90, and rotating -90 about the -z axis turns the quad to point right. A start directly
		 // below gives angle 0, no turn.
		 float angle = (float)(Math.toDegrees(Math.atan2(diffY, diffX)) - 90);
		float rx = screenLeft + mEnd.mX;
		float ry = screenTop - mEnd.mY;
		// Translate, rotate, translate back rotates about the end point in GL coordinates; this
		// changes MatrixState's current matrix, not the vertex data.
		MatrixState.translate(rx, ry, 0);
		MatrixState.rotate(angle, 0, 0, -1);
		MatrixState.translate(-rx, -ry, 0);
	}

	@Override
	public void reset() {

	}

	@Override
	public boolean loadTexture(Map<Bitmap, Integer> bitmapLibrary,
			int[] preTextureId, boolean result) {
		Integer textureId = bitmapLibrary.get(mLineBmp);
		if(textureId == null){
			// On a cache miss TextureBuilder creates the texture from mLineBmp.
			mTextureId = TextureBuilder.loadTexture(mLineBmp, preTextureId, bitmapLibrary);
		}else{
			mTextureId = textureId;
		}
		if (mBehaviorContainer != null) {
			mBehaviorContainer.loadOpenglResource(bitmapLibrary, preTextureId, result);
		}
		// Returns the caller's result as passed in.
		return result;
	}

	@Override
	public boolean loadShader(Map<Integer, Shader> shaderLibrary, Context context) {
		// Shader key 1 is shared with Mask. ShaderBuilder is asked only when the library does not
		// hold that key yet.
		Shader shader = shaderLibrary.get(1);
		if(shader == null){
			shader = ShaderBuilder.loadShader(1, "vertex.sh", "frag.sh",
					shaderLibrary, context);
		}
		if(shader != null){
			// Whatever sits under key 1 is taken as an ImageShader, since render needs its alpha
			// and texture-coordinate handles.
			mShader = (ImageShader)shader;
		}
		return shader != null;
	}

	@Override
	public void updateTexture(int textureId) {
		mTextureId = textureId;
	}

	@Override
	public void render(long starttime, float alpha) {
		initTransform();
		
		animate(starttime);

		// Unlike Mask there is no visibility check; the line is drawn on every call.
		GLES20.glUseProgram(mShader.getProgramHandle());// 指定使用某套shader程序
		// 将最终变换矩阵传入shader程序
		GLES20.glUniformMatrix4fv(mShader.getMVPMatrixHandle(), 1, false,
				MatrixState.getFinalMatrix(), 0);
		// Line itself never changes mCurAlpha from 1.0, so the caller's alpha sets the opacity
		// here.
		GLES20.glUniform1f(mShader.getAlphaHandle(), mCurAlpha * alpha);// 给shader传入透明度

		int offsetHandle = mShader.getPositionHandle();// 获取顶点着色器的position成员句柄
		int texturehandle = mShader.getTexCoordHandle();// 获取顶点着色器的纹理坐标成员句柄
		
		// 将顶点位置数据传送进渲染管线
		GLES20.glVertexAttribPointer(offsetHandle, 3, GLES20.GL_FLOAT, false,
				3 * 4, mVertexBuffer);
		// 将顶点纹理坐标数据传送进渲染管线
		GLES20.glVertexAttribPointer(texturehandle, 2, GLES20.GL_FLOAT, false,
				2 * 4, mTexCoordBuffer);

		// 启用顶点位置数据数组
		GLES20.glEnableVertexAttribArray(offsetHandle);
		// 启用顶点纹理坐标数据数组
		GLES20.glEnableVertexAttribArray(texturehandle);
		
		// 给fragment shader传入外部纹理
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);

		// 绘制多边形
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, mIndexAmount,
				GLES20.GL_UNSIGNED_BYTE, mIndexBuffer);

	}
	
	@Override
	public void release(){
		super.release();
		mTexCoordBuffer.clear();
	}

}
