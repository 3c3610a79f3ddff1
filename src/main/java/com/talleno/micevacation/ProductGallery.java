/*
 * Shows a grid of base64 images that belong to one record of a chosen kind, and opens a tapped
 * image on its own screen. onCreate reads id, type and title from the launching intent. loadByType
 * then opens the database matching type, and populateGrid asks that same database for the record's
 * image strings and binds them through a GalleryAdapter. openImage turns one of those strings into
 * JPEG bytes and passes them, with the title, to ProductImage. Because populateGrid calls into the
 * database field that loadByType set, loadByType must run first.
 */
package com.talleno.micevacation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.vacation.db.FlightDatabase;
import app.vacation.db.HotelDatabase;
import app.vacation.db.InfoCurrencyDatabase;
import app.vacation.db.ItineraryDatabase;
import app.vacation.db.PromoDatabase;
import app.vacation.db.GalleryAdapter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ProductGallery extends Activity {

	public Context context;
	/**
	 * Set by readExtras from the txt_id, txt_type and txt_title extras; they stay null when the
	 * intent carries no extras.
	 */
	public String id, type, title;

	public GalleryAdapter adapter;
	public GridView gridView;
	public TextView emptyText;
	public List<String> items;
	/**
	 * Built by populateGrid from items, and only in one of its five type branches; openImage
	 * indexes it by grid position.
	 */
	public String[] imageData;
	public FlightDatabase flightDatabase;
	public ItineraryDatabase itineraryDatabase;
	public HotelDatabase hotelDatabase;
	public InfoCurrencyDatabase infoDatabase;
	public PromoDatabase promoDatabase;
	
	/**
	 * Base64 text of the image most recently passed to openImage.
	 */
	public String currentImage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// Must come before the action bar setup and loadByType, which read title and type.
		readExtras();
		
		
		// Window features must be requested before setContentView, so all action bar setup comes
		// before the layout is set.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
		getActionBar().setTitle(MainActivity.titlePrefix + title);

		getActionBar().show();

		setContentView(R.layout.activity_product_gallery);
		
		gridView = (GridView) findViewById(R.id.list);

		emptyText = (TextView) findViewById(R.id.TextView_empty);

		// The grid shows emptyText by itself whenever its adapter holds no items.
		gridView.setEmptyView(emptyText);

		
		loadByType();
		
		populateGrid();
	}
	
	/**
	 * Opens only the database that matches type. The other databases stay null, so populateGrid must
	 * use the same branches.
	 */
	public final void loadByType(){
		if (type.equals("flight")) {
			flightDatabase = new FlightDatabase(this);
			flightDatabase.open();
		}
		
		if (type.equals("itinerary")) {
			itineraryDatabase = new ItineraryDatabase(this);
			itineraryDatabase.open();
		}
		
		if (type.equals("hotel")) {
			hotelDatabase = new HotelDatabase(this);
			hotelDatabase.open();
		}
		
		if (type.equals("info")) {
			infoDatabase = new InfoCurrencyDatabase(this);
			infoDatabase.open();
		}
	
		if (type.equals("promo")) {
			promoDatabase = new PromoDatabase(this);
			promoDatabase.open();
		}
	}
	
	public void readExtras(){
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			id = extras.getString("txt_id");
			type = extras.getString("txt_type");
			title = extras.getString("txt_title");
		}
	}

	/**
	 * position must index the imageData built by populateGrid. An empty string has no picture, so
	 * nothing opens. Otherwise the text is base64-decoded into a Bitmap, recompressed as JPEG at
	 * quality 70, and the bytes go to ProductImage under tempValues, where its readIntent decodes
	 * them again.
	 */
	public void openImage(int position) {
		currentImage = imageData[position];
	
		
		if (currentImage.equals(""))
			return;

		byte[] imageBytes = Base64.decode(currentImage.getBytes(), Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);

		byte[] imgByte = stream.toByteArray();
		
		
		Intent intent = new Intent(ProductGallery.this, ProductImage.class);
		intent.putExtra("tempValues", imgByte);
		intent.putExtra("title", title);
		ProductGallery.this.startActivity(intent);
	
	}

	/**
	 * Needs the adapter that populateGrid creates.
	 */
	public void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}
	/**
	 * Reads the image list for id from the database chosen by type, copies it into imageData and
	 * binds a new GalleryAdapter over that array.
	 */
	public void populateGrid(){
	
		items = new ArrayList<String>();
		
		if (type.equals("flight")) {
			items = flightDatabase.getImagePaths(id);
			imageData = items.toArray(new String[items.size()]);
		}
		
		if (type.equals("itinerary")) {
			items = itineraryDatabase.getItineraryImages(id);
			imageData = items.toArray(new String[items.size()]);
		}

		if (type.equals("hotel")) {
			items = hotelDatabase.getImagePaths(id);
			imageData = items.toArray(new String[items.size()]);
		}
		
		if (type.equals("info")) {
			items = infoDatabase.getInfoImages(id);
			imageData = items.toArray(new String[items.size()]);
		}
		
		if (type.equals("promo")) {
			items = promoDatabase.getPromoImages(id);
			imageData = items.toArray(new String[items.size()]);
		}
		
		adapter = new GalleryAdapter(this, imageData);
		adapter.notifyDataSetChanged();

		gridView.setAdapter(adapter);
		if (gridView.getChildCount() == 0) {
			// This text is what the grid's empty view shows when there are no images.
			emptyText.setText("Not Available!");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches the adapter from the grid before the adapter itself is notified.
		gridView.setAdapter(null);
		refreshAdapter();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up arrow acts as Back; every item is reported as handled.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}


}
