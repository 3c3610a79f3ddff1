/*
 * Checks that the Promo screen shows its empty-news text until a pull fetches the one news row. It
 * then checks that tapping the row opens PromoDetail with its title, HTML body and picture. The
 * detail's more button starts ProductGallery for this news item. A final pull with the server
 * stopped must leave the fetched row in place.
 */
package com.talleno.micevacation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PromoTest extends TourServerTest {

	@Test
	public void noNewsUntilAPullFetchesThemAndARowOpensItsDetail() throws Exception {
		Promo promo = Robolectric.buildActivity(Promo.class).setup().get();
		assertEquals(View.VISIBLE, promo.emptyText.getVisibility());
		assertEquals("No news is currently available. \nPlease check again later.", promo.emptyText.getText().toString());

		TestSupport.pullOfflineThenOnline(promo.listView);
		TestSupport.idleUntil(() -> promo.adapter.getCount() == 1, 10_000);
		// When rows are present the empty text is made INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, promo.emptyText.getVisibility());
		promo.adapter.getView(0, null, promo.listView.getRefreshableView()).performClick();

		PromoDetail detail = TestSupport.next(promo, PromoDetail.class);
		assertEquals("Spa discount", detail.textView.getText().toString());
		assertEquals("<p>20% off at the hotel spa.</p>", shadowOf(detail.webView).getLastLoadData().data);
		assertEquals(40, ((BitmapDrawable) detail.imageView.getDrawable()).getBitmap().getWidth());
		detail.moreButton.performClick();
		// The gallery's intent is only inspected here; the gallery screen itself is never built.
		Intent grid = shadowOf(detail).getNextStartedActivity();
		assertEquals(ProductGallery.class.getName(), grid.getComponent().getClassName());
		assertEquals("promo", grid.getStringExtra("txt_type"));
		assertEquals("N1", grid.getStringExtra("txt_id"));

		TestSupport.pullWithTheServerDown(server, promo.listView);
		assertEquals(1, promo.adapter.getCount());
	}
}
