/*
 * Inflates a layout found by name at runtime, then fills its image and name from one featured game
 * that DFeatureGameDataCenter supplies for the context. The view's tag is read once in the
 * constructor and becomes mLocation. The constructor asks for a game, and the view asks again
 * whenever it becomes shown while it still holds none; once a game is held it is never replaced.
 * getIntent needs a game, so callers check getFeatureGame first.
 */
package com.doodlemobile.gamecenter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.doodlemobile.gamecenter.featuregames.DFeatureGame;
import com.doodlemobile.gamecenter.featuregames.DFeatureGameDataCenter;

/**
 * Shows one featured game, its image and name. The layout's tag names where the view is shown.
 */
public class FeatureView extends RelativeLayout {
	public String mLocation = null;
	private DFeatureGame mFeatureGame = null;
	private ImageView mImage = null;
	private TextView mName = null;

	public FeatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final String packageName = context.getPackageName();
		Resources res = context.getResources();
		// Layout and ids are resolved by name in the host app's package rather than through a
		// compiled R class.
		LayoutInflater.from(context).inflate(res.getIdentifier("dm_featureview_layout", "layout", packageName), this);
		mImage = (ImageView) findViewById(res.getIdentifier("feature_image", "id", packageName));
		mName = (TextView) findViewById(res.getIdentifier("feature_gamename", "id", packageName));
		// A view without a tag gets the string "null", because String.valueOf of a null object
		// returns "null".
		mLocation = String.valueOf(getTag());
		loadFeatureGame();
	}

	// The first request only starts the download, so a view shown without a game asks again.
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// mImage stays null until the constructor has found the child views, so visibility calls
		// made earlier are skipped.
		if (mImage != null && mFeatureGame == null && isShown()) {
			loadFeatureGame();
		}
	}

	private void loadFeatureGame() {
		mFeatureGame = DFeatureGameDataCenter.getDataCenterOneFeatureGame(getContext());
		if (mFeatureGame != null) {
			// decodeByteArray returns null for bytes that are not an image, and
			// setImageBitmap(null) leaves the ImageView empty.
			mImage.setImageBitmap(BitmapFactory.decodeByteArray(mFeatureGame.mImage, 0, mFeatureGame.mImage.length));
			mName.setText(mFeatureGame.mGameName);
		}
	}

	public DFeatureGame getFeatureGame() {
		return mFeatureGame;
	}

	public Intent getIntent() {
		// Needs a loaded game, because mFeatureGame is dereferenced without a check.
		return new Intent(Intent.ACTION_VIEW, Uri.parse(mFeatureGame.mMarketUri));
	}
}
