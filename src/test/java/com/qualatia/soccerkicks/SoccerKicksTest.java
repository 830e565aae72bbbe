/*
 * Launches SoccerKicks under Robolectric and checks the results of a launch: the first-open flag,
 * the view stack over the game surface, the ten-second loading cover, the market link with its
 * toast fallback, and the clock-driven left time. The activity's internal methods are driven
 * through Launch.call, and the main looper is idled so that posted work runs before each
 * assertion.
 */
package com.qualatia.soccerkicks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.doodlemobile.gamecenter.utils.DGlobalPrefences;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SoccerKicksTest {

	@Test
	public void onlyTheVeryFirstLaunchCountsAsFirstOpen() {
		Robolectric.buildActivity(SoccerKicks.class).setup();
		assertTrue(DGlobalPrefences.getIsFirstOpen());
		// The second launch in the same test must see the flag that the first launch stored. The
		// first assertTrue therefore needs the test to start with empty preferences.
		Robolectric.buildActivity(SoccerKicks.class).setup();
		assertFalse(DGlobalPrefences.getIsFirstOpen());
	}

	@Test
	public void launchPutsMainLayoutOverGameViewAndDropsLoadingCoverAfterTenSeconds() {
		SoccerKicks activity = Robolectric.buildActivity(SoccerKicks.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Content holds exactly two children. Index 0 must be a plain View, not a subclass,
		// standing for the game surface. Index 1 is the main layout, identified as the parent of
		// feature_container.
		assertEquals(2, content.getChildCount());
		assertEquals(View.class, content.getChildAt(0).getClass());
		assertSame(content.getChildAt(1), activity.findViewById(R.id.feature_container).getParent());
		View loading = activity.findViewById(R.id.fake_loading);
		assertEquals(View.VISIBLE, loading.getVisibility());
		// Looper time is split as 9 s and then 1 s, so the hide must be posted with a delay after
		// 9 s and no later than 10 s. A shorter delay fails the first check, and a longer one
		// fails the second.
		ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, loading.getVisibility());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, loading.getVisibility());
	}

	@Test
	public void hideFakeLoadingHidesItAtOnce() throws Exception {
		SoccerKicks activity = Robolectric.buildActivity(SoccerKicks.class).setup().get();
		Launch.call(activity, "internalHideFakeLoading");
		// Idling runs any work that the call posted to the main looper before the visibility is
		// read.
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, activity.findViewById(R.id.fake_loading).getVisibility());
	}

	@Test
	public void directToMarketSendsOwnMarketPageOrSaysMarketDoesNotWork() throws Exception {
		SoccerKicks activity = Robolectric.buildActivity(SoccerKicks.class).setup().get();
		Launch.call(activity, "internalDirectToMarket");
		ShadowLooper.idleMainLooper();
		// getNextStartedActivity removes the intent it returns, so the later null check sees only
		// what the second call starts.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("market://details?id=com.qualatia.soccerkicks"), intent.getData());

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Launch.call(activity, "internalDirectToMarket");
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("Market Not Work", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leftTimeGrowsWithTheClock() throws Exception {
		SoccerKicks activity = Robolectric.buildActivity(SoccerKicks.class).setup().get();
		// Thread.sleep moves the real clock, not the paused looper's. A rise of at least 300 over
		// 300 ms therefore shows the value counting real milliseconds.
		float before = (Float) Launch.call(activity, "internalGetLeftTime");
		Thread.sleep(300);
		float after = (Float) Launch.call(activity, "internalGetLeftTime");
		assertTrue(after - before >= 300f);
	}
}
