package com.talleno.micevacation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.provider.FirebaseInitProvider;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tourserver.TourServer;

/** What the tests share: the main looper, the screens' intents, touches, dialogs, Firebase. */
final class TestSupport {

	/** Runs the main looper until done holds or the time is up; Volley and Glide post their results there. */
	static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
		long deadline = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return done.getAsBoolean();
	}

	/** Creates the screen that from started last, after checking its class. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Pulls a list down from its top, as a finger does. */
	static void pull(PullToRefreshListView list) {
		long time = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 50, 200, 0));
	}

	/** Pulls once offline, which only warns, then again back online. */
	static void pullOfflineThenOnline(PullToRefreshListView list) {
		online(false);
		pull(list);
		assertEquals("Internet connection is required!", ShadowToast.getTextOfLatestToast());
		online(true);
		pull(list);
	}

	/** Stops the tour server, pulls, and waits until the failed fetch has put its progress dialog away. */
	static void pullWithTheServerDown(TourServer server, PullToRefreshListView list) throws InterruptedException {
		server.close();
		Dialog before = ShadowDialog.getLatestDialog();
		pull(list);
		assertTrue("fetch failed", idleUntil(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing(), 10_000));
	}

	/** Turns the network off or back on. */
	static void online(boolean up) {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** A Base64 PNG picture of the given size, as the tour server sends them. */
	static String png(int width, int height) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	private static final Set<Dialog> seen = new HashSet<>();

	/** Waits for the app to show a dialog that no earlier call returned, other than a progress dialog. */
	static AlertDialog dialog() throws InterruptedException {
		AlertDialog[] found = new AlertDialog[1];
		idleUntil(() -> {
			for (Dialog shown : ShadowDialog.getShownDialogs()) {
				if (shown instanceof AlertDialog && !(shown instanceof ProgressDialog) && shown.isShowing() && seen.add(shown)) {
					found[0] = (AlertDialog) shown;
				}
			}
			return found[0] != null;
		}, 10_000);
		assertNotNull("no dialog shown", found[0]);
		return found[0];
	}

	/** Runs the app's FirebaseInitProvider, as Android does when the process starts. */
	static void startFirebase() {
		Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.talleno.micevacation.firebaseinitprovider");
	}

	/** Deletes the Firebase apps and the token store that FirebaseMessaging keeps statically, so no later test posts its token. */
	static void stopFirebase() {
		ReflectionHelpers.setStaticField(FirebaseMessaging.class, "store", null);
		for (FirebaseApp app : FirebaseApp.getApps(RuntimeEnvironment.getApplication())) {
			app.delete();
		}
	}

	/** Logs in through the Login screen and answers OK to its dialog; returns the home screen. */
	static MainActivity login(String tourCode, String password) throws InterruptedException {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.emailInput.setText(tourCode);
		login.passwordInput.setText(password);
		login.submitButton.performClick();
		AlertDialog dialog = dialog();
		assertEquals("Login Successful", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return next(login, MainActivity.class);
	}
}
