/*
 * Keeps app settings in static fields backed by the ".dmgames_prefs" SharedPreferences. The
 * constructor must run first with a non-null Context. It stores that Context, which every setter
 * and getFullScreenGame use, and loads each stored value into its field, falling back to null, -1
 * or the default feature file name. Getters return only the cached fields. Each setter updates its
 * field and commits the same key at once, so the cache and storage stay in step. The full-screen
 * game is kept as a JSON string and parsed lazily.
 */
package com.doodlemobile.gamecenter.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.doodlemobile.gamecenter.fullscreen.DFullScreenGame;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class DGlobalPrefences {
	private final static String TAG="DGlobalPrefences";
	private static final String mIsFirstOpenString="isfirstopen";
	private static final String mFeatureFileNameString="featurefilename";
	private static final String mGameNameString="gamename";
	private static final String mCompanyNameString="companyname";
	private static final String mImageuriString="imageuri";
	private static final String mMarketuriString="marketuri";
	private static final String mAppVersionCodeString="appversioncode";
	private static final String mAppVersionNameString="appversionname";
	private static final String mMoreGamesCacheTimeString="moregamescachetime";
	private static final String mFullScreenGameString="fullscreengame";
	private static final String mPromoteDialogDayString="promotedialogday";
	private static final String DEFAULT_FEATURE_FILE_NAME="https://cdn.example/feature1";
	
	/**
	 * Set only by the constructor. Setters called before it use a null Context and throw
	 * NullPointerException.
	 */
	private static Context mContext=null;
	private static boolean mIsFirstOpen=true;
	/**
	 * The default feature file name, until setDataCenterFeatureFileName stores another value.
	 */
	private static String mDataCenterFeatureFileName=DEFAULT_FEATURE_FILE_NAME;
	private static String mGameName=null;
	private static String mCompanyName=null;
	private static String mImageuri=null;
	private static String mMarketuri=null;
	private static Integer mAppVersionCode=-1;
	private static String mAppVersionName=null;
	/**
	 * Stays -1 until a cache time has been stored.
	 */
	private static long mMoreGamesCacheTime=-1;
	private static DFullScreenGame mFullScreenGame=null;
	
	public DGlobalPrefences(Context context) {
		if(context==null){
			Log.w(TAG, "context is null in DGlobalPrefences");
			// With a null Context nothing is loaded, and the static fields keep whatever values
			// they already had.
			return;
		}
		try{
			mContext=context;
			
			// The stored flag is read first and only then saved as false, so mIsFirstOpen stays true
			// for the whole of the very first launch.
			SharedPreferences spref=mContext.getSharedPreferences(".dmgames_prefs", Context.MODE_PRIVATE);
			mIsFirstOpen=spref.getBoolean(mIsFirstOpenString, true);
			if (getIsFirstOpen()) {
				// commit writes synchronously. Its boolean result is ignored here and in every
				// other write in this class.
				spref.edit().putBoolean(mIsFirstOpenString, false).commit();
			}
			
			mDataCenterFeatureFileName=spref.getString(mFeatureFileNameString, DEFAULT_FEATURE_FILE_NAME);
			mGameName=spref.getString(mGameNameString, null);
			mCompanyName=spref.getString(mCompanyNameString, null);
			mImageuri=spref.getString(mImageuriString, null);
			mMarketuri=spref.getString(mMarketuriString, null);
			// -1 stands for a version code that was never stored.
			mAppVersionCode=spref.getInt(mAppVersionCodeString, -1);
			mAppVersionName=spref.getString(mAppVersionNameString, null);
			mMoreGamesCacheTime=spref.getLong(mMoreGamesCacheTimeString, -1);
			// getFullScreenGame reads storage only while the field is null, so a game cached
			// earlier in the process is kept rather than reloaded.
			mFullScreenGame=getFullScreenGame();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The new value lasts for the rest of this process and is what the constructor reads back on
	 * the next start.
	 */
	public static void setIsFirstOpen(boolean isFirstOpen) {
		SharedPreferences spref=mContext.getSharedPreferences(".dmgames_prefs", Context.MODE_PRIVATE);
		mIsFirstOpen=isFirstOpen;
		spref.edit().putBoolean(mIsFirstOpenString, mIsFirstOpen).commit();
	}

	public static boolean getIsFirstOpen() {
		return mIsFirstOpen;
	}

	public static void setDataCenterFeatureFileName(String dataCenterFeatureFileName) {
		SharedPreferences spref=mContext.getSharedPreferences(".dmgames_prefs", Context.MODE_PRIVATE);
		mDataCenterFeatureFileName=dataCenterFeatureFileName;
		spref.edit().putString(mFeatureFileNameString, mDataCenterFeatureFileName).commit();
	}

	public static String getDataCenterFeatureFileName() {
		return mDataCenterFeatureFileName;
	}

	public static String getGameName() {
		return mGameName;
	}

	public static void setGameName(String gameName) {
		SharedPreferences spref=mContext.getSharedPreferences(".dmgames_prefs", Context.MODE_PRIVATE);
		mGameName = gameName;
		spref.edit().putString(mGameNameString, mGameName).commit();
	}

	public static String getCompanyName() {
		return mCompanyName;
	}

	public static void setCompanyName(String companyName) {
		SharedPreferences spref=mContext.getSharedPreferences(".dmgames_prefs", Context.MODE_PRIVATE);
		mCompanyName = companyName;
		spref.edit().putString(mCompanyNameString, mCompanyName).commit();
	}

	public static String getImageuri() {
		return mImageuri;
	}

	public static void setImageuri(String imageuri) {
		SharedPreferences spref=mContext.getSharedPreferences(".dmgames_prefs", Context.MODE_PRIVATE);
		mImageuri = imageuri;
		spref.edit().putString(mImageuriString, mImageuri).commit();
	}

	public static String getMarketuri() {
		return mMarketuri;
	}

	public static void setMarketuri(String marketuri) {
		SharedPreferences spref=mContext.getSharedPreferences(".dmgames_prefs", Context.MODE_PRIVATE);
		mMarketuri = marketuri;
		spref.edit().putString(mMarketuriString, mMarketuri).commit();
	}

	public static int getAppVersionCode() {
		return mAppVersionCode;
	}

	public static void setAppVersionCode(int appVersionCode) {
		SharedPreferences spref=mContext.getSharedPreferences(".dmgames_prefs", Context.MODE_PRIVATE);
		mAppVersionCode = appVersionCode;
		spref.edit().putInt(mAppVersionCodeString, mAppVersionCode).commit();
	}

	public static String getAppVersionName() {
		return mAppVersionName;
	}

	public static void setAppVersionName(String appVersionName) {
		SharedPreferences spref=mContext.getSharedPreferences(".dmgames_prefs", Context.MODE_PRIVATE);
		mAppVersionName = appVersionName;
		spref.edit().putString(mAppVersionNameString, mAppVersionName).commit();
	}

	public static long getMoreGamesCacheTime() {
		return mMoreGamesCacheTime;
	}

	public static void setMoreGamesCacheTime(long moreGamesCacheTime) {
		SharedPreferences spref=mContext.getSharedPreferences(".dmgames_prefs", Context.MODE_PRIVATE);
		mMoreGamesCacheTime = moreGamesCacheTime;
		spref.edit().putLong(mMoreGamesCacheTimeString, mMoreGamesCacheTime).commit();
	}

	/**
	 * Parses the stored string only while nothing is cached. A missing string returns null. A
	 * string lacking either key makes getString throw, which is printed and also returns null, so
	 * the next call tries again.
	 */
	public static DFullScreenGame getFullScreenGame() {
		try{
			if(mFullScreenGame==null){
				SharedPreferences spref=mContext.getSharedPreferences(".dmgames_prefs", Context.MODE_PRIVATE);
				String str=spref.getString(mFullScreenGameString, null);
				if(str!=null){
					JSONObject jb=new JSONObject(str);
					String imageUri=jb.getString(DFullScreenGame.KEY_IMAGEURI);
					String marketUri=jb.getString(DFullScreenGame.KEY_MARKETURI);
					// The constructor takes the market URI first and the image URI second.
					mFullScreenGame=new DFullScreenGame(marketUri, imageUri);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return mFullScreenGame;
	}

	public static void setFullScreenGame(DFullScreenGame fullScreenGame) {
		// A null argument is ignored, so neither the cached game nor the stored game can be
		// cleared here.
		if (fullScreenGame != null) {
			SharedPreferences spref=mContext.getSharedPreferences(".dmgames_prefs", Context.MODE_PRIVATE);
			mFullScreenGame = fullScreenGame;
			// Stored as toString(). getFullScreenGame reads it back as JSON with the image and
			// market URI keys.
			spref.edit().putString(mFullScreenGameString, mFullScreenGame.toString()).commit();
		}
	}

	// True when the promote dialog has not popped yet on the day of today; isRecord also records that day.
	public static boolean shouldPopPromoteDialog(long today, boolean isRecord) {
		SharedPreferences spref=mContext.getSharedPreferences(".dmgames_prefs", Context.MODE_PRIVATE);
		// The day is an eight-digit year-month-day string in the default time zone, so two times
		// on the same local calendar day compare equal.
		String day=new SimpleDateFormat("yyyyMMdd").format(new Date(today));
		// A missing stored day gives null, which never equals the string, so the very first call
		// returns true.
		boolean shouldPop=!day.equals(spref.getString(mPromoteDialogDayString, null));
		// Only recording calls store the day. With isRecord false, every call that day keeps
		// returning true. After one recording call, the rest of that day returns false, and the
		// next day's string differs again.
		if(shouldPop && isRecord){
			spref.edit().putString(mPromoteDialogDayString, day).commit();
		}
		return shouldPop;
	}

	
	
	
}
