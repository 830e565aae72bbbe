package com.doodlemobile.gamecenter.featuregames;

/**
 * One featured game of the data-center list, with its downloaded image.
 */
public class DFeatureGame {
	public String mCompanyName;
	public String mGameName;
	public String mMarketUri;
	public String mFeatureUri;
	public byte[] mImage;

	/**
	 * Keeps the array as given; no copy is made.
	 */
	public DFeatureGame(String companyName, String gameName, String marketUri, String featureUri, byte[] image) {
		mCompanyName = companyName;
		mGameName = gameName;
		mMarketUri = marketUri;
		mFeatureUri = featureUri;
		mImage = image;
	}
}
