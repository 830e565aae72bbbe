/*
 * Checks for a connected active network, and offers a dialog that can open the system wireless
 * settings.
 */
package com.doodlemobile.gamecenter.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class DNetWorkStatus {
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and a missing active network both lead to false.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void OpenNetWorkDialog(final Activity activity) {
		// The activity has to be able to show a dialog. "Settings" starts the wireless settings
		// screen, and "Close" has no listener, so it only dismisses.
		new AlertDialog.Builder(activity)
				.setTitle("No Network")
				.setMessage("No network is available. Please check your network settings.")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				})
				.setNegativeButton("Close", null)
				.show();
	}
}
