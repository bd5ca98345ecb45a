/*
 * Sends the receiver one intent per event type, each carrying every extra, and records each
 * listener call as a string. The expected list therefore checks both which method each type
 * reaches and which extras it reads.
 */
package com.elrilia.nextlauncher.liverpaper.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperBroadcastReceiverTest {
	private final List<String> calls = new ArrayList<String>();
	/**
	 * Each method logs its name and arguments, so a call that doesn't happen shows up as a missing
	 * entry.
	 */
	private final WallpaperBroadcastReceiver receiver = new WallpaperBroadcastReceiver(new ILauncherEventListener() {
		public void onLauncherLongClickStart(float x, float y) {
			calls.add("long click start " + x + "," + y);
		}

		public void onLauncherLongClickEnd() {
			calls.add("long click end");
		}

		public void onLauncherLongClick(float x, float y) {
			calls.add("long click " + x + "," + y);
		}

		public void onLauncherScrollStart(float x, float y) {
			calls.add("scroll start " + x + "," + y);
		}

		public void onLauncherScrollEnd(float x, float y) {
			calls.add("scroll end " + x + "," + y);
		}

		public void onLauncherVisible() {
			calls.add("visible");
		}

		public void onLauncherInVisible() {
			calls.add("invisible");
		}

		public void onScreenChangeBetweenHeadAndTail(boolean type) {
			calls.add("head and tail " + type);
		}
	});

	private void receive(String action, String... types) {
		for (String type : types) {
			// onReceive gets a null context, so the receiver must not use it. Coordinates are put
			// as ints and expected as floats; the offset pair is 3,4 and the touch pair is 5,6.
			receiver.onReceive(null, new Intent(action).putExtra(BroadcastConstants.KEY_EVENT_TYPE, type)
					.putExtra(BroadcastConstants.KEY_TOUCH_OFFSET_X, 3).putExtra(BroadcastConstants.KEY_TOUCH_OFFSET_Y, 4)
					.putExtra(BroadcastConstants.KEY_EVENT_TOUCH_X, 5).putExtra(BroadcastConstants.KEY_EVENT_TOUCH_Y, 6)
					.putExtra(BroadcastConstants.SCREEN_CHANGE_TYPE, true));
		}
	}

	@Test
	public void eachEventReachesItsListenerMethodWithItsCoordinates() {
		receive(BroadcastConstants.ACTION_LIVEWALLPAPER_EVENT, BroadcastConstants.KEY_EVENT_TYPE_LONGCLICK_START,
				BroadcastConstants.KEY_EVENT_TYPE_LONGCLICK, BroadcastConstants.KEY_EVENT_TYPE_LONGCLICK_END,
				BroadcastConstants.KEY_EVENT_TYPE_SCROLL_START, BroadcastConstants.KEY_EVENT_TYPE_SCROLL_END,
				BroadcastConstants.LAUNCHER_VISIBLE, BroadcastConstants.LAUNCHER_INVISIBLE,
				BroadcastConstants.SCREENCHANGE_BETWEEN_HEADANDTAIL, "unknown");
		// Long-click start reads the offset extras, while long click and both scroll events read
		// the touch extras. The end, visibility and head-and-tail events pass no coordinates, and
		// the unknown type calls nothing.
		assertEquals(Arrays.asList("long click start 3.0,4.0", "long click 5.0,6.0", "long click end",
				"scroll start 5.0,6.0", "scroll end 5.0,6.0", "visible", "invisible", "head and tail true"), calls);
	}

	@Test
	public void anotherActionIsIgnored() {
		// The same extras sent under another action call no listener method.
		receive("com.elrilia.nextlauncher.other", BroadcastConstants.KEY_EVENT_TYPE_LONGCLICK_START);
		assertTrue(calls.isEmpty());
	}
}
