/*
 * Fetches a JSON list of featured games from a URL held in preferences. It caches each game's
 * feature image on the SD card or in internal storage, and hands out one game whose package is not
 * installed. getDataCenterOneFeatureGame starts a background download and, in the same call,
 * parses whatever an earlier download left in mResult, so calls made before any download finishes
 * return null. The static list, mImage and gameListIndex are shared by all callers, and
 * gameListIndex persists so that successive calls rotate through the list.
 */
package com.doodlemobile.gamecenter.featuregames;

import android.content.Context;
import android.content.pm.PackageManager;

import com.doodlemobile.gamecenter.net.DFetchManager;
import com.doodlemobile.gamecenter.utils.DBase64;
import com.doodlemobile.gamecenter.utils.DFillPro;
import com.doodlemobile.gamecenter.utils.DGlobalPrefences;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DFeatureGameDataCenter {
	
	/**
	 * Written by the download thread and read by the calling thread, hence volatile.
	 */
	private static volatile String mResult = null;
	/**
	 * Scratch buffer for the entry being parsed: isImageExist fills it from the cache, and parse
	 * may replace it with downloaded bytes.
	 */
	private static byte[] mImage = null;
	private static ArrayList<DFeatureGame> gDataCenterGameList = new ArrayList<DFeatureGame>();
	
	/**
	 * Kept between calls and may point past the end after the list shrinks, so the lookup loop
	 * wraps it back to 0.
	 */
	private static int gameListIndex = 0;
	
	/**
	 * Reads the whole response line by line, joining lines without separators. On any exception it
	 * returns false and leaves mResult unchanged.
	 */
	private static boolean sendRequestDataCenter() {
		boolean ret = false;
		try {
			String urlp = DGlobalPrefences.getDataCenterFeatureFileName();
			String resultData = "";
			URL url = new URL(urlp);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStreamReader httpISR = new InputStreamReader(
					connection.getInputStream());
			BufferedReader httpBR = new BufferedReader(httpISR);
			String inputLine = "";
			while ((inputLine = httpBR.readLine()) != null) {
				resultData += inputLine;
			}
			httpISR.close();
			connection.disconnect();
			mResult = resultData;
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
	
	/**
	 * The JSONArray is built before the list is cleared, so an unparseable response keeps the old
	 * list. A missing key in a later entry leaves a partly rebuilt list and returns false.
	 */
	private static boolean parse( String result, Context context )
	{
		boolean isParseOK = false;
		try
		{
			JSONArray jsonArray = new JSONArray(result);
			gDataCenterGameList.clear();
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject oj = (JSONObject)jsonArray.get(i);
				String gamename = (String) oj.get("gamename");
				String companyname = (String) oj.get("companyname");
				String marketuri = (String)oj.get("marketuri");
				String featureuri = (String) oj.get("featureuri");
				
				
				// An image is downloaded only on a cache miss, and is saved only when non-empty.
				if (!isImageExist(featureuri, context)) {
					mImage = DFetchManager.getImageFromNet(featureuri);
					if( mImage != null && mImage.length != 0 )
					{
						try
						{
							// The file name is the Base64 of the URL bytes, the same name
							// isImageExist looks up, so the next parse finds it.
							String imageName = new String( DBase64.encode( featureuri.getBytes() ) );
							if( DFillPro.SDCard.hasSDCard() )
							{
								DFillPro.SDCard.saveFile( imageName, mImage );
							}
							else
							{
								DFillPro.innerPhone.saveFile( imageName, mImage, context );
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			
				// Entries whose image could neither be read nor downloaded are skipped.
				if (mImage != null) {
					gDataCenterGameList.add(new DFeatureGame(companyname, gamename, marketuri, featureuri, mImage));
				}
			}
			isParseOK = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			isParseOK = false;
		}
		return isParseOK;
	}
	
	/**
	 * Clearing mImage first keeps the previous entry's image from carrying over. A zero-length SD
	 * card file is deleted so it gets downloaded again.
	 */
	private static boolean isImageExist(String url, Context context) {
		boolean ret = false;
		try {
			mImage = null;
			String imageName = new String(DBase64.encode(url.getBytes()));
			if (DFillPro.SDCard.hasSDCard()) {
				mImage = DFillPro.SDCard.getFile(imageName);
				if (mImage != null && mImage.length == 0) {
					DFillPro.SDCard.deleteFile(imageName);
					mImage = null;
				}
			} else {
				mImage = DFillPro.innerPhone.getFile(imageName, context);
			}

			if (mImage == null || mImage.length <= 0) {
				ret = false;
			} else {
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
	
	/**
	 * The result is ignored; the stored response is picked up by the next
	 * getDataCenterOneFeatureGame call.
	 */
	private static class DownRunnable implements Runnable
	{
		public void run()
		{
			sendRequestDataCenter();
		}
	}
	
	
	/**
	 * Only NameNotFoundException means "not installed"; other exceptions propagate to the caller.
	 */
	public static boolean isPackageUnInstall(Context context, String pkgName)
	{
		boolean isUninstall = true;
		try
		{
			PackageManager manager = context.getPackageManager();
			manager.getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
			isUninstall = false;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			isUninstall = true;
		}
		return isUninstall;
	}
	
	/**
	 * Returns the live static list, which the next parse clears and refills.
	 */
	public static ArrayList<DFeatureGame> getGameList() {
		return gDataCenterGameList;
	}
	
	public static DFeatureGame getDataCenterOneFeatureGame(Context context) {
		try
		{	
			new Thread(new DownRunnable()).start();
			if (mResult != null)
			{
				if (parse(mResult, context))
				{
					if (gDataCenterGameList.size() <= 0) {
						return null;
					}
					
					// Makes at most one pass of list-size checks starting at gameListIndex, for
					// example with 3 games and index 2: it checks 2, then wraps to 0, then checks
					// 1. The index is not advanced on a hit, so the same game is returned until it
					// gets installed.
					for (int i = 0; i < gDataCenterGameList.size(); i++)
					{
						if (gameListIndex >= gDataCenterGameList.size()) {
							gameListIndex = 0;
						}
						
						String pkgName = gDataCenterGameList.get(gameListIndex).mMarketUri.split("=")[1];
						if (isPackageUnInstall(context, pkgName)) {
							return gDataCenterGameList.get(gameListIndex);
						} else {
							gameListIndex++;
						}
						
					}
				} else {
					return null;
				}
			} else {
				return null;
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
