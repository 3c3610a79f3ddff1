/*
 * A base class that gives each test a running tour server. Before each test it points every
 * ApiUrls address at that server and sets the tour code. After each test it stops the server and
 * deletes any Firebase apps.
 */
package com.talleno.micevacation;

import app.vacation.db.ApiUrls;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tourserver.TourServer;

/** Runs each test with the stand-in tour server on a free port, ApiUrls pointed at it, and tour MICE2099. */
@RunWith(RobolectricTestRunner.class)
public abstract class TourServerTest {

	protected TourServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 makes the server take a free port; url() then builds addresses with the port it
		// was given.
		server = new TourServer("stubs/tourserver/tours.json", 0);
		ApiUrls.loginUrl = server.url("/android/login.php");
		ApiUrls.flightUrl = server.url("/android/flight_1.php");
		ApiUrls.itineraryUrl = server.url("/android/itinerary_2.php");
		ApiUrls.hotelUrl = server.url("/android/hotel_1.php");
		ApiUrls.infoUrl = server.url("/android/info_1.php");
		ApiUrls.currencyUrl = server.url("/android/currency.php");
		ApiUrls.newsUrl = server.url("/android/news.php");
		ApiUrls.fcmCreateUrl = server.url("/android/fcm_create.php");
		// The static tour code lets screens built directly, without a login, ask the server for
		// MICE2099.
		MainActivity.tourCode = "MICE2099";
	}

	@After
	public void stopServer() {
		server.close();
		// Firebase apps are deleted here even if the test never started Firebase; with none
		// present the loop does nothing.
		TestSupport.stopFirebase();
	}
}
