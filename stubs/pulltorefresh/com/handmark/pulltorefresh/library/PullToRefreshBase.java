// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library), which no registry
// serves: own code with just the members this app calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling view under a header. Pulling the view down while it shows its top starts a refresh:
 * the header appears and the refresh listener is called; onRefreshComplete hides the header.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Only two modes exist in this stub; the library also has PULL_FROM_END, BOTH and
	 * MANUAL_REFRESH_ONLY.
	 */
	public enum Mode { DISABLED, PULL_FROM_START }

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/** The header shown while a refresh runs, with its last-updated label. */
	public static class LoadingLayout extends TextView {
		public LoadingLayout(Context context) {
			super(context);
		}

		public void setLastUpdatedLabel(CharSequence label) {
			setText(label);
		}
	}

	private final T refreshableView;
	private final LoadingLayout header;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private float downY;
	private boolean pulling;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new LoadingLayout(context);
		header.setGravity(Gravity.CENTER);
		header.setVisibility(GONE);
		addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		refreshableView = createRefreshableView(context);
		addView(refreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	protected abstract T createRefreshableView(Context context);

	/** True while the view shows its beginning, where a pull down starts a refresh. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final LoadingLayout getLoadingLayoutProxy() {
		return header;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public final void onRefreshComplete() {
		header.setVisibility(GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulling = mode != Mode.DISABLED && header.getVisibility() != VISIBLE && isReadyForPull();
			break;
		case MotionEvent.ACTION_UP:
			// A pull counts once the finger has come down 48 dp with the view still at its top.
			float pullDistance = 48 * getResources().getDisplayMetrics().density;
			// Only the positions of the down and up events count here. The library follows the
			// pull through its move events and scrolls the header in with the finger.
			if (pulling && isReadyForPull() && event.getY() - downY > pullDistance && onRefreshListener != null) {
				header.setVisibility(VISIBLE);
				onRefreshListener.onRefresh(this);
			}
			pulling = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			break;
		}
		return super.dispatchTouchEvent(event);
	}
}
