/*
 * Holds the launcher's package name and activity name as string constants.
 */
package com.elrilia.nextlauncher.liverpaper.launcher;

/**
 * 
 *         launcher相关数据
 */
public class LauncherConstants {
	public final static String LAUNCHER_PACKAGE = "com.elrilia.nextlauncher";
	public final static String LAUNCHER_ACTIVITY = "LauncherActivity";
}
