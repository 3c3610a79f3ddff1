/*
 * Shows one flight's title, HTML description and first image, read from FlightDatabase by the id
 * in the launching intent, and opens Gallery for more photos. readExtras has to run before the
 * action bar title is set and before showFlightDetails, since both use its fields. initStore must
 * run before showFlightDetails loads the row into FlightDatabase's static fields.
 */
package com.talleno.micevacation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.vacation.db.FlightDatabase;

@SuppressLint("SetJavaScriptEnabled") public class FlightDetail extends Activity {
	
	public Context context;
	/**
	 * flightId stays 1 when the intent has no extras, and title then stays null. If extras exist
	 * but lack id, Bundle.getString returns null and replaces the default.
	 */
	public String flightId="1", title;	
	public FlightDatabase store;
	public ImageView flightImage;
	public ScrollView scrollView;
	public TextView titleText;
	public WebView webView;
	public Button morePhotoButton;
	
	//------------STORE
	public void initStore() {		
		store=new FlightDatabase(this);
		store.open();				
	}
	
	public void readExtras() {
		Bundle extras = getIntent().getExtras();		
		if (extras != null) {
			flightId = extras.getString("id");
			title = extras.getString("title");	
		}
	}
	
	public void showFlightDetails(){
		try{	
			//load the flight with this id
			store.loadFlight(flightId);
			//display the data
			titleText.setText(FlightDatabase.title);
			
			//turn mis-encoded bullets into list items
			String html = FlightDatabase.description;
			html = html.replace("\u00e2\u0080\u00a2", "<li>");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				//replace the quote unicode with text for the webview
				html = html.replaceAll("&#39;", "&rsquo;");
			} 
			// The HTML is loaded as data with no base URL, as UTF-8 text.
			webView.loadData(html, "text/html; charset=utf-8", "UTF-8");
			// An empty image1 leaves the layout's own image in place. A null image1 throws here,
			// and the catch also skips the scroll below.
			if(!FlightDatabase.image1.equals("")){
				byte[] decodedString = Base64.decode(FlightDatabase.image1, Base64.DEFAULT);
	            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString,0, decodedString.length);
				flightImage.setImageBitmap(bitmap);
			}			
			//scroll view to top
			scrollView.post(new Runnable() {
				@Override
				public void run() {
						scrollView.smoothScrollTo(0, 0);
				}
			});			
		}catch(Exception e){				
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		
		readExtras();
		
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);		
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	    getActionBar().setTitle(MainActivity.titlePrefix + title);
	    getActionBar().setIcon(new ColorDrawable(androidx.core.content.ContextCompat.getColor(context, android.R.color.transparent)));
	    getActionBar().show();
		setContentView(R.layout.activity_flight_detail);	
		
		initStore();
		
		scrollView=(ScrollView)findViewById(R.id.sv);
		flightImage=(ImageView)findViewById(R.id.imageView_flight);
		titleText=(TextView)findViewById(R.id.textView_flight);
		webView=(WebView)findViewById(R.id.WebView_flight);
		// JavaScript is on, caching is off and the default font size is 18 for the description
		// page.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setDefaultFontSize(18);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		morePhotoButton=(Button)findViewById(R.id.button_morephoto);
		morePhotoButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					Intent i=new Intent(context,Gallery.class);
					// Passes the flight id, the type flight and the title to Gallery as extras
					// under the txt_ keys.
					i.putExtra("txt_id", flightId);
					i.putExtra("txt_type", "flight");
					i.putExtra("txt_title", title);
					startActivity(i);
				}catch(Exception e){						
				}
			}					
		});
		
		showFlightDetails();
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
    	switch (item.getItemId()) {
	        case android.R.id.home:	        	
	        	onBackPressed();	            
	            break;	         
	    }
	    // Returns true for every item, so no selection reaches the superclass.
	    return true;
	}
	
}
