/*
 * Tests the home screen reached through TestSupport.login with a tour code and password. It covers
 * the countdown on timerButton, the menu buttons, logout with its confirmation, the double back
 * press, and the Welcome screen. Firebase is started before each test through
 * TestSupport.startFirebase.
 */
package com.talleno.micevacation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Button;

import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends TourServerTest {

	@Before
	public void startFirebase() {
		TestSupport.startFirebase();
	}

	@Test
	public void timerCountsTheDaysToTheTripThenSaysBonVoyage() throws Exception {
		MainActivity home = TestSupport.login("MICE2099", "bali2099");
		shadowOf(Looper.getMainLooper()).idle();
		// The expected count is the calendar-day difference from today to the MICE2099 trip date.
		long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2099, 3, 1));
		assertEquals(days + " DAYS TO YOUR TRIP", home.timerButton.getText().toString());
		// on a phone in a zone with summer time, a winter day to a summer trip date is an hour short
		DateTimeFormatter oslo = DateTimeFormat.forPattern("yyyy-MM-dd").withZone(DateTimeZone.forID("Europe/Oslo"));
		// formatDaysLeft is also called directly on two zoned instants, so this check does not
		// depend on today's date.
		assertEquals("1702 DAYS", home.formatDaysLeft(oslo.parseDateTime("2026-12-16"), oslo.parseDateTime("2031-08-14")));

		// a home screen that is gone stops its timer
		TestSupport.online(false);
		ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup().destroy();
		// The text is cleared after destroy; two seconds of looper time must not write it again.
		left.get().timerButton.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("", left.get().timerButton.getText().toString());
		TestSupport.online(true);

		// For a tour whose date has passed, the button shows Bon Voyage instead of a count.
		MainActivity past = TestSupport.login("PAST2020", "past2020");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Bon Voyage!", past.timerButton.getText().toString());
	}

	@Test
	public void buttonsOpenTheirScreensAndLogoutAsksFirst() throws Exception {
		MainActivity home = TestSupport.login("MICE2099", "bali2099");
		// The two arrays are paired by index: each button must start the screen at the same
		// position.
		Button[] buttons = {home.welcomeButton, home.flightButton, home.itineraryButton, home.hotelButton,
				home.generalButton, home.promoButton, home.tutorialButton, home.qrButton};
		Class<?>[] screens = {Welcome.class, Flight.class, Itinerary.class, Hotel.class, Info.class, Promo.class,
				Tutorial.class, QR.class};
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}

		home.logoutButton.performClick();
		// Logout only asks at first; Login starts and home finishes only after the positive
		// button.
		AlertDialog ask = TestSupport.dialog();
		assertEquals("LOGOUT", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.next(home, Login.class);
		assertTrue(home.isFinishing());
	}

	@Test
	public void backTwiceExits() throws Exception {
		MainActivity home = TestSupport.login("MICE2099", "bali2099");
		// The first back press only shows the toast, and the second one finishes the screen.
		home.onBackPressed();
		assertEquals("Double press to exit Mice Vacations App", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void welcomeShowsTheStoredMessageAndPicture() throws Exception {
		MainActivity home = TestSupport.login("MICE2099", "bali2099");
		home.welcomeButton.performClick();
		Welcome welcome = TestSupport.next(home, Welcome.class);
		// Welcome loads the stored HTML into its web view and shows the stored 40 px wide image.
		assertEquals("<h2>Welcome to Bali</h2><p>Your tour leader meets you at arrivals.</p>",
				shadowOf(welcome.webView).getLastLoadData().data);
		assertEquals(40, ((BitmapDrawable) welcome.imageView.getDrawable()).getBitmap().getWidth());
	}
}
