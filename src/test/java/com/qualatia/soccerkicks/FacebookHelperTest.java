/*
 * Robolectric tests of SoccerKicks's Facebook sharing, checked through the title and message of
 * the latest AlertDialog. They show that a share made while signed out signs in first and then
 * posts the score. They also show that signing in with no score posts GENERAL, and that
 * inviteFriend signs in on the first call and posts a recommendation on the second.
 */
package com.qualatia.soccerkicks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FacebookHelperTest {
	private static final String GENERAL = "Playing #Soccer Kicks# on my Android cell is one relax thing.";

	private static String latestPost() {
		// Fails unless the newest dialog is showing and is titled "Soccer Kicks", then returns its
		// message.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Soccer Kicks", shadowOf(dialog).getTitle().toString());
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void gameSharesItsScoreBySigningInAndThenPosting() throws Exception {
		SoccerKicks activity = Launch.soccerKicks();
		Launch.call(activity, "internalShareFacebook", "Classic", 120);
		// Runs the work the share queued on the main looper, so the score post exists before its
		// message is read.
		ShadowLooper.idleMainLooper();
		assertEquals("I got 120 high score in Classic Mode of Soccer Kicks.", latestPost());
	}

	@Test
	public void signInWithNoScorePostsTheGeneralMessageThenShareSignedInPostsAtOnce() throws Exception {
		FacebookHelper facebook = new FacebookHelper(Launch.soccerKicks());
		facebook.connect();
		assertEquals(GENERAL, latestPost());
		// connect has already signed in, so share posts at once, without idling the looper.
		facebook.share("Arcade", 7);
		assertEquals("I got 7 high score in Arcade Mode of Soccer Kicks.", latestPost());
	}

	@Test
	public void inviteFriendOnlySignsInWhenSignedOutAndRecommendsWhenSignedIn() throws Exception {
		FacebookHelper facebook = new FacebookHelper(Launch.soccerKicks());
		facebook.inviteFriend("1001");
		assertEquals(GENERAL, latestPost());
		facebook.inviteFriend("1001");
		assertEquals("Recommend a great game Soccer Kicks", latestPost());
	}
}
