/*
 * Shows a downloaded full-screen promotion image over an Activity for a set number of seconds,
 * using one static instance. showFullScreen configures that instance and posts a DownRunnable to a
 * background looper, which fetches the game record and image. On success, DMHandler forwards to
 * mainHandler, which either displays at once or schedules delayShowHandler for the rest of the
 * delay, measured from the call's start time. displayFullScreen adds the layout and schedules
 * dismissHandler; closeFullScreen hides the layout and drops the instance. mIsShowing and
 * mIsDelay, shared by all handlers, decide whether a ready image is shown, postponed or polled
 * again.
 */
package com.doodlemobile.gamecenter.fullscreen;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.doodlemobile.gamecenter.DoodleMobileAnaylise;
import com.doodlemobile.gamecenter.featuregames.DFeatureGameDataCenter;
import com.doodlemobile.gamecenter.net.DHandlerThread;
import com.doodlemobile.gamecenter.net.DNetWorkStatus;
import com.doodlemobile.gamecenter.utils.DGlobalParams;
import com.doodlemobile.gamecenter.utils.DGlobalPrefences;

/**
 * FullScreen is the full screen advertise display class.
 * Configure the delay parameters to decide to show the FullScreen or not.
 */
public class FullScreen {

	private static final String TAG = "FullScreen"; // Logcat tag
	private static final int DEFAULT_SHOWTIME = 10;
	private static final int MSG = 12321;

	/**
	 * Set at each showFullScreen call; mainHandler subtracts the whole seconds elapsed since then
	 * from mDelayTime.
	 */
	private static long startShowFullScreenTime = 0;
	
	private static boolean mIsShowing = false;
	public static boolean isShowing(){
		return mIsShowing;
	}
	
	private static FullScreen gInstance = null; // singleton
	public static boolean isLandscape(){
		// Reads from the singleton, so it throws if called before showFullScreen or after
		// closeFullScreen has nulled the instance.
		return gInstance.mIsLandscape;
	}
	
	private int mShowTime = DEFAULT_SHOWTIME; // fullscreen game icon show time,
	private Activity mActivity = null; // fullscreen game icon show activity
	
	/**
	 * Show fullscreen game with default parameters, shown for 10 seconds.
	 */
	public static void showFullScreen(Context context) {
		// The default path waits 1 second from this call before displaying.
		showFullScreen(context, DEFAULT_SHOWTIME, true, 1);
	}

	/**
	 * Set the fullscreen game display time
	 */
	public static void showFullScreen(Context context, int showTime) {
		showFullScreen(context, showTime, true, 1);
	}

	/**
	 * Show fullscreen game on the activity, show time in
	 * seconds, exit delay time in seconds (Whether display each time).
	 */
	public static void showFullScreen(Context context,
									int showTime,
									boolean isDelay, 
									int delayTime) {
		
		//delay time begin
		startShowFullScreenTime = System.currentTimeMillis();
		// Cleared on each call so DMHandler will forward a ready signal for this request.
		mIsShowing = false;
		try {
			if (gInstance == null) {
				gInstance = new FullScreen();
				// The downloader is created only with a new instance, so an image it holds
				// survives repeated calls until closeFullScreen drops the instance.
				gInstance.mDownloadImage = new DDownFullScreenImage(context);
			}

			if (gInstance != null) {

				gInstance.mShowTime = showTime;
				gInstance.mIsDelay = isDelay;
				// Negative delays clamp to 0, e.g. -3 becomes 0.
				if(delayTime <= 0){
					delayTime = 0;
				}
				gInstance.mDelayTime = delayTime;
				gInstance.mIsRequestConnServer = true;
				// The context must be an Activity; otherwise the ClassCastException is caught
				// below and nothing is posted, though the show time and delay fields were already
				// updated.
				gInstance.mActivity = (Activity)context;
				
				gInstance.adjustScreenOrientation(gInstance.mActivity);
				
				// Each call builds a new DMHandler on the shared background looper and posts a
				// fresh download, keeping network work off the caller's thread.
				gInstance.dmHandler = new DMHandler(DHandlerThread.getInstance().getLooper());
				gInstance.dmHandler.post(gInstance.new DownRunnable());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private DisplayMetrics mMetrics = null;
	private void adjustScreenOrientation(Activity activity){
		try{
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// A 1280x720 display, for example, is marked landscape; the flag is only ever set
			// here, not cleared.
			if(metrics.widthPixels > metrics.heightPixels){
				mIsLandscape = true;
			}
			gInstance.mMetrics = metrics;
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Clears the delay so the FullScreen is shown as soon as it is ready.
	 */
	public static void setActiveFromDelay() {
		try {
			if (gInstance != null) {
				gInstance.mIsDelay = false;
				// With the delay flag cleared, delayShowHandler displays right away if nothing is
				// showing; if the image isn't ready, displayFullScreen does nothing.
				delayShowHandler.sendEmptyMessageDelayed(0, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 在程序退出时,当设置每次都启动时,调用此方法以关闭FullScreen
	 */
	public static void setInactiveThisTime(){
		// Marking the screen as showing makes DMHandler drop the ready signal and keeps
		// delayShowHandler from displaying.
		mIsShowing = true;
	}

	// Threading handler for launching popup
	private static Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 2) {
					if (gInstance != null
							&& gInstance.mIsDelay) {
						// Remaining seconds: with mDelayTime 5 and 3200 ms elapsed, integer
						// division gives 3, so delay is 2 and the message goes out after 2000 ms;
						// after 7000 ms the value clamps to 0.
						int delay = gInstance.mDelayTime
								- (int) ((System.currentTimeMillis() - startShowFullScreenTime) / 1000);
						
						delay= (delay <= 0 ? 0 : delay);
						// Cleared before scheduling so that delayShowHandler takes its display
						// branch.
						gInstance.mIsDelay = false;
						
						delayShowHandler.sendEmptyMessageDelayed(0,
								delay * 1000L);
					} else {
						displayFullScreen();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// Threading handler for check delay
	private static Handler delayShowHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (gInstance != null && !gInstance.mIsDelay && !mIsShowing) {
					displayFullScreen();
				} else if (gInstance != null && !gInstance.mIsDelay) {
					// The delay is cleared but something is still showing, so poll again every 50
					// ms until mIsShowing turns false.
					this.sendEmptyMessageDelayed(0, 50);
				} else if (gInstance != null && mIsShowing){
					gInstance.mIsDelay = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// only for display time and dismiss
	private static Handler dismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			this.removeMessages(MSG);
			closeFullScreen();
		}
	};

	// only show full screen image to layout
	private static void displayFullScreen() {
		try {
			// All four must be set; a missing game or image makes this a silent no-op with no
			// retry.
			if (gInstance != null
					&& gInstance.mActivity != null
					&& gInstance.mFSGame != null
					&& gInstance.mDownloadImage.getFullScreenPic() != null) {
				gInstance.mFSLayout = new DFullScreenLayout(gInstance.mActivity, null, gInstance.mMetrics);
				gInstance.mFSLayout.setFeatureGame(gInstance.mFSGame);
				gInstance.mFSLayout.setVisibility(View.VISIBLE);
				// The layout is added over the activity's existing content and fills the parent.
				gInstance.mActivity.addContentView(gInstance.mFSLayout,
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));

				ImageView image = new ImageView(gInstance.mActivity);
				image.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
				image.setBackgroundDrawable(new BitmapDrawable(
						gInstance.mDownloadImage.getFullScreenPic()));
				gInstance.mFSLayout.addView(image);

				mIsShowing = true;

				Animation alphaAnimation = new AlphaAnimation(0, 1);
				alphaAnimation.setInterpolator(new AccelerateInterpolator());
				alphaAnimation.setDuration(250);
				image.startAnimation(alphaAnimation);

				// The event id is the segment after the first '=' in the market URI, e.g. "a=b"
				// gives "b".
				DoodleMobileAnaylise.logEvent(2, gInstance.mFSGame.getMarketURI().split("=")[1], 
						"Appear", "FullScreen",false);
				
				// Non-positive show times fall back to 10 seconds, e.g. 0 gives a 10000 ms
				// dismiss.
				gInstance.mShowTime = (gInstance.mShowTime > 0) ? gInstance.mShowTime
						: DEFAULT_SHOWTIME;
				dismissHandler.sendEmptyMessageDelayed(MSG,
						gInstance.mShowTime * 1000L);
			}
		} catch (OutOfMemoryError e) {
			gInstance.mFSLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Cancel fullscreen game icon show.
	public static boolean onFullScreenKeyDown(int keyCode, KeyEvent event) {
		try {
			// Consumes the back key only while the layout is visible; returning false lets the
			// caller handle the key normally.
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& gInstance != null
					&& gInstance.mFSLayout != null
					&& gInstance.mFSLayout.getVisibility() == View.VISIBLE) {
				// Dismissal goes through dismissHandler instead of calling closeFullScreen
				// directly, so it runs on that handler's looper.
				dismissHandler.sendEmptyMessage(MSG);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	///////////////////////////////////////////////////////////////////////////////////////////

	private int mDelayTime = 5;
	/**
	 * True while display must wait out the delay window; mainHandler and setActiveFromDelay clear
	 * it.
	 */
	private boolean mIsDelay = false;
	/**
	 * Makes DownRunnable contact the server once per request; it is reset to true when no game
	 * record is stored, so the next run asks again.
	 */
	private boolean mIsRequestConnServer = true;
	private DDownFullScreenImage mDownloadImage = null;
	private DFullScreenGame mFSGame = null;
	private DFullScreenLayout mFSLayout = null;
	
	private boolean mIsLandscape = false;
	/**
	 * The close routine of FullScreen
	 */
	public static void closeFullScreen() {
		try {
			mIsShowing = false;
			// A timed dismiss still pending from this show must not close the next one
			dismissHandler.removeMessages(MSG);
			
			// Every branch drops the singleton, so the next showFullScreen starts with a new
			// instance and downloader; the layout is only hidden and stays in the view tree.
			if (gInstance != null && gInstance.mFSLayout != null
					&& gInstance.mFSLayout.getVisibility() == View.VISIBLE) {
				gInstance.mFSLayout.setVisibility(View.GONE);
				gInstance = null;
				System.gc();
			} else if (gInstance != null && gInstance.mFSLayout != null) {
				gInstance.mFSLayout.setVisibility(View.GONE);
				gInstance = null;
				System.gc();
			} else if (gInstance != null) {
				gInstance = null;
				System.gc();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// below processes the download things
	int res = DGlobalParams.Client_ERROR;
	DMHandler dmHandler = null;

	Context context = null;
	private static class DMHandler extends Handler {
		public DMHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				// Only the success code from DownRunnable leads to display; the hand-off to
				// mainHandler moves the UI work back to the main thread.
				if (msg.what == DGlobalParams.Client_SUCCESS) {
					// Skipped while an image is showing or after setInactiveThisTime has marked
					// the screen as showing.
					if (gInstance != null && !mIsShowing) {
						mainHandler.sendEmptyMessage(2);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Runs on the background looper; it reads mActivity of the instance it was created from but
	 * writes through gInstance.
	 */
	private class DownRunnable implements Runnable {
		@Override
		public void run() {
			// Without a network nothing is signalled, so nothing is displayed for this call.
			if(!DNetWorkStatus.isNetworkAvailable(mActivity)){
				Log.w(TAG, "no network to download fullscreen image");
				return;
			}
			try {
				if (mIsRequestConnServer) {
					mIsRequestConnServer = false;
					DDownFullScreenImage.connectServer(gInstance.mActivity);
				}
				gInstance.mFSGame = DGlobalPrefences.getFullScreenGame();
				if (gInstance.mFSGame == null) {
					mIsRequestConnServer = true;
					return;
				}
				if (!DFeatureGameDataCenter.isPackageUnInstall(
						gInstance.mActivity,
						gInstance.mFSGame.getMarketURI().split("=")[1])) {
					return;
				}
				// Reuses an image already held by the downloader and only downloads when none is
				// present; connectServer drops the held image when it stores a new game.
				if (gInstance.mDownloadImage.getFullScreenPic() == null) {
					if (!gInstance.mDownloadImage.DownFullScreenPic(
							gInstance.mActivity,
							gInstance.mFSGame.getFullScreenImageURI())) {
						Log.w(TAG, "fullscreen download fail!");
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// Reached only when both a game record and an image are available.
			res = DGlobalParams.Client_SUCCESS;
			dmHandler.sendEmptyMessage(res);
			Log.i(TAG, "FullScreen is ready !");
		}
	}
}
