/*
 * Draws a full-bitmap textured quad whose corners come from the inherited initVertex or from
 * explicit edges passed to updateVertex, with an opacity that also decides visibility. Setup needs
 * initVertex and initTexCoord for the buffers, loadTexture to map mBitmap to a GL texture id
 * through the shared bitmap cache, and loadShader to take the shader stored under key 1.
 * render(long, float) runs animation and scales mCurAlpha by the caller's alpha; render(float,
 * float, float) draws at an offset without animating.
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

public class Mask extends Component {

	/**
	 * mTextureId 蒙板纹理ID
	 */
	protected int mTextureId;

	/**
	 * mShader 蒙板使用的shader
	 */
	protected ImageShader mShader;

	/**
	 * 当前透明度
	 */
	protected float mCurAlpha = 1.0f;

	/**
	 * 纹理坐标缓冲区
	 */
	protected FloatBuffer mTexCoordBuffer;

	/**
	 * The array the parent built in initVertex; updateVertex rewrites it in place.
	 */
	private float mVertex[];

	protected Bitmap mBitmap;

	public Mask(Context context, Bitmap bitmap) {
		super();
		// Only the bitmap is kept here; its texture is created later by loadTexture.
		mBitmap = bitmap;
	}

	@Override
	public float[] initVertex(Point[] points) {
		mVertex = super.initVertex(points);
		return mVertex;
	}

	/**
	 * 获取蒙板纹理id
	 * 
	 * @return
	 */
	public int getTextureId() {
		return mTextureId;
	}
	
	/**
     * 更新蒙板使用的图片
     */
    public void updateBitmap(Bitmap bitmap){
    	// Only the reference changes; mTextureId keeps the old texture until loadTexture runs
    	// again or updateTexture is called.
    	mBitmap = bitmap;
    }
    
    /**
     * 初始化纹理坐标缓存图片裁剪
     * @param sheetNum
     * @return 返回初始化的纹理坐标
     */
    public float[] initTexCoord(int sheetNum){
    	// Same mapping as Line: u is 1 on the right-hand corners and v is 0 on the top edge, in
    	// the corner order updateVertex writes.
    	float textureCoord[]=new float[sheetNum*2*4];
    	int idxcoord=-1;
    	for(int i=0;i<sheetNum;i++){
    		textureCoord[++idxcoord]=1.0f;textureCoord[++idxcoord]=0.0f;//0
    		textureCoord[++idxcoord]=0.0f;textureCoord[++idxcoord]=0.0f;//1
    		textureCoord[++idxcoord]=0.0f;textureCoord[++idxcoord]=1.0f;//2
    		textureCoord[++idxcoord]=1.0f;textureCoord[++idxcoord]=1.0f;//3	
    	}
        fillTexCoordBuffer(textureCoord);
        return textureCoord;
    }
    
    protected void fillTexCoordBuffer(float[] textureCoord){
    	ByteBuffer cbb = ByteBuffer.allocateDirect(textureCoord.length*4);
        cbb.order(ByteOrder.nativeOrder());//设置字节顺序
        mTexCoordBuffer = cbb.asFloatBuffer();//转换为Float型缓冲
        mTexCoordBuffer.put(textureCoord);//向缓冲区中放入纹理坐标数据
        mTexCoordBuffer.position(0);//设置缓冲区起始位置
    }

	@Override
	public void updateTexture(int textureId) {
		mTextureId = textureId;
	}

	@Override
	public void updateAlpha(float alpha) {
		mCurAlpha = alpha;
		// Only an exact 0 hides the mask; any other value, even a tiny or negative one, leaves it
		// visible.
		if (mCurAlpha == 0.0f) {
			mVisibility = 0;
		} else {
			mVisibility = 1;
		}
	}

	@Override
	public void initAlpha(float alpha) {
		super.initAlpha(alpha);
		// Copies the start alpha set through the parent into the working alpha, so rendering
		// begins from it.
		mCurAlpha = mInitAlpha;
	}
	
	/**
	 * Requires initVertex first so mVertex exists. Corners go right-top, left-top, left-bottom,
	 * right-bottom to line up with initTexCoord; updateVertices then pushes the array into the
	 * vertex buffer.
	 */
	public void updateVertex(float left, float right, float top, float bottom) {
		int idxV = -1;
		mVertex[++idxV] = right;
		mVertex[++idxV] = top;
		mVertex[++idxV] = 0.0f; // 顶点坐标1
		mVertex[++idxV] = left;
		mVertex[++idxV] = top;
		mVertex[++idxV] = 0.0f; // 顶点坐标2
		mVertex[++idxV] = left;
		mVertex[++idxV] = bottom;
		mVertex[++idxV] = 0.0f; // 顶点坐标3
		mVertex[++idxV] = right;
		mVertex[++idxV] = bottom;
		mVertex[++idxV] = 0.0f; // 顶点坐标4

		updateVertices(mVertex);
	}

	@Override
	public void render(long starttime, float alpha) {
		initTransform();
		animate(starttime);
		// initTransform and animate run even while hidden; only the GL draw is skipped.
		if (isVisible()) {

			GLES20.glUseProgram(mShader.getProgramHandle());// 指定使用某套shader程序
			// 将最终变换矩阵传入shader程序
			GLES20.glUniformMatrix4fv(mShader.getMVPMatrixHandle(), 1, false,
					MatrixState.getFinalMatrix(), 0);
			GLES20.glUniform1f(mShader.getAlphaHandle(), mCurAlpha * alpha);// 给shader传入透明度

			int offsetHandle = mShader.getPositionHandle();// 获取顶点着色器的position成员句柄
			int texturehandle = mShader.getTexCoordHandle();// 获取顶点着色器的纹理坐标成员句柄

			// 将顶点位置数据传送进渲染管线
			GLES20.glVertexAttribPointer(offsetHandle, 3, GLES20.GL_FLOAT,
					false, 3 * 4, mVertexBuffer);
			// 将顶点纹理坐标数据传送进渲染管线
			GLES20.glVertexAttribPointer(texturehandle, 2, GLES20.GL_FLOAT,
					false, 2 * 4, mTexCoordBuffer);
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
	}

	/**
	 * Draws with the extra translation pushed and popped so it does not carry into later draws. No
	 * animate call and no alpha upload happen here, so the program keeps whatever alpha was last
	 * set on it, which can come from Line since both use shader key 1.
	 */
	public void render(float x, float y, float z) {
		initTransform();
		if (isVisible()) {
			MatrixState.pushMatrix();
			MatrixState.translate(x, y, z);

			GLES20.glUseProgram(mShader.getProgramHandle());// 指定使用某套shader程序
			// 将最终变换矩阵传入shader程序
			GLES20.glUniformMatrix4fv(mShader.getMVPMatrixHandle(), 1, false,
					MatrixState.getFinalMatrix(), 0);

			int offsetHandle = mShader.getPositionHandle();// 获取顶点着色器的position成员句柄
			int texturehandle = mShader.getTexCoordHandle();// 获取顶点着色器的纹理坐标成员句柄

			// 将顶点位置数据传送进渲染管线
			GLES20.glVertexAttribPointer(offsetHandle, 3, GLES20.GL_FLOAT,
					false, 3 * 4, mVertexBuffer);
			// 将顶点纹理坐标数据传送进渲染管线
			GLES20.glVertexAttribPointer(texturehandle, 2, GLES20.GL_FLOAT,
					false, 2 * 4, mTexCoordBuffer);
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

			MatrixState.popMatrix();
		}
	}
	
	@Override
	public void release() {
		super.release();
		mTexCoordBuffer.clear();
	}

	@Override
	public void reset() {
		// Only alpha is restored; mVisibility stays as the last updateAlpha left it.
		mCurAlpha = mInitAlpha;
	}

	@Override
	public boolean loadTexture(Map<Bitmap, Integer> bitmapLibrary,
			int[] preTextureId, boolean result) {
		boolean success = result;
		Integer textureId = bitmapLibrary.get(mBitmap);
		if(textureId == null){
			mTextureId = TextureBuilder.loadTexture(mBitmap, preTextureId, bitmapLibrary);
			// A -1 from TextureBuilder counts as failure; the &= keeps any earlier failure passed
			// in by the caller.
			if(mTextureId != -1){
				success &= true;
			}else{
				success &= false;
			}
		}else{
			mTextureId = textureId;
			success &= true;
		}
		if(mBehaviorContainer != null){
			// The behaviour container receives the combined flag rather than the caller's original
			// one.
			mBehaviorContainer.loadOpenglResource(bitmapLibrary, preTextureId, success);
		}
		return success;
	}

	@Override
	public boolean loadShader(Map<Integer, Shader> shaderLibrary, Context context) {
		boolean success = true;
		Shader shader = shaderLibrary.get(1);
		// ShaderBuilder runs only when key 1 is not present yet. If that fails too, the method
		// reports failure.
		if(shader == null){
			shader = ShaderBuilder.loadShader(1, "vertex.sh", "frag.sh",
					shaderLibrary, context);
		}
		if(shader != null){
			// Cast as in Line, because render relies on ImageShader's handles.
			mShader = (ImageShader)shader;
		}else{
			success &= false;
		}
		return success;
	}

}
