/*
 * Records the host app's context and package when an activity starts, builds DGlobalPrefences from
 * that activity, and writes session and event lines to the Android log under one tag. onCreate has
 * to run before getInstalledAllDMPkgName or getDMAppVersion, because both read the static context
 * and package that it stores, and until then gContext is null.
 */
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.doodlemobile.gamecenter.utils.DGlobalPrefences;

import java.util.List;

/**
 * Entry point of the game-center library: keeps the app's package, sets up DGlobalPrefences and
 * writes the session and the events to the log.
 */
public class DoodleMobileAnaylise {
	private static final String TAG = "DoodleMobileAnaylise";
	private static final String DM_PACKAGE_PREFIX = "com.doodlemobile";

	public static String gPackageName = null;
	// 1 for apps, any other value for games
	public static int gAppType = 0;

	private static Context gContext = null;
	/**
	 * Only onCreate sets this, and nothing here clears it; onStop leaves it true.
	 */
	private static boolean gIsInitialized = false;

	public static void onCreate(Activity activity) {
		gContext = activity.getApplicationContext();
		gPackageName = activity.getPackageName();
		new DGlobalPrefences(activity);
		gIsInitialized = true;
		Log.i(TAG, "session start " + gPackageName);
	}

	public static void onStop(Context context) {
		Log.i(TAG, "session end " + gPackageName);
	}

	public static boolean getIsInitialized() {
		return gIsInitialized;
	}

	public static void logEvent(int type, String name, String action, String location, boolean immediately) {
		// The four values are joined with spaces. For example, type 16, name "Penalty Hero",
		// action "Clicks" and location "dialog" give "event 16 Penalty Hero Clicks dialog".
		Log.i(TAG, "event " + type + " " + name + " " + action + " " + location);
	}

	public static String getInstalledAllDMPkgName() {
		StringBuffer sb = new StringBuffer();
		List<PackageInfo> packages = gContext.getPackageManager().getInstalledPackages(0);
		for (PackageInfo packageInfo : packages) {
			if (packageInfo.packageName.startsWith(DM_PACKAGE_PREFIX)) {
				// The separator goes only between matches. Packages a and b give "a=b", and no
				// match gives an empty string; the order follows the package manager's list.
				if (sb.length() > 0) {
					sb.append("=");
				}
				sb.append(packageInfo.packageName);
			}
		}
		return sb.toString();
	}

	public static int getDMAppVersion() {
		try {
			// Any exception gives -1, including the NullPointerException thrown when onCreate has
			// not yet set gContext.
			return gContext.getPackageManager().getPackageInfo(gPackageName, 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
