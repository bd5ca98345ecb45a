/*
 * Draws one animated bat sprite as a textured quad with OpenGL ES 2.0 and flies it across the
 * screen on a parabola. initAnimation stores the timing, the path and the frame textures.
 * enableDraw checks wall-clock time against the show window and marks the bat visible. The
 * six-argument render then advances the frame clock, runs onAnimation to turn elapsed time into an
 * x/y offset, mirrors the sprite for right-to-left flight and draws the current key frame. render
 * reads mShader, mTexCoordBuffer and the vertex and index buffers, so loadShader, initTexCoord,
 * initVertex and initIndexes are expected to run first.
 */
package com.elrilia.nextlauncher.liverpaper.pumpkings;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.view.animation.AnimationUtils;

import com.elrilia.nextlauncher.livepaper.libgdxex.Animation;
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
import java.util.Random;

public class Bat extends Component {

	/**
	 * onAnimation measures elapsed time against this with
	 * AnimationUtils.currentAnimationTimeMillis, so it must come from that clock, not from
	 * System.currentTimeMillis as used in enableDraw.
	 */
	public long mAnimationStartTime; //动画开始的时间
	/**
	 * Also the length of enableDraw's show window. onAnimation divides by it, so a zero duration
	 * makes progress jump to the end as soon as any time has passed.
	 */
	public long mDuration; //动画播放时长
	public float mUpPositionX; //图片上升的点(这是不考虑view中心点得关系)
	public float mUpPositionY; //图片上升的高度(这是不考虑view中心点得关系)
	/**
	 * Used as a radius: initVertex raises the quad top by it, and update places the quad this far
	 * from the pivot along the swing angle.
	 */
	private static final float DELTA_LINE_LENGTH = 10.0f; //蝙蝠到点头拉着的引线的距离

	/**
	 * update rotates by this angle in degrees minus 90, so the default of π/2 means no rotation.
	 */
	public float mBulbRadian = (float) (90 * Math.PI / 180); //引线x正方向和引线的夹角，竖直向下时为90度
	public float mLastXOffset = 0.5f; //图片中心位置
	/**
	 * When the quad is placed, x is added and y is subtracted; in update, z is the depth of the
	 * rotation centre.
	 */
	public Point mPivotPoint = new Point(0f, 0f); //引线中心轴方向动画偏移量
	public Point mBulbVelocity = new Point(0f, 0f); //引线顶部的速度
	public Point mAcceleration = new Point(0f, 0f); //引线顶部的加速度

	private long mFirstDelayTime; //蝙蝠出现延时时间,以毫秒记
	public long getmFirstDelayTime() {
		return mFirstDelayTime;
	}

	public int mScreenWidth; //屏幕宽度
	public int mScreenHeight; //屏幕高度
	private float mAnimationSpeed; //蝙蝠动画速度，以毫秒记
	/**
	 * onAnimation picks the end side from this flag, and render mirrors the sprite with a negative
	 * x scale when it is false.
	 */
	private boolean mAnimationDirection = true;//true为从左到右，false为从右到左
	/**
	 * Four corners of x, y, z in the order top-right, top-left, bottom-left, bottom-right; the
	 * index and texture-coordinate order depend on this. It stays null until initVertex runs, so
	 * updateVertex and update need initVertex first.
	 */
	private float[] mVertice;

	private int[] mTextureIds; //蝙蝠动画background
	private Animation mFrameAnimation; //蝙蝠动画
	/**
	 * Grows by each render's timeDelta and reset() leaves it alone, so the key frame keeps
	 * advancing from one flight to the next.
	 */
	private float mCurrentFrameTime; //当前动画播放的时间
	/**
	 * Set by loadTexture or updateTexture for the two-argument render. The six-argument render
	 * overwrites it with 0 and then with the current key frame.
	 */
	protected int mTextureId;
	protected FloatBuffer mTexCoordBuffer;
	protected float mWidth;
	protected float mHeight;
	protected ImageShader mShader;
	protected Bitmap mBmp;
	protected float mCurAlpha = 1.0f;

	/**
	 * Applied to the whole transform at the start of the six-argument render, before the flight
	 * translation.
	 */
	private float mScaleNumber = 1.0f; //缩放倍数

	public Bat() {
	}

	public Bat(int sWidth, int sHeight) {
		mScreenWidth = sWidth;
		mScreenHeight = sHeight;
	}

	/**
	 * True only while the time since firstDrawTime is strictly more than mFirstDelayTime and less
	 * than mFirstDelayTime plus mDuration. For example, a delay of 2000 and a duration of 5000
	 * give true for elapsed times between 2000 and 7000 ms, with both ends excluded. mVisibility
	 * is set to 1 whatever the result.
	 */
	public boolean enableDraw(long firstDrawTime) {
		boolean isEnableStart = (System.currentTimeMillis() - firstDrawTime) > mFirstDelayTime;
		boolean isEnableEnd = (System.currentTimeMillis() - firstDrawTime - mFirstDelayTime) < mDuration;
		boolean isEnable = isEnableStart && isEnableEnd;
		mVisibility = 1;
		return isEnable;
	}

	public void setScreenParams(int screenWidth, int screenHeight) {
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
	}

	@Override
	public void reset() { //这里不需要重置动画
	}

	public void setIsVisiable(int visiable) {
		mVisibility = visiable;
	}

	/**
	 * 初始化动画
	 * @param delayTime  蝙蝠出现延时时间,以毫秒记
	 * @param animation_speed 蝙蝠动画速度，以毫秒记
	 * @param textureId 蝙蝠动画Background
	 * @param duration 动画播放时长
	 * @param upPositionX  图片上升的点(这是不考虑view中心点得关系)
	 * @param upPositionY  图片上升的高度(这是不考虑view中心点得关系)
	 * @param p  抛物线参数 相反数
	 */
	public void initAnimation(long delayTime, float animation_speed, int[] textureId, long duration, float upPositionX, float upPositionY, float p) {
		mFirstDelayTime = delayTime;
		mAnimationSpeed = animation_speed;
		mTextureIds = textureId;
		mDuration = duration;
		mUpPositionX = upPositionX;
		mUpPositionY = upPositionY;
		mP = p;
		// The frames use the same speed and texture ids. Until this runs, the six-argument render
		// binds texture 0.
		mFrameAnimation = new Animation(animation_speed, textureId);
	}

	public void setAnimationDirection(boolean mAnimationDirection) {
		this.mAnimationDirection = mAnimationDirection;
	}

	/**
	 * 抛物线参数
	 */
	private float mP;

	/**
	 * 这里生成一个最小值到最大值之间的数，传进去的参数应保证min<=max
	 */
	public static float getRandomBetween(float min, float max) {
		// Each call creates a new Random. The loop retries only when float rounding lands outside
		// [min, max], so when min equals max it returns min at once.
		Random random = new Random();
		float tempNumber = 0;
		while (true) {
			tempNumber = min + random.nextFloat() * (max - min);
			if (tempNumber >= min && tempNumber <= max) {
				return tempNumber;
			}
		}
	}

	/**
	 * 动画
	 */
	private void onAnimation() {
		// The travel end is half the screen width times 1.2, or times 2 when the sprite is taller
		// than it is wide.
		float scal = 1.2f;
		if (mWidth < mHeight) {
			scal = 2f;
		}
		//图片左右偏移一下屏幕宽度
		float startUpPositionX = mUpPositionX - mScreenWidth / 2; //开始坐标
		float stopUpPositionX = mAnimationDirection ? (mScreenWidth / 2.0f) * scal : (-mScreenWidth / 2.0f) * scal; //结束坐标
		long mAnimationDuration = AnimationUtils.currentAnimationTimeMillis() - mAnimationStartTime;
		// Progress is clamped to [0, 1]. At 1 the bat is hidden by setting mVisibility to 0, so
		// render stops moving it until enableDraw sets it again.
		float deltaUpPositionX = Math.max(0.0f, Math.min(mAnimationDuration * 1.0f / mDuration, 1.0f));
		if (deltaUpPositionX == 1f) {
			mVisibility = 0;
		}
		// Example: width 1080, mUpPositionX 540, left to right, sprite taller than wide. Start is
		// 0 and stop is 1080, so at half the duration x is 540.
		deltaUpPositionX = startUpPositionX + deltaUpPositionX * (stopUpPositionX - startUpPositionX);
		float deltaUpPositionX2 = deltaUpPositionX - (mUpPositionX - mScreenWidth / 2);
		//图片上下偏移的高度是y=((x-startX)的平方)/(2*p)，p是距离焦点和准线距离（焦点左，准线右）
		float deltaUpPositionY = (deltaUpPositionX2 * deltaUpPositionX2) / (2 * mP); //y轴偏移位置
		mxOffSet = deltaUpPositionX;
		// A height of 1920 and mUpPositionY of 960 give a base of 0, so in the example myOffSet is
		// -145.8.
		myOffSet = mScreenHeight / 2 - mUpPositionY + deltaUpPositionY;
	}

	public float mxOffSet;
	public float myOffSet;


	/**
	 * Builds the quad around centerX/centerY, shifted by mPivotPoint, with the top raised by
	 * DELTA_LINE_LENGTH, and copies it into a direct buffer in native order for
	 * glVertexAttribPointer. The array is kept in mVertice so updateVertex can rewrite it in
	 * place. For width 40, height 60, centre (0, 0) and a zero pivot: left -20, right 20, top 10,
	 * bottom -50.
	 */
	public void initVertex(float centerX, float centerY) {
		float left = mPivotPoint.mX + centerX - mWidth * 0.5f;
		float right = left + mWidth;
		float top = centerY - mPivotPoint.mY + DELTA_LINE_LENGTH;
		float bottom = top - mHeight;
		float[] vertices = {
				right, top, 0.0f,
				left, top, 0.0f,
				left, bottom, 0.0f,
				right, bottom, 0.0f
		};
		int i = -1;
		i = i + 1;
		vertices[i] = right;
		i = i + 1;
		vertices[i] = top;
		i = i + 1;
		vertices[i] = 0.0f;

		i = i + 1;
		vertices[i] = left;
		i = i + 1;
		vertices[i] = top;
		i = i + 1;
		vertices[i] = 0.0f;

		i = i + 1;
		vertices[i] = left;
		i = i + 1;
		vertices[i] = bottom;
		i = i + 1;
		vertices[i] = 0.0f;

		i = i + 1;
		vertices[i] = right;
		i = i + 1;
		vertices[i] = bottom;
		i = i + 1;
		vertices[i] = 0.0f;

		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asFloatBuffer();
		mVertexBuffer.put(vertices);
		mVertexBuffer.position(0);
		mVertice = vertices;

		initPosition(left, right, top, bottom, 0);
	}

	/**
	 * Same corner layout as initVertex, but the swing offsets replace the fixed DELTA_LINE_LENGTH
	 * raise; at the default angle bYOffset equals DELTA_LINE_LENGTH, so both give the same top.
	 * The existing buffer is refilled rather than reallocated: clear then put writes from position
	 * zero, and position(0) rewinds it for drawing.
	 */
	private void updateVertex(float centerX, float centerY, float bXOffset, float bYOffset) {
		float left = mPivotPoint.mX + centerX - mWidth * 0.5f + bXOffset;
		float right = left + mWidth;
		float top = centerY - mPivotPoint.mY + bYOffset;
		float bottom = top - mHeight;
		int i = -1;
		i = i + 1;
		mVertice[i] = right;
		i = i + 1;
		mVertice[i] = top;
		i = i + 1;
		mVertice[i] = 0.0f;

		i = i + 1;
		mVertice[i] = left;
		i = i + 1;
		mVertice[i] = top;
		i = i + 1;
		mVertice[i] = 0.0f;

		i = i + 1;
		mVertice[i] = left;
		i = i + 1;
		mVertice[i] = bottom;
		i = i + 1;
		mVertice[i] = 0.0f;

		i = i + 1;
		mVertice[i] = right;
		i = i + 1;
		mVertice[i] = bottom;
		i = i + 1;
		mVertice[i] = 0.0f;

		mVertexBuffer.clear();
		mVertexBuffer.put(mVertice);
		mVertexBuffer.position(0);
	}

	/**
	 * Two triangles per quad, (0,1,2) and (0,2,3), over the corner order of initVertex. Indices
	 * are cast to byte but drawn as GL_UNSIGNED_BYTE, so vertex numbers up to 255 survive the
	 * cast, which limits maxCount to 64.
	 */
	@Override
	public byte[] initIndexes(int maxCount) {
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

	@Override
	protected void fillIndexBuffer(byte[] indexes) {
		// No byte order is needed because each index is one byte. mIndexAmount becomes the element
		// count passed to glDrawElements.
		mIndexBuffer = ByteBuffer.allocateDirect(indexes.length);
		mIndexBuffer.put(indexes);
		mIndexBuffer.position(0);
		mIndexAmount = indexes.length;
	}

	/**
	 * Maps the whole texture onto each quad, with u = 1 at the right corners and v = 0 on the top
	 * edge to match the vertex order. Each quad takes eight floats.
	 */
	public float[] initTexCoord(int maxCount) {
		float fixtex = 0.0f;
		float texTop = 0.0f;
		float texBottom = 1.0f;
		float[] textureCoords = new float[maxCount * 2 * 4];
		int i = -1;
		for (int j = 0; j < maxCount; j++) {
			i = i + 1;
			textureCoords[i] = 1.0f;
			i = i + 1;
			textureCoords[i] = texTop;
			i = i + 1;
			textureCoords[i] = fixtex;
			i = i + 1;
			textureCoords[i] = texTop;
			i = i + 1;
			textureCoords[i] = fixtex;
			i = i + 1;
			textureCoords[i] = texBottom;
			i = i + 1;
			textureCoords[i] = 1.0f;
			i = i + 1;
			textureCoords[i] = texBottom;
		}
		fillTexCoordBuffer(textureCoords);
		return textureCoords;
	}

	protected void fillTexCoordBuffer(float[] coords) {
		ByteBuffer cbb = ByteBuffer.allocateDirect(coords.length * 4);
		cbb.order(ByteOrder.nativeOrder());
		mTexCoordBuffer = cbb.asFloatBuffer();
		mTexCoordBuffer.put(coords);
		mTexCoordBuffer.position(0);
	}

	/**
	 * Swings the quad on a line of length DELTA_LINE_LENGTH. Example at mBulbRadian = 100 degrees:
	 * a is 10 degrees, bXOffset is about 1.74, bYOffset about 9.85, and degree is 10. The
	 * translate, rotate, translate-back sequence turns the model about (tX, tY) instead of the
	 * origin, around the negative z axis.
	 */
	public void update(float centerX, float centerY) {
		float a = (float) (mBulbRadian - Math.PI / 2);
		float bXOffset = (float) (DELTA_LINE_LENGTH * Math.sin(a));
		float bYOffset = (float) (DELTA_LINE_LENGTH * Math.cos(a));
		updateVertex(centerX, centerY, bXOffset, bYOffset);
		float tX = mPivotPoint.mX + centerX + bXOffset;
		float tY = centerY - mPivotPoint.mY + bYOffset;
		float degree = (float) Math.toDegrees(mBulbRadian) - 90;
		MatrixState.translate(tX, tY, mPivotPoint.mZ);
		MatrixState.rotate(degree, 0, 0, -1);
		MatrixState.translate(-tX, -tY, -mPivotPoint.mZ);
	}

	@Override
	public void updateTexture(int textureId) {
		mTextureId = textureId;
	}

	@Override
	public boolean loadTexture(Map<Bitmap, Integer> bitmaps, int[] deleteTextures, boolean notify) {
		// Textures are shared through the bitmap-to-id map, so a bitmap that is already uploaded
		// reuses its id. The method always returns false.
		Integer tempInteger = bitmaps.get(mBmp);
		if (tempInteger == null) {
			mTextureId = TextureBuilder.loadTexture(mBmp, deleteTextures, bitmaps);
		} else {
			this.mTextureId = tempInteger;
		}

		if (mBehaviorContainer != null) {
			mBehaviorContainer.loadOpenglResource(bitmaps, deleteTextures, notify);
		}
		return false;
	}

	@Override
	public boolean loadShader(Map<Integer, Shader> shaders, Context context) {
		Shader shader;
		// Shader slot 1 is shared through the map, so only the first caller builds it from
		// vertex.sh and frag.sh. The cast expects that slot to hold an ImageShader, and if loading
		// fails mShader keeps its previous value.
		shader = shaders.get(1);
		if (shader == null) {
			shader = ShaderBuilder.loadShader(1, "vertex.sh", "frag.sh",
					shaders, context);
		}
		if (shader != null) {
			mShader = (ImageShader) shader;
		}
		return shader != null;
	}

	@Override
	public void render(long drawingTime, float alpha) {

		// animate applies this component's transforms for drawingTime before the draw. The final
		// alpha is mCurAlpha times the caller's alpha.
		initTransform();
		animate(drawingTime);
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

	public void render(long drawingTime, float alpha, float timeDelta, float offsetX, float offsetY, float offsetZ) {
		// Frame time advances on every call, even while the bat is hidden.
		mCurrentFrameTime = mCurrentFrameTime + timeDelta;
		initTransform();
		mTextureId = 0;

		MatrixState.scale(mScaleNumber, mScaleNumber, mScaleNumber);

		// Only a visible bat runs onAnimation; its centre-origin offsets are added to the offsets
		// the caller passes in.
		if (mVisibility == 1) {
			onAnimation();
			offsetX = mxOffSet + offsetX;
			offsetY = myOffSet + offsetY;
			offsetZ = 0 + offsetZ;
			if (!mAnimationDirection) {
				MatrixState.translate(offsetX, offsetY, offsetZ);
				// Right-to-left flight mirrors the sprite horizontally after the translate.
				MatrixState.scale(-1f, 1f, 1f);
			} else {
				MatrixState.translate(offsetX, offsetY, offsetZ);
			}

		}

		if (mFrameAnimation != null) {
			mTextureId = mFrameAnimation.getKeyFrame(mCurrentFrameTime, true);
		}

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

	public float getmScaleNumber() {
		return mScaleNumber;
	}

	public void setmScaleNumber(float mScaleNumber) {
		this.mScaleNumber = mScaleNumber;
	}

	@Override
	public void release() {
		super.release();
		// clear only resets the position and limit; the data stays in the buffer.
		mTexCoordBuffer.clear();
	}

}
