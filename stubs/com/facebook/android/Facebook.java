package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Stand-in for the Facebook sign-in and sharing service: authorize signs in at once, and a
 * dialog is a plain dialog with the post's caption and description.
 */
public class Facebook {
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private boolean mSessionValid = false;

	/**
	 * appId is ignored here. The Facebook SDK throws IllegalArgumentException on a null appId, and
	 * this stub does not.
	 */
	public Facebook(String appId) {
	}

	public boolean isSessionValid() {
		return mSessionValid;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		mSessionValid = true;
		listener.onComplete(new Bundle());
	}

	public void dialog(Context context, String action, final Bundle parameters, final DialogListener listener) {
		new AlertDialog.Builder(context)
				.setTitle(parameters.getString("caption"))
				.setMessage(parameters.getString("description"))
				.setPositiveButton("Close", null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						listener.onComplete(parameters);
					}
				})
				.show();
	}
}
