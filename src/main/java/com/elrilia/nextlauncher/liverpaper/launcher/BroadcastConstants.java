/*
 * Defines the broadcast action and extra keys that the launcher sends to the live wallpaper.
 * WallpaperBroadcastReceiver matches the action, reads the KEY_EVENT_TYPE extra and compares it
 * with the event-type values here to pick a listener method. It then reads coordinate or flag
 * extras using the other keys. The layer numbers give each launcher view its z-order.
 */
package com.elrilia.nextlauncher.liverpaper.launcher;

/**
 * 
 *         监听广播相关const类
 */
public class BroadcastConstants {
	//launcher事件类型
	public static final String KEY_EVENT_TYPE_LONGCLICK = "key_event_type_longclick";
	public static final String KEY_EVENT_TYPE_LONGCLICK_START = "key_event_type_longclick_start";
	public static final String KEY_EVENT_TYPE_SCROLL_START = "key_event_type_scroll_start";
	public static final String KEY_EVENT_TYPE_SCROLL_END = "key_event_type_scroll_end";
	public static final String KEY_EVENT_TYPE_LONGCLICK_END = "key_event_type_longclick_end";
	/**
	 * Receivers compare the intent action with this exact string, so senders must use the same
	 * value for any event to be dispatched.
	 */
	public static final String ACTION_LIVEWALLPAPER_EVENT = "com.elrilia.nextlauncher.livewallpaper.event";
	public static final String KEY_EVENT_TYPE = "key_event_type";
	/**
	 * These offset keys are read only for a long-click start; the other long-click and scroll
	 * events read the touch keys below. Both pairs are read as int extras.
	 */
	public static final String KEY_TOUCH_OFFSET_X = "key_touch_offset_x";
	public static final String KEY_TOUCH_OFFSET_Y = "key_touch_offset_y";
	public static final String KEY_EVENT_TOUCH_X = "key_event_touch_x";
	public static final String KEY_EVENT_TOUCH_Y = "key_event_touch_y";
	/**
	 * launcher可见.
	 */
	public static final String LAUNCHER_VISIBLE = "launcher_visible";
	/**
	 * launcher不可见.
	 */
	public static final String LAUNCHER_INVISIBLE = "launcher_invisible";
	/**
	 * 在整屏和子屏之间(头尾)换屏
	 */
	public static final String SCREENCHANGE_BETWEEN_HEADANDTAIL = "screenchange_between_headandtail";
	/**
	 * 换屏key
	 */
	public static final String SCREEN_CHANGE_TYPE = "screen_change_type";
	/**
	 * 所有视图所在层级（z序）.
	 */
	public static final int LAYER_WORKSPACE = 100;
	/**
	 * The layers use consecutive values from 100 to 103, so each later view sits one z step above
	 * the previous one.
	 */
	public static final int LAYER_PREVIEW = 101;
	public static final int LAYER_APPDRAWER = 102;
	public static final int LAYER_APPDRAWER_PREVIEW = 103;
}
