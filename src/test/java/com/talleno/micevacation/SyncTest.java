/*
 * Robolectric tests of the sync chain that runs after login and of device registration, run
 * against the tour server that the TourServerTest base holds in server. The login tests start
 * Firebase and log in through TestSupport. They then idle the main looper until the downloaded
 * lists, the sync-time store or the server's registrations show the result. The retry test closes
 * that server and later starts a new one on a free port, while registration runs on a thread of
 * its own.
 */
package com.talleno.micevacation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import app.vacation.db.InfoCurrencyDatabase;
import app.vacation.db.PromoDatabase;

import java.io.File;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tourserver.TourServer;

public class SyncTest extends TourServerTest {

	@Test
	public void loginDownloadsTheSixListsInAChainAndRecordsTheSyncTime() throws Exception {
		TestSupport.startFirebase();
		MainActivity home = TestSupport.login("MICE2099", "bali2099");
		assertTrue(TestSupport.idleUntil(() -> "Download completed".equals(ShadowToast.getTextOfLatestToast()), 20_000));

		assertEquals(2, home.flightTable.getFlightList().size());
		// Itinerary rows are read per day, so the counts for D1 and D2 are added to reach the
		// expected 3.
		assertEquals(3, home.itineraryTable.getItineraryDetails("D1").size() + home.itineraryTable.getItineraryDetails("D2").size());
		assertEquals(1, home.hotelTable.getHotelList().size());
		assertEquals(3, home.currencyInfoTable.getInfoList().size());
		// loadCurrency sets the static InfoCurrencyDatabase.toValue, so it must run before that
		// field is read.
		home.currencyInfoTable.loadCurrency();
		assertEquals("15800", InfoCurrencyDatabase.toValue);
		assertEquals("Spa discount", home.promoTable.getPromoList().get(0).get("title"));
		// A finished chain replaces the 2000-01-01 default with the sync time, and keeps the tour
		// code as lastUpdate under the same key.
		assertNotEquals("2000-01-01 00:00:00", home.syncStore.lookupValue("lastsynctenant", ""));
		assertEquals("MICE2099", home.syncStore.lookupLastUpdate("lastsynctenant", ""));
	}

	@Test
	public void aStepAnsweredWithoutSuccessStopsTheChain() throws Exception {
		TestSupport.startFirebase();
		MainActivity home = TestSupport.login("PAST2020", "past2020");
		// PAST2020 has flights and an empty itinerary, but no hotels: the hotel step answers success 0
		TestSupport.idleUntil(() -> home.flightTable.getFlightList().size() == 1, 20_000);
		// The condition never holds, so the looper idles two full seconds, giving any later step
		// time to run before the asserts.
		TestSupport.idleUntil(() -> false, 2_000);
		assertEquals(1, home.flightTable.getFlightList().size());
		assertEquals(0, home.hotelTable.getHotelList().size());
		assertEquals(0, home.currencyInfoTable.getInfoList().size());
		assertEquals(0, new PromoDatabase(home).open().getPromoList().size());
		// The sync time keeps its default because the chain stopped before it was written.
		assertEquals("2000-01-01 00:00:00", home.syncStore.lookupValue("lastsynctenant", ""));
		assertNotEquals("Download completed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homePostsTheTokenFirebaseHolds() throws Exception {
		// Firebase keeps the token it was issued in these preferences; no Google service issues one here.
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(new File(ContextCompat.getNoBackupFilesDir(app), "com.google.android.gms.appid-no-backup").createNewFile());
		SharedPreferences kept = app.getSharedPreferences("com.google.android.gms.appid", 0);
		// The token is written before startFirebase so that Firebase finds it already stored.
		kept.edit().putString("|T|000000000000|*", new JSONObject().put("token", "issued-token-42").put("appVersion", "1")
				.put("timestamp", System.currentTimeMillis()).toString()).commit();
		TestSupport.startFirebase();

		TestSupport.login("MICE2099", "bali2099");
		assertTrue(TestSupport.idleUntil(() -> !server.registrations.isEmpty(), 20_000));
		assertEquals("issued-token-42", server.registrations.get(MainActivity.deviceId));
	}

	@Test
	public void registerDeviceRetriesUntilThePostGoesThrough() throws Exception {
		int port;
		// Binding port 0 yields a free port, and closing the socket leaves it open for the new
		// TourServer.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		server.close();
		app.vacation.db.ApiUrls.fcmCreateUrl = "http://127.0.0.1:" + port + "/android/fcm_create.php";
		MainActivity home = new MainActivity();
		// registerDevice keeps retrying until its post succeeds, so it runs off the test thread.
		Thread register = new Thread(() -> home.registerDevice(null, "device-7", "token-7"));
		register.start();
		// the first post finds no server; the retry, two to three seconds later, reaches it
		Thread.sleep(500);
		server = new TourServer("stubs/tourserver/tours.json", port);
		// join waits at most ten seconds, so a post that never succeeds fails the assert instead
		// of hanging the test.
		register.join(10_000);
		assertEquals("token-7", server.registrations.get("device-7"));
	}
}
