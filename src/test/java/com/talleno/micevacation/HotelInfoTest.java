/*
 * Tests the hotel list, the info list with its currency entry, and the currency screen, all fed by
 * the server from TourServerTest. Each list is refreshed by pulling, then rows are opened and
 * checked on their detail screens. The refresh tests also check that a reply without success, or
 * an unreachable server, leaves the stored rows and the adapter counts as they were.
 */
package com.talleno.micevacation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;

import app.vacation.db.InfoCurrencyDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

public class HotelInfoTest extends TourServerTest {

	@Test
	public void hotelsRefetchAndARowOpensItsDetail() throws Exception {
		Hotel hotel = Robolectric.buildActivity(Hotel.class).setup().get();
		TestSupport.pullOfflineThenOnline(hotel.listView);
		TestSupport.idleUntil(() -> hotel.adapter.getCount() == 1, 10_000);
		// An item with id 1 is not consumed by the activity, so the call returns false.
		assertFalse(hotel.onOptionsItemSelected(new RoboMenuItem(1)));
		hotel.adapter.getView(0, null, hotel.listView.getRefreshableView()).performClick();

		HotelDetail detail = TestSupport.next(hotel, HotelDetail.class);
		assertEquals("Ayana Resort", detail.titleView.getText().toString());
		assertEquals("<p>Five nights, breakfast included.</p>", shadowOf(detail.descWebView).getLastLoadData().data);
		assertEquals(40, ((BitmapDrawable) detail.hotelImage.getDrawable()).getBitmap().getWidth());
		// More photos opens Gallery for table hotel and row H1.
		detail.morePhotoButton.performClick();
		Intent gallery = shadowOf(detail).getNextStartedActivity();
		assertEquals(Gallery.class.getName(), gallery.getComponent().getClassName());
		assertEquals("hotel", gallery.getStringExtra("txt_type"));
		assertEquals("H1", gallery.getStringExtra("txt_id"));
	}

	@Test
	public void aRefreshWithoutSuccessKeepsTheStoredRows() throws Exception {
		Hotel hotel = Robolectric.buildActivity(Hotel.class).setup().get();
		TestSupport.pull(hotel.listView);
		TestSupport.idleUntil(() -> hotel.adapter.getCount() == 1, 10_000);
		// PAST2020 has no hotels: the server answers success 0
		MainActivity.tourCode = "PAST2020";
		TestSupport.pull(hotel.listView);
		// The empty text appears once the unsuccessful reply is handled, yet the stored hotel
		// stays in the database.
		TestSupport.idleUntil(() -> hotel.emptyText.getVisibility() == View.VISIBLE, 10_000);
		assertEquals(View.VISIBLE, hotel.emptyText.getVisibility());
		assertEquals(1, hotel.database.getHotelList().size());

		// A pull that reaches no server keeps the adapter's one row.
		TestSupport.pullWithTheServerDown(server, hotel.listView);
		assertEquals(1, hotel.adapter.getCount());
	}

	@Test
	public void infoListsCurrencyLastAndOpensTheRightDetail() throws Exception {
		Info fetched = Robolectric.buildActivity(Info.class).setup().get();
		TestSupport.pullOfflineThenOnline(fetched.listView);
		TestSupport.idleUntil(() -> fetched.adapter.getCount() == 3, 10_000);

		// This second screen is built without a pull, so its items come from what the first fetch
		// stored, with the currency entry after the two info rows.
		Info info = Robolectric.buildActivity(Info.class).setup().get();
		assertEquals("Visa", info.items.get(0).get("title"));
		assertEquals("CURRENCY", info.items.get(2).get("title"));
		ListView list = info.listView.getRefreshableView();
		// Position 0 opens InfoDetail, while position 2, the currency entry, opens CurrencyDetail
		// instead.
		info.adapter.getView(0, null, list).performClick();
		InfoDetail detail = TestSupport.next(info, InfoDetail.class);
		assertEquals("Visa", detail.textView.getText().toString());
		assertEquals("<p>Visa on arrival, USD 35.</p>", shadowOf(detail.webView).getLastLoadData().data);
		assertEquals(40, ((BitmapDrawable) detail.imageView.getDrawable()).getBitmap().getWidth());
		// The more button passes info as txt_type to the gallery it starts.
		detail.moreButton.performClick();
		assertEquals("info", shadowOf(detail).getNextStartedActivity().getStringExtra("txt_type"));

		info.adapter.getView(2, null, list).performClick();
		CurrencyDetail currency = TestSupport.next(info, CurrencyDetail.class);
		// The rate stored by the earlier fetch is shown.
		assertEquals("15800", currency.rightValueText.getText().toString());

		// The first screen's list also keeps its three rows when the server is down.
		TestSupport.pullWithTheServerDown(server, fetched.listView);
		assertEquals(3, fetched.adapter.getCount());
	}

	@Test
	public void currencyShowsTheStoredRateAndALongPressRefetchesIt() throws Exception {
		// The arguments after the id are read back below as date, country, left and right
		// currency, and left and right value.
		new InfoCurrencyDatabase(RuntimeEnvironment.getApplication()).open()
				.insertCurrency("C0", "2026-11-01", "Lombok", "SGD", "IDR", "1", "11900");
		CurrencyDetail currency = Robolectric.buildActivity(CurrencyDetail.class).setup().get();
		assertEquals("2026-11-01", currency.dateText.getText().toString());
		assertEquals("Lombok", currency.countryText.getText().toString());
		assertEquals("SGD", currency.leftText.getText().toString());
		assertEquals("11900", currency.rightValueText.getText().toString());

		// A long press on the image refetches, and the server's rate replaces every field once the
		// right value reads 15800.
		currency.currencyImage.performLongClick();
		TestSupport.idleUntil(() -> currency.rightValueText.getText().toString().equals("15800"), 10_000);
		assertEquals("2026-12-01", currency.dateText.getText().toString());
		assertEquals("Bali", currency.countryText.getText().toString());
		assertEquals("USD", currency.leftText.getText().toString());
		assertEquals("IDR", currency.rightText.getText().toString());
		assertEquals("1", currency.leftValueText.getText().toString());
		assertEquals("15800", currency.rightValueText.getText().toString());
	}
}
