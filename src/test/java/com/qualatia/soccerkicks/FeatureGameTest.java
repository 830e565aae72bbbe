/*
 * Robolectric tests of SoccerKicks's featured-game widgets against the feature server that Launch
 * starts: the banner and icon FeatureViews, the data center's list and image cache, and
 * DPromoteDialog. Each test launches a fresh activity through Launch, which clears the library's
 * statics. Each test then waits for the list to arrive from the background before it checks
 * anything. "Penalty Hero" and the 48-pixel width come from the server's list and the image it
 * sends for that game.
 */
package com.qualatia.soccerkicks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.doodlemobile.gamecenter.DPromoteDialog;
import com.doodlemobile.gamecenter.FeatureView;
import com.doodlemobile.gamecenter.featuregames.DFeatureGame;
import com.doodlemobile.gamecenter.featuregames.DFeatureGameDataCenter;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeatureGameTest {

	private static DFeatureGame listCame(SoccerKicks activity) throws Exception {
		// Polls for up to ten seconds, idling the main looper between tries, then asks once more
		// for the game to return. If time runs out, this gives null and callers fail on
		// dereference.
		Launch.waitFor(() -> DFeatureGameDataCenter.getDataCenterOneFeatureGame(activity) != null);
		return DFeatureGameDataCenter.getDataCenterOneFeatureGame(activity);
	}

	private static DPromoteDialog showDialog(SoccerKicks activity) {
		// The private method is called by reflection, and the looper is idled so work the call
		// queued runs before the latest dialog is read.
		Launch.call(activity, "internalShowPromoteDialog");
		ShadowLooper.idleMainLooper();
		return (DPromoteDialog) ShadowDialog.getLatestDialog();
	}

	private static void assertShowsPenaltyHero(View container, int featureViewId) {
		FeatureView view = container.findViewById(featureViewId);
		assertTrue(view.isShown());
		assertEquals("Penalty Hero", ((TextView) view.findViewById(R.id.feature_gamename)).getText().toString());
		ImageView image = view.findViewById(R.id.feature_image);
		// Width of the bitmap decoded from the game's image bytes, which shows the image came from
		// the downloaded data.
		assertEquals(48, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void bannerAndIconShowTheGameOnceTheListHasComeAndHideAgain() throws Exception {
		SoccerKicks activity = Launch.soccerKicks();
		// Each row pairs a show method with its hide method. The row of ids at the same index
		// holds that widget's container and its FeatureView.
		String[][] pairs = {{"internalShowFeatureView", "internalHideFeatureView"},
				{"internalShowFeatureIconView", "internalHideFeatureIconView"}};
		int[][] ids = {{R.id.feature_container, R.id.featureview}, {R.id.feature_icon_container, R.id.featureview_icon_main}};
		for (int i = 0; i < 2; i++) {
			String show = pairs[i][0], hide = pairs[i][1];
			FeatureView view = activity.findViewById(ids[i][1]);
			// The first show may come before the list has downloaded. Hiding and showing again on
			// each poll makes the FeatureView shown anew, so its visibility callback asks for the
			// game again.
			assertTrue(Launch.waitFor(() -> {
				Launch.call(activity, hide);
				Launch.call(activity, show);
				ShadowLooper.idleMainLooper();
				return view.getFeatureGame() != null;
			}));
			assertShowsPenaltyHero(activity.findViewById(ids[i][0]), ids[i][1]);
			Launch.call(activity, hide);
			ShadowLooper.idleMainLooper();
			// Hiding sets the whole container to GONE, not only the FeatureView.
			assertEquals(View.GONE, activity.findViewById(ids[i][0]).getVisibility());
		}
	}

	@Test
	public void listImagesAreSavedAndReadBackAndInstalledGamesAreSkipped() throws Exception {
		SoccerKicks activity = Launch.soccerKicks();
		assertEquals("Penalty Hero", listCame(activity).mGameName);
		// These bytes differ from penaltyhero's, so reading them back proves the cache is used.
		byte[] other = Files.readAllBytes(Paths.get("stubs/featureserver/goalkeeper.png"));
		for (String image : new String[] {"penaltyhero", "goalkeeper"}) {
			// For each image in the list, the cache under its address already holds the file the
			// server sends, so the list download saved it; the cache is then overwritten with
			// other.
			byte[] saved = Launch.replaceCachedImage(activity, "http://feature.example:8080/images/" + image + ".png", other);
			assertArrayEquals(Files.readAllBytes(Paths.get("stubs/featureserver/" + image + ".png")), saved);
		}
		DFeatureGame game = DFeatureGameDataCenter.getDataCenterOneFeatureGame(activity);
		// Asking again does not refetch: the list still has two entries, and the image equals the
		// overwritten cache bytes.
		assertEquals(2, DFeatureGameDataCenter.getGameList().size());
		assertEquals("Penalty Hero", game.mGameName);
		assertArrayEquals(other, game.mImage);

		// Once com.doodlemobile.penaltyhero counts as installed, the data center skips it and
		// offers the other game.
		Launch.install(activity, "com.doodlemobile.penaltyhero");
		assertEquals("Goal Keeper", DFeatureGameDataCenter.getDataCenterOneFeatureGame(activity).mGameName);
	}

	@Test
	public void promoteDialogDownloadSendsTheGameAndLogsTheClick() throws Exception {
		SoccerKicks activity = Launch.soccerKicks();
		listCame(activity);
		DPromoteDialog dialog = showDialog(activity);
		assertTrue(dialog.isShowing());
		assertEquals("Penalty Hero", ((TextView) dialog.findViewById(R.id.feature_gamename)).getText().toString());
		assertEquals("Close", ((Button) dialog.findViewById(R.id.dm_dialog_cancel)).getText().toString());
		Button download = dialog.findViewById(R.id.dm_dialog_ok);
		assertEquals("Download", download.getText().toString());
		download.performClick();
		// Download starts an activity whose data is the game's market address, then closes the
		// dialog. The logged text matches logEvent's format with type 16, action "Clicks" and
		// location "dialog".
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=com.doodlemobile.penaltyhero"), intent.getData());
		assertFalse(dialog.isShowing());
		assertTrue(ShadowLog.getLogsForTag("DoodleMobileAnaylise").stream()
				.anyMatch(log -> log.msg.contains("16 Penalty Hero Clicks dialog")));
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream()
				.anyMatch(log -> log.msg.contains("Penalty Hero clicks dialog")));
	}

	@Test
	public void promoteDialogDownloadWithNoStoreSaysMarketDoesNotWork() throws Exception {
		SoccerKicks activity = Launch.soccerKicks();
		listCame(activity);
		// checkActivities(true) makes startActivity throw when no activity can handle the intent,
		// as with no store app, and the dialog answers with the toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		showDialog(activity).findViewById(R.id.dm_dialog_ok).performClick();
		assertEquals("Market Not Work", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void promoteDialogCloseDismissesItAndItPopsOnceADay() throws Exception {
		SoccerKicks activity = Launch.soccerKicks();
		listCame(activity);
		DPromoteDialog dialog = showDialog(activity);
		// After Close, a second request right away gives a dialog that is not showing, the
		// once-a-day limit named in the test.
		dialog.findViewById(R.id.dm_dialog_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(showDialog(activity).isShowing());
	}

	@Test
	public void promoteDialogDismissesItselfWithoutGameOrNetwork() throws Exception {
		SoccerKicks activity = Launch.soccerKicks();
		// Before the list arrives there is no game, so the dialog dismisses itself. With a game
		// but no active network it dismisses too, and restoring the network lets it show.
		assertFalse(showDialog(activity).isShowing());

		listCame(activity);
		NetworkInfo network = Launch.setNetwork(activity, null);
		assertFalse(showDialog(activity).isShowing());
		Launch.setNetwork(activity, network);
		assertTrue(showDialog(activity).isShowing());
	}
}
