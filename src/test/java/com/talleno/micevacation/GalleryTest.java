/*
 * Tests the image screens: the swiping Gallery of TouchImageView pages, the ProductGallery grid
 * with its empty text, and ProductImage. Rows are inserted straight into the hotel, promo and
 * itinerary stores with TestSupport.png images of known widths, so pages can be told apart by
 * bitmap width. The pinch test sends multi-pointer events, built by touch, through the ViewPager
 * itself. This checks that the disallow-intercept request and canScrollImageHorizontally keep the
 * pager from turning while the image zooms or pans.
 */
package com.talleno.micevacation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.vacation.db.HotelDatabase;
import app.vacation.db.ItineraryDatabase;
import app.vacation.db.PromoDatabase;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void hotelGalleryHasAPagePerStoredImage() throws Exception {
		// Two stored images, 40 and 60 px wide, should become the two gallery pages.
		new HotelDatabase(app).open().insertHotel("H1", "Ayana Resort", "<p>Pool</p>", TestSupport.png(40, 30), TestSupport.png(60, 30), "", "1");
		HotelDetail hotel = Robolectric.buildActivity(HotelDetail.class,
				new Intent().putExtra("id", "H1").putExtra("title", "Ayana Resort")).setup().get();
		hotel.morePhotoButton.performClick();
		Gallery gallery = TestSupport.next(hotel, Gallery.class);

		assertEquals(2, gallery.viewPager.getAdapter().getCount());
		TouchImageView page = pageImage(gallery, 0);
		assertEquals(40, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
		// Idling lets the pager lay out page 1 before pageImage looks for it by its left edge.
		gallery.viewPager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(60, ((BitmapDrawable) pageImage(gallery, 1).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aSidewaysPinchZoomsThenTheImagePansBeforeThePagerTurns() throws Exception {
		new HotelDatabase(app).open().insertHotel("H1", "Ayana Resort", "", TestSupport.png(40, 30), TestSupport.png(40, 30), "", "1");
		Gallery gallery = Robolectric.buildActivity(Gallery.class, new Intent().putExtra("txt_id", "H1")
				.putExtra("txt_type", "hotel").putExtra("txt_title", "Ayana Resort")).setup().get();
		TouchImageView image = pageImage(gallery, 0);
		// Centre of the view; the pinch is spread evenly around it.
		float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
		// At zoom 1 the image has no hidden part, so the pager is free to take a horizontal swipe.
		assertFalse(image.canScrollImageHorizontally(-1));
		assertFalse(image.canScrollImageHorizontally(1));
		assertFalse(gallery.viewPager.canScroll(image, true, 10, (int) x, (int) y));

		// pinch out through the pager: two fingers move apart sideways, and the pager stays put
		long down = SystemClock.uptimeMillis();
		gallery.viewPager.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, x - 50, y));
		// Second finger down: pointer index 1 is shifted into the index bits of the action.
		gallery.viewPager.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 50, y, x + 50, y));
		// Each step moves both fingers 10 px outward, so their span grows from 100 px to 300 px, a
		// factor of 3.
		for (int step = 1; step <= 10; step++) {
			gallery.viewPager.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, x - 50 - 10 * step, y, x + 50 + 10 * step, y));
		}
		// scrollX 0 shows the pager never began a drag after the second finger asked it not to
		// intercept.
		assertEquals(0, gallery.viewPager.getScrollX());
		gallery.viewPager.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 150, y, x + 150, y));
		gallery.viewPager.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, x - 150, y));
		assertEquals(0, gallery.viewPager.getCurrentItem());
		// Zoomed in about the centre, the image now hides parts on both sides.
		assertTrue(image.zoom > 1f);
		assertTrue(image.canScrollImageHorizontally(-1));
		assertTrue(image.canScrollImageHorizontally(1));
		assertTrue(gallery.viewPager.canScroll(image, true, 10, (int) x, (int) y));

		// drag far to the left: the image stops at its right edge
		image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, x, y));
		image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, x - 1000, y));
		image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, x - 1000, y));
		// After the drag only the left part is hidden, so a negative direction still scrolls and a
		// positive one does not.
		assertTrue(image.canScrollImageHorizontally(-1));
		assertFalse(image.canScrollImageHorizontally(1));
		// With no right part hidden, canScroll for dx -10 reports false, so the pager may take
		// that swipe.
		assertFalse(gallery.viewPager.canScroll(image, true, -10, (int) x, (int) y));
	}

	@Test
	public void promoGridShowsOnlyStoredImagesAndOpensTheTappedOne() throws Exception {
		PromoDatabase promos = new PromoDatabase(app).open();
		// N1's middle image column is empty, so the grid must show two cells, not three.
		promos.insertPromo("N1", "Spa discount", "<p>Spa</p>", TestSupport.png(40, 30), "", TestSupport.png(60, 30));
		// N2 has no images at all and must show the empty text.
		promos.insertPromo("N2", "Gone", "", "", "", "");
		PromoDetail promo = Robolectric.buildActivity(PromoDetail.class,
				new Intent().putExtra("id", "N1").putExtra("title", "Spa discount")).setup().get();
		promo.moreButton.performClick();
		ProductGallery grid = TestSupport.next(promo, ProductGallery.class);
		assertEquals(View.GONE, grid.emptyText.getVisibility());
		assertEquals(2, grid.adapter.getCount());
		// Cell 1 is the second stored image, the 60 px wide one.
		grid.adapter.getView(1, null, grid.gridView).performClick();

		ProductImage photo = TestSupport.next(grid, ProductImage.class);
		// The title shown in the action bar is prefixed with three spaces.
		assertEquals("   Spa discount", photo.getActionBar().getTitle().toString());
		// The bitmap is read only after the looper has run 500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(60, ((BitmapDrawable) photo.imageView.getDrawable()).getBitmap().getWidth());

		ProductGallery none = Robolectric.buildActivity(ProductGallery.class, new Intent().putExtra("txt_id", "N2")
				.putExtra("txt_type", "promo").putExtra("txt_title", "Gone")).setup().get();
		assertEquals(View.VISIBLE, none.emptyText.getVisibility());
		assertEquals("Not Available!", none.emptyText.getText().toString());
	}

	@Test
	public void theGridOfASyncedItineraryDayHasNoImages() throws Exception {
		// the itinerary sync stores no image columns
		new ItineraryDatabase(app).open().insertItinerary("I1", "Day 1 - Arrival", "", "", "Welcome lunch", "13:00", "", "", "");
		ProductGallery grid = Robolectric.buildActivity(ProductGallery.class, new Intent().putExtra("txt_id", "I1")
				.putExtra("txt_type", "itinerary").putExtra("txt_title", "Day 1 - Arrival")).setup().get();
		// With every image column empty, the grid has no cells and shows the empty text.
		assertEquals(0, grid.adapter.getCount());
		assertEquals("Not Available!", grid.emptyText.getText().toString());
	}

	/** The picture of the page laid out at position. */
	private static TouchImageView pageImage(Gallery gallery, int position) {
		// Pages are matched by left edge, because ViewPager's child order need not follow page
		// positions; only FrameLayout children count as pages.
		for (int i = 0; i < gallery.viewPager.getChildCount(); i++) {
			View page = gallery.viewPager.getChildAt(i);
			if (page instanceof FrameLayout && page.getLeft() == position * gallery.viewPager.getWidth()) {
				return page.findViewById(R.id.image);
			}
		}
		throw new AssertionError("no page " + position);
	}

	/** A touch event with one pointer per x, y pair. */
	private static MotionEvent touch(long down, int action, float... xy) {
		// Coordinates come in x, y pairs, so an odd trailing value is ignored.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids equal their indices, so id 1 stays the same finger from POINTER_DOWN
			// through POINTER_UP.
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Every event shares the given down time and gets the current uptime as its event time.
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
