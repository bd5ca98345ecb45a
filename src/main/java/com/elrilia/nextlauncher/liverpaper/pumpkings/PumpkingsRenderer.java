/*
 * Drives an OpenGL ES 2.0 live-wallpaper scene. The scene has a bulb component (mBulb) hanging
 * from a line and swinging under a simple spring-and-gravity step, plus a scrolling background, a
 * dark mask cut open by light masks, light dots, a big light spot, a link banner in preview, and
 * four bats. buildPanel must run first: it loads bitmaps and builds the components. The first
 * onDrawFrame after a (re)start then compiles shaders and uploads textures, and later frames step
 * the physics and draw. onSurfaceChanged resizes everything for portrait or landscape, while
 * touch, sensor and long-click calls change shared fields that the next frame reads.
 */
package com.elrilia.nextlauncher.liverpaper.pumpkings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.animation.AnimationUtils;

import com.elrilia.nextlauncher.livepaper.libgdxex.MatrixState;
import com.elrilia.nextlauncher.liverpaper.behaviors.AlphaBehavior;
import com.elrilia.nextlauncher.liverpaper.behaviors.Behavior;
import com.elrilia.nextlauncher.liverpaper.behaviors.BehaviorListener;
import com.elrilia.nextlauncher.liverpaper.behaviors.FrameBehavior;
import com.elrilia.nextlauncher.liverpaper.components.Component;
import com.elrilia.nextlauncher.liverpaper.opengl.Point;
import com.elrilia.nextlauncher.liverpaper.opengl.TextureBuilder;
import com.elrilia.nextlauncher.liverpaper.opengl.TextureHelper;
import com.elrilia.nextlauncher.liverpaper.shaders.Shader;
import com.elrilia.nextlauncher.liverpaper.shaders.ShaderBuilder;
import com.elrilia.nextlauncher.liverpaper.util.BitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * the opengl renderer of the pumpkin live wallpaper.The renderer will leverage 
 * Matrix State which is used to record each vertices transformation in 
 * the whole scene, such as translate, rotation and scale.At the same 
 * time,the class will create shaders firstly,and then apply them to 
 * each component.Besides it deal with gesture interaction, such as 
 * screen click, slide and long click.
 */
public class PumpkingsRenderer implements GLSurfaceView.Renderer {
	
	private Context mContext;
	private PumpkingsBackground mBulbBackground; 
	/**
	 * Shader cache filled by ShaderBuilder.loadAllShader in doStartRenderer and looked up by every
	 * component; pause and release empty it so the next start rebuilds it.
	 */
	private Map<Integer, Shader> mShaders;
	private LightDots mLightDots;
	/**
	 * When true, the link banner is drawn and drifts a little on every frame.
	 */
	public boolean mPreview;
	/**
	 * Banner bitmap with both link strings painted onto it; recycled in release.
	 */
	public Bitmap mBmp;
	private LightSpot mBigLightSpot;
	private Mask mDarkMask;
	private Mask mBulbLightMask;
	private Mask mIconLightMask;
	/**
	 * Current surface size in pixels, reset in onSurfaceChanged; in landscape initLinkArea swaps
	 * width and height until that reset.
	 */
	private float mScreenWidth;
	private float mScreenHeight;
	/**
	 * Translation applied to the whole scene inside the main matrix push and also handed to each
	 * bat; set per orientation in onSurfaceChanged.
	 */
	private float mOffsetX;
	private float mOffsetY;
	private float mOffsetZ;
	/**
	 * False means the next onDrawFrame must load shaders and textures instead of drawing;
	 * doStartRenderer runs and then sets it, and pause clears it again.
	 */
	private boolean mRestart;
	/**
	 * Maps a Bitmap instance to its GL texture id, so a lookup only hits when the exact cached
	 * bitmap object is passed, as the BitmapUtil.loadBitmapFromCache calls do.
	 */
	private Map<Bitmap, Integer> mTextures;
	private Pumpkings mBulb;
	private Line mLine;
	/**
	 * Set at the end of buildPanel; resume, pause and the long-click handlers do nothing until
	 * then.
	 */
	private boolean mInitialized;
	/**
	 * Width of the scrollable scene: twice the width in portrait, twice the height in landscape;
	 * background texture coordinates are fractions of it.
	 */
	private int mSceneWidth;
	/**
	 * Raw surface size from onSurfaceChanged, copied onto each bat in infoBatAnimation.
	 */
	private int mWidth;
	private int mHeight;
	private int mSceneHeight;
	/**
	 * Latest sensor reading; only its mX is read, in updateBulb.
	 */
	private Point mSensorValue;
	/**
	 * Line length in pixels, 0.38 of the screen height; for a 1920-pixel-high screen, (int) 729.6
	 * = 729.
	 */
	private int mLineLength;
	private Mask mLinkArea;
	/* record current screen style: true=>horizontal screen,false=>vertical screen */
	private boolean mScreenMode;
	/**
	 * While true, updateBulbHalo stops moving the bulb light mask, so the light stays with the
	 * icon during a long press.
	 */
	private boolean mIsLongClicking;
	/**
	 * Pixel size of the scaled banner, also used in onDrawFrame as the horizontal drift bound.
	 */
	public int newMaskWidth,newMaskHeight;
	//蝙蝠
	private ArrayList<Bat> mBats = new ArrayList<Bat>();
	/**
	 * GL texture ids of the four bat frames, filled in order one to four by loadBatTextureIds and
	 * shared by every bat.
	 */
	private int[] mBatsTextureIds = new int[4];
	private long mCurrentFrameTime;
	private long mAnimationDel;
	private long mLastFrameAnimation;
	/**
	 * Only plain state is set here; no bitmaps or GL objects exist until buildPanel and the first
	 * frame.
	 */
	public PumpkingsRenderer(Context context) {
		mContext = context;
		mOffsetX = 0;
		mOffsetY = 0;
		mOffsetZ = 0;
		mRestart = false;
		mTextures = new HashMap<Bitmap, Integer>();
		mShaders = new HashMap<Integer, Shader>();
		mInitialized = false;
		mSensorValue = new Point(0, 0, 0);
		mScreenMode = false;
		mIsLongClicking = false;
	}
	
	/**
	 * Orientation picks the scene size before anything else is built. loadLine must come before
	 * initLine and initBulb, which read the line length, and initLinkArea runs last because it may
	 * swap the screen width and height fields. For a 1080x1920 portrait screen, the scene is
	 * 2160x1920 and the line is 729 pixels long.
	 */
	public void buildPanel() {
		Resources resources = mContext.getResources();
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();  
		int screenWidth = dm.widthPixels;  
		int screenHeight = dm.heightPixels;  
		mScreenWidth = dm.widthPixels;
		mScreenHeight = screenHeight;
		int resourceIds[] = {
				R.drawable.background,
				R.drawable.bulb_dark,
				R.drawable.bulb_mid,
				R.drawable.bulb_lighten,
				R.drawable.lightdot,
				R.drawable.lightdot_big,
				R.drawable.light_mask,
				R.drawable.one,
				R.drawable.two,
				R.drawable.three,
				R.drawable.four,
				};    
		// Puts these drawables into the BitmapUtil cache, whose bitmaps doStartRenderer later
		// uploads as textures through BitmapUtil.getBitmaps.
		BitmapUtil.loadBitmapsFromDrawable(resources, resourceIds);
		// Only a strictly taller screen counts as portrait; a square screen takes the landscape
		// branch.
		if (screenWidth < screenHeight) {
			mScreenMode = false;
			buildVerticalPanel(resources, screenWidth, screenHeight);
		} else {
			mScreenMode = true;
			buildHorizontalPanel(resources, screenWidth, screenHeight);
		}
		/*init dark scene covering whole scene*/
		initDarkMask(resources, screenWidth, screenHeight);
		initLightMask(resources);
		initIconLightMask(resources);
		float desity = dm.density;
		// Passes the display density so the line width scales with it.
		loadLine(resources, desity);
		initLine();
		loadBulb(resources);
		initLightDots(resources);/*init light lantern*/
		initBulb();
		initBigLightSpot(resources);/*init big light spot shown at the long-pressed icon*/
		//初始化蝙蝠
		initBats();
		initLinkArea(resources,R.string.link_ad_text1, R.string.link_ad_text2);
		mInitialized = true;
	}
	/**
	 * Builds four identical bat quads centred on the origin with full texture coordinates. Each
	 * bat's timing, scale, direction and frames are set later in infoBatAnimation, which fetches
	 * them by index 0 to 3, so this list must hold exactly four bats in this order.
	 */
	private void initBats() {
		// Integer division before the scale gives left = -240/2*0.5 = -60 and bottom = -50, so
		// each bat quad runs from -60 to 60 in x and from -50 to 50 in y: 120 by 100 units.
		int batWidth = 240;
		int batHeight = 200;
		float ratio = 0.5f;
		Bat bat_one=new Bat(mSceneWidth,mSceneHeight);
		float left = -batWidth / 2 * ratio;
		float right = 120 * ratio;
		float top = 100 * ratio;
		float bottom = -batHeight / 2 * ratio;
		Point ptopright = new Point(right, top, 0.0f);
		Point ptopleft = new Point(left, top, 0.0f);
		Point pbottomleft = new Point(left, bottom, 0.0f);
		Point pbottomright = new Point(right, bottom, 0.0f);
		Point points[] = { ptopright, ptopleft, pbottomleft, pbottomright };
		bat_one.initVertex(points);
		bat_one.initIndexes(1);
		bat_one.initTexCoord(1);
		mBats.add(bat_one);
		Bat bat_two=new Bat(mSceneWidth,mSceneHeight);
		left = -batWidth / 2 * ratio;
		right = 120 * ratio;
		top = 100 * ratio;
		bottom = -batHeight / 2 * ratio;
		ptopright = new Point(right, top, 0.0f);
		ptopleft = new Point(left, top, 0.0f);
		pbottomleft = new Point(left, bottom, 0.0f);
		pbottomright = new Point(right, bottom, 0.0f);
		Point points1[] = { ptopright, ptopleft, pbottomleft, pbottomright };
		bat_two.initVertex(points1);
		bat_two.initIndexes(1);
		bat_two.initTexCoord(1);
		mBats.add(bat_two);
		Bat bat_three=new Bat(mSceneWidth,mSceneHeight);
		left = -batWidth / 2 * ratio;
		right = 120 * ratio;
		top = 100 * ratio;
		bottom = -batHeight / 2 * ratio;
		ptopright = new Point(right, top, 0.0f);
		ptopleft = new Point(left, top, 0.0f);
		pbottomleft = new Point(left, bottom, 0.0f);
		pbottomright = new Point(right, bottom, 0.0f);
		Point points2[] = { ptopright, ptopleft, pbottomleft, pbottomright };
		bat_three.initVertex(points2);
		bat_three.initIndexes(1);
		bat_three.initTexCoord(1);
		mBats.add(bat_three);
		Bat bat_four=new Bat(mSceneWidth,mSceneHeight);
		left = -batWidth / 2 * ratio;
		right = 120 * ratio;
		top = 100 * ratio;
		bottom = -batHeight / 2 * ratio;
		ptopright = new Point(right, top, 0.0f);
		ptopleft = new Point(left, top, 0.0f);
		pbottomleft = new Point(left, bottom, 0.0f);
		pbottomright = new Point(right, bottom, 0.0f);
		Point points3[] = { ptopright, ptopleft, pbottomleft, pbottomright };
		bat_four.initVertex(points3);
		bat_four.initIndexes(1);
		bat_four.initTexCoord(1);
		mBats.add(bat_four);
	}
	/**
	 * Keeps the passed Point itself; updateBulb adds 0.2 times its mX to the bulb's horizontal
	 * acceleration on each frame.
	 */
	public void informSensorVal(Point val) {
		mSensorValue = val;
	}
	
	/**
	 * Adds a six-frame flicker to the bulb: dark, mid, dark, mid, dark, lit. Frame i shows from
	 * start[i] to end[i], so the frames last 300, 300, 250, 250, 125 and 125 ms and cover 1350 ms.
	 * The three arrays must stay the same length, and mTextures lets the behavior resolve each
	 * bitmap to its texture id.
	 */
	private void buildBulbTwinkleBehavior() {
		Bitmap bulb_dark_bmp = BitmapUtil.loadBitmapFromCache(R.drawable.bulb_dark);
		Bitmap bulb_mid_bmp = BitmapUtil.loadBitmapFromCache(R.drawable.bulb_mid);
		Bitmap bulb_lighten_bmp = BitmapUtil.loadBitmapFromCache(R.drawable.bulb_lighten);
		Bitmap[] bulb_bmps = {
				bulb_dark_bmp,//0
				bulb_mid_bmp,//1
				bulb_dark_bmp,//2
				bulb_mid_bmp,//3
				bulb_dark_bmp,//4
				bulb_lighten_bmp,//5
		};
		
		// For example, frame 3 (mid) shows from 850 to 1100 ms.
		long[] bulb_frame_start_time = new long[] {
			0,
			300,
			600,
			850,
			1100,
			1225,
		};
		
		long[] bulb_frame_end_time = new long[] {
			300,
			600,
			850,
			1100,
			1225,
			1350,	
		};
		Behavior frameBehavior = new FrameBehavior(
			0, 
			3000L,
			1350, 
			Behavior.REPEAT_RESTART, 
			0,
			bulb_bmps, 
			bulb_frame_start_time, 
			bulb_frame_end_time,
			null,
			mTextures);
		
		mBulb.addBehavior(frameBehavior);
	}
	
	/**
	 * Uses the same timeline as the bulb flicker, so the line alternates dark and lit in step with
	 * the bulb.
	 */
	private void buildLineTwinkleBehavior() {
		Bitmap line_dark_bmp = BitmapUtil.loadBitmapFromCache(R.drawable.line_dark);
		Bitmap line_lighten_bmp = BitmapUtil.loadBitmapFromCache(R.drawable.line_lighten);
		
		Bitmap[] line_bmps = {
				line_dark_bmp,//0
				line_lighten_bmp,//1
				line_dark_bmp,//2
				line_lighten_bmp,//3
				line_dark_bmp,//4
				line_lighten_bmp,//5
		};
		
		long[] line_frame_start_time = new long[] {
			0,
			300,
			600,
			850,
			1100,
			1225,
		};
		
		long[] line_frame_end_time = new long[] {
			300,
			600,
			850,
			1100,
			1225,
			1350,	
		};
		
		Behavior frameBehavior = new FrameBehavior(
			0, 
			3000L,
			1350, 
			Behavior.REPEAT_RESTART, 
			0,
			line_bmps, 
			line_frame_start_time, 
			line_frame_end_time,
			null,
			mTextures);
		
		mLine.addBehavior(frameBehavior);
	}
	
	/**
	 * Adds three alpha ramps to the bulb light mask. Their third and fifth arguments, 0 with 600,
	 * 600 with 500, and 1100 with 250, chain end to end to 1350, the same length as the bulb and
	 * line flicker cycles. The last ramp goes to full alpha while the first two stop at 0.5.
	 */
	private void buildMaskTwinkleBehavior() {
		/* dark --> light */
		AlphaBehavior alphaBehavior = new AlphaBehavior(
				0.0f, 
				0.5f,
				0L, 
				0L,
			 	600,
				Behavior.REPEAT_RESTART,
				0);
		
		mBulbLightMask.addBehavior(alphaBehavior);
		/* dark --> light */
		AlphaBehavior alphaBehavior1 = new AlphaBehavior(
		 		0.0f, 
		 		0.5f,
		 		600L, 
		 		0L,
		 		500,
		 		Behavior.REPEAT_RESTART,
		 		0);
		mBulbLightMask.addBehavior(alphaBehavior1);
		/* dark --> light */
		AlphaBehavior alphaBehavior2 = new AlphaBehavior(
			 	0.0f,1.0f,
			 	1100L, 
			 	0L,
			 	250, 
			 	Behavior.REPEAT_RESTART,
			 	0);
		
		mBulbLightMask.addBehavior(alphaBehavior2);
	}
	
	/**
	 * Two frames of 250 ms, dark then lit, used when a long press ends so the line lights again.
	 */
	private void buildLineLightUpBehavior() {
		Bitmap line_dark_bmp = BitmapUtil.loadBitmapFromCache(R.drawable.line_dark);
		Bitmap line_lighten_bmp = BitmapUtil.loadBitmapFromCache(R.drawable.line_lighten);
		
		Bitmap[] line_bmps = {
				line_dark_bmp,//0
				line_lighten_bmp,//1
		};
		
		long[] line_frame_start_time = new long[] {
			0,
			250,
		};
		
		long[] line_frame_end_time = new long[] {
			250,
			500,	
		};
		
		Behavior frameBehavior = new FrameBehavior(
			0, 
			0L,
			500, 
			Behavior.REPEAT_RESTART, 
			0,
			line_bmps, 
			line_frame_start_time, 
			line_frame_end_time,
			null,
			mTextures);
		
		mLine.addBehavior(frameBehavior);
	}
	
	/**
	 * The reverse of buildLineLightUpBehavior, lit then dark; used when a long press starts.
	 */
	private void buildLineLightOffBehavior() {
		Bitmap line_dark_bmp = BitmapUtil.loadBitmapFromCache(R.drawable.line_dark);
		Bitmap line_lighten_bmp = BitmapUtil.loadBitmapFromCache(R.drawable.line_lighten);
		
		Bitmap[] line_bmps = {
				line_lighten_bmp,
				line_dark_bmp,
		};
		
		long[] line_frame_start_time = new long[] {
			0,
			250,
		};
		
		long[] line_frame_end_time = new long[] {
			250,
			500,	
		};
		
		Behavior frameBehavior = new FrameBehavior(
			0, 
			0L,
			500, 
			Behavior.REPEAT_RESTART, 
			0,
			line_bmps, 
			line_frame_start_time, 
			line_frame_end_time,
			null,
			mTextures);
		
		mLine.addBehavior(frameBehavior);
	}
	
	/**
	 * Called when a long press starts, it hands the light from the bulb to the icon. The bulb mask
	 * fades from 1 to 0 over 500 ms and hides when that expires, while the icon mask is reset to
	 * alpha 0, shown, and fades up to 1.
	 */
	private void buildMaskLightUpBehavior() {
		/* light -->dark */
		AlphaBehavior alphaBehavior1 = new AlphaBehavior(1.0f, 0.0f,
		 		0L, 
		 		0L,
		 		500,
		 		Behavior.REPEAT_RESTART,
		 		0);
		 
		alphaBehavior1.addBehaviorListener(new BehaviorListener() {

			@Override
			public void behaviorExpired(Behavior behavior, Component comp, float time) {
				comp.updateVisibility(0);
			}

			@Override
			public void behaviorApply(Behavior behavior, Component comp,
					float time) {
			}
			
		});
		
		mBulbLightMask.addBehavior(alphaBehavior1);
		
		/* dark --> light */
		AlphaBehavior alphaBehavior2 = new AlphaBehavior(
			 	0.0f, 1.0f,
			 	0L, 
			 	0L,
			 	500, 
			 	Behavior.REPEAT_RESTART,
			 	0);
		
		alphaBehavior2.addBehaviorListener(new BehaviorListener() {

			@Override
			public void behaviorExpired(Behavior behavior, Component comp, float time) {
				comp.updateVisibility(1);
			}

			@Override
			public void behaviorApply(Behavior behavior, Component comp,
					float time) {
			}
			
		});
		
		mIconLightMask.initAlpha(0.0f);
		mIconLightMask.addBehavior(alphaBehavior2);
		mIconLightMask.updateVisibility(1);
	}
	
	/**
	 * The mirror of buildMaskLightUpBehavior, used when a long press ends: the icon mask fades out
	 * and hides, and the bulb mask restarts from alpha 0 and fades back in.
	 */
	private void buildMaskLightOffBehavior() {
		/* light -->dark */
		AlphaBehavior alphaBehavior1 = new AlphaBehavior(1.0f, 0.0f,
		 		0L, 
		 		0L,
		 		500,
		 		Behavior.REPEAT_RESTART,
		 		0);
		 
		alphaBehavior1.addBehaviorListener(new BehaviorListener() {

			@Override
			public void behaviorExpired(Behavior behavior, Component comp, float time) {
				comp.updateVisibility(0);
			}

			@Override
			public void behaviorApply(Behavior behavior, Component comp,
					float time) {
			}
			
		});
		
		mIconLightMask.addBehavior(alphaBehavior1);
		
		/* dark --> light */
		AlphaBehavior alphaBehavior2 = new AlphaBehavior(
			 	0.0f, 1.0f,
			 	0L, 
			 	0L,
			 	500, 
			 	Behavior.REPEAT_RESTART,
			 	0);
		
		alphaBehavior2.addBehaviorListener(new BehaviorListener() {

			@Override
			public void behaviorExpired(Behavior behavior, Component comp, float time) {
				comp.updateVisibility(1);
			}

			@Override
			public void behaviorApply(Behavior behavior, Component comp,
					float time) {
			}
			
		});
		
		mBulbLightMask.initAlpha(0.0f);
		mBulbLightMask.addBehavior(alphaBehavior2);
		mBulbLightMask.updateVisibility(1);
	}
	
	/**
	 * Steps the bulb dark, mid, lit in about 166 ms frames over 500 ms.
	 */
	private void buildBulbLightUpBehavior() {
		Bitmap bulb_dark_bmp = BitmapUtil.loadBitmapFromCache(R.drawable.bulb_dark);
		Bitmap bulb_mid_bmp = BitmapUtil.loadBitmapFromCache(R.drawable.bulb_mid);
		Bitmap bulb_lighten_bmp = BitmapUtil.loadBitmapFromCache(R.drawable.bulb_lighten);
		Bitmap[] bulb_bmps = {
				bulb_dark_bmp,//0
				bulb_mid_bmp,//1
				bulb_lighten_bmp,//2
		};
		
		long[] bulb_frame_start_time = new long[] {
			0,
			166,
			332,
		};
		
		long[] bulb_frame_end_time = new long[] {
			166,
			332,
			500,	
		};
		
		Behavior frameBehavior = new FrameBehavior(
			0, 
			0L,
			500, 
			Behavior.REPEAT_RESTART, 
			0,
			bulb_bmps, 
			bulb_frame_start_time, 
			bulb_frame_end_time,
			null,
			mTextures);
		
		mBulb.addBehavior(frameBehavior);
	}
	
	/**
	 * Steps the bulb lit, mid, dark in 168 ms frames over 500 ms.
	 */
	private void buildBulbLightOffBehavior() {
		Bitmap bulb_dark_bmp = BitmapUtil.loadBitmapFromCache(R.drawable.bulb_dark);
		Bitmap bulb_mid_bmp = BitmapUtil.loadBitmapFromCache(R.drawable.bulb_mid);
		Bitmap bulb_lighten_bmp = BitmapUtil.loadBitmapFromCache(R.drawable.bulb_lighten);
		Bitmap[] bulb_bmps = {
				bulb_lighten_bmp,
				bulb_mid_bmp,
				bulb_dark_bmp,
		};
		
		long[] bulb_frame_start_time = new long[] {
			0,
			168,
			334,
		};
		
		long[] bulb_frame_end_time = new long[] {
			168,
			334,
			500,	
		};
		
		Behavior frameBehavior = new FrameBehavior(
			0, 
			0L,
			500, 
			Behavior.REPEAT_RESTART, 
			0,
			bulb_bmps, 
			bulb_frame_start_time, 
			bulb_frame_end_time,
			null,
			mTextures);
		
		mBulb.addBehavior(frameBehavior);
	}
	
	/**
	 * Adds the idle flicker behaviors again each time it is called; onSurfaceChanged clears the
	 * bulb and line behaviors.
	 */
	public void resume() {
		if (mInitialized) {
			buildBulbTwinkleBehavior();
			buildLineTwinkleBehavior();
			buildMaskTwinkleBehavior();
		}
	}
	
	/**
	 * Empties the shader and texture maps and clears mRestart, so the next onDrawFrame runs
	 * doStartRenderer and rebuilds GL resources instead of drawing.
	 */
	public void pause() {
		if (mInitialized) {
			mTextures.clear();
			mShaders.clear();
			mRestart = false;
		}
	}
	
	/**
	 * Each touch nudges horizontal velocity by one unit, toward the side of the pivot that was
	 * touched.
	 */
	public void touchScreen(float deltax, float deltay) {
		// Touch x and pivot x are both in screen pixels: with the pivot at 540, a touch at 300
		// gives velocity -1 and a touch at 700 gives +1.
		if ((deltax - mBulb.mPivotPoint.mX) < 0) {
			mBulb.mBulbVelocity.mX -= 1;
		} else {
			mBulb.mBulbVelocity.mX += 1;
		}
	}
	
	/**
	 * Only the x reading is used: 15 times it is added to the velocity, so 0.4 adds 6.
	 */
	public void accelerate(float accelerationx, float accelerationy) {
		mBulb.mBulbVelocity.mX += 15 * accelerationx;
	}
	
	/**
	 * xOffset is a 0 to 1 scroll fraction scaled by how much wider the scene is than the screen; a
	 * 1080-wide portrait screen with a 2160 scene at offset 0.5 shifts the background by 540.
	 */
	public void moveScreen(float xOffset) {
		/* update texture coord according to screen offset  */
		mBulbBackground.updateTextureCoord(
				xOffset * (mSceneWidth - mScreenWidth), 0, mSceneWidth, mScreenMode);
	}
	
	/**
	 * Starts a long press. The bulb centre is the pivot plus half the bulb height along
	 * mBulbRadian; at pi/2 that is (pivotX, pivotY + h/2). Light dots then travel from there to
	 * the touch, the big spot appears under the finger, the bulb and line play their off
	 * animations, and the light moves to the icon mask.
	 */
	public void longClickStart(float x, float y) {
		if (mInitialized) {
			/* update start position for light dot  */
			float bulbRadian = mBulb.mBulbRadian;
			float bulbHeightCenterY = (float) (mBulb.mBulbHeight * 0.5f * Math.sin(bulbRadian));
			float bulbHeightCenterX =  (float) (mBulb.mBulbHeight * 0.5f * Math.cos(bulbRadian));
			float bulbHeightCenterX2 = mBulb.mPivotPoint.mX +  bulbHeightCenterX;
			float bulbHeightCenterY2 = mBulb.mPivotPoint.mY +  bulbHeightCenterY;
			mLightDots.updateStartPosition(
					bulbHeightCenterX2, 
					bulbHeightCenterY2, 
					BitmapUtil.loadBitmapFromDrawable(mContext.getResources(), R.drawable.lightdot), 
					x, 
					y, 
					true);
			
			mBigLightSpot.updateVisibility(1);
			/* big light spot starting position */
			float big_lightdot_x = x - 0.5f * mScreenWidth;
			float big_lightdot_y = 0.5f * mScreenHeight - y;
			updateBigLightDotPosition(big_lightdot_x, big_lightdot_y);
			/* build icon animation */
			updateIconLightMask(big_lightdot_x, big_lightdot_y);
			buildLineLightOffBehavior();
			buildBulbLightOffBehavior();
			buildMaskLightUpBehavior();
			
			// Switches bulb and line to their dark textures at once; -1 is passed when the dark
			// bitmap has no uploaded texture yet.
			Integer resource_id = 
					mTextures.get(BitmapUtil.loadBitmapFromCache(R.drawable.bulb_dark));
			if (resource_id != null) {
				mBulb.updateTexture(resource_id);
			} else {
				mBulb.updateTexture(-1);
			}
			
			resource_id = 
				mTextures.get(BitmapUtil.loadBitmapFromCache(R.drawable.line_dark));
			
			if (resource_id != null) {
				mLine.updateTexture(resource_id);
			} else {
				mLine.updateTexture(-1);
			}
			
			mIsLongClicking = true;
		}
	}
	
	/**
	 * Called as the finger moves: the light dots' end, the big spot and the icon mask all follow
	 * it.
	 */
	public void longClicking(float x, float y) {
		if (mInitialized) {
			/* update end position for light dot  */
			mLightDots.updateEndPositionByIconMove(x, y);
			/* big light spot starting position */
			float big_lightdot_x = x - 0.5f * mScreenWidth;
			float big_lightdot_y = 0.5f * mScreenHeight - y;
			updateBigLightDotPosition(big_lightdot_x, big_lightdot_y);
			updateIconLightMask(big_lightdot_x, big_lightdot_y);
		}
	}
	
	/**
	 * Hides the big spot and ends the light-dot travel, then plays the bulb and line light-up and
	 * mask hand-back animations and clears mIsLongClicking.
	 */
	public void longClickEnd(float x, float y) {
		if (mInitialized) {
			mBigLightSpot.updateVisibility(0);
			float big_lightdot_x = x - 0.5f * mScreenWidth;
			float big_lightdot_y = 0.5f * mScreenHeight - y;
			updateBigLightDotPosition(big_lightdot_x, big_lightdot_y);
			updateIconLightMask(big_lightdot_x, big_lightdot_y);
			mLightDots.changeEnd();
			/* build bulb light up animation  */
			buildBulbLightUpBehavior();
			buildMaskLightOffBehavior();
			buildLineLightUpBehavior();
			mIsLongClicking = false;
		}
	}
	
	/**
	 * Only ends the light-dot travel; the animations and mIsLongClicking stay as they are.
	 */
	public void longClickEnd() {
		if (mInitialized) {
			mLightDots.changeEnd();
		}
	}
	
	/**
	 * Recentres the spot quad on (x, y) in scene units: a 200-wide spot at (0, 960) gets left -100
	 * and right 100, with top at 960 plus half its height.
	 */
	private void updateBigLightDotPosition(float x, float y) {
		float width = mBigLightSpot.getWidth();
		float height = mBigLightSpot.getHeight();
		float left = x - width * 0.5f;
		float top = y + height * 0.5f;
		float right = left + width;
		float bottom = top - height;
		mBigLightSpot.updateVertex(left, right, top, bottom);
		mBigLightSpot.initPosition(left, right, top, bottom, 0.0f);
	}
	
	/**
	 * Centres the icon light mask on (x, y), the same way as the big spot.
	 */
	private void updateIconLightMask(float x, float y) {
		float width2 = mIconLightMask.getWidth();
		float height2 = mIconLightMask.getHeight();
		float left2 = x - width2 * 0.5f;
		float right2 = left2 + width2;
		float top2 = y + height2 * 0.5f;
		float bottom2 = top2 - height2;
		mIconLightMask.updateVertex(left2, right2, top2, bottom2);
		mIconLightMask.initPosition(left2, right2, top2, bottom2, 0.0f);
	}
	
	/**
	 * In portrait the scene is two screen widths wide, so a 1080x1920 screen gives a 2160x1920
	 * scene.
	 */
	private void buildVerticalPanel(Resources resources, int screenWidth, int screenHeight) {
		mSceneWidth = screenWidth * 2;
		mSceneHeight = screenHeight;
		/*The length of line is derived from the screen height.*/
		mLineLength = (int) (screenHeight * 0.38f);
		initBackground(resources);
	}

	
	/**
	 * In landscape the scene width is twice the height, not the width: 1920x1080 gives 2160x1080.
	 */
	private void buildHorizontalPanel(Resources resources, int screenWidth, int screenHeight) {
		mSceneWidth = screenHeight * 2;
		mSceneHeight = screenHeight;
		/*The length of line is derived from the screen height.*/
		mLineLength = (int) (screenHeight * 0.38f);
		initHorizontalBackground(resources);
	}
	
	/**
	 * Builds a screen-sized background quad whose texture window is the screen's part of the
	 * scene. At build time mOffsetX is 0, so for 1920x1080 the window runs from s 0 to 1920/2160 =
	 * 0.889, and t ends at 1080/1920 = 0.5625.
	 */
	private void initHorizontalBackground(Resources resources) {
		float left = -mScreenWidth * 0.5f;
		float right = mScreenWidth * 0.5f;
		float top = mScreenHeight * 0.5f;
		float bottom = -mScreenHeight * 0.5f;
		Bitmap bg_bmp = BitmapUtil.loadBitmapFromDrawable(resources, R.drawable.background);
		PumpkingsBackground background = new PumpkingsBackground(bg_bmp);
		float stl = -mOffsetX / mSceneWidth;
		float str = (mScreenWidth - mOffsetX) / mSceneWidth;
		float stt = 0.0f;
		float stb = mScreenHeight / mScreenWidth;
		background.initTexCoord(stl, str, stt, stb, 1);
		background.initIndexes(1);
		background.initPosition(left, right, top, bottom, 0.0f);
		Point pt = new Point(right, top, 0.0f);
		Point pb = new Point(right, bottom, 0.0f);
		Point pl = new Point(left, bottom, 0.0f);
		Point pr = new Point(left, top, 0.0f);
		// Vertices go top-right, top-left, bottom-left, bottom-right, the same order every quad in
		// this class uses.
		Point points[] = {pt, pr, pl, pb};
		background.initVertex(points);
		mBulbBackground = background;
	}
	
	/**
	 * Builds the quad at the bitmap's own size, anchored at its top-left on the origin;
	 * updateBigLightDotPosition later recentres it on the finger.
	 */
	private void initBigLightSpot(Resources resources) {
		Bitmap bmp = BitmapUtil.loadBitmapFromDrawable(resources, R.drawable.lightdot_big);
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		mBigLightSpot = new LightSpot(mContext, bmp);
		mBigLightSpot.initIndexes(1);
		mBigLightSpot.initTexCoord(1);
		float left = 0.0f;
		float right = width;
		float top = 0.0f;
		float bottom = -height;
		Point pt = new Point(right, top, 0.0f);
		Point pb = new Point(right, bottom, 0.0f);
		Point pl = new Point(left, bottom, 0.0f);
		Point pr = new Point(left, top, 0.0f);
		Point points[] = {pt, pr, pl, pb};
		mBigLightSpot.initVertex(points);
		mBigLightSpot.initPosition(left, right, top, bottom, 0.0f);
	}

	/**
	 * Portrait counterpart of initHorizontalBackground, with t running over the full 0 to 1; for a
	 * 1080-wide screen, s runs from 0 to 0.5.
	 */
	private void initBackground(Resources resources) {
		float left = -mScreenWidth * 0.5f;
		float right = mScreenWidth * 0.5f;
		float top = mScreenHeight * 0.5f;
		float bottom = -mScreenHeight * 0.5f;
		Bitmap bg_bmp = BitmapUtil.loadBitmapFromDrawable(resources, R.drawable.background);
		PumpkingsBackground background = new PumpkingsBackground(bg_bmp);
		float stl = -mOffsetX / mSceneWidth;
		float str = (mScreenWidth - mOffsetX) / mSceneWidth;
		float stt = 0.0f;
		float stb = 1.0f;
		background.initTexCoord(stl, str, stt, stb, 1);
		background.initIndexes(1);
		background.initPosition(left, right, top, bottom, 0.0f);
		Point pt = new Point(right, top, 0.0f);
		Point pb = new Point(right, bottom, 0.0f);
		Point pl = new Point(left, bottom, 0.0f);
		Point pr = new Point(left, top, 0.0f);
		Point points[] = {pt, pr, pl, pb};
		background.initVertex(points);
		mBulbBackground = background;
	}
	
	/**
	 * After a portrait surface change, rebuilds the line, dark mask, bulb and dots, then resets
	 * the background quad. With mOffsetX at -0.5 times the width, s runs from 0.5w/2w = 0.25 to
	 * 1.5w/2w = 0.75, the centre half of the scene.
	 */
	private void updateVerticalBackground() {
		Resources resources = mContext.getResources();
		updateLineByOrientationChanged(resources);
		updateDarkMaskByOrientationChanged(resources);
		updateBulbByOrientaionChanged();
		mLightDots.updateScreenByOrientaionChanged(mScreenWidth, mScreenHeight);
		float left = -mScreenWidth * 0.5f;
		float right = mScreenWidth * 0.5f;
		float top = mScreenHeight * 0.5f;
		float bottom = -mScreenHeight * 0.5f;
		float stl = -mOffsetX / mSceneWidth;
		float str = (mScreenWidth - mOffsetX) / mSceneWidth;
		float stt = 0.0f;
		float stb = 1.0f;
		mBulbBackground.initPosition(left, right, top, bottom, 0.0f);
		mBulbBackground.updateTextureCoord(stl, str, stt, stb);
		mBulbBackground.updateVertex(left, right, top, bottom);
	}
	
	/**
	 * Deletes the GL textures of both old line bitmaps and releases them from the cache, then
	 * rebuilds both nine-patches at the new length and uploads them. The map entries are removed
	 * before release because the maps are keyed by the Bitmap objects being dropped.
	 */
	private void updateLineByOrientationChanged(Resources resources) {
		Bitmap line_bmp = BitmapUtil.loadBitmapFromCache(R.drawable.line_dark);
		Integer texture_id = mTextures.get(line_bmp);
		if (texture_id != null) {
			mTextures.remove(line_bmp);
			BitmapUtil.release(R.drawable.line_dark);
			TextureHelper.deleteTexture(texture_id);
		}
		
		line_bmp = BitmapUtil.loadBitmapFromCache(R.drawable.line_lighten);
		texture_id = mTextures.get(line_bmp);
		if (texture_id != null) {
			mTextures.remove(line_bmp);
			BitmapUtil.release(R.drawable.line_lighten);
			TextureHelper.deleteTexture(texture_id);
		}
		
		/*The length of line is derived from the screen height.*/
		mLineLength	= (int) (mScreenHeight * 0.38f);
		mLine.mLineLength = mLineLength;
		mLine.mLength = mLineLength;
		int[] texture = new int[1];
		line_bmp = BitmapUtil.loadBitmapFromNinePatch(resources, R.drawable.line_dark,
				(int) mLine.mLineWidth, mLineLength);
		TextureBuilder.loadTexture(line_bmp, texture, mTextures);
		line_bmp = BitmapUtil.loadBitmapFromNinePatch(resources, R.drawable.line_lighten,
				(int) mLine.mLineWidth, mLineLength);
		TextureBuilder.loadTexture(line_bmp, texture, mTextures);
		mLine.mLineBmp = BitmapUtil.loadBitmapFromCache(R.drawable.line_lighten);
		mLine.loadTexture(mTextures, texture, true);
		/* screen center position */
		mLine.mStart.mX = mScreenWidth * 0.5f;
		mLine.mStart.mY = mLine.mLineLength;
		mLine.mEnd.mX = mScreenWidth * 0.5f;
		mLine.mEnd.mY = 0;
		mLine.updateVertex(-mScreenWidth * 0.5f, mScreenHeight * 0.5f);
	}
	
	/**
	 * Rebuilds the dark mask as a nine-patch stretched to the new screen size, deletes the old GL
	 * texture and uploads the new one, then recentres the quad.
	 */
	private void updateDarkMaskByOrientationChanged(Resources resources) {
		Bitmap bmp = BitmapUtil.loadBitmapFromCache(R.drawable.mask);
		mTextures.remove(bmp);
		BitmapUtil.release(R.drawable.mask);
		bmp = BitmapUtil.loadBitmapFromNinePatch(resources, R.drawable.mask, 
				(int) mScreenWidth, (int) mScreenHeight);
		mDarkMask.updateBitmap(bmp);
		int texureId = mDarkMask.getTextureId();
		TextureHelper.deleteTexture(texureId);
		int[] texture = new int[1];
		mDarkMask.loadTexture(mTextures, texture, true);
		float width = mScreenWidth;
		float height = mScreenHeight;
		float left2 = -width * 0.5f;
		float right2 = +width * 0.5f;
		float top2 = +height * 0.5f;
		float bottom2 = -height * 0.5f;
		mDarkMask.updateVertex(left2, right2, top2, bottom2);
		mDarkMask.initPosition(left2, right2, top2, bottom2, 0.0f);
	}
	
	/**
	 * Resets the swing for the new size: the pivot goes to the end of the line, and the velocity
	 * is drawn from Math.random, so 2r - 1 lies in [-1, 1). The lit bulb texture is reused if it
	 * is already in mTextures, otherwise it is loaded.
	 */
	private void updateBulbByOrientaionChanged() {
		mBulb.mBulbVelocity.mX = (float) (2.0 * Math.random() - 1.0);
		mBulb.mBulbVelocity.mY = 0f;
		mBulb.mPivotPoint.mX = mScreenWidth * 0.5f;
		mBulb.mPivotPoint.mY = mLine.mLineLength;
		// Hanging straight down at pi/2, together with the random velocity in -1 to 1, restarts
		// the swing from rest position.
		mBulb.mBulbRadian = (float) (0.5f * Math.PI);
		
		Bitmap bmp = BitmapUtil.loadBitmapFromCache(R.drawable.bulb_lighten);
		Integer texture_id = mTextures.get(bmp);
		if (texture_id == null) {
			int[] texture = new int[1];
			mBulb.loadTexture(mTextures, texture, true);
		} else {
			mBulb.updateTexture(texture_id);
		}
	}
	
	/**
	 * Landscape counterpart of updateVerticalBackground. For 1920x1080, mOffsetX is (1920 -
	 * 2160)/2 = -120, so s runs from 120/2160 = 0.056 to 2040/2160 = 0.944, and t ends at 0.5625.
	 */
	private void updateHorizontalBackground() {
		Resources resources = mContext.getResources();
		updateLineByOrientationChanged(resources);
		updateDarkMaskByOrientationChanged(resources);
		updateBulbByOrientaionChanged();
		mLightDots.updateScreenByOrientaionChanged(mScreenWidth, mScreenHeight);
		float left = -mScreenWidth * 0.5f;
		float right = mScreenWidth * 0.5f;
		float top = mScreenHeight * 0.5f;
		float bottom = -mScreenHeight * 0.5f;
		float stl = -mOffsetX / mSceneWidth;
		float str = (mScreenWidth - mOffsetX) / mSceneWidth;
		float stt = 0.0f;
		float stb = mScreenHeight / mScreenWidth;
		mBulbBackground.initPosition(left, right, top, bottom, 0.0f);
		mBulbBackground.updateTextureCoord(stl, str, stt, stb);
		mBulbBackground.updateVertex(left, right, top, bottom);
	}
	
	private void initLightDots(Resources resources) {
		Bitmap bmp = BitmapUtil.loadBitmapFromDrawable(resources, R.drawable.lightdot);
		mLightDots = new LightDots(mScreenWidth, mScreenHeight, bmp);
	}
	
	/**
	 * The mask bitmap is a nine-patch stretched to exactly the screen size, and the quad is
	 * centred on the origin to cover the whole screen.
	 */
	private void initDarkMask(Resources resources, 
			int screenWidth, int screenHeight) {
		Bitmap bmp = BitmapUtil.loadBitmapFromNinePatch(resources, R.drawable.mask, screenWidth, screenHeight);
		mDarkMask = new Mask(mContext, bmp);
		float left2 = -screenWidth * 0.5f;
		float right2 = +screenWidth * 0.5f;
		float top2 = +screenHeight * 0.5f;
		float bottom2 = -screenHeight * 0.5f;
		Point pt2 = new Point(right2, top2, 0.0f);
		Point pb2 = new Point(right2, bottom2, 0.0f);
		Point pl2 = new Point(left2, bottom2, 0.0f);
		Point pr2 = new Point(left2, top2, 0.0f);
		Point points2[] = {pt2, pr2, pl2, pb2};
		mDarkMask.initVertex(points2);
		mDarkMask.initPosition(left2, right2, top2, bottom2, 0.0f);
		mDarkMask.initIndexes(1);
		mDarkMask.initTexCoord(1);
	}
	
	/**
	 * A centred quad at the light mask's natural size; updateBulbHalo moves it onto the bulb on
	 * every frame.
	 */
	private void initLightMask(Resources resources) {
		Bitmap bmp = BitmapUtil.loadBitmapFromDrawable(resources, R.drawable.light_mask);
		mBulbLightMask = new Mask(mContext, bmp);
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		float left2 = -width * 0.5f;
		float right2 = +width * 0.5f;
		float top2 = +height * 0.5f;
		float bottom2 = -height * 0.5f;
		Point pt2 = new Point(right2, top2, 0.0f);
		Point pb2 = new Point(right2, bottom2, 0.0f);
		Point pl2 = new Point(left2, bottom2, 0.0f);
		Point pr2 = new Point(left2, top2, 0.0f);
		Point points2[] = {pt2, pr2, pl2, pb2};
		mBulbLightMask.initVertex(points2);
		mBulbLightMask.initPosition(left2, right2, top2, bottom2, 0.0f);
		mBulbLightMask.initIndexes(1);
		mBulbLightMask.initTexCoord(1);
	}
	
	/**
	 * Built like the bulb light mask from the same drawable, but it starts hidden until a long
	 * press shows it.
	 */
	private void initIconLightMask(Resources resources) {
		Bitmap bmp = BitmapUtil.loadBitmapFromDrawable(resources, R.drawable.light_mask);
		mIconLightMask = new Mask(mContext, bmp);
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		float left2 = -width * 0.5f;
		float right2 = +width * 0.5f;
		float top2 = +height * 0.5f;
		float bottom2 = -height * 0.5f;
		Point pt2 = new Point(right2, top2, 0.0f);
		Point pb2 = new Point(right2, bottom2, 0.0f);
		Point pl2 = new Point(left2, bottom2, 0.0f);
		Point pr2 = new Point(left2, top2, 0.0f);
		Point points2[] = {pt2, pr2, pl2, pb2};
		mIconLightMask.initVertex(points2);
		mIconLightMask.initPosition(left2, right2, top2, bottom2, 0.0f);
		mIconLightMask.initIndexes(1);
		mIconLightMask.initTexCoord(1);
		mIconLightMask.updateVisibility(0);
	}
	/**
	 * Builds the preview banner. In landscape the screen fields are swapped first, so the banner
	 * is sized from the shorter side. Its width is the screen width minus two margins of 61/720 of
	 * the width, so 1080 gives 1080 - 183 = 897, and its height keeps the drawable's aspect ratio.
	 */
	private void initLinkArea(Resources resources, int link_ad1, int link_ad2) {
	 
		String hw_ad1=resources.getString(link_ad1);
		String hw_ad2=resources.getString(link_ad2); 
		Bitmap bmp= BitmapUtil.loadBitmapFromDrawable(resources, R.drawable.halloween_link);
		int mask_width=bmp.getWidth();
		int mask_height=bmp.getHeight();
		float ratio= mask_height*1.0f/mask_width;
		if(mScreenMode){
           float tmp=mScreenWidth;
           mScreenWidth=mScreenHeight;
           mScreenHeight=tmp;
           Log.i("wallpaper_dev","initLinkArea方法-->横屏了");
		}
		 newMaskWidth=(int) (mScreenWidth-mScreenWidth/720f*61f*2);
		 newMaskHeight=(int) ((mScreenWidth-mScreenWidth/720f*61f*2)*ratio);
		Log.i("wallpaper_dev","横屏时图片宽为:"+newMaskWidth+",高为:"+newMaskHeight);
		 mBmp = BitmapUtil.scaleBitmap(bmp, newMaskWidth, newMaskHeight, 1000);
		Canvas canvasBuffer=new Canvas(mBmp);
		canvasBuffer.drawColor(0); 
		Paint paint=new Paint();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setFakeBoldText(true);
		paint.setColor(resources.getColor(R.color.halloween_theme_entrance));
		// Text size scales with the width as 26/720 of it, which gives 39 at 1080.
		paint.setTextSize(mScreenWidth/720f*26f);
		paint.setTextSkewX(-0.3f);
		Rect rect=new Rect();
		// The second string's height s sets the spacing of both lines. Baselines sit at (H -
		// 2.5s)/2 + s and (H - 2.5s)/2 + 2.5s, so with H = 300 and s = 40 they fall at 140 and
		// 200, centring a 2.5s-tall block.
		paint.getTextBounds(hw_ad2, 0, hw_ad2.length(), rect);
		int str_height=rect.height();
	    canvasBuffer.drawText(hw_ad1,newMaskWidth*1.0f/2,(float) ((newMaskHeight-2.5*str_height)/2+str_height), paint);//前arg1和arg2为点坐标，当是Align.CENTER时，arg1为text的中轴线,arg2为baseline高度
	    canvasBuffer.drawText(hw_ad2,newMaskWidth*1.0f/2,(float) ((newMaskHeight-2.5*str_height)/2+1.5f*str_height+str_height), paint);

		mLinkArea = new Mask(mContext,mBmp);
		int mBmpWidth=mBmp.getWidth();
		int mBmpHeight=mBmp.getHeight();
		// The banner top sits a fixed fraction of the screen height below the centre, and z = 5
		// puts it in front of the other quads at z 0, within the near and far planes set in
		// onSurfaceChanged.
		float left = -0.5f*mBmpWidth;
		float right = 0.5f*mBmpWidth;
		float top = -0.083333336f*mScreenHeight;
		float bottom = -(0.083333336f*mScreenHeight+mBmpHeight);
		Point pt = new Point(right, top, 5.0f);
		Point pb = new Point(right, bottom, 5.0f);
		Point pl = new Point(left, bottom, 5.0f);
		Point pr = new Point(left, top, 5.0f);
		Point points[] = {pt, pr, pl, pb};
		mLinkArea.initVertex(points);
		mLinkArea.initPosition(left, right, top, bottom, 0.0f);
		mLinkArea.initIndexes(1);
		mLinkArea.initTexCoord(1);
		mLinkArea.updateVisibility(1);
	}
	/**
	 * Loads the line holding the bulb. Its width is scaled by the
	 * screen density, its length is given in pixels.
	 */
	private void loadLine(Resources resources, float density) {
		// The line width comes from the density: at density 3 it is 221 * 3 / 1.5 = 442 pixels.
		mLine = new Line();
		mLine.mLineWidth =  221 * density / 1.5f;
		mLine.mLineLength = mLineLength;
		mLine.mLength = mLineLength;
		mLine.mLineBmp = BitmapUtil.loadBitmapFromNinePatch(resources, R.drawable.line_dark, (int) mLine.mLineWidth, 
				(int) mLine.mLineLength);
		BitmapUtil.loadBitmapFromNinePatch(resources, R.drawable.line_lighten, (int) mLine.mLineWidth, 
				(int) mLine.mLineLength);
		mLine.initIndexes(1);
		mLine.initTexCoord(1);
	}
	
	/**
	 * Hangs the line from the top edge at the screen centre (mEnd at y 0) down to y = line length;
	 * y here grows downward and is flipped to scene units where the halo is placed.
	 */
	private void initLine() {
		/* init the position of the spot which is used to anchor the 
		 * initial point of the line firstly */
		mLine.mStart.mX = mScreenWidth * 0.5f;
		mLine.mStart.mY = mLine.mLineLength;
		mLine.mEnd.mX = mScreenWidth * 0.5f;
		mLine.mEnd.mY = 0;
		mLine.initVertex(-0.5f * mScreenWidth, mScreenHeight * 0.5f);
	}
	
	/**
	 * The bulb's size comes from the dark bitmap, and mBulbHeight later sets where the halo centre
	 * sits.
	 */
	private void loadBulb(Resources resources) {
		Bitmap bulb_normal_bmp = BitmapUtil.loadBitmapFromDrawable(resources, R.drawable.bulb_dark);
		int width = bulb_normal_bmp.getWidth();
		int height = bulb_normal_bmp.getHeight();
		mBulb = new Pumpkings();
		mBulb.initIndexes(1);
		mBulb.initTexCoord(1);
		mBulb.mBulbWidth = width;
		mBulb.mBulbHeight = height;
		mBulb.mBulbBmp = bulb_normal_bmp;
	}
	
	/**
	 * The pivot starts at the bottom of the line with a random sideways velocity in [-1, 1), so
	 * the swing begins at once.
	 */
	private void initBulb() {
		mBulb.mBulbVelocity.mX = (float) (2.0 * Math.random() - 1.0);
		mBulb.mBulbVelocity.mY = 0f;
		mBulb.mPivotPoint.mX = mScreenWidth * 0.5f;
		mBulb.mPivotPoint.mY = mLine.mLineLength;
		mBulb.initVertex(-mScreenWidth * 0.5f, mScreenHeight * 0.5f);
	}
	
	/**
	 * as is named,this method start render module.
	 * Note:The method runs whenever rendering (re)starts.
	 */
	private void doStartRenderer() {
		if (mBulbBackground != null) {
			ShaderBuilder.loadAllShader(mShaders, mContext);
			TextureBuilder.loadAllTexture(BitmapUtil.getBitmaps(), mTextures);
			mBulbBackground.loadShader(mShaders, mContext);
			int[] texture = new int[1];
			mBulbBackground.loadTexture(mTextures, texture);/* load texture */
			mLine.loadShader(mShaders, mContext);
			mLine.loadTexture(mTextures, texture, true);
			mBulb.loadShader(mShaders, mContext);
			mBulb.loadTexture(mTextures, texture, true);
			mLightDots.loadShader(mShaders, mContext);
			mLightDots.loadTexture(mTextures, texture, true);
			mBigLightSpot.loadShader(mShaders, mContext);
			mBigLightSpot.loadTexture(mTextures, texture, true);
			mDarkMask.loadShader(mShaders, mContext);
			mDarkMask.loadTexture(mTextures, texture, true);
			mBulbLightMask.loadShader(mShaders, mContext);
			mBulbLightMask.loadTexture(mTextures, texture, true);
			mIconLightMask.loadShader(mShaders, mContext);
			mIconLightMask.loadTexture(mTextures, texture, true);
			mLinkArea.loadShader(mShaders, mContext);
			mLinkArea.loadTexture(mTextures,texture,true); 
			loadBatsResouce();
		}
	}
	private void loadBatsResouce() {
     if(mBats!=null&&mBats.size()>0){
    	 for(Bat temp:mBats){
    		 temp.loadShader(mShaders, mContext);
    	 }
     }
		
	}
	/**
	 * moves the start of the line to the bulb's pivot point.
	 */
	private void updateLine() {
		// Runs right after updateBulb on every frame, so the line's loose end matches the pivot
		// that was just moved.
		mLine.mStart.mX = mBulb.mPivotPoint.mX;
		mLine.mStart.mY = mBulb.mPivotPoint.mY;
	}
	
	/**
	 * The push and pop keep the transform applied by update from leaking into later draws.
	 */
	private void drawLine(long currentFrameTime) {
		MatrixState.pushMatrix();
		mLine.update(-mScreenWidth * 0.5f, mScreenHeight * 0.5f);
		mLine.render(currentFrameTime,1.0f);
		MatrixState.popMatrix();
	}
	
	/**
	 * Steps a damped pendulum once per frame, with no scaling by deltaTime. mBulbRadian eases 10%
	 * toward the pivot's angle from the anchor. The pivot is pulled toward the anchor's x and
	 * toward y = anchorY + sin(mBulbRadian) * length, and the velocity is then multiplied by 0.9.
	 * For example, a pivot at x 600 with the anchor at 540 and no sensor gives ax = 0.02 * -60 =
	 * -1.2; a velocity of 0 becomes -1.08, and x moves to 598.92.
	 */
	private void updateBulb() {//bulb运动时的物理原理
		float angle;
		float radian = (float) Math.atan2(
				mBulb.mPivotPoint.mY - mLine.mEnd.mY,
				mBulb.mPivotPoint.mX - mLine.mEnd.mX);
		float springiness = 0.1f;
		mBulb.mBulbRadian += springiness * (radian - mBulb.mBulbRadian);
		angle = (float) (mLine.mEnd.mY + Math.sin(mBulb.mBulbRadian) * mLine.mLength);
		float gravity = 0.02f;
		float inertia = 0.2f;
		float friction = 0.9f;
		mBulb.mAcceleration.mX = inertia * mSensorValue.mX + 
				gravity * (mLine.mEnd.mX - mBulb.mPivotPoint.mX);
		mBulb.mAcceleration.mY = gravity * (angle - mBulb.mPivotPoint.mY);
		mBulb.mBulbVelocity.mX += mBulb.mAcceleration.mX;
		mBulb.mBulbVelocity.mY += mBulb.mAcceleration.mY;
		mBulb.mBulbVelocity.mX *= friction;
		mBulb.mBulbVelocity.mY *= friction;
		mBulb.mPivotPoint.mX += mBulb.mBulbVelocity.mX;
		mBulb.mPivotPoint.mY += mBulb.mBulbVelocity.mY;
	}
	
	private void drawBulb(long currentFrameTime) {
		MatrixState.pushMatrix();
		mBulb.update(-mScreenWidth * 0.5f, mScreenHeight * 0.5f);
		mBulb.render(currentFrameTime,1.0f);
		MatrixState.popMatrix();
	}
	
	/**
	 * Finds the bulb centre half the bulb height along mBulbRadian from the pivot, and keeps the
	 * light dots' end there. Unless a long press is active and while the bulb mask is visible, it
	 * also recentres that mask there after flipping to scene units.
	 */
	private void updateBulbHalo() {
		/* update end-point position for light dot  */
		float bulbRadian = mBulb.mBulbRadian;
		float bulbHeightCenterY = (float) (mBulb.mBulbHeight * 0.5f * Math.sin(bulbRadian));
		float bulbHeightCenterX =  (float) (mBulb.mBulbHeight * 0.5f * Math.cos(bulbRadian));
		float bulbHeightCenterX2 = mBulb.mPivotPoint.mX +  bulbHeightCenterX;
		float bulbHeightCenterY2 = mBulb.mPivotPoint.mY +  bulbHeightCenterY;
		mLightDots.updateEndPositionByBulbMove(bulbHeightCenterX2, bulbHeightCenterY2);
		/* lighten mask need to change its position  */
		if (!mIsLongClicking) { 
			if (mBulbLightMask.isVisible()) {
				bulbHeightCenterX2 = bulbHeightCenterX2 - (mScreenWidth * 0.5f);
				bulbHeightCenterY2 = (mScreenHeight * 0.5f) - bulbHeightCenterY2;
				float halfWidth = mBulbLightMask.getWidth() * 0.5f;
				float halfHeight = mBulbLightMask.getHeight() * 0.5f;
				float left = bulbHeightCenterX2 - halfWidth;
				float right = bulbHeightCenterX2 + halfWidth;
				float top = bulbHeightCenterY2 + halfHeight;
				float bottom = bulbHeightCenterY2 - halfHeight;
				mBulbLightMask.updateVertex(left, right, top, bottom);
			}
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// deltaTime is the time between this frame and the previous one in seconds, from the
		// nanosecond clock; it drives the bats.
		long curTime = System.nanoTime();  
             deltaTime  = (curTime - lastFrameTime) / 1000000000.0f;  
            lastFrameTime = curTime;
		// The first frame after a start or pause only loads GL resources and draws nothing.
		if (mRestart) {
			long currentFrameTime = System.currentTimeMillis();
			updateBulb();
			updateLine();
			updateBulbHalo();
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			MatrixState.pushMatrix();
			MatrixState.translate(mOffsetX, mOffsetY, mOffsetZ);
			// The dark mask is drawn before blending is enabled, so it simply replaces the cleared
			// colour and alpha.
			mDarkMask.render(currentFrameTime,1.0f);
			GLES20.glEnable(GLES20.GL_BLEND); 
			// With GL_ZERO and GL_ONE_MINUS_SRC_ALPHA, the light masks scale the existing pixels
			// by 1 minus their alpha; a mask alpha of 0.7 over the dark mask leaves 0.3 of it.
			GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			mBulbLightMask.render(currentFrameTime,1.0f);
			mIconLightMask.render(currentFrameTime,1.0f);
			// The background is weighted by 1 minus the destination alpha and replaces it, so it
			// shows most where the masks cut the dark layer away: 0.7 of it where 0.3 remained.
			GLES20.glBlendFunc(GLES20.GL_ONE_MINUS_DST_ALPHA, GLES20.GL_ZERO);
			mBulbBackground.render();
			// Premultiplied-alpha over blending for the remaining sprites, drawn line first so the
			// bulb and spot sit on top of it.
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			drawLine(currentFrameTime);
			mLightDots.render();
			drawBulb(currentFrameTime);
			mBigLightSpot.render(currentFrameTime,1.0f);
			/* in preview the link area drifts back and forth within bounds */
			if(mPreview){
				// x bounces between plus and minus half the spare width beside the banner, and y
				// between two fixed fractions of the screen height below the centre, moving 0.22
				// and 0.55 units per frame; directionY 1 moves it down.
				float speedx=0.22f,speedy=0.55f;
				if(x>(mScreenWidth-newMaskWidth)/2.0f){
					 directionX=-1;
				}else if(x<-(mScreenWidth-newMaskWidth)/2.0f){
					 directionX=1;
				}
				if(y>-0.041666668f*mScreenHeight){
					directionY=1;
				}else if(y<-0.083333336f*mScreenHeight){
					directionY=-1;
				}
			    x=x+directionX*speedx;
			    y=y-directionY*speedy;
				mLinkArea.render(x, y, 0.0f);
			}
			

			// The bats are drawn after the scene matrix is popped, and receive the scene offsets
			// as arguments instead.
			MatrixState.popMatrix();
			//蝙蝠
			drawBats(currentFrameTime,deltaTime);
			GLES20.glDisable(GLES20.GL_BLEND);
		} else {
			// This branch runs before any draw has happened, and again after every pause.
			doStartRenderer();
			mRestart = true;
		}
		
	}

	/**
	 * Each bat gets its own push and pop and is drawn only when visible and when enableDraw allows
	 * it for the shared start time set in infoBatAnimation.
	 */
	private void drawBats(long currentFrameTime,float deltaTime) {
		for(Bat bat:mBats){
			MatrixState.pushMatrix();
			
			if(bat.enableDraw(mBatsAnimationStartTime)&&bat.isVisible()){
				bat.render(currentFrameTime,1.0f,deltaTime,mOffsetX, mOffsetY, mOffsetZ);
			}
			MatrixState.popMatrix();
		}
		
	}

	/**
	 * Drops running bulb and line behaviors, light dots and the big spot, then sets sizes,
	 * offsets, viewport and an orthographic projection as wide as the scene. In portrait 1080x1920
	 * the viewport is 2160x1920 and x spans -1080 to 1080. The camera sits at z 20 with near 10
	 * and far 30, so z from 10 to -10 is visible. Bat parameters and textures are refreshed last.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mBulb.clearBehavior();
		mLine.clearBehavior();
		mLightDots.clearLightDots();
		mBigLightSpot.updateVisibility(0);
		mWidth = width;
		mHeight = height;
		if (width < height) {/* vertical screen  */
			mScreenMode = false;
			mScreenWidth = width;
			mScreenHeight = height;
			mOffsetX = -0.5f * width;
			mOffsetY = 0.0f;
			mOffsetZ = 0.0f;
			mSceneWidth = width * 2;
			mSceneHeight = height;
			GLES20.glViewport(0, 0, mSceneWidth, mSceneHeight);
			MatrixState.setProjectOrtho(-width, width, -height * 0.5f, height * 0.5f, 10, 30);
			updateVerticalBackground();
		} else {/* horizontal screen  */
			mScreenMode = true;
			mScreenWidth = width;
			mScreenHeight = height;
			mOffsetX = (width - height * 2) * 0.5f;
			mOffsetY = 0.0f;
			mOffsetZ = 0.0f;
			mSceneWidth = height * 2;
			mSceneHeight = height;
			GLES20.glViewport(0, 0, mSceneWidth, mSceneHeight);
			MatrixState.setProjectOrtho(-mSceneWidth * 0.5f, mSceneWidth * 0.5f, -height * 0.5f, 
					height * 0.5f, 10, 30);
			updateHorizontalBackground();
		}
		MatrixState.setCamera(0.0f, 0.0f, 20.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
		MatrixState.setInitStack();
		changeBatsParams(width,height);
		loadBatTextureIds();
	}
	
	private void changeBatsParams(int width, int height) {
		for(Bat bat:mBats){
			bat.setScreenParams(width,height);
		}
	}
 
	/**
	 * 加载蝙蝠的图片资源，
	 */
	private void loadBatTextureIds() {
	   Bitmap temp;//one
	   Resources resources = mContext.getResources();
	   temp=BitmapUtil.loadBitmapFromCache(R.drawable.one);
	   if(temp==null){
		   temp= BitmapUtil.loadBitmapFromNinePatch(resources, R.drawable.one,140, 100);
	   } 
	   Integer texture_id = mTextures.get(temp);
		 
       int resource_id;
		if (texture_id == null) {
			int[] texture = new int[1];
			resource_id=TextureBuilder.loadTexture(temp, texture, mTextures);
		} else {
			resource_id=texture_id;
		} 
       mBatsTextureIds[0]=resource_id;
       temp=BitmapUtil.loadBitmapFromCache(R.drawable.two);
       if(temp==null){
		   temp= BitmapUtil.loadBitmapFromNinePatch(resources, R.drawable.two,140, 100);
	   } 
	    texture_id = mTextures.get(temp);
		if (texture_id == null) {
			int[] texture = new int[1];
			resource_id=TextureBuilder.loadTexture(temp, texture, mTextures);
		} else {
			resource_id=texture_id;
		}
		 
       mBatsTextureIds[1]=resource_id;
       temp=BitmapUtil.loadBitmapFromCache(R.drawable.three);
       if(temp==null){
		   temp= BitmapUtil.loadBitmapFromNinePatch(resources, R.drawable.three,140, 100);
	   } 
	    texture_id = mTextures.get(temp);
		if (texture_id == null) {
			int[] texture = new int[1];
			resource_id=TextureBuilder.loadTexture(temp, texture, mTextures);
		} else {
			resource_id=texture_id;
		}
		 
       mBatsTextureIds[2]=resource_id;
       temp=BitmapUtil.loadBitmapFromCache(R.drawable.four);
       if(temp==null){
		   temp= BitmapUtil.loadBitmapFromNinePatch(resources, R.drawable.four,140, 100);
	   } 
	    texture_id = mTextures.get(temp);
		if (texture_id == null) {
			int[] texture = new int[1];
			resource_id=TextureBuilder.loadTexture(temp, texture, mTextures);
		} else {
			resource_id=texture_id;
		}
		 
       mBatsTextureIds[3]=resource_id;
	}
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Only sets an opaque black clear colour; all GL objects are created on the first frame
		// through doStartRenderer.
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
	}
	
	/**
	 * Each release is null-guarded so this works even when buildPanel never ran; the banner bitmap
	 * is recycled and both caches are emptied.
	 */
	public void release() {
		if (mLightDots != null) {
			mLightDots.release();
		}
		
		if (mBigLightSpot != null) {
			mBigLightSpot.release();
		}
		
		if (mDarkMask != null) {
			mDarkMask.release();
		}
		
		if (mIconLightMask != null) {
			mIconLightMask.release();
		}
		
		if (mBulbLightMask != null) {
			mBulbLightMask.release();
		}
		
		if (mBulbBackground != null) {
			mBulbBackground.release();
		}
		
		if (mLine != null) {
			mLine.release();
		}
		
		if (mLinkArea != null) {
			mLinkArea.release();
		}
		if (mBmp != null) {
			mBmp.recycle();
		}
		mShaders.clear();
		mTextures.clear();
	}

	private boolean hasVisiable() {
		return false;
	}
	/**
	 * 向蝙蝠传递初始时间，以及每个蝙蝠的初始位置
	*/
	public void infoBatAnimation(float upPositionX, float upPositionY) {
		Log.i("bat_dev","蝙蝠来了．．．"+upPositionX+"\t"+upPositionY);
		Random m=new Random();
		mBatsAnimationStartTime=System.currentTimeMillis();
		float minScale=0.75f,maxScale=1.25f;
		float animationSpeed=0.055f;
		//第一只蝙蝠参数
		Bat bat_one=mBats.get(0);
		bat_one.setIsVisiable(1);
		bat_one.initAnimation(getRandomBetween(200,1500),animationSpeed,mBatsTextureIds,2000,upPositionX, upPositionY,getRandomBetween(30,500));
		// Start time is the animation clock plus the bat's first delay.
		bat_one.mAnimationStartTime=AnimationUtils.currentAnimationTimeMillis()+bat_one.getmFirstDelayTime();
		bat_one.mWidth=mWidth;
		bat_one.mHeight=mHeight;
		bat_one.setAnimationDirection(m.nextBoolean());
		bat_one.setmScaleNumber(getRandomBetween(minScale, maxScale));
		//第二只蝙蝠的参数
		Bat bat_two=mBats.get(1);
		bat_two.initAnimation(getRandomBetween(100, 1000),0.085f,mBatsTextureIds,1500,upPositionX, upPositionY,getRandomBetween(120,260));
		bat_two.mAnimationStartTime=AnimationUtils.currentAnimationTimeMillis()+bat_two.getmFirstDelayTime();
		bat_two.mWidth=mWidth;
		bat_two.mHeight=mHeight;
		bat_two.setAnimationDirection(m.nextBoolean());
		bat_two.setmScaleNumber(getRandomBetween(minScale, maxScale));
		//第三只蝙蝠参数
		Bat bat_three=mBats.get(2);
		bat_three.initAnimation(getRandomBetween(1000, 2000),animationSpeed,mBatsTextureIds,2500,upPositionX, upPositionY,getRandomBetween(120,680));
		bat_three.mAnimationStartTime=AnimationUtils.currentAnimationTimeMillis()+bat_three.getmFirstDelayTime();
		bat_three.mWidth=mWidth;
		bat_three.mHeight=mHeight;
		bat_three.setAnimationDirection(m.nextBoolean());
		bat_three.setmScaleNumber(getRandomBetween(minScale, maxScale));
		//第四只蝙蝠参数
		Bat bat_four=mBats.get(3);
		bat_four.initAnimation(getRandomBetween(1, 1500),0.025f,mBatsTextureIds,1200,upPositionX, upPositionY,getRandomBetween(30,330));
		bat_four.mAnimationStartTime=AnimationUtils.currentAnimationTimeMillis()+bat_four.getmFirstDelayTime();
		bat_four.mWidth=mWidth;
		bat_four.mHeight=mHeight;
		bat_four.setAnimationDirection(m.nextBoolean());
		bat_four.setmScaleNumber(getRandomBetween(minScale, maxScale));
	}
	/**
	 * 获取在一个最小值与最大值之间的随机数
	 */
	private int getRandomBetween(int min,int max){
		Random random = new Random();
		int s = 0;  
		do{
		   s = random.nextInt(max);  
		  }while(!(s>=min&&s<=max));
	    return s;
	}
	/**
	 * 获取在一个最小值与最大值之间的随机数
	 */
	public float getRandomBetween(float min,float max){
		Random random = new Random();
		float s = 0;  
		do{
		   s = min + random.nextFloat()*(max - min);  
		  }while(!(s>=min&&s<=max));
	    return s;
	}
	
    // seconds elapsed between the last two frames
    public float getRawDeltaTime() {  
        return this.deltaTime;  
    }  
    protected float deltaTime = 0.0f;
    /**
     * Starts at construction time, so the first frame's deltaTime covers everything since the
     * renderer was created.
     */
    protected long  lastFrameTime = System.nanoTime();  
    protected long   frameStart = System.nanoTime();  
	/**
	 * The banner's drift offset in scene units, updated in onDrawFrame while mPreview is on.
	 */
	private float x=0.0f;
	private float y=0.0f;
	private int directionX=1,directionY=1;
	/**
	 * Set in infoBatAnimation and passed to each bat's enableDraw.
	 */
	private long mBatsAnimationStartTime;

	/**
	 * Hands a head-to-tail screen switch to the background animation, together with the current
	 * scene size and orientation; it does nothing before buildPanel.
	 */
	public void onScreenChangeBetweenHeadAndTail(boolean headToTail) {
		
		if (mBulbBackground != null) {
			mBulbBackground.startChangeScreenAnimation(headToTail, 
					mSceneWidth, mScreenWidth, mScreenMode);
		}	
	}
}
