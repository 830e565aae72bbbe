/*
 * Launches SoccerKicks through Launch, lets background work drain, and advances the main looper by
 * one second. It then blocks until FullScreen reports that it is showing and dumps the window's
 * whole view tree to standard output. The order matters: the promotion can only show after the
 * background work and the posted UI steps have run.
 */
package com.qualatia.soccerkicks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.doodlemobile.gamecenter.fullscreen.FullScreen;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The start: launches SoccerKicks under Robolectric with its stand-ins, the feature server up, and prints its views once the promotion shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		SoccerKicks activity = Launch.soccerKicks();
		Launch.drainBackground();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Launch.waitFor(FullScreen::isShowing);
		print(activity.getWindow().getDecorView(), "");
	}

	/**
	 * Prints one line per view with its simple class name, the resource entry name when the id is
	 * positive, and the quoted text for a TextView. The line ends with shown or hidden; isShown is
	 * false if the view or any ancestor is not visible. Each level of children is indented two
	 * more spaces.
	 */
	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName()
				+ (view.getId() > 0 ? " " + view.getResources().getResourceEntryName(view.getId()) : "")
				+ (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "")
				+ (view.isShown() ? " shown" : " hidden"));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
