/*
 * Robolectric tests of the more-games screen: internalDirectToMoreGame has to start
 * MoreGamesActivity, which hosts a WebView that loads PAGE. They check the JavaScript interface
 * named "doodle", how the WebViewClient routes links with and without a network, and the back key.
 * Each test builds the activity from the intent the game started, so whatever that intent carries
 * reaches the screen.
 */
package com.qualatia.soccerkicks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.doodlemobile.gamecenter.moregames.MoreGamesActivity;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesTest {
	/**
	 * Address the test setup serves the more-games page from; links under it, such as PAGE + "2",
	 * load inside the WebView.
	 */
	private static final String PAGE = "https://featured.promo.example:8080/moregames/";

	private static MoreGamesActivity moreGames() throws Exception {
		SoccerKicks activity = Launch.soccerKicks();
		Launch.call(activity, "internalDirectToMoreGame");
		ShadowLooper.idleMainLooper();
		// The game has to start an activity at once, and that activity's component has to be
		// MoreGamesActivity.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MoreGamesActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MoreGamesActivity.class, intent).setup().get();
	}

	@Test
	public void loadsThePageAndTellsItTheInstalledPackages() throws Exception {
		MoreGamesActivity activity = moreGames();
		WebView webView = Launch.find(activity.getWindow().getDecorView(), WebView.class);
		assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
		Object doodle = shadowOf(webView).getJavascriptInterface("doodle");
		// The method is found by name and called by reflection, the way page script calls it
		// through the "doodle" interface. setAccessible lets the call through even if the
		// interface class is not public.
		Method method = doodle.getClass().getMethod("getInstalledPackages");
		method.setAccessible(true);
		String packages = (String) method.invoke(doodle);
		// The result starts with the SDK version, then "=", then the host's package, then another
		// "=".
		assertTrue(packages, packages.startsWith(Build.VERSION.SDK + "=com.qualatia.soccerkicks="));
	}

	@Test
	public void marketAndOtherSitesLinksGoOutAndPageLinksWithoutNetworkOpenTheNetworkDialog() throws Exception {
		MoreGamesActivity activity = moreGames();
		WebView webView = Launch.find(activity.getWindow().getDecorView(), WebView.class);
		for (String url : new String[] {"market://details?id=com.doodlemobile.penaltyhero", "http://other.example/games"}) {
			// market: and other-site addresses leave the WebView as started view intents carrying
			// that address.
			shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
			assertEquals(Uri.parse(url), shadowOf(activity).getNextStartedActivity().getData());
		}
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, PAGE + "2");
		assertEquals(PAGE + "2", shadowOf(webView).getLastLoadedUrl());

		Launch.setNetwork(activity, null);
		// With no active network, a page link is not loaded, so the last URL stays PAGE + "2". The
		// "No Network" dialog from DNetWorkStatus opens instead.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, PAGE + "3");
		assertEquals(PAGE + "2", shadowOf(webView).getLastLoadedUrl());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("No Network", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void backKeyClosesTheScreenAndDestroysThePage() throws Exception {
		MoreGamesActivity activity = moreGames();
		WebView webView = Launch.find(activity.getWindow().getDecorView(), WebView.class);
		// The back key is consumed; the activity finishes, the WebView is destroyed, and it is
		// gone from the view tree.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.isFinishing());
		assertTrue(shadowOf(webView).wasDestroyCalled());
		assertNull(Launch.find(activity.getWindow().getDecorView(), WebView.class));
	}
}
