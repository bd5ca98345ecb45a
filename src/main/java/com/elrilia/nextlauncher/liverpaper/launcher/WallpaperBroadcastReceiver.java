/*
 * Turns launcher broadcasts into calls on the ILauncherEventListener given to the constructor.
 * onReceive ignores any intent whose action is not the live-wallpaper event. It reads the
 * event-type string extra and calls the one listener method that matches it, passing coordinates
 * or a boolean read from extras. An intent with no type, or with a type that matches none of the
 * branches, produces no call.
 */
package com.elrilia.nextlauncher.liverpaper.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 
 * <br>
 * 类描述: 监听广播类
 */
public class WallpaperBroadcastReceiver extends BroadcastReceiver {
	private ILauncherEventListener mLauncherEventListener;

	public WallpaperBroadcastReceiver (ILauncherEventListener listener) {
		mLauncherEventListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(BroadcastConstants.ACTION_LIVEWALLPAPER_EVENT)) {
			String type = intent.getStringExtra(BroadcastConstants.KEY_EVENT_TYPE);
			if (type != null) {				
				if (type.equals(BroadcastConstants.KEY_EVENT_TYPE_LONGCLICK_START)) {
					// Coordinates arrive as int extras and are widened to float. For example, an
					// extra of 240 becomes 240.0f, and a missing extra becomes 0.0f.
					float x = intent.getIntExtra(BroadcastConstants.KEY_TOUCH_OFFSET_X, 0);
					float y = intent.getIntExtra(BroadcastConstants.KEY_TOUCH_OFFSET_Y, 0);
					mLauncherEventListener.onLauncherLongClickStart(x, y);
				} else if (type.equals(BroadcastConstants.KEY_EVENT_TYPE_SCROLL_START)) {
					// 开始滑动的触点坐标
					float x = intent.getIntExtra(BroadcastConstants.KEY_EVENT_TOUCH_X, -1);
					// Unlike a long-click start, a missing touch extra defaults to -1, so the
					// listener receives -1.0f for an absent coordinate.
					float y = intent.getIntExtra(BroadcastConstants.KEY_EVENT_TOUCH_Y, -1);
					mLauncherEventListener.onLauncherScrollStart(x, y);
				} else if (type.equals(BroadcastConstants.KEY_EVENT_TYPE_SCROLL_END)) {
					// 结束滑动的触点坐标
					float x = intent.getIntExtra(BroadcastConstants.KEY_EVENT_TOUCH_X, -1);
					float y = intent.getIntExtra(BroadcastConstants.KEY_EVENT_TOUCH_Y, -1);
					mLauncherEventListener.onLauncherScrollEnd(x, y);
				} else if (type.equals(BroadcastConstants.KEY_EVENT_TYPE_LONGCLICK_END)) {
					
					// A long-click end reads no extras and carries no position.
					mLauncherEventListener.onLauncherLongClickEnd();
				} else if (type.equals(BroadcastConstants.KEY_EVENT_TYPE_LONGCLICK)){
					// The coordinates come from the touch keys, not the offset keys that a
					// long-click start uses.
					float x = intent.getIntExtra(BroadcastConstants.KEY_EVENT_TOUCH_X, -1);
					float y = intent.getIntExtra(BroadcastConstants.KEY_EVENT_TOUCH_Y, -1);
					mLauncherEventListener.onLauncherLongClick(x, y);
				} else if (type.equals(BroadcastConstants.LAUNCHER_VISIBLE)) {
					//launcher可见
					mLauncherEventListener.onLauncherVisible();
				} else if (type.equals(BroadcastConstants.LAUNCHER_INVISIBLE)) {
					//launcher不可见
					mLauncherEventListener.onLauncherInVisible();
				} else if (type.equals(BroadcastConstants.SCREENCHANGE_BETWEEN_HEADANDTAIL)) {
					//在头尾键和整屏间换屏
					boolean screenChangeType = intent.getBooleanExtra(BroadcastConstants.SCREEN_CHANGE_TYPE, false);
					if (mLauncherEventListener != null) {
						// The flag is false when the broadcast carries no SCREEN_CHANGE_TYPE
						// extra.
						mLauncherEventListener.onScreenChangeBetweenHeadAndTail(screenChangeType);
					}
				}
			}
		}
	}
}
