/*
 * Shows a swipeable pager of photos for one hotel, info or flight item, chosen by the "txt_type"
 * extra. onCreate reads the extras first, because the bar title and the type used everywhere else
 * come from them. It then opens only the database that matches the type, asks it for image paths
 * by "txt_id", and hands the space-stripped paths to a SlidingImagePagerAdapter. initDataSource,
 * loadPhotos and setupPager must run in that order, because each one uses a field the previous one
 * set.
 */
package com.talleno.micevacation;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.viewpager.widget.PagerTitleStrip;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.vacation.db.FlightDatabase;
import app.vacation.db.HotelDatabase;
import app.vacation.db.InfoCurrencyDatabase;
import app.vacation.db.SlidingImagePagerAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class Gallery extends FragmentActivity {

	// Activity context
	public Context context;

	// UI Components
	public ExtendedViewPager viewPager;
	/**
	 * Found in the layout only so that setupPager can hide it.
	 */
	public PagerTitleStrip titleStrip;
	
	// Data for user choose item
	public String itemId, itemType, itemTitle;
	
	// Database for storing data
	public HotelDatabase hotelDatabase;
	/**
	 * Only the database matching itemType is created and opened; the other two stay null.
	 */
	public InfoCurrencyDatabase infoDatabase;
	public FlightDatabase flightDatabase;

	// All-photo list
	public List<String> photoList;
	/**
	 * Array copy of photoList that setupPager iterates. It stays null when itemType matches none
	 * of the three types.
	 */
	public String[] photoUrls;
	/**
	 * Names fed to the pager adapter, filled only by setupPager.
	 */
	public ArrayList<String> photoNames = new ArrayList<String>();

	// Creating all UI components
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Initializing class variable
		this.context = this;
		
		// Receive data from intent
		readExtras();
		
		// Enable the action bar with a home button
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Set ActionBar title and icon
		ActionBar actionBar = getActionBar();
		actionBar.setIcon(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
		actionBar.setTitle(MainActivity.titlePrefix + this.itemTitle);
		actionBar.show();
		
		// The layout is set after the action bar window feature was requested, an order the window
		// requires.
		super.setContentView(R.layout.activity_gallery);
		
		// Initialize data source
		initDataSource();
		
		// Load all photos from data source
		loadPhotos();
		
		// Set pager view
		setupPager();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}

	/**
	 *  Initializing the database for offline storage of data
	 */
	public final void initDataSource() {
		// Type strings are compared exactly, so a value such as "Hotel" opens no database.
		if (this.itemType.equals("hotel")) {
			this.hotelDatabase = new HotelDatabase(this.context);
			this.hotelDatabase.open();
		}
		if (this.itemType.equals("info")) {
			this.infoDatabase = new InfoCurrencyDatabase(this.context);
			this.infoDatabase.open();
		}
		if (itemType.equals("flight")) {
			this.flightDatabase = new FlightDatabase(this.context);
			this.flightDatabase.open();
		}
	}
	
	/**
	 *  Reading intent extra data from previous activity
	 */
	public void readExtras() {
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			this.itemId = extras.getString("txt_id");
			this.itemType = extras.getString("txt_type");
			this.itemTitle = extras.getString("txt_title");
		}
	}

	/**
	 *  Loading all photos to inflate slidingview pager
	 */
	public void loadPhotos() {
		// Starts with an empty list. Each matching branch replaces it with the database result and
		// copies that into photoUrls, sized to the list.
		this.photoList = new ArrayList<String>();
		if(itemType.equals("hotel")) {
			this.photoList = this.hotelDatabase.getImagePaths(this.itemId);
			this.photoUrls = this.photoList.toArray(new String[this.photoList.size()]);
		}
		if(itemType.equals("info")) {
			this.photoList = this.infoDatabase.getInfoImages(this.itemId);
			this.photoUrls = this.photoList.toArray(new String[this.photoList.size()]);
		}
		if (itemType.equals("flight")) {
			this.photoList = this.flightDatabase.getImagePaths(this.itemId);
			this.photoUrls = this.photoList.toArray(new String[this.photoList.size()]);
		}
	}
	
	/**
	 *  Inflating photos in pager slides
	 */
	public final void setupPager() {
		// Setting images in slides
		for(int i = 0; i < photoUrls.length; i++) {
			// All spaces are removed from each path before the adapter sees it, so "img 01.jpg"
			// becomes "img01.jpg".
			this.photoNames.add(photoUrls[i].replaceAll(" ", ""));
		}
		this.viewPager = (ExtendedViewPager) findViewById(R.id.viewPager);
		this.viewPager.setAdapter(new SlidingImagePagerAdapter(this.context, this.photoNames));

		// Hiding the pager title strip
		this.titleStrip = (PagerTitleStrip) findViewById(R.id.pager_title_strip);
		// The strip is hidden, so the pager shows only the images.
		this.titleStrip.setVisibility(View.GONE);
	}
}
