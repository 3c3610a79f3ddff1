/*
 * Tests the flight list, its detail screen and the flight-leg screen, with TourServerTest
 * supplying the server field that is handed to TestSupport. The list tests pull to refresh through
 * TestSupport helpers, wait for the adapter to reach its row count, and compare it with the rows
 * in the flight store. The leg test writes rows straight into the flight table and then opens
 * FlightDetail_2 on them.
 */
package com.talleno.micevacation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.vacation.db.FlightDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FlightTest extends TourServerTest {

	@Test
	public void pullRefetchesTheFlightsAndARowOpensItsDetail() throws Exception {
		Flight flight = Robolectric.buildActivity(Flight.class).setup().get();
		// A fresh screen shows no rows until a pull fetches them.
		assertEquals(0, flight.adapter.getCount());
		// The helper pulls with the connection off and then on; only then are the two flights
		// expected to arrive.
		TestSupport.pullOfflineThenOnline(flight.listView);
		TestSupport.idleUntil(() -> flight.adapter.getCount() == 2, 10_000);
		// The fetched rows also go into the store, not only into the adapter.
		assertEquals(2, flight.store.getFlightList().size());
		assertEquals("Jakarta - Denpasar", ((TextView) flight.adapter.getView(0, null, flight.listView.getRefreshableView())
				.findViewById(R.id.textView_flight)).getText().toString());

		// Clicking a row view starts FlightDetail for that flight, which TestSupport.next hands
		// back.
		flight.adapter.getView(0, null, flight.listView.getRefreshableView()).performClick();
		FlightDetail detail = TestSupport.next(flight, FlightDetail.class);
		assertEquals("Jakarta - Denpasar", detail.titleText.getText().toString());
		// The detail HTML is loaded as data into the web view, and the stored image decodes to a
		// 40 px wide bitmap.
		assertEquals("<p>GA 404, check-in closes 45 minutes before departure.</p>", shadowOf(detail.webView).getLastLoadData().data);
		assertEquals(40, ((BitmapDrawable) detail.flightImage.getDrawable()).getBitmap().getWidth());
		// More photos opens Gallery, naming the table by txt_type and the row by txt_id.
		detail.morePhotoButton.performClick();
		Intent gallery = shadowOf(detail).getNextStartedActivity();
		assertEquals(Gallery.class.getName(), gallery.getComponent().getClassName());
		assertEquals("flight", gallery.getStringExtra("txt_type"));
		assertEquals("F1", gallery.getStringExtra("txt_id"));
	}

	@Test
	public void offlinePullOnlyWarnsAndKeepsTheList() throws Exception {
		Flight flight = Robolectric.buildActivity(Flight.class).setup().get();
		TestSupport.pull(flight.listView);
		TestSupport.idleUntil(() -> flight.adapter.getCount() == 2, 10_000);
		// With the connection off, a pull only shows the toast and leaves both list and store
		// untouched.
		TestSupport.online(false);
		TestSupport.pull(flight.listView);
		assertEquals("Internet connection is required!", ShadowToast.getTextOfLatestToast());
		// An always-false condition just runs the looper for 1.5 s, so any late refresh work has
		// run before the counts are checked.
		TestSupport.idleUntil(() -> false, 1_500);
		assertEquals(2, flight.adapter.getCount());
		assertEquals(2, flight.store.getFlightList().size());

		TestSupport.online(true);
		// A pull that reaches no server also keeps the two rows.
		TestSupport.pullWithTheServerDown(server, flight.listView);
		assertEquals(2, flight.adapter.getCount());
	}

	@Test
	public void legsShowAsStripedRowsAndTheInfoIconOpensTheFlightsOwnDescription() throws Exception {
		// a flight's legs are rows of the flight table with their fld_detail_* columns set
		FlightDatabase store = new FlightDatabase(RuntimeEnvironment.getApplication()).open();
		// F1 is another flight in the same table, so the leg screen must select only the rows with
		// id L1.
		store.insertFlight("F1", "Jakarta - Denpasar", "<p>Another flight.</p>", "", "", "", "1");
		// The order is reversed on purpose: the first leg has sort 2 and no date, and the second
		// has sort 1.
		String[][] legs = {{"", "Singapore", "SQ 951", "08:10", "10:55", "1h 45m", "2"},
				{"2099-03-05", "Jakarta", "GA 833", "06:00", "08:40", "1h 40m", "1"}};
		for (String[] leg : legs) {
			ContentValues row = new ContentValues();
			row.put("fld_id", "L1");
			row.put("fld_title", "Jakarta - Singapore");
			row.put("fld_desc", "<p>Baggage 30 kg.</p>");
			String[] columns = {"fld_detail_date", "fld_detail_dest", "fld_detail_flightno", "fld_detail_etd",
					"fld_detail_etda", "fld_detail_duration", "fld_detail_sort"};
			for (int i = 0; i < columns.length; i++) {
				row.put(columns[i], leg[i]);
			}
			// Written straight through the store's database handle, with the column names as keys.
			store.database.insert("flight", null, row);
		}
		// another flight's detail screen was opened before
		Robolectric.buildActivity(FlightDetail.class, new Intent().putExtra("id", "F1").putExtra("title", "x")).setup();

		FlightDetail_2 legsScreen = Robolectric.buildActivity(FlightDetail_2.class,
				new Intent().putExtra("id", "L1").putExtra("title", "Jakarta - Singapore")).setup().get();
		// Two rows for L1, ordered by fld_detail_sort, so the GA 833 leg with sort 1 comes first.
		assertEquals(2, legsScreen.adapter.getCount());
		ViewGroup first = (ViewGroup) legsScreen.adapter.getView(0, null, legsScreen.listView);
		// The stored date is shown as day and short month name.
		assertEquals("05 Mar", ((TextView) first.findViewById(R.id.TextView_date)).getText().toString());
		assertEquals("Jakarta", ((TextView) first.findViewById(R.id.TextView_location)).getText().toString());
		assertEquals("GA 833", ((TextView) first.findViewById(R.id.TextView_flight)).getText().toString());
		assertEquals("08:40", ((TextView) first.findViewById(R.id.TextView_eta)).getText().toString());
		// Rows alternate colours: dark grey at position 0, light grey at position 1.
		assertEquals(0xFF7E7E7E, ((ColorDrawable) first.getBackground()).getColor());
		// the connecting leg has no date of its own, and the first row's view is reused for it
		View second = legsScreen.adapter.getView(1, first, legsScreen.listView);
		// The recycled view gets its own background and an empty date, so nothing carries over
		// from the first row.
		assertEquals(0xFFD3D3D3, ((ColorDrawable) second.getBackground()).getColor());
		assertEquals("", ((TextView) second.findViewById(R.id.TextView_date)).getText().toString());

		// The info icon opens FlightInfo with the description of L1, not the one stored for F1.
		legsScreen.infoIcon.performClick();
		FlightInfo info = TestSupport.next(legsScreen, FlightInfo.class);
		assertEquals("<p>Baggage 30 kg.</p>", shadowOf(info.descWebView).getLastLoadData().data);
	}
}
