package com.qualatia.soccerkicks;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.doodlemobile.gamecenter.featuregames.DFeatureGameDataCenter;
import com.doodlemobile.gamecenter.fullscreen.DDownFullScreenImage;
import com.doodlemobile.gamecenter.fullscreen.FullScreen;
import com.doodlemobile.gamecenter.net.DHandlerThread;
import com.doodlemobile.gamecenter.utils.DBase64;
import com.doodlemobile.gamecenter.utils.DFillPro;
import com.doodlemobile.gamecenter.utils.DGlobalPrefences;

import featureserver.FeatureServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Test helper: launches SoccerKicks as the game does, with the feature server up and the library's statics cleared. */
final class Launch {
	/**
	 * Static fields outlive a test under Robolectric, so the library's are cleared before each
	 * launch; closeFullScreen drops any promotion a previous test left.
	 */
	static SoccerKicks soccerKicks() throws Exception {
		FeatureServer.start();
		FullScreen.closeFullScreen();
		set(DDownFullScreenImage.class, "pic", null);
		set(DHandlerThread.class, "gInstance", null);
		set(DGlobalPrefences.class, "mFullScreenGame", null);
		set(DFeatureGameDataCenter.class, "mResult", null);
		set(DFeatureGameDataCenter.class, "gameListIndex", 0);
		DFeatureGameDataCenter.getGameList().clear();
		SoccerKicks activity = Robolectric.buildActivity(SoccerKicks.class).setup().get();
		// Set after setup, once the activity's create has run, so the stub list name is the one in
		// force.
		DGlobalPrefences.setDataCenterFeatureFileName(FeatureServer.DATA_CENTER_LIST);
		return activity;
	}

	/** Switches the active network (null for none) and gives the one that was active. */
	static NetworkInfo setNetwork(Context context, NetworkInfo network) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(network);
		return active;
	}

	/** Installs those packages on the device. */
	static void install(Context context, String... packageNames) {
		for (String packageName : packageNames) {
			PackageInfo info = new PackageInfo();
			info.packageName = packageName;
			shadowOf(context.getPackageManager()).installPackage(info);
		}
	}

	/** Replaces what DFillPro keeps for the image at that address, and gives what it kept. */
	static byte[] replaceCachedImage(Context context, String url, byte[] data) {
		// The kept file's name is the URL-safe Base64 of the address, as DBase64 gives it.
		String name = new String(DBase64.encode(url.getBytes()));
		boolean sdCard = DFillPro.SDCard.hasSDCard();
		// Read before the write below, so the caller gets the old content.
		byte[] saved = sdCard ? DFillPro.SDCard.getFile(name) : DFillPro.innerPhone.getFile(name, context);
		if (sdCard) {
			DFillPro.SDCard.saveFile(name, data);
		} else {
			DFillPro.innerPhone.saveFile(name, data, context);
		}
		return saved;
	}

	/**
	 * Static fields only; the receiver passed is null.
	 */
	static void set(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Calls one of SoccerKicks's private methods as the game's scripts do, by reflection. */
	static Object call(SoccerKicks activity, String name, Object... args) {
		try {
			// The first method with that name is taken, whatever its parameters; errors come back
			// as RuntimeException.
			for (Method method : SoccerKicks.class.getDeclaredMethods()) {
				if (method.getName().equals(name)) {
					method.setAccessible(true);
					return method.invoke(activity, args);
				}
			}
			throw new NoSuchMethodException(name);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits until the library's background thread has run all it was given, then runs the main looper's due work. */
	static void drainBackground() throws Exception {
		// Two rounds, since work run in the first may post more, and a marker only proves that
		// what was queued before it has run. Each wait gives up after 30 seconds without failing.
		for (int i = 0; i < 2; i++) {
			CountDownLatch done = new CountDownLatch(1);
			new Handler(DHandlerThread.getInstance().getLooper()).post(done::countDown);
			done.await(30, TimeUnit.SECONDS);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static boolean waitFor(BooleanSupplier condition) throws Exception {
		// 500 tries of 20 ms make the ten seconds.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		return condition.getAsBoolean();
	}

	/**
	 * Depth first from the last child, so a view added later, drawn on top, is found first.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
