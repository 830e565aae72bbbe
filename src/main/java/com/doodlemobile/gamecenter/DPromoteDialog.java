/*
 * Shows a promote dialog for one featured game, built from a layout and views looked up by name in
 * the host app's package at runtime. The FeatureView found in onCreate supplies the game, its
 * location label and the launch intent. The OK button logs a click, starts that intent and closes;
 * cancel just closes. show and onWindowFocusChanged dismiss the dialog again when there is no
 * network, no game list entry or no chosen game, and show also checks a stored pop-up rule.
 */
package com.doodlemobile.gamecenter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.doodlemobile.gamecenter.featuregames.DFeatureGameDataCenter;
import com.doodlemobile.gamecenter.net.DNetWorkStatus;
import com.doodlemobile.gamecenter.utils.DGlobalPrefences;
import com.flurry.android.FlurryAgent;

public class DPromoteDialog extends Dialog {
	Context mContext = null;
	FeatureView mFeatureView = null;
	public DPromoteDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final String packageName = mContext.getPackageName();
			// getIdentifier resolves resources by name and returns 0 when none exists, so the host
			// app must ship dm_promote_dialog, featureview, dm_dialog_ok and dm_dialog_cancel.
			final int dm_promote_dialog_res = mContext.getResources().getIdentifier("dm_promote_dialog", "layout", packageName);
			RelativeLayout res = (RelativeLayout)inflater.inflate(dm_promote_dialog_res, null);
			int feature_view_id = mContext.getResources().getIdentifier("featureview", "id", packageName);
			mFeatureView = (FeatureView)res.findViewById(feature_view_id);
			setContentView(res);	
			int dm_dialog_ok = mContext.getResources().getIdentifier("dm_dialog_ok","id",packageName);
			findViewById(dm_dialog_ok).setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// The click is logged under event code 16 and to Flurry before launching, so
					// it is counted even if the launch fails.
					Intent intent = mFeatureView.getIntent();
					DoodleMobileAnaylise.logEvent(16, 
							mFeatureView.getFeatureGame().mGameName,
							"Clicks",
							mFeatureView.mLocation,false);
		        	FlurryAgent.onEvent(mFeatureView.getFeatureGame().mGameName+" clicks "+mFeatureView.mLocation);				
					try {
						mContext.startActivity(intent);	
					} catch (Exception e) {
						Toast toast = Toast.makeText(mContext, "Market Not Work", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					dismiss();
				}
			});
			int dm_dialog_cancel = mContext.getResources().getIdentifier("dm_dialog_cancel", "id", packageName);
			findViewById(dm_dialog_cancel).setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						dismiss();
					}
			});
	}
	@Override
	public void show()
	{ 
		// super.show runs onCreate on first show, so mFeatureView is set before the checks below;
		// a failing check dismisses the dialog right after it appears.
		super.show();
		Log.w("feature dialog", " size = "+DFeatureGameDataCenter.getGameList().size());
		
		long today = System.currentTimeMillis();
		if(!DNetWorkStatus.isNetworkAvailable(getContext())){
			Log.w("FeatureDialog", "No Suitble Game1 !");
			dismiss();
		} else if (DFeatureGameDataCenter.getGameList().size() == 0) {
			Log.w("FeatureDialog", "No Suitble Game2 !");
			dismiss();
		} else if (mFeatureView.getFeatureGame() == null) {
			Log.w("FeatureDialog", "No Suitble Game3 !");
			dismiss();
		}  else{
			// Only reached when all three checks pass; the current time and true go to the stored
			// rule, and a false result closes the dialog.
			if(!DGlobalPrefences.shouldPopPromoteDialog(today, true)){
				Log.w("FeatureDialog", "FeatureDialog has already shown today ! ");
				dismiss();
			}
		}
	}
	
	public void onWindowFocusChanged(boolean hasFocus)
	{ 		
		super.onWindowFocusChanged(hasFocus);
		// Rechecks the same three conditions while visible, but not the stored rule, so the dialog
		// closes if the network drops or the game goes away.
		if(this.isShowing()){
			if(!DNetWorkStatus.isNetworkAvailable(getContext())){
				dismiss();
			} else if (DFeatureGameDataCenter.getGameList().size() == 0) {
				dismiss();
			} else if (mFeatureView.getFeatureGame() == null) {
				dismiss();
			}	
		}
	}
}
