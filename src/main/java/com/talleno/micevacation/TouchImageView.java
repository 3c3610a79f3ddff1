/*
 * Shows one image through a single Matrix that maps the drawable onto the view, pushed with
 * setImageMatrix after each change. fitImage rebuilds the matrix whenever the bitmap or the view
 * size changes. Pinch callbacks from the ScaleGestureDetector post-scale it around the gesture
 * focus, and one-finger moves post-translate it. Both then go through keepInBounds, which reads
 * the current scale and translation back out of the matrix. The zoom field tracks the scale
 * relative to the fitted one and gates panning, while values is a scratch array shared by every
 * matrix read.
 */
package com.talleno.micevacation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image to the view. A pinch zooms it, up to maxZoom, and a drag pans it
 * while it is zoomed. ExtendedViewPager asks canScrollImageHorizontally before it turns the page.
 */
public class TouchImageView extends ImageView {

	/**
	 * Upper limit for zoom, as a multiple of the fitted scale; onScale clamps to it.
	 */
	public float maxZoom = 3f;
	/**
	 * Scale relative to the fitted image: fitImage sets 1, onScale keeps it between 1 and maxZoom,
	 * and ACTION_MOVE pans only while it exceeds 1.
	 */
	public float zoom = 1f;
	/**
	 * The matrix the view draws with; every method mutates it in place and re-applies it.
	 */
	public Matrix imageMatrix = new Matrix();
	/**
	 * Scratch buffer for Matrix.getValues, refilled by each reader, so it holds no state between
	 * calls.
	 */
	public float[] values = new float[9];
	/**
	 * Pointer position from the previous event, so each ACTION_MOVE pans by the difference since
	 * then.
	 */
	public PointF lastTouch = new PointF();
	public ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without the MATRIX scale type the ImageView would ignore imageMatrix and lay the image
		// out itself.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The zoom stays between 1 (the fitted image) and maxZoom.
				float factor = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor())) / zoom;
				// Example: at zoom 2.5 with maxZoom 3, a gesture factor of 1.5 asks for 3.75 and
				// is clamped to 3, so factor = 3 / 2.5 = 1.2 and zoom becomes 3. A pinch inward at
				// zoom 1 gives factor 1 and changes nothing.
				zoom *= factor;
				// Scaling about the focus keeps the point between the fingers still, but it can
				// open gaps at the edges, which keepInBounds then closes.
				imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInBounds();
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		// A new bitmap drops any zoom and pan and starts again from the fitted view.
		fitImage();
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		// fitImage does nothing while the view is 0 wide or high, so it runs again once layout
		// gives the real size.
		fitImage();
	}

	/**
	 * Scales the image to fit the view, centred, and drops any zoom. Waits for both the image and
	 * the view's size.
	 */
	public void fitImage() {
		Drawable image = getDrawable();
		if (image == null || image.getIntrinsicWidth() <= 0 || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// Uses the tighter axis so the whole image fits: a 40x30 image in a 400x400 view gives
		// min(10, 13.3) = 10, so it is drawn 400x300.
		float scale = Math.min((float) getWidth() / image.getIntrinsicWidth(), (float) getHeight() / image.getIntrinsicHeight());
		imageMatrix.setScale(scale, scale);
		// Splits the spare space on each axis: in that example the 100 px left over in height
		// becomes a 50 px top offset.
		imageMatrix.postTranslate((getWidth() - scale * image.getIntrinsicWidth()) / 2,
				(getHeight() - scale * image.getIntrinsicHeight()) / 2);
		zoom = 1f;
		setImageMatrix(imageMatrix);
	}

	/**
	 * Moves the image back so that it leaves no gap at an edge of the view, and centres it on an
	 * axis where it is smaller than the view.
	 */
	public void keepInBounds() {
		Drawable image = getDrawable();
		if (image == null) {
			return;
		}
		// The matrix holds only uniform scale and translation, so the on-screen extent is
		// intrinsic size times MSCALE and the edge is MTRANS.
		imageMatrix.getValues(values);
		imageMatrix.postTranslate(
				offset(values[Matrix.MTRANS_X], image.getIntrinsicWidth() * values[Matrix.MSCALE_X], getWidth()),
				offset(values[Matrix.MTRANS_Y], image.getIntrinsicHeight() * values[Matrix.MSCALE_Y], getHeight()));
		setImageMatrix(imageMatrix);
	}

	/**
	 * The shift that brings content of the given size, starting at position, back over a view of
	 * the given size.
	 */
	public static float offset(float position, float content, float view) {
		// Content no larger than the view is centred: position 30, content 300, view 400 gives 50
		// - 30 = 20.
		if (content <= view) {
			return (view - content) / 2 - position;
		}
		// Larger content must cover the view, so a gap before the start is closed by moving back
		// by the whole position.
		if (position > 0) {
			return -position;
		}
		// Gap after the end: position -500, content 800, view 400 ends at 300, so the shift is 400
		// + 500 - 800 = 100.
		if (position + content < view) {
			return view - position - content;
		}
		// The content already covers the view on this axis.
		return 0;
	}

	/**
	 * True while the image can still pan toward direction: a negative direction asks for its hidden
	 * left part, a positive one for its hidden right part. An image that fits the view gives false.
	 */
	public boolean canScrollImageHorizontally(int direction) {
		Drawable image = getDrawable();
		if (image == null) {
			return false;
		}
		imageMatrix.getValues(values);
		// left and right are the image's on-screen horizontal edges.
		float left = values[Matrix.MTRANS_X];
		float right = left + image.getIntrinsicWidth() * values[Matrix.MSCALE_X];
		// Edges within half a pixel of the view's sides count as flush, so float rounding left
		// after keepInBounds does not keep reporting room to scroll.
		return direction < 0 ? left < -0.5f : right > getWidth() + 0.5f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so it follows the whole pointer sequence even while
		// this method pans.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Anchor for the first pan delta of the gesture.
			lastTouch.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger starts a pinch: the pager must not take it for a page drag until the
			// fingers lift, whichever way they spread.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The drag goes on from the finger that stays down.
			int stays = event.getActionIndex() == 0 ? 1 : 0;
			// With two pointers, index 0 lifting leaves index 1 and any other index leaves index
			// 0; taking its position here stops the next move from jumping.
			lastTouch.set(event.getX(stays), event.getY(stays));
			break;
		case MotionEvent.ACTION_MOVE:
			// Pans only when zoomed in, with no pinch running and one finger down; keepInBounds
			// pulls any overshoot back.
			if (zoom > 1f && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				imageMatrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
				keepInBounds();
			}
			// Updated on every move, panned or not, so a drag that begins after a pinch measures
			// from the latest position.
			lastTouch.set(event.getX(), event.getY());
			break;
		}
		// Consuming every event keeps the rest of the gesture's move and up events coming to this
		// view.
		return true;
	}
}
