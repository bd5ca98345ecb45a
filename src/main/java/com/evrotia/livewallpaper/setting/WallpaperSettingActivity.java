/*
 * Drives the live wallpaper's settings screen. onCreate inflates the layout, wires one Clk
 * listener to the download, rate, follow-us and get-more views, builds a row of recommended apps
 * and loads the bat-fly checkbox from SettingDataInstance. Store links depend on a channel id read
 * from the uid string resource: 201 selects the Amazon store and any other value the Google Play
 * store. gotoDownloadApp checks the network first, then opens the store detail page or a browser
 * page. Checkbox changes come back through onValueChange, which writes the new flag to both
 * SettingDataInstance and PreferenceManager.
 */
package com.evrotia.livewallpaper.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrilia.nextlauncher.liverpaper.down.DownloadUtil;
import com.elrilia.nextlauncher.liverpaper.pumpkings.Constant;
import com.elrilia.nextlauncher.liverpaper.pumpkings.R;

public class WallpaperSettingActivity extends Activity implements View.OnClickListener,
		OnValueChangeListener {
	/**
	 * Channel ids compared with the parsed uid resource; 200 is also the fallback when the uid is
	 * not a number.
	 */
	private static final int CHANEL_ID = 200;
	private static final int AMAZON_CHANEL_ID = 201;
	private static final String GOOGLE_PACKAGE = "com.android.vending";
	private static final String AMAZON_PACKAGE = "com.amazon.venezia";
	/**
	 * Search term that getMore passes to gotoMarketSearch.
	 */
	public static final String MORE_WALLPAPER_SEARCH = "com.elrilia.nextlauncher.liverpaper";
	public static final String APP_SEARCH = "https://play.google.com/store/search?q=";
	public static final String AMAZON_APP_SEARCH = "http://www.amazon.com/gp/mas/dl/android?s=";
	public static final String APP_DETAIL = "market://details?id=";
	public static final String BROWSER_APP_DETAIL = "https://play.google.com/store/apps/details?id=";
	public static final String AMAZON_APP_DETAIL = "http://www.amazon.com/gp/mas/dl/android?p=";
	public static final String NEXT_LAUNCHER_PACKAGE = "com.elrilia.nextlauncher";

	private DeskSettingItemCheckBoxView mOpenBatFlySetting;

	private LinearLayout mRecommendAppLayout;
	/**
	 * Built once when the class loads, from the external storage root; downloadFileDirectly
	 * appends the trimmed apk name to it.
	 */
	private static final String DOWNLOAD_DIRECTORY_PATH = Environment.getExternalStorageDirectory()
			+ "/NextLauncher_Data/download/";
	/**
	 * Shared by every instance; downloadFileDirectly hands out its current value and then
	 * increments it.
	 */
	private static int sDownloadId = 0;
	public static final String DOWNLOAD_TASK_ID_KEY = "download_task_id_key";
	public static final String DOWNLOAD_FILE_NAME_KEY = "download_file_name_key";
	public static final String DOWNLOAD_URL_KEY = "download_url_key";
	public static final String DOWNLOAD_ALREADY_PERCENT_KEY = "download_already_percent_key";
	public static final String DOWNLOAD_SAVE_FILE_PATH_KEY = "download_save_file_path_key";
	public static final String DOWNLOAD_PACKAGE_NAME_KEY = "download_package_name_key";
	public static final String ACTION_DOWNLOAD_START = "com.elrilia.nextlauncher.download.DownloadBrocastReceiver.DOWNLOAD_START";
	private RelativeLayout mDownload;
	private RelativeLayout mRate;
	private RelativeLayout mFollowUs;
	private TextView mMoreWallpaper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		
		mDownload = (RelativeLayout) findViewById(R.id.setting_download);
		mRate = (RelativeLayout) findViewById(R.id.setting_rate);
		mFollowUs = (RelativeLayout) this.findViewById(R.id.setting_follow_us);
		mMoreWallpaper = (TextView) findViewById(R.id.sett_conf_get_more_id);
		mRecommendAppLayout = (LinearLayout) findViewById(R.id.sett_conf_more_ly_id);
		// A single Clk handles all four views and tells them apart by view id, so each view must
		// keep the id its case expects.
		Clk listenner = new Clk();
		mDownload.setOnClickListener(listenner);
		mRate.setOnClickListener(listenner);
		mFollowUs.setOnClickListener(listenner);
		mMoreWallpaper.setOnClickListener(listenner);
		initRecommendAppLayout();
		
		initSettingParams();
	}

	private void getMore(){
		gotoMarketSearch(this, MORE_WALLPAPER_SEARCH);
	}
	
	private void initRecommendAppLayout() {
		// The two arrays are read in parallel by index, so app_pkg_name needs at least as many
		// entries as app_icon_id, or appPkgs[i] goes out of bounds.
		String[] appIcons = getResources().getStringArray(R.array.app_icon_id);
		String[] appPkgs = getResources().getStringArray(R.array.app_pkg_name);
		LayoutInflater inflater = LayoutInflater.from(this);
		String defPackage = getPackageName();
		for (int i = 0; i < appIcons.length; i++) {

			// Icon entries are drawable names, turned into resource ids at run time within this
			// app's own package.
			int resId = getResources().getIdentifier(appIcons[i], "drawable", defPackage);
			final String pkgName = appPkgs[i];

			FrameLayout parentLayout = (FrameLayout) inflater.inflate(
					R.layout.recommend_app_grid_item, null);
			ImageView appImageView = (ImageView) parentLayout.findViewById(R.id.appImageView);
			appImageView.setImageResource(resId);
			ImageView fakeImageView = (ImageView) parentLayout.findViewById(R.id.fakeImageView);
			fakeImageView.setImageResource(resId);
			FrameLayout clickLayout = (FrameLayout) parentLayout.findViewById(R.id.clickLayout);
			// The package name is stored in the view's tag and read back by mOnAppClickListener
			// when the item is tapped.
			clickLayout.setTag(pkgName);
			clickLayout.setOnClickListener(mOnAppClickListener);

			LinearLayout.LayoutParams appParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// Weight 1 on every item splits the row's width evenly among the apps.
			appParams.leftMargin = 10;
			appParams.weight = 1;
			mRecommendAppLayout.addView(parentLayout, appParams);
		}

	}

	private View.OnClickListener mOnAppClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String pkgName = (String) v.getTag();
			// The application context is passed here, which is why the store and browser intents
			// carry FLAG_ACTIVITY_NEW_TASK.
			gotoDownloadApp(getApplicationContext(), pkgName, null, null);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * With no connected network, only a toast is shown. Channels 200 and 201 both open the store
	 * detail page, because gotoMarketDetail picks the store itself. Any other channel with a null
	 * downUrl, as from both callers here, opens the Play detail page in a browser: package p gives
	 * BROWSER_APP_DETAIL + p.
	 */
	public void gotoDownloadApp(Context context, String pkgName, String downUrl, String apkName) {
		if (!isNetworkOK(context)) {
			Toast.makeText(context, R.string.networkunavailible, Toast.LENGTH_SHORT).show();
		} else {
			if (getChannelId(context) == CHANEL_ID) {
				gotoMarketDetail(context, pkgName);

			} else if (getChannelId(context) == AMAZON_CHANEL_ID) {
				gotoMarketDetail(context, pkgName);

			} else {
				if (downUrl != null) {
					if (isCanUseSdCard()) {

					} else {
						Toast.makeText(context, R.string.sdcard_cannot_use, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					gotoBrowser(context, BROWSER_APP_DETAIL + pkgName);
				}
			}
		}
	}

	/**
	 * Opens the store's search for the given term when the channel's store app is installed, and
	 * shows an install hint otherwise. Only channel 201 uses the Amazon search URL; every other
	 * channel id uses the Play search.
	 */
	public void gotoMarketSearch(Context context, String pkgName) {
		if (isMarketExist(context)) {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			if (getChannelId(context) == AMAZON_CHANEL_ID) {
				marketIntent.setPackage(AMAZON_PACKAGE);
				marketIntent.setData(Uri.parse(AMAZON_APP_SEARCH + pkgName));
			} else {
				marketIntent.setPackage(GOOGLE_PACKAGE);
				marketIntent.setData(Uri.parse(APP_SEARCH + pkgName));
			}
			// Needed when context is not an Activity, because starting an activity from another
			// kind of context without this flag throws.
			marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(marketIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(context, R.string.mark_cannot_use, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (getChannelId(context) == AMAZON_CHANEL_ID) {
				Toast.makeText(context, R.string.install_amasonmarket_tips, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(context, R.string.install_google_play, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Returns true only when a context is given, the connectivity service exists and its active
	 * network reports connected; every other case gives false.
	 */
	public boolean isNetworkOK(Context context) {
		boolean result = false;
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				if (networkInfo != null) {
					if (networkInfo.isConnected()) {
						result = true;
					}
				} else {
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Parses the uid string resource as an int. A value of "201" yields 201; a non-numeric value
	 * is logged and the default 200 is returned, so a bad uid behaves like the Play channel.
	 */
	public int getChannelId(Context context) {
		int id = CHANEL_ID;
		String uid = getUid(context);
		try {
			id = Integer.parseInt(uid);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return id;
	}

	public String getUid(Context context) {
		return context.getResources().getString(R.string.uid);
	}

	public boolean gotoMarketDetail(Context context, String uriString) {
		boolean ret = false;
		if (isMarketExist(context)) {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);

			if (getChannelId(context) == AMAZON_CHANEL_ID) {
				marketIntent.setPackage(AMAZON_PACKAGE);
				marketIntent.setData(Uri.parse(AMAZON_APP_DETAIL + uriString));
			} else {
				marketIntent.setPackage(GOOGLE_PACKAGE);
				marketIntent.setData(Uri.parse(APP_DETAIL + uriString));
			}
			marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(marketIntent);
				ret = true;
			} catch (ActivityNotFoundException e) {
				Toast.makeText(context, R.string.mark_cannot_use, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			if (getChannelId(context) == AMAZON_CHANEL_ID) {
				Toast.makeText(context, R.string.install_amasonmarket_tips, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(context, R.string.install_playmarket_tips, Toast.LENGTH_SHORT)
						.show();
			}
		}
		return ret;
	}

	/**
	 * A channel id other than 200 or 201 falls to the default branch and keeps the Play package,
	 * so this check matches the store that gotoMarketDetail and gotoMarketSearch target.
	 */
	public boolean isMarketExist(Context context) {
		String marketString = GOOGLE_PACKAGE;
		// 判断channelId
		switch (getChannelId(context)) {
			case CHANEL_ID :
				marketString = GOOGLE_PACKAGE;
				break;
			case AMAZON_CHANEL_ID :
				marketString = AMAZON_PACKAGE;
				break;
			default :
				break;
		}
		return isAppExist(context, marketString);
	}

	/**
	 * Checks installation by building a context for the package; a missing package throws
	 * NameNotFoundException, which leaves the result false.
	 */
	public boolean isAppExist(Context context, String packageName) {
		boolean result = false;
		try {
			context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
			result = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean isCanUseSdCard() {
		try {
			// Only the mounted state counts; read-only or removed storage returns false.
			return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Does nothing unless a context is given and both apkName and url are non-blank. Instead of
	 * downloading here, it broadcasts ACTION_DOWNLOAD_START with the task id, file name, url, save
	 * path and package name for a receiver to act on.
	 */
	public static void downloadFileDirectly(Context context, String apkName, String url, long id,
			String pkgName) {
		if (context != null && apkName != null && !"".equals(apkName.trim()) && url != null
				&& !"".equals(url.trim())) {
			long currentId = sDownloadId++;
			// Keeps ids within int range: once the id Integer.MAX_VALUE - 1 is handed out, the
			// counter reaches Integer.MAX_VALUE and restarts at 0, so the next id is 0.
			if (sDownloadId >= Integer.MAX_VALUE) {
				sDownloadId = 0;
			}
			String fileName = apkName.trim();
			String saveFilePath = DOWNLOAD_DIRECTORY_PATH + fileName;

			Intent intent = new Intent();
			intent.setAction(ACTION_DOWNLOAD_START);
			intent.setData(Uri.parse("download://"));
			intent.putExtra(DOWNLOAD_TASK_ID_KEY, currentId);
			intent.putExtra(DOWNLOAD_FILE_NAME_KEY, fileName);
			intent.putExtra(DOWNLOAD_URL_KEY, url);
			intent.putExtra(DOWNLOAD_SAVE_FILE_PATH_KEY, saveFilePath);
			intent.putExtra(DOWNLOAD_PACKAGE_NAME_KEY, pkgName);
			context.sendBroadcast(intent);
		}
	}

	public static void gotoBrowser(Context context, String uriString) {
		// Null or blank input is ignored, and a missing browser is logged rather than thrown.
		if (context != null && uriString != null && !"".equals(uriString.trim())) {
			Uri uri = Uri.parse(uriString);
			if (uri != null) {
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(it);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Dispatches clicks by view id; ids with no case are ignored.
	 */
	public class Clk implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.setting_download :
					DownloadUtil.forwardToDownloadLauncher(getApplicationContext());
					break;
				case R.id.setting_rate :
					// Passes this app's own package, so rating opens this app's store page.
					gotoDownloadApp(
							WallpaperSettingActivity.this,
							getPackageName(),
							null,
							null
							);
					break;
				case R.id.setting_follow_us :
					followUs();
					break;
					
				case R.id.sett_conf_get_more_id:
					getMore();
					break;
				default :
					break;

			}
		}

	}

	public void followUs() {
		String url = "http://social.example/follow";
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		// Goes through saveStartActivity so that a device with no handler for the link does not
		// crash the screen.
		saveStartActivity(it);
	}

	/**
	 * save start activity
	 * @param intent
	 */
	public void saveStartActivity(Intent intent) {
		// Any exception from startActivity is logged and swallowed, so callers get no signal that
		// nothing opened.
		try {
			super.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Must run after setContentView, because it looks up the checkbox in the inflated layout.
	 */
	private void initSettingParams() {
		mOpenBatFlySetting = (DeskSettingItemCheckBoxView) findViewById(R.id.setting_open_bat_fly_id);
		mOpenBatFlySetting.setOnValueChangeListener(this);
		// The stored value is cast to Boolean, so the OPEN_BAT_FLY entry must hold a Boolean.
		boolean value = (Boolean) SettingDataInstance.getInstance().getValue(Constant.OPEN_BAT_FLY);
		mOpenBatFlySetting.setChecked(value);
		
	}

	@Override
	public boolean onValueChange(DeskSettingItemBaseView baseView, Object value) {
		boolean valueB = (Boolean) value;
		SettingDataInstance setInstance = SettingDataInstance.getInstance();
		// The flag is written both to the shared SettingDataInstance and to PreferenceManager
		// under the same key, so both stores hold the same value.
		setInstance.putValue(Constant.OPEN_BAT_FLY, valueB);
		PreferenceManager.getInstance().putBoolean(Constant.OPEN_BAT_FLY, valueB);
		mOpenBatFlySetting.setChecked(valueB);
		return false;
	}

	@Override
	public boolean onSeekBarValueChange(DeskSettingItemBaseView baseView, Object value) {
		return false;
	}
}
