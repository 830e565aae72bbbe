package com.qualatia.soccerkicks;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The start: launches SoccerKicks under Robolectric with its stand-ins and prints its views. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		SoccerKicks activity = Robolectric.buildActivity(SoccerKicks.class).setup().get();
		ShadowLooper.idleMainLooper();
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName()
				+ (view.getId() > 0 ? " " + view.getResources().getResourceEntryName(view.getId()) : "")
				+ (view.isShown() ? " shown" : " hidden"));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
