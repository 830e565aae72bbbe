/*
 * Shows a full-screen overlay that loads the more-games web page in a WebView on top of the
 * current activity, logging its appearance with the package name. showMoreGames builds it and
 * keeps one static instance, which the host's key handling must pass to onMoreGamesKeyDown so back
 * can tear it down. ClientWebView routes links: market links open the store app or web store,
 * more-games pages stay inside, other http links go to the browser. The page cache is cleared at
 * most once a day, tracked by a timestamp in default shared preferences, and on newer platforms
 * the page can read installed packages through the bridge.
 */
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.doodlemobile.gamecenter.net.DNetWorkStatus;

import java.util.Date;
import java.util.List;

public class MoreGamesLayout extends RelativeLayout {
	/**
	 * Set by showMoreGames and cleared in onMoreGamesKeyDown.
	 */
	private static MoreGamesLayout mgInstance;

	private static final String TAG = "MoreGamesActivity";
	private static final String URL_MOREGAMES = "https://featured.promo.example:8080/moregames/";
	private static final long CACHE_DAYS_DEFAULT = 1;

	private WebView mWebView = null;
	private Activity mActivity = null;
	private String mPkgName = "null";
	private MyPreference mPrefer = null;

	
	public MoreGamesLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity, since the cast throws otherwise; the activity is used
		// for titles, progress and launching intents.
		mActivity = (Activity)context;
		
		// 为统计打开的包名
		if(!DoodleMobileAnaylise.getIsInitialized()){
			DoodleMobileAnaylise.onCreate(mActivity);
		}
		mPkgName = DoodleMobileAnaylise.gPackageName == null ? "null" : DoodleMobileAnaylise.gPackageName;
	    DoodleMobileAnaylise.logEvent(1, 
		    	"moregames", "Appear", "moregames in " + mPkgName, false);
		
		initMoreGames();
	}
	
	public static void showMoreGames(Activity activity){
		try {
			// Any failure while building or attaching the overlay is printed and swallowed, so the
			// caller just sees nothing shown.
			mgInstance = new MoreGamesLayout(activity, null);	
			if (mgInstance != null) {
				LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				activity.addContentView(mgInstance, params);
				mgInstance.setVisibility(VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean onMoreGamesKeyDown(int keyCode, KeyEvent event) 
	{
		boolean ret = false;
		// Returns true only when back was pressed with the overlay visible, telling the caller the
		// key was consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK 
				&& mgInstance != null && mgInstance.getVisibility() == VISIBLE) {
			// 点击返回键时消除more games遮罩层
			mgInstance.setVisibility(GONE);
			((ViewGroup) mgInstance.getParent()).removeView(mgInstance);
			// The WebView is destroyed after removal, and the null lets a later call build a fresh
			// overlay.
			mgInstance.mWebView.destroy();
			mgInstance = null;
			ret = true;
		}
		
		return ret;
	}
	
	private void initMoreGames() {
		mWebView = new WebView(mActivity);		
		
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(mWebView, params);
		if(mWebView != null){
			mWebView.requestFocus();		
			mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			
			WebSettings webSettings = mWebView.getSettings();
			if(webSettings != null){
				webSettings.setDefaultTextEncodingName("utf-8");
				webSettings.setAllowFileAccess(true);
				webSettings.setJavaScriptEnabled(true);			
				setWebSettingsCache(webSettings);
			}			
			mWebView.setWebViewClient(new ClientWebView());	
			mWebView.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {					
					mActivity.setTitle("Loading...");
					// Activity progress runs 0 to 10000, so page progress 0 to 100 is scaled by
					// 100.
					mActivity.setProgress(progress * 100);
					if(progress == 100){
						mActivity.setTitle("More Games");
					}
				}
			});	
			
			mWebView.setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean ret = false;
					// Back first walks the page history; when there is none, false lets the key
					// reach the activity's own key handling.
					if (event.getAction() == KeyEvent.ACTION_DOWN
							&& keyCode == KeyEvent.KEYCODE_BACK
							&& mWebView.canGoBack()) {						
						mWebView.goBack();
						ret = true;
					}
					return ret;
				}
			});
			
			// Older platforms let page scripts reach any public method through the bridge's reflection
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				mWebView.addJavascriptInterface(jsInsertObj(), "doodle");
			}
			mWebView.loadUrl(URL_MOREGAMES);
		}
	}
	private Object jsInsertObj() {
		return new Object(){
			@JavascriptInterface
			public String getInstalledPackages() {
				// Builds SDK=host=pkg1=pkg2..., each field followed by '=' until the last one is
				// trimmed off.
				StringBuffer sb = new StringBuffer();
				try {
					sb.append(Build.VERSION.SDK).append("=");

					sb.append(mPkgName).append("=");
					List<PackageInfo> packages = mActivity
							.getPackageManager().getInstalledPackages(0);
					for (PackageInfo packageInfo : packages) {
						sb.append(packageInfo.packageName).append("=");
					}
					int len = sb.length();
					// Removes the trailing '='.
					sb.delete(len - 1, len);
				} catch (Exception e) {
					e.printStackTrace();
					sb.append("com.threed.bowling");
				}
				return sb.toString();
			}

		};
	}
	
	
	private void setWebSettingsCache(WebSettings webSettings) {
 		mPrefer = new MyPreference(mActivity);
		if (mPrefer == null) {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			Date date = new Date();
			long cacheDays = CACHE_DAYS_DEFAULT;
			long preferDate = Long.MAX_VALUE;
			try {
				preferDate = mPrefer.getPreferDate();
				// Counts whole days since the stored time, e.g. 30 hours ago gives 1. With no
				// stored value the default 0 makes the gap huge, and if reading fails cacheDays
				// stays at 1, so both cases clear the cache.
				cacheDays = (date.getTime() - preferDate) / DateUtils.DAY_IN_MILLIS;
			} catch (Exception e) {
				Log.w(TAG, "setWebSettingsCache() error, " + e.getMessage());
			}
			// Once a day or more has passed, the cache is wiped, the page is fetched fresh and the
			// time is stored; within a day cached content is used first.
			if (cacheDays >= CACHE_DAYS_DEFAULT) {
				mWebView.clearCache(true);
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				mPrefer.setPreferDate(date.getTime());
			} else {
				webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
		}
	}
	
	
	/**
	 * Opens a market link; if that fails, loads the web store page instead
	 * @param url
	 *             		the market:// url
	 */
	private void loadMarket(WebView view, String url) {
		try {
			Uri uri = Uri.parse(url);
			DoodleMobileAnaylise.logEvent(1, 
					url.split("=")[1], "Clicks", "moregames in " + mPkgName, false);

			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mActivity.startActivity(intent);
			
		} catch (Exception e) {
			e.printStackTrace();
			// 无法直接跳转时改用网页版商店
			if (DNetWorkStatus.isNetworkAvailable(mActivity)) {
				String newUrl = url.replace("market://", "https://play.google.com/store/apps/");
				view.loadUrl(newUrl);	
			}else{
				DNetWorkStatus.OpenNetWorkDialog(mActivity);
			}	
			
		}
	}
	
	class MyPreference {
		
		private final String STR_PREFERDATE_KEY = "STR_NOWDATE";
		private SharedPreferences mPrefer = null;

		public MyPreference(Context context) {
			mPrefer = PreferenceManager.getDefaultSharedPreferences(context);
		}
		

		public void setPreferDate(long value) {
			// commit writes to storage synchronously, so the date is saved before the page starts
			// loading.
			mPrefer.edit().putLong(STR_PREFERDATE_KEY, value).commit();
		}

		
		public long getPreferDate() {
			// Returns 0 when no date was ever stored, which makes the next cache check clear the
			// cache.
			return mPrefer.getLong(STR_PREFERDATE_KEY, 0);
		}

	}
	
	class ClientWebView extends WebViewClient{		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Checked before http, so market links never reach the browser branch; 'http' also
			// matches https.
			if(url.contains("market:")){
				loadMarket(view, url);
			}else if (url.contains("http") || url.contains("https")) {
				if (DNetWorkStatus.isNetworkAvailable(mActivity)) {
					// Only the more-games pages open here, where the bridge is; other links go to the browser
					if (url.startsWith(URL_MOREGAMES)) {
						view.loadUrl(url);
					} else {
						try {
							mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else{
					DNetWorkStatus.OpenNetWorkDialog(mActivity);
				}
			}
			// Always true, so the WebView never loads a link itself; URLs matching neither branch
			// are dropped.
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Toast.makeText(mActivity,"Load url error, " + description, Toast.LENGTH_LONG).show();
			// After showing the error, steps back to the previous page when there is one.
			if (view.canGoBack()) {
				view.goBack();
			}
		}

	}
	

}
