package com.elrilia.nextlauncher.liverpaper.down;

import android.content.Context;

import com.elrilia.nextlauncher.liverpaper.pumpkings.Constant;
import com.evrotia.livewallpaper.setting.WallpaperSettingActivity;

public class DownloadUtil {
	/**
	 * Opens the launcher's page in the channel's store, through the settings screen's market
	 * code, which only uses the context it is given.
	 */
	public static void forwardToDownloadLauncher(Context context) {
		new WallpaperSettingActivity().gotoMarketDetail(context, Constant.NEXTLAUNCHER_PACKAGE_NAME);
	}
}
