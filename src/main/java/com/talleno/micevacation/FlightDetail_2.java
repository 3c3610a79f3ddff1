/*
 * Shows one flight's detail screen. It reads the flight id and title from the launching intent,
 * opens the flight detail database, and fills a title, an HTML description web view and a list of
 * detail rows stored for that id. onCreate must run readExtras before building the action bar,
 * because the bar title comes from the extras. It must also run initDatabase before loadContent,
 * which queries the opened database. The description is taken from the static
 * FlightDetailDatabase.description right after loadFlightDetail is called, and the info icon reads
 * that same static field again to open FlightInfo.
 */
package com.talleno.micevacation;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.vacation.db.FlightDetailAdapter;
import app.vacation.db.FlightDetailDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * flightId starts as "1" and is kept only when the intent has no extras bundle. With a bundle,
 * readExtras overwrites it, with null if the "id" key is absent.
 */
@SuppressLint("SetJavaScriptEnabled")
public class FlightDetail_2 extends Activity {

	// Activity context
	public Context context;

	// UI Components
	public TextView titleView;
	public WebView descWebView;
	public ImageView flightImage, infoIcon;
	public Button morePhotoButton;
	public ListView listView;

	// Flight Detail Database for storing data offline
	public FlightDetailDatabase database;

	// User selected flightId
	public String flightId = "1", title, desc;

	// Flight Detail Adapter
	public FlightDetailAdapter adapter;
	/**
	 * Rows shown in the list. loadContent replaces this list with the one returned for the current
	 * flight id rather than filling it in place.
	 */
	public ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

	// Creating all UI components
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initializing class variables
		context = this;
		// Runs before the action bar is set up, so that title already holds the extra when the bar
		// title is built.
		readExtras();

		// Enable the action bar with a home button
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		// The window feature request above has to come before setContentView, which is why the
		// action bar is configured before the layout is inflated.
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Set ActionBar title and icon
		ActionBar actionBar = getActionBar();
		// A transparent color drawable stands in for the icon, so only the title text shows.
		actionBar.setIcon(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
		actionBar.setTitle(MainActivity.titlePrefix + title);
		actionBar.show();

		setContentView(R.layout.activity_flight_detail_2);

		// Opens the database that loadContent queries further down, so it must stay before that
		// call.
		initDatabase();

		// Linking UI components with XML elements
		flightImage = (ImageView) findViewById(R.id.imageView_flight);

		infoIcon = (ImageView) findViewById(R.id.imageView_info);
		infoIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Converting html format to displayable format
				String html = FlightDetailDatabase.description.replace("\u00e2\u0080\u00a2", "<li>");

				// The description is read from the static field at click time, so it reflects
				// whatever the last loadFlightDetail call left there. It gets the same
				// three-character replacement as in loadContent.
				Intent intent = new Intent(context, FlightInfo.class);
				intent.putExtra("desc", html);
				context.startActivity(intent);
			}
		});

		titleView = (TextView) findViewById(R.id.textView_flight);
		descWebView = (WebView) findViewById(R.id.WebView_flight);
		// JavaScript is enabled so scripts inside the stored description HTML can run, and a plain
		// WebChromeClient is attached for browser UI callbacks.
		descWebView.getSettings().setJavaScriptEnabled(true);
		descWebView.setWebChromeClient(new WebChromeClient());
		descWebView.getSettings().setLoadWithOverviewMode(true);
		descWebView.getSettings().setBuiltInZoomControls(false);
		descWebView.getSettings().setDisplayZoomControls(false);
		descWebView.getSettings().setDefaultFontSize(18);
		// LOAD_NO_CACHE makes the view skip its cache for any resources the description
		// references.
		descWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		morePhotoButton = (Button) findViewById(R.id.button_morephoto);
		morePhotoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {}
		});

		listView = (ListView) findViewById(R.id.list);

		// Calling loadContent method for displaying data for user selected flightId
		loadContent();
	}

	/**
	 *  Initializing the Flight Detail database for offline storage of data
	 */
	public final void initDatabase() {
		this.database = new FlightDetailDatabase(this);
		this.database.open();
	}

	/**
	 *  Reading intent extra data from previous activity
	 */
	public final void readExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			this.flightId = extras.getString("id");
			this.title = extras.getString("title");
			this.desc = extras.getString("desc");
		}
	}

	/**
	 *  Loading data for selected flightId from database and displaying that data to user
	 */
	public final void loadContent() {
		// Any exception in these steps is caught and ignored, so a failure midway leaves the views
		// filled only up to that step.
		try {
			// fetching single row from database
			database.loadFlightDetail(this.flightId);

			// Displaying Title
			this.titleView.setText(this.title);

			// Converting html format to displayable format
			String html = FlightDetailDatabase.description.replace("\u00e2\u0080\u00a2", "<li>");

			// Replacing encoded apostrophe on Android Q and above
			int currentApiVersion = android.os.Build.VERSION.SDK_INT;
			// Q is API level 29. On those releases the numeric apostrophe entity is swapped for
			// the named right quote entity, so "it&#39;s" becomes "it&rsquo;s".
			if (currentApiVersion >= android.os.Build.VERSION_CODES.Q) {
				html = html.replaceAll("&#39;", "&rsquo;");
			}

			// Displaying description
			descWebView.loadData(html, "text/html; charset=utf-8", "UTF-8");
			// The description is loaded but removed from the layout, taking no space. The info
			// icon opens the same text in FlightInfo.
			descWebView.setVisibility(View.GONE);

			// Displaying flight details content in list view
			this.items = database.getFlightDetails(this.flightId);
			// A new adapter is built on every call over the freshly fetched list, so
			// notifyDataSetChanged only asks the list to redraw.
			adapter = new FlightDetailAdapter(context, items);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		catch (Exception ignored) {}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item is reported as handled, but only the home button acts, by going back.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}
}
