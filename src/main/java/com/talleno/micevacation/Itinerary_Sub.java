/*
 * Shows the detail rows of one itinerary in a list whose pull-to-refresh is switched off. onCreate
 * reads the id and title from the launching intent, sets up the action bar and views, opens the
 * shared database, then loads the rows for that id and binds them through a new adapter. The list
 * starts invisible and is revealed one second after binding, while the spinner, empty text and
 * load-more views are hidden. Extras must be read before the title and the query use them, and
 * views must be found before showList touches them.
 */
package com.talleno.micevacation;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.vacation.db.ItineraryDatabase;
import app.vacation.db.ItinerarySubAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class Itinerary_Sub extends Activity {
	public Context context;
	public PullToRefreshListView listView;
	public ItinerarySubAdapter adapter;
	public ArrayList<HashMap<String, String>> itineraries = new ArrayList<HashMap<String, String>>();
	public ProgressBar progressBar, loadMoreProgress;
	public TextView emptyText, loadingText;
	public String itineraryId, tourTitle;
	public static ItineraryDatabase database;

	/**
	 * Assigns the static field, so each new screen replaces the instance that every other one
	 * sees; loadItineraries depends on this having run first.
	 */
	public final void initDatabase() {
		database = new ItineraryDatabase(this);
		database.open();
	}

	/**
	 * Read data from intent extras
	 */
	public void readIntentExtras() {

		Bundle extras = getIntent().getExtras();
		// Without extras both values stay null, and the action bar title then reads as the prefix
		// followed by the text null.
		if (extras != null) {
			itineraryId = extras.getString("id");
			tourTitle = extras.getString("title");
		}
	}

	public void loadItineraries() {
		itineraries = database.getItineraryDetails(itineraryId);
		showList();
	}

	public void showList() {
		try {
			progressBar.setVisibility(View.INVISIBLE);
			emptyText.setVisibility(View.INVISIBLE);
			// A fresh adapter is bound on every call instead of updating the previous one in
			// place.
			adapter = new ItinerarySubAdapter(context, itineraries);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			loadMoreProgress.setVisibility(View.GONE);
			loadingText.setVisibility(View.GONE);

			Handler handler = new Handler();
			// Posted to the main thread's looper, so the list appears 1000 ms after binding.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.setVisibility(View.VISIBLE);
				}
			}, 1000);
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		readIntentExtras();
		// Window features must be requested before setContentView, otherwise Android throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		/** adding action bar title and icon **/
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(
				new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
		getActionBar().setTitle(MainActivity.titlePrefix + tourTitle);
		getActionBar().show();

		setContentView(R.layout.activity_itinerary_sub);
		listView = (PullToRefreshListView) findViewById(R.id.list_itinerary);
		listView.setVisibility(View.INVISIBLE);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);

		progressBar = (ProgressBar) findViewById(R.id.progressBar_pro);
		emptyText = (TextView) findViewById(R.id.TextView_empty);

		loadMoreProgress = (ProgressBar) findViewById(R.id.progressBar_loadmore);
		loadMoreProgress.setVisibility(View.GONE);
		loadingText = (TextView) findViewById(R.id.textView_loading);
		loadingText.setVisibility(View.GONE);

		/** initialize database **/
		initDatabase();

		loadItineraries();

	}

	/**
	 * On activity destroy
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * On option item selected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
