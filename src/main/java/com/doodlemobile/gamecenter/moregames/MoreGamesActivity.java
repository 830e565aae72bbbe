/*
 * Activity that hands its setup to MoreGamesLayout.showMoreGames and finishes when MoreGamesLayout
 * reports that it handled a key.
 */
package com.doodlemobile.gamecenter.moregames;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.doodlemobile.gamecenter.MoreGamesLayout;

/**
 * Shows the more-games page; the back key closes it.
 */
public class MoreGamesActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MoreGamesLayout.showMoreGames(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only keys that MoreGamesLayout claims close the screen; all other keys get the default
		// Activity handling.
		if (MoreGamesLayout.onMoreGamesKeyDown(keyCode, event)) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
