/*
 * Checks the Login screen on three paths: a good login, a login that is refused, and a login made
 * offline. A good login must store the tour in preferences and keep the welcome text, and the home
 * screen must open. With a field left empty the screen only shows a toast, and with a wrong
 * password it shows an error dialog. Offline, only the tour code and password that an earlier
 * online login saved can reach the home screen.
 */
package com.talleno.micevacation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.vacation.db.AppDatabase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends TourServerTest {

	@Before
	public void startFirebase() {
		TestSupport.startFirebase();
	}

	@Test
	public void loginSavesTheTourAndWelcomeAndOpensHome() throws Exception {
		// TestSupport.login presses OK in the success dialog and returns the MainActivity that
		// opens next.
		MainActivity home = TestSupport.login("MICE2099", "bali2099");

		Context app = RuntimeEnvironment.getApplication();
		assertTrue(app.getSharedPreferences("firstlaunch", 0).getBoolean("savefirstlaunch", false));
		SharedPreferences user = app.getSharedPreferences("userPrefs", 0);
		assertEquals("MICE2099", user.getString("tourcode", ""));
		assertEquals("bali2099", user.getString("pass", ""));
		assertEquals("2099-03-01", user.getString("tourdate", ""));
		assertTrue(user.getBoolean("is_login", false));
		// Two steps: the welcome update time is read from the store, then loadWelcome fills the
		// static AppDatabase.welcomeMessage.
		assertEquals("2026-12-01 09:00:00", home.syncStore.getWelcomeUpdate());
		home.syncStore.loadWelcome();
		assertEquals("<h2>Welcome to Bali</h2><p>Your tour leader meets you at arrivals.</p>", AppDatabase.welcomeMessage);
	}

	@Test
	public void emptyFieldOrWrongPasswordIsRefused() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.emailInput.setText("MICE2099");
		// Only the tour code has been typed, so the click gives a toast and shows no dialog.
		login.submitButton.performClick();
		assertEquals("You'll need to complete the fields to login", ShadowToast.getTextOfLatestToast());

		login.passwordInput.setText("wrong");
		login.submitButton.performClick();
		AlertDialog dialog = TestSupport.dialog();
		assertEquals("Login Error", shadowOf(dialog).getTitle().toString());
		assertEquals("Invalid tour code or password", shadowOf(dialog).getMessage().toString());
		// After a refused login the tour code stays empty, so nothing was saved.
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("userPrefs", 0).getString("tourcode", ""));
	}

	@Test
	public void offlineOnlyTheSavedTourOpensHome() throws Exception {
		// Before any login has saved a tour, an offline attempt gets only the "requires internet"
		// dialog.
		TestSupport.online(false);
		Login first = Robolectric.buildActivity(Login.class).setup().get();
		first.emailInput.setText("MICE2099");
		first.passwordInput.setText("bali2099");
		first.submitButton.performClick();
		assertEquals("Tourbook App requires internet connection to download new data. Please try again",
				shadowOf(TestSupport.dialog()).getMessage().toString());

		TestSupport.online(true);
		// This online login saves the tour; the home screen is then closed so the next Login
		// starts fresh.
		TestSupport.login("MICE2099", "bali2099").finish();
		TestSupport.online(false);
		Login again = Robolectric.buildActivity(Login.class).setup().get();
		// Login shows this warning as soon as it opens without a network, before anything is
		// typed.
		assertEquals("No Internet Connection!", shadowOf(TestSupport.dialog()).getTitle().toString());
		again.emailInput.setText("MICE2099");
		again.passwordInput.setText("other");
		again.submitButton.performClick();
		assertEquals("ALERT", shadowOf(TestSupport.dialog()).getTitle().toString());
		// With a saved tour but the wrong password, the ALERT dialog shows and no screen is
		// started.
		assertNull(shadowOf(again).getNextStartedActivity());

		again.passwordInput.setText("bali2099");
		again.submitButton.performClick();
		AlertDialog offline = TestSupport.dialog();
		assertEquals("OFFINE", shadowOf(offline).getTitle().toString());
		// Only the positive button of the offline dialog opens the home screen.
		offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.next(again, MainActivity.class);
	}
}
