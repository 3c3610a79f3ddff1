/*
 * Shows one info entry from InfoCurrencyDatabase: a title, an HTML description in a WebView and an
 * optional Base64 image, chosen by the id passed in the intent. database.loadInfo fills the static
 * title, description and image1 fields that loadContent reads, so it has to run first. The
 * more-photos button opens Gallery with the same id and title, with type "info".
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

import androidx.core.content.ContextCompat;

import app.vacation.db.InfoCurrencyDatabase;

@SuppressLint("SetJavaScriptEnabled") 
public class InfoDetail extends Activity {
	
	public Context context;
	
	public InfoCurrencyDatabase database;
	public ImageView imageView;
	public TextView textView;
	public WebView webView;
	public ScrollView scrollView;
	public Button moreButton;
	
	/**
	 * Defaults to "1" when the intent has no extras. When extras exist but lack "id",
	 * Bundle.getString returns null, which replaces the default.
	 */
	public String infoId = "1";
	public String infoTitle;
	
	public final void initDatabase() {
		database = new InfoCurrencyDatabase(this);
		database.open();
	}
	
	/**
	 * Has to run before the action bar title is set, because that title uses infoTitle.
	 */
	public final void readExtras() {
		Bundle extras = getIntent().getExtras();
	    if (extras != null) {
	    	infoId = extras.getString("id");
	    	infoTitle = extras.getString("title");
	    }
	}

	public final void loadContent() {
		try {
			// Fills static fields on InfoCurrencyDatabase that the following lines read.
			database.loadInfo(infoId);
			
			textView.setText(InfoCurrencyDatabase.title);
    		
    		// A fixed character sequence in the stored text is replaced with "<li>" tags before it
    		// is rendered.
    		String htmlString = InfoCurrencyDatabase.description.replace("\u00e2\u0080\u00a2", "<li>");
    		// Only on Q and later is &#39; replaced by &rsquo;.
    		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
    			htmlString = htmlString.replaceAll("&#39;", "&rsquo;"); 

    		}
    		
			// The charset is given in the MIME type so the WebView decodes the text as UTF-8.
			webView.loadData(htmlString, "text/html; charset=utf-8", "UTF-8");
			
			// An empty image1 leaves the layout's image in place. Base64.decode throws on
			// malformed input, which the catch below handles, and decodeByteArray returns null for
			// bytes that are not an image.
			if (!InfoCurrencyDatabase.image1.equals("")) {
				byte[] imageBytes = Base64.decode(InfoCurrencyDatabase.image1, Base64.DEFAULT);
				Bitmap decodedByte = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
				imageView.setImageBitmap(decodedByte);
		    }
			
			// Posting the scroll runs it after the queued layout pass, so the view starts at the
			// top with the new content.
			scrollView.post(new Runnable() {
				public void run() {
					scrollView.smoothScrollTo(0, 0);
				}
			});
		} catch(Exception e) {
			
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		readExtras();
		
		// Window features have to be requested before setContentView.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
		getActionBar().setTitle(MainActivity.titlePrefix + infoTitle);
		getActionBar().show();
		setContentView(R.layout.activity_info_detail);
		
		// Opened before loadContent, which reads from it, and after the intent extras are read.
		initDatabase();
		
		scrollView = (ScrollView) findViewById(R.id.sv);
		imageView = (ImageView) findViewById(R.id.imageView_info);
		textView = (TextView) findViewById(R.id.textView_info);
		webView = (WebView) findViewById(R.id.WebView_info);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setDefaultFontSize(18);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		moreButton = (Button) findViewById(R.id.button_morephoto);
		moreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(context, Gallery.class);
					intent.putExtra("txt_id", infoId);
					intent.putExtra("txt_type", "info");
					intent.putExtra("txt_title", infoTitle);
					startActivity(intent);
				} catch(Exception e) {
					
				}
			}
		});
		
		loadContent();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is reported as handled, so none reach the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}
}
