/*
 * Shows an HTML description passed in the launching intent under "desc", in a web view with
 * JavaScript on and zoom controls off. onCreate sets up the action bar and layout first. Then
 * readExtras stores the string and loadDescription hands it to the web view. FlightDetail_2 starts
 * it from its info icon with the already converted description.
 */
package com.talleno.micevacation;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

@SuppressLint("SetJavaScriptEnabled")
public class FlightInfo extends Activity {

	// Activity context
	public Context context;

	// UI Components
	public WebView descWebView;
	/**
	 * Holds the "desc" extra. It stays null when the intent carries no extras.
	 */
	public String description;

	// Creating all UI components
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initializing class variables
		context = this;

		// Enable the action bar with a home button
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Set actionbar title and icon
		ActionBar actionBar = getActionBar();
		actionBar.setIcon(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
		// Only the shared prefix is used as the title, since no item title is passed to this
		// screen.
		actionBar.setTitle(MainActivity.titlePrefix);
		actionBar.show();

		setContentView(R.layout.activity_flight_info);

		// Linking UI components with XML elements
		descWebView = (WebView) findViewById(R.id.WebView_info);
		descWebView.getSettings().setJavaScriptEnabled(true);
		descWebView.setWebChromeClient(new WebChromeClient());
		descWebView.getSettings().setLoadWithOverviewMode(true);
		descWebView.getSettings().setBuiltInZoomControls(false);
		descWebView.getSettings().setDisplayZoomControls(false);
		descWebView.getSettings().setDefaultFontSize(18);

		// Loading description from previous activity
		readExtras();
		// Must follow readExtras, because it renders whatever description holds at that moment.
		// Any exception thrown while loading is caught and dropped.
		loadDescription();
	}

	/**
	 *  Reading intent extra data from previous activity
	 */
	public final void readExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			this.description = extras.getString("desc");
		}
	}

	/**
	 *  Loading description from user selected item into webview to show it
	 */
	public final void loadDescription() {
		try {
			descWebView.loadData(this.description, "text/html; charset=utf-8", "UTF-8");
		}
		catch (Exception ignored) {}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		// Returns true for every item, consuming the selection even when it is not the home
		// button.
		return true;
	}
}
