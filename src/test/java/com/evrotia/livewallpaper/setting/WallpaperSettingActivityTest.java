/*
 * Opens WallpaperSettingActivity under Robolectric and checks its rows. These are the bat-flight
 * switch and its effect on the wallpaper, the recommended-app rows, and the store and follow links
 * with and without the store app installed. The tests also cover the channel id taken from getUid
 * and the numbering of direct downloads. Started activities, toasts and broadcasts are read back
 * from the application's shadow.
 */
package com.evrotia.livewallpaper.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.elrilia.nextlauncher.liverpaper.pumpkings.Constant;
import com.elrilia.nextlauncher.liverpaper.pumpkings.R;
import com.elrilia.nextlauncher.liverpaper.pumpkings.WallpaperHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingActivityTest {
	private Application app;
	private WallpaperSettingActivity activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The settings stay in memory for the life of the process; each test is a new start.
		ReflectionHelpers.setStaticField(SettingDataInstance.class, "sInstance", null);
	}

	/**
	 * setup() takes the activity through create, start and resume before it is read.
	 */
	private void open() {
		activity = Robolectric.buildActivity(WallpaperSettingActivity.class).setup().get();
	}

	/**
	 * Installs a package under the store app's name so the activity finds it when it looks.
	 */
	private void installStore() {
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(app.getPackageManager()).installPackage(store);
	}

	/**
	 * Pops the next started activity, so each call checks one intent in order; later checks for
	 * null confirm nothing more was started.
	 */
	private void assertStarted(String uri) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(uri, intent.getDataString());
	}

	private void assertToast(int text) {
		assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void batFlightSwitchShowsTheStoredValueAndStoresAClickThatTheWallpaperObeys() throws Exception {
		// Stored as false before opening, so the box must start unchecked. One click must check it
		// and store true, and then a tap at 540,960 must start the bats in a new wallpaper.
		PreferenceManager.getInstance().putBoolean(Constant.OPEN_BAT_FLY, false);
		open();
		DeskSettingItemCheckBoxView row = activity.findViewById(R.id.setting_open_bat_fly_id);
		CheckBox box = ReflectionHelpers.getField(row, "mCheckBox");
		assertFalse(box.isChecked());
		row.performClick();
		assertTrue(box.isChecked());
		assertEquals(true, SettingDataInstance.getInstance().getValue(Constant.OPEN_BAT_FLY));
		WallpaperHost host = WallpaperHost.started(false);
		host.engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, 960, 0));
		assertTrue((Long) ReflectionHelpers.getField(host.renderer, "mBatsAnimationStartTime") > 0);
	}

	@Test
	public void recommendedAppsOpenTheirStorePageOrToastWithoutNetwork() {
		installStore();
		open();
		LinearLayout apps = activity.findViewById(R.id.sett_conf_more_ly_id);
		// There are two rows. The second opens its store page; the first, with no active network,
		// only shows the toast and starts nothing.
		assertEquals(2, apps.getChildCount());
		apps.getChildAt(1).findViewById(R.id.clickLayout).performClick();
		assertStarted("market://details?id=com.elrilia.nextlauncher.trial");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		apps.getChildAt(0).findViewById(R.id.clickLayout).performClick();
		assertToast(R.string.networkunavailible);
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void linksStartTheirIntentsOrAskForTheStore() {
		open();
		// With no store app, download and get-more each show a toast and only follow-us starts an
		// activity. Once the store is installed, download, rate and get-more each open a store
		// page.
		activity.findViewById(R.id.setting_download).performClick();
		assertToast(R.string.install_playmarket_tips);
		activity.findViewById(R.id.sett_conf_get_more_id).performClick();
		assertToast(R.string.install_google_play);
		activity.findViewById(R.id.setting_follow_us).performClick();
		assertStarted("http://social.example/follow");
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		installStore();
		activity.findViewById(R.id.setting_download).performClick();
		assertStarted("market://details?id=com.elrilia.nextlauncher");
		activity.findViewById(R.id.setting_rate).performClick();
		assertStarted("market://details?id=com.elrilia.nextlauncher.liverpaper.pumpkings");
		activity.findViewById(R.id.sett_conf_get_more_id).performClick();
		assertStarted("https://play.google.com/store/search?q=com.elrilia.nextlauncher.liverpaper");
	}

	/**
	 * An anonymous subclass that fixes getUid's answer, so getChannelId can be checked for each
	 * uid.
	 */
	private static WallpaperSettingActivity withUid(final String uid) {
		return new WallpaperSettingActivity() {
			@Override
			public String getUid(Context context) {
				return uid;
			}
		};
	}

	@Test
	public void channelComesFromTheUidAndFallsBackToGoogle() {
		// The app's own uid string and the non-numeric "abc" both give 200; the numeric "201" is
		// used as it is.
		assertEquals(200, withUid(app.getString(R.string.uid)).getChannelId(app));
		assertEquals(201, withUid("201").getChannelId(app));
		assertEquals(200, withUid("abc").getChannelId(app));
	}

	@Test
	public void downloadFileDirectlyHandsOutIdsInTurnAndIgnoresBlankInput() {
		// Starts the counter one below Integer.MAX_VALUE. The call with a blank name and the one
		// with an empty url must send nothing, leaving two broadcasts.
		ReflectionHelpers.setStaticField(WallpaperSettingActivity.class, "sDownloadId", Integer.MAX_VALUE - 1);
		WallpaperSettingActivity.downloadFileDirectly(app, " a.apk ", "http://host/a.apk", 0, "a");
		WallpaperSettingActivity.downloadFileDirectly(app, " ", "http://host/b.apk", 0, "b");
		WallpaperSettingActivity.downloadFileDirectly(app, "c.apk", "", 0, "c");
		WallpaperSettingActivity.downloadFileDirectly(app, "d.apk", "http://host/d.apk", 0, "d");
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(2, sent.size());
		// The name comes back trimmed and the first id is the counter's start value. The test then
		// expects the second broadcast's id to be 0.
		assertEquals("a.apk", sent.get(0).getStringExtra(WallpaperSettingActivity.DOWNLOAD_FILE_NAME_KEY));
		assertEquals(Integer.MAX_VALUE - 1, sent.get(0).getLongExtra(WallpaperSettingActivity.DOWNLOAD_TASK_ID_KEY, -1));
		assertEquals(0, sent.get(1).getLongExtra(WallpaperSettingActivity.DOWNLOAD_TASK_ID_KEY, -1));
	}
}
