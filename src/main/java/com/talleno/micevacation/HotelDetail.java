/*
 * Shows one hotel: its title, HTML description and first image, read from HotelDatabase for the id
 * passed in the launching intent, plus a button that opens Gallery on the same hotel. readExtras
 * runs before the action bar is built, because the bar title comes from the extras. initDatabase
 * runs before loadContent, which calls loadHotel and then reads the static
 * HotelDatabase.description and image1 fields. The image is stored as Base64 text and decoded to a
 * bitmap here.
 */
package com.talleno.micevacation;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.vacation.db.HotelDatabase;

/**
 * hotelId starts as "1" and is kept only when no extras bundle arrives. With a bundle it takes the
 * "id" extra, or null if that key is absent.
 */
@SuppressLint("SetJavaScriptEnabled")
public class HotelDetail extends Activity {
	
	// Activity context
	public Context context;
	
	// UI Components
	public TextView titleView;
	public ScrollView scrollView;
	public WebView descWebView;
	public ImageView hotelImage;
	public Button morePhotoButton;
	
	// Hotel database for storing data offline
	public HotelDatabase database;

	// Hotel id, title, ect..
	public String hotelId = "1", title;
	
	// Creating all UI components
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Initializing class variables
        context = this;
        // Runs first so that title holds the extra when the action bar title is built just below.
        readExtras();
        
        // Enable the action bar with a home button
 		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
 		// The window feature request above has to come before setContentView, which is why the bar
 		// is configured before the layout.
 		getActionBar().setHomeButtonEnabled(true);
 		getActionBar().setDisplayHomeAsUpEnabled(true);
 		
 		// Set ActionBar title and icon
 		ActionBar actionBar = getActionBar();
 		actionBar.setIcon(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
 		actionBar.setTitle(MainActivity.titlePrefix + title);
 		actionBar.show();

        setContentView(R.layout.activity_hotel_detail);
        
        // Opens the database before loadContent queries it at the end of onCreate.
        initDatabase();
        
        // Linking UI components with XML elements
        this.scrollView = (ScrollView) findViewById(R.id.sv);
        this.hotelImage = (ImageView) findViewById(R.id.imageView_hotel);
        this.titleView = (TextView) findViewById(R.id.textView_hotel);
        this.descWebView = (WebView) findViewById(R.id.WebView_hotel);
        // JavaScript is enabled so scripts inside the stored description HTML can run.
        // LOAD_NO_CACHE below makes the view skip its cache for any resources the description
        // references.
        this.descWebView.getSettings().setJavaScriptEnabled(true);
        this.descWebView.setWebChromeClient(new WebChromeClient());
        this.descWebView.getSettings().setLoadWithOverviewMode(true);
        this.descWebView.getSettings().setBuiltInZoomControls(false);
        this.descWebView.getSettings().setDisplayZoomControls(false);
        this.descWebView.getSettings().setDefaultFontSize(18);
        this.descWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        
        this.morePhotoButton = (Button) findViewById(R.id.button_morephoto);
        this.morePhotoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any failure to start Gallery is caught and ignored.
				try {
					// call to gallery for displaying more picture
					Intent intent = new Intent(context, Gallery.class);
					// Gallery reads these three keys. The type "hotel" makes it open HotelDatabase
					// and load this hotel's image paths by the same id.
					intent.putExtra("txt_id", hotelId);
					intent.putExtra("txt_type", "hotel");
					intent.putExtra("txt_title", title);
					startActivity(intent);
				}
				catch (Exception ignored) {}
			}
		});
        
        // Load data for selected hotelId
        loadContent();
	}
	
	/**
	 *  Initializing the Hotel database for offline storage of data
	 */
	public final void initDatabase() {
		this.database = new HotelDatabase(this);
		this.database.open();
	}
	
	/**
	 *  Reading intent extra data from previous activity
	 */
	public final void readExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			this.hotelId = extras.getString("id");
			this.title = extras.getString("title");
		}
	}
	
	/**
	 *  Loading data for selected hotelId from database and displaying that data to user
	 */
	public final void loadContent() {
		// Any exception in these steps is caught and ignored, leaving the views filled only up to
		// the failing step.
		try {
			// fetching single row from database
			database.loadHotel(this.hotelId);
			
			// Displaying Title
			this.titleView.setText(this.title);
			
			// Converting html format to displayable format
			String html = HotelDatabase.description.replace("\u00e2\u0080\u00a2", "<li>");
			
			// Replacing encoded apostrophe on Android Q and above
			int currentApiVersion = android.os.Build.VERSION.SDK_INT;
			// Q is API level 29. On those releases the numeric apostrophe entity becomes the named
			// right quote entity, so "it&#39;s" turns into "it&rsquo;s".
			if (currentApiVersion >= android.os.Build.VERSION_CODES.Q) {
				html = html.replaceAll("&#39;", "&rsquo;");
			}
			
			// Displaying description
			this.descWebView.loadData(html, "text/html; charset=utf-8", "UTF-8");
	
			// Displaying image
			if(!HotelDatabase.image1.equals("")) {
				// image1 holds Base64 text, decoded with the DEFAULT flags. decodeByteArray
				// returns null for bytes it cannot read as an image, and setting that null clears
				// the view.
				byte[] imageBytes = Base64.decode(HotelDatabase.image1, Base64.DEFAULT);
				Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
				this.hotelImage.setImageBitmap(bitmap);
		    }
			
			// Scroll view to top position
			this.scrollView.post(new Runnable() {
				// The scroll is posted so that it runs after the pending layout pass for the
				// loaded content, leaving the view at the top.
				@Override
				public void run() {
					HotelDetail.this.scrollView.smoothScrollTo(0, 0);
				}
			});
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
