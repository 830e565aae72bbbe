/*
 * Robolectric tests of the full-screen promotion that SoccerKicks shows through FullScreen and
 * DFullScreenLayout, run against the test feature server. They cover when the layout appears and
 * hides, and how taps by screen zone and the back key act on it. They also check that the promoted
 * game and its image are kept in DGlobalPrefences and the file cache and reused by the next
 * launch, and that DDes round-trips. Work runs on DHandlerThread's background looper and on the
 * Robolectric main looper, so tests drain the one and idle the other before checking.
 */
package com.qualatia.soccerkicks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.doodlemobile.gamecenter.fullscreen.DFullScreenGame;
import com.doodlemobile.gamecenter.fullscreen.DFullScreenLayout;
import com.doodlemobile.gamecenter.fullscreen.FullScreen;
import com.doodlemobile.gamecenter.net.DHandlerThread;
import com.doodlemobile.gamecenter.utils.DDes;
import com.doodlemobile.gamecenter.utils.DGlobalPrefences;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FullScreenTest {
	/**
	 * Image address the test catalog gives for the promoted game; Launch.replaceCachedImage
	 * derives the cache file name from it.
	 */
	private static final String IMAGE = "http://feature.example:8080/images/penaltyhero.png";

	private static DFullScreenLayout shown(SoccerKicks activity) throws Exception {
		// Searches the whole decor view tree, so the layout is found wherever the library attached
		// it, waiting up to ten seconds.
		Launch.waitFor(() -> Launch.find(activity.getWindow().getDecorView(), DFullScreenLayout.class) != null);
		return Launch.find(activity.getWindow().getDecorView(), DFullScreenLayout.class);
	}

	/** Launches SoccerKicks and has the game ask for the promotion at once. */
	private static DFullScreenLayout showNow() throws Exception {
		SoccerKicks activity = Launch.soccerKicks();
		Launch.call(activity, "internalShowFullScreen");
		return shown(activity);
	}

	private static Bitmap image(DFullScreenLayout layout) {
		// The promotion image is the background of the layout's first child.
		return ((BitmapDrawable) ((ImageView) layout.getChildAt(0)).getBackground()).getBitmap();
	}

	private static void tap(SoccerKicks activity, DFullScreenLayout layout, float x, float y) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		long now = SystemClock.uptimeMillis();
		// Turns screen fractions into pixels; for example, x 0.25 and y 0.9 on a 480 by 800 screen
		// give (120, 720).
		layout.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
				metrics.widthPixels * x, metrics.heightPixels * y, 0));
	}

	@Test
	public void showsTheCatalogImageAfterItsDelayAndGoesAfterItsShowTime() throws Exception {
		SoccerKicks activity = Launch.soccerKicks();
		// No explicit show call is made here. After background work drains, one second of
		// main-looper time lets the catalog's delay pass, and 48 by 80 is the served image's size.
		Launch.drainBackground();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		DFullScreenLayout layout = shown(activity);
		assertEquals(View.VISIBLE, layout.getVisibility());
		assertEquals(48, image(layout).getWidth());
		assertEquals(80, image(layout).getHeight());
		// Ten more seconds pass the catalog's show time, so the layout hides itself.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(View.GONE, layout.getVisibility());
	}

	@Test
	public void tapInMarketZoneSendsThePromotedGameAndLogsTheClick() throws Exception {
		DFullScreenLayout layout = showNow();
		SoccerKicks activity = (SoccerKicks) layout.getContext();
		// A tap at the center starts nothing. A tap a quarter across and near the bottom falls in
		// the market zone: it starts the market intent, hides the layout and logs the package with
		// "Clicks FullScreen".
		tap(activity, layout, 0.5f, 0.5f);
		assertNull(shadowOf(activity).getNextStartedActivity());
		tap(activity, layout, 0.25f, 0.9f);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=com.doodlemobile.penaltyhero"), intent.getData());
		assertEquals(View.GONE, layout.getVisibility());
		assertTrue(ShadowLog.getLogsForTag("DoodleMobileAnaylise").stream()
				.anyMatch(log -> log.msg.contains("com.doodlemobile.penaltyhero Clicks FullScreen")));
	}

	@Test
	public void tapInCloseZoneOrBackKeyHidesIt() throws Exception {
		DFullScreenLayout layout = showNow();
		SoccerKicks activity = (SoccerKicks) layout.getContext();
		// A tap at the top right closes the layout without starting anything.
		tap(activity, layout, 0.9f, 0.05f);
		assertEquals(View.GONE, layout.getVisibility());
		assertNull(shadowOf(activity).getNextStartedActivity());

		layout = showNow();
		activity = (SoccerKicks) layout.getContext();
		// The back key is consumed, with onKeyDown returning true, and the hide happens once the
		// main looper runs.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, layout.getVisibility());
	}

	@Test
	public void disableFullScreenKeepsItFromShowing() throws Exception {
		SoccerKicks activity = Launch.soccerKicks();
		// Disabling before background work finishes means no layout is attached, even three
		// seconds later.
		Launch.call(activity, "internalDisableFullScreen");
		ShadowLooper.idleMainLooper();
		Launch.drainBackground();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNull(Launch.find(activity.getWindow().getDecorView(), DFullScreenLayout.class));
	}

	@Test
	public void nothingShowsWithoutNetworkOrWhenThePromotedGameIsInstalled() throws Exception {
		// With no network at launch, nothing is fetched, so no game is stored.
		NetworkInfo network = Launch.setNetwork(RuntimeEnvironment.getApplication(), null);
		SoccerKicks activity = Launch.soccerKicks();
		Launch.drainBackground();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNull(Launch.find(activity.getWindow().getDecorView(), DFullScreenLayout.class));
		assertNull(DGlobalPrefences.getFullScreenGame());

		Launch.setNetwork(activity, network);
		// With both packages installed, the server's pick is still stored in DGlobalPrefences, but
		// an installed promoted game is not displayed.
		Launch.install(activity, "com.doodlemobile.penaltyhero", "com.qualatia.goalkeeper");
		activity = Launch.soccerKicks();
		Launch.drainBackground();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("market://details?id=com.qualatia.goalkeeper", DGlobalPrefences.getFullScreenGame().getMarketURI());
		assertNull(Launch.find(activity.getWindow().getDecorView(), DFullScreenLayout.class));
	}

	@Test
	public void imageAndGameAreKeptAndReadBackInsteadOfFetchedAgain() throws Exception {
		SoccerKicks activity = (SoccerKicks) showNow().getContext();
		byte[] other = Files.readAllBytes(Paths.get("stubs/featureserver/goalkeeper.png"));
		// A non-empty read shows the first showing saved the image. Swapping in the 60-pixel-wide
		// goalkeeper bytes then proves the next launch reads the stored game and the cached image
		// instead of fetching them.
		assertTrue(Launch.replaceCachedImage(activity, IMAGE, other).length > 0);

		activity = Launch.soccerKicks();
		DFullScreenGame game = DGlobalPrefences.getFullScreenGame();
		assertEquals("market://details?id=com.doodlemobile.penaltyhero", game.getMarketURI());
		assertEquals(IMAGE, game.getFullScreenImageURI());
		Launch.call(activity, "internalShowFullScreen");
		assertEquals(60, image(shown(activity)).getWidth());
	}

	@Test
	public void aNewGameFromTheServerIsShownWithItsOwnImage() throws Exception {
		SoccerKicks activity = (SoccerKicks) showNow().getContext();
		// With penaltyhero installed, a new launch gets a different game from the server, and that
		// game's own image is 60 pixels wide.
		Launch.install(activity, "com.doodlemobile.penaltyhero");
		activity = Robolectric.buildActivity(SoccerKicks.class).setup().get();
		Launch.drainBackground();
		Launch.call(activity, "internalShowFullScreen");
		assertEquals(60, image(shown(activity)).getWidth());
	}

	@Test
	public void closingBeforeTheImageHasComeLeavesTheNextLaunchShowingIt() throws Exception {
		SoccerKicks activity = Launch.soccerKicks();
		Launch.drainBackground();
		CountDownLatch gate = new CountDownLatch(1);
		// The latch blocks the background looper, so showFullScreen's work waits behind it and
		// closeFullScreen runs first. Releasing the gate lets that work finish, and the next
		// launch still shows the layout.
		new Handler(DHandlerThread.getInstance().getLooper()).post(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		FullScreen.showFullScreen(activity);
		FullScreen.closeFullScreen();
		gate.countDown();
		Launch.drainBackground();
		activity = Robolectric.buildActivity(SoccerKicks.class).setup().get();
		Launch.call(activity, "internalShowFullScreen");
		assertNotNull(shown(activity));
	}

	@Test
	public void desDecryptsWhatItEncryptedAndNothingElse() {
		// Round trip of a protocol-shaped text. The ciphertext does not contain the plain word,
		// and both non-Base64 text and a 7-byte payload decrypt to null.
		String text = "{\"code\":1,\"msg\":\"[]\"}";
		String encrypted = DDes.getEncString(text);
		assertFalse(encrypted.contains("code"));
		assertEquals(text, DDes.getDesString(encrypted));
		assertNull(DDes.getDesString("not des text"));
		assertNull(DDes.getDesString(java.util.Base64.getEncoder().encodeToString("seven b".getBytes())));
	}
}
