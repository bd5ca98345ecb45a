/*
 * Holds constants for the pumpkin wallpaper: the preference key and default for random bat flight,
 * launcher and wallpaper package and service names, two launcher-type codes, and the perspective
 * camera's clip planes, camera z positions and field-of-view angles.
 */
package com.elrilia.nextlauncher.liverpaper.pumpkings;

public class Constant {

	public static final String OPEN_BAT_FLY="open_bat_fly"; //是否打开随机飞行
	public static final boolean OPEN_BAT_DEFAULT=true; //默认是否打开随机飞行
	
	public static final String NEXTLAUNCHER_PACKAGE_NAME = "com.elrilia.nextlauncher";//NextLauncher的包名
	public static final String NEXTLAUNCHER_TRIAL_PACKAGE_NAME = "com.elrilia.nextlauncher.trial";//NextLauncher体验版的包名

	public static final String PACKAGE_NAME = "com.elrilia.nextlauncher.liverpaper.pumpkings"; //内置屏保包名
	public static final String SERVICE_NAME = "com.elrilia.nextlauncher.liverpaper.pumpkings.PumpkingsWallpaperService"; //内置屏保服务名

	/**
	 * The two type codes, 0 and 1, differ so callers can tell which launcher edition is being
	 * promoted.
	 */
	public static final int NEXT_LAUNCHER_TYPE = 0; //上一屏推送NextLauncher免费版

	public static final int NEXT_LAUNCHER_TRIAL_TYPE = 1; //上一屏推送NextLauncher体验版
	
	public static final float NEAR = 1.0f; //视锥最近面，不让南瓜重叠剪切掉
	public static final float FAR = 500.0f; //视锥最远面
	
	public static final float CAMERA_POSITION_Z_H = 130.0f; //摄像机z坐标
	public static final float CAMERA_POSITION_Z = 110.0f; //摄像机z坐标
	
	public static final float FOV = 67.0f; //透视角度
	public static final float FOV_H = 50.0f; //透视角度
	
}
