/*
 * Posts game stories to a Facebook feed dialog through the old Facebook Android SDK. share(mode,
 * highScore) stores the mode and score. With a valid session it opens the score story at once;
 * without one it sets mPostAfterConnect and starts authorization, and FacebookLoginListener then
 * posts either the score story or a generic one. Every dialog reuses the same caption, picture,
 * link and the actions JSON built in the constructor. Dialogs open only while the activity exists
 * and is not finishing, and exceptions from the SDK calls are swallowed.
 */
package com.qualatia.soccerkicks;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import org.json.simple.JSONObject;

public class FacebookHelper {
	private static final String TITLE = "Soccer Kicks";
	private static final String ICON_URL = "http://assets.example/facebook/soccerkickers.png";
	public static final String MARKET_URL = "https://play.google.com/store/apps/details?id=com.qualatia.soccerkicks";
    static final int AUTHORIZE_ACTIVITY_RESULT_CODE = -1;
    private static final String MOBILE_APP_ID = "YOUR_FACEBOOK_APP_ID";//APP ID
    private static String[] PERMISSIONS = {"publish_stream"};
    
    /**
     * Set by share(String, int) when it had to start a login, so the login listener posts the
     * score story instead of the generic one.
     */
    private boolean mPostAfterConnect;
    private Facebook mFb;
    private Activity mActivity;
    private JSONObject actions;
    
    /**
     * The mode and score from the last share(String, int) call, read by share() when it builds the
     * text, possibly after a login round-trip.
     */
    private String mLastMode;
    private int mLastHighScore;
    
    
    private class FacebookLoginListener extends DefaultDialogListener {
        @Override
        public void onComplete(Bundle values) {
        	// Only one of the two posts runs for each completed login, because the flag is checked
        	// before it is cleared.
        	if(!mPostAfterConnect) {
        		shareWhenConnect();
        	}
        	if(mPostAfterConnect) {
        		share();
        	}
       		// Cleared so a later login that connect() or inviteFriend starts on its own posts only
       		// the generic story.
       		mPostAfterConnect = false;
        }
    }

    /**
     * A no-op implementation of DialogListener.
     */
    private static class DefaultDialogListener implements Facebook.DialogListener {
        @Override
        public void onFacebookError(FacebookError e) {}
        @Override
        public void onError(DialogError e) {}
        @Override
        public void onComplete(Bundle values) {}
        @Override
        public void onCancel() {}
    }
    
    public FacebookHelper(Activity activity) {
    	mActivity = activity;
        mPostAfterConnect = false;
        
    	mFb = new Facebook(MOBILE_APP_ID);
    	// Built once and serialized into the "actions" parameter of every dialog.
    	actions = new JSONObject();
		actions.put("name", "Play Soccer Kicks");
		actions.put("link", MARKET_URL);
    }
    
    public void connect() {
    	if(mFb != null) {
    		// Does nothing when a session is already valid or the activity is finishing, so no
    		// listener runs and no post follows.
    		if (!mFb.isSessionValid() && mActivity != null && !mActivity.isFinishing()) {
    			try {
    				mFb.authorize(mActivity, PERMISSIONS, AUTHORIZE_ACTIVITY_RESULT_CODE, new FacebookLoginListener());
    			} catch(Exception e) {
    			}
            }
    	}
    }
    
    public String share(String mode, int highScore) {
    	if(mFb != null && mFb.isSessionValid()) {
    		mLastMode = mode;
    		mLastHighScore = highScore;
    		mPostAfterConnect = false;
    		share();
    	}
    	else {
    		mLastMode = mode;
    		mLastHighScore = highScore;
    		mPostAfterConnect = true;
    		connect();
    	}
		return null;
    }
    
    private void share() {
    	Bundle params = new Bundle();
		params.putString("caption", TITLE);
		String text = "I got " + mLastHighScore + " high score in " + mLastMode + " Mode of Soccer Kicks.";
		params.putString("description", text);
		params.putString("picture", ICON_URL);
		params.putString("link", MARKET_URL);
		params.putString("actions", actions.toJSONString());

		if(mActivity != null && !mActivity.isFinishing()) {
	    	try {
	    		mFb.dialog(mActivity, "feed", params, new DefaultDialogListener());
    		} catch(Exception e) {
    		}
		}
	}
    
    private void shareWhenConnect() {
    	Bundle params = new Bundle();
		params.putString("caption", TITLE);
		String text = "Playing #Soccer Kicks# on my Android cell is one relax thing.";
		params.putString("description", text);
		params.putString("picture", ICON_URL);
		params.putString("link", MARKET_URL);
		params.putString("actions", actions.toJSONString());

		if(mActivity != null && !mActivity.isFinishing()) {
	    	try {
	    		mFb.dialog(mActivity, "feed", params, new DefaultDialogListener());
    		} catch(Exception e) {
    		}
		}
	}
	
	public void inviteFriend(String id) {
		// Without a session the invite is not replayed after login. The listener posts the generic
		// story instead, unless a score share is still pending.
		if(mFb.isSessionValid()) {
			Bundle params = new Bundle();
    		params.putString("caption", TITLE);
    		params.putString("description", "Recommend a great game Soccer Kicks");
    		params.putString("picture", ICON_URL);
    		params.putString("link", MARKET_URL);
    		// Addresses the feed dialog to the given id.
    		params.putString("to", id);
    		params.putString("actions", actions.toJSONString());
    		
    		if(mActivity != null && !mActivity.isFinishing()) {
    	    	try {
    	    		mFb.dialog(mActivity, "feed", params, new DefaultDialogListener());
        		} catch(Exception e) {
        		}
    		}
		}
		else {
			connect();
		}
	}
}
