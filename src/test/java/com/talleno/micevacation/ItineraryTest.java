/*
 * Checks that the Itinerary screen fetches its days from the tour server, keeps them, and opens
 * each level of detail down to the photo. The first screen is pulled once offline and once online
 * until its adapter holds two rows. A second screen, opened without any pull, must show the same
 * two rows, so they were stored. From the Day 1 row the test walks through Itinerary_Sub,
 * ItineraryDetail and ProductImage. At the end the first screen is pulled with the server stopped,
 * and its two rows must survive the failed fetch.
 */
package com.talleno.micevacation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class ItineraryTest extends TourServerTest {

	@Test
	public void daysListOncePerTitleAndOpenTheirDetailsWithImages() throws Exception {
		Itinerary fetched = Robolectric.buildActivity(Itinerary.class).setup().get();
		TestSupport.pullOfflineThenOnline(fetched.listView);
		// The rows arrive through the main looper some time after the pull, so the test has to
		// wait for them; the assertion on the next line fails the test if the ten seconds run out.
		TestSupport.idleUntil(() -> fetched.adapter.getCount() == 2, 10_000);
		assertEquals(2, fetched.adapter.getCount());

		// reopened, the stored list holds one entry per day though day 1 has two details
		Itinerary itinerary = Robolectric.buildActivity(Itinerary.class).setup().get();
		assertEquals(2, itinerary.items.size());
		// The test does not rely on the order of the stored rows, so it finds the Day 1 row by its
		// title.
		int day1 = itinerary.items.get(0).get("title").equals("Day 1 - Arrival") ? 0 : 1;
		itinerary.adapter.getView(day1, null, itinerary.listView.getRefreshableView()).performClick();
		Itinerary_Sub sub = TestSupport.next(itinerary, Itinerary_Sub.class);
		assertEquals(2, sub.adapter.getCount());
		assertFalse(sub.onOptionsItemSelected(new RoboMenuItem(1)));

		ListView list = sub.listView.getRefreshableView();
		View row = sub.adapter.getView(0, null, list);
		assertEquals("13:00", ((TextView) row.findViewById(R.id.textView_time)).getText().toString());
		assertEquals("Welcome lunch", ((TextView) row.findViewById(R.id.textView_title)).getText().toString());
		ImageView image = row.findViewById(R.id.ImageView_img);
		// The drawable is kept as an object, so the wait below ends when the view holds a
		// different drawable, not when it first holds one.
		Drawable placeholder = image.getDrawable();
		assertNotNull(placeholder);
		assertTrue("image loaded from the server", TestSupport.idleUntil(() -> image.getDrawable() != placeholder, 10_000));

		row.performClick();
		ItineraryDetail detail = TestSupport.next(sub, ItineraryDetail.class);
		assertEquals("Day 1 - Arrival 13:00", detail.dateText.getText().toString());
		assertEquals("Welcome lunch", detail.titleText.getText().toString());
		// The same 13:00 time is shown here in 12-hour form.
		assertEquals("01:00 PM", detail.timeText.getText().toString());
		assertEquals("<p>Seafood lunch at Jimbaran.</p>", shadowOf(detail.webView).getLastLoadData().data);
		assertTrue("image loaded from the server", TestSupport.idleUntil(() -> detail.imageBytes != null, 10_000));
		detail.moreButton.performClick();
		ProductImage photo = TestSupport.next(detail, ProductImage.class);
		assertEquals("Welcome lunch", photo.title);
		assertEquals(40, photo.image.getWidth());

		// The first screen is pulled here, after the second screen has been used, and it must
		// still hold two rows.
		TestSupport.pullWithTheServerDown(server, fetched.listView);
		assertEquals(2, fetched.adapter.getCount());
	}
}
