package com.qualatia.soccerkicks;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.doodlemobile.gamecenter.DPromoteDialog;
import com.doodlemobile.gamecenter.DoodleMobileAnaylise;
import com.doodlemobile.gamecenter.fullscreen.FullScreen;
import com.doodlemobile.gamecenter.moregames.MoreGamesActivity;
import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Hosts the Unity player and lays a native overlay (feature panel, feature icon, loading cover)
 * over it; every change to that overlay, and each navigation away from the game, is posted as a
 * message to myHandler and carried out later on that handler's thread.
 */
public class SoccerKicks extends UnityPlayerActivity {
	private int facebookHighscore;
	private String facebookShowMode;
	private FacebookHelper mFacebook;
	private RelativeLayout fakeLoading;
	private RelativeLayout featureContainer;
	private RelativeLayout featureIconContainer;
	/**
	 * Passed to FlurryAgent.onStartSession each time the activity starts.
	 */
	private String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	private String GAME_CENTER_APP_ID = "YOUR_GAME_CENTER_APP_ID";
	/**
	 * Message codes for MyHandler.handleMessage, which dispatches on msg.what alone; two constants
	 * with the same value would not compile as case labels, so each code needs its own number.
	 */
	private final int HANDLER_RATING = 0;
	private final int HANDLER_MOREGAME = 15;
	private final int HANDLER_PROMOTE_DIALOG_SHOW = 5;
	private final int HANDLER_FEATURE_VIEW_SHOW = 6;
	private final int HANDLER_FEATURE_VIEW_HIDE = 7;
	private final int HANDLER_FEATURE_SCREEN_DISABLE = 9;
	private final int HANDLER_FEATURE_SCREEN_SHOW = 10;
	private final int HANDLER_FAKE_LOADING_HIDE = 11;
	private final int HANDLER_FEATURE_VIEW_ICON_SHOW = 12;
	private final int HANDLER_FEATURE_VIEW_ICON_HIDE = 13;
	private final int HANDLER_FACEBOOK_SHARE = 14;
	/**
	 * Built while the activity is constructed, so the no-argument Handler binds to that thread's
	 * Looper, and queued work runs there in the order it was sent.
	 */
	private MyHandler myHandler = new MyHandler();
	
	//Time Counter
	private long startTime;

	private View mainLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		DoodleMobileAnaylise.onCreate(this);
		
		FullScreen.showFullScreen(this);
		
		RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		
		// Inflated with a null parent so the LP params decide its size; addContentView adds it on
		// top of any content already set instead of replacing it.
		mainLayout = getLayoutInflater().inflate(R.layout.main, null);
		addContentView(mainLayout,LP);
		
		// These lookups only find the overlay views after addContentView, and would return null if
		// moved above it.
		featureContainer = (RelativeLayout)findViewById(R.id.feature_container);
		featureIconContainer = (RelativeLayout)findViewById(R.id.feature_icon_container);
		fakeLoading = (RelativeLayout)findViewById(R.id.fake_loading);
		
		// Start-up timeline: FullScreen.setActiveFromDelay runs after 1 s and the loading cover is
		// hidden after 10 s, both through myHandler.
		myHandler.sendEmptyMessageDelayed(HANDLER_FEATURE_SCREEN_SHOW, 1000);
        myHandler.sendEmptyMessageDelayed(HANDLER_FAKE_LOADING_HIDE, 10000);
        // Reference point for internalGetLeftTime.
        startTime = System.currentTimeMillis();
        
        mFacebook = new FacebookHelper(this);
	}
	
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop; the icon is re-shown each time the activity becomes
        // visible again.
        FlurryAgent.onStartSession(this, FLURRY_API_KEY);
        internalShowFeatureIconView();
    }
    
    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        DoodleMobileAnaylise.onStop(this);
        super.onStop();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Log.i("onKeyDown","onKeyDown2");
		// FullScreen sees every key first; when it returns true the default activity handling,
		// including Back, is skipped.
		if(FullScreen.onFullScreenKeyDown(keyCode,event)){
			Log.i("onKeyDown","onKeyDown1");
            return true;
        }
        return super.onKeyDown(keyCode, event);
	}

	/**
	 * The underscore methods touch views or start activities directly and are reached only through
	 * MyHandler.
	 */
	private void _internalShowFeatureIconView(){
		featureIconContainer.setVisibility(View.VISIBLE);
	}
	
	private void _internalHideFeatureIconView(){
		featureIconContainer.setVisibility(View.GONE);
	}	
	
	private void _internalDirectToMoreGame(){
        Intent intent = new Intent(this,MoreGamesActivity.class);  
        this.startActivity(intent);
	}
	
	private void _internalShowFeatureView(){
		featureContainer.setVisibility(View.VISIBLE);
	}
	private void _internalHideFeatureView(){
		featureContainer.setVisibility(View.GONE);
	}
	
	private void _internalShowDialog(){
		new DPromoteDialog(this, R.style.Theme_CustomDialog).show();
	}
	
	private void _internalDirectToMarket(){
		Intent goToMarket = new Intent(Intent.ACTION_VIEW);
        String str = "market://details?id=" + this.getPackageName();
		goToMarket.setData(Uri.parse(str));
        // With no app to handle the market scheme, startActivity throws; the catch turns that into
        // a toast instead of a crash.
        try {
            this.startActivity(goToMarket);
         } catch (Exception e) {
        	 Toast toast = Toast.makeText(this, "Market Not Work",
 					Toast.LENGTH_LONG);
 			toast.show();
         }
	}
	
	private void _internalDisableFullScreen(){
		FullScreen.setInactiveThisTime();
	}

	private void _internalShowFullScreen(){
		FullScreen.setActiveFromDelay();
	}
	
	private void _internalHideFakeloading(){
		fakeLoading.setVisibility(View.GONE);
	}
	
	/**
	 * Codes without a case are ignored by the switch.
	 */
	private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case HANDLER_PROMOTE_DIALOG_SHOW:
					_internalShowDialog();
					break;
				case HANDLER_FEATURE_VIEW_SHOW:
					_internalShowFeatureView();
					break;
				case HANDLER_FEATURE_VIEW_HIDE:
					_internalHideFeatureView();
					break;
				case HANDLER_RATING:
					_internalDirectToMarket();
					break;
				case HANDLER_FEATURE_SCREEN_DISABLE:
					_internalDisableFullScreen();
					break;
				case HANDLER_FEATURE_SCREEN_SHOW:
					_internalShowFullScreen();
					break;
				case HANDLER_FAKE_LOADING_HIDE:
					_internalHideFakeloading();
					break;
				case HANDLER_FEATURE_VIEW_ICON_SHOW:
					_internalShowFeatureIconView();
					break;
				case HANDLER_FEATURE_VIEW_ICON_HIDE:
					_internalHideFeatureIconView();
					break;
				case HANDLER_FACEBOOK_SHARE:
					_internalShareScore();
					break;
				case HANDLER_MOREGAME:
					_internalDirectToMoreGame();
					break;
			}
		}
	}
	
	
	/**
	 * Reads the fields set by internalShareFacebook; if that is called twice before this runs,
	 * both queued messages share the later values.
	 */
	private void _internalShareScore(){
		mFacebook.share(facebookShowMode, facebookHighscore);
	}
	
	/**
	 * These wrappers only post a message, so they return at once and the work happens later on
	 * myHandler's thread.
	 */
	private void internalShowFeatureIconView(){
		myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_ICON_SHOW);
	}
	private void internalHideFeatureIconView(){
		myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_ICON_HIDE);
	}
	private void internalShowFeatureView(){
		myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_SHOW);
	}
	
	private void internalHideFeatureView(){
		myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_HIDE);
	}
	
	private void internalShowPromoteDialog(){
		myHandler.sendEmptyMessage(HANDLER_PROMOTE_DIALOG_SHOW);
	}
	
	private void internalDirectToMoreGame(){
		myHandler.sendEmptyMessage(HANDLER_MOREGAME);
	}
	
	private void internalStartGameCenter(int type){
	}
	
	private void internalDirectToMarket(){
		myHandler.sendEmptyMessage(HANDLER_RATING);
	}
	
	private void internalShowFullScreen(){
		myHandler.sendEmptyMessage(HANDLER_FEATURE_SCREEN_SHOW);
	}
	
	private void internalDisableFullScreen(){
		myHandler.sendEmptyMessage(HANDLER_FEATURE_SCREEN_DISABLE);
	}
	
	private void internalHideFakeLoading(){
		myHandler.sendEmptyMessage(HANDLER_FAKE_LOADING_HIDE);
	}
	
	/**
	 * The mode and score go into fields first because sendEmptyMessage carries no payload.
	 */
	private void internalShareFacebook(String showMode,int highscore){
		Log.d("Facebook",showMode+":"+highscore);
		facebookShowMode = showMode;
		facebookHighscore = highscore;
		myHandler.sendEmptyMessage(HANDLER_FACEBOOK_SHARE);
	}
	
	/**
	 * Milliseconds since onCreate as a float, e.g. a start of 1000 and a current time of 4500 give
	 * 3500.0; a float holds whole milliseconds exactly only up to 2^24 (about 4.6 hours), after
	 * which results round.
	 */
	private float internalGetLeftTime(){
		
		Log.e("timer","cal startTime = "+(System.currentTimeMillis() - startTime));
		return (System.currentTimeMillis() - startTime);
	}
}
