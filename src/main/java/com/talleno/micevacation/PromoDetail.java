/*
 * Shows one promotion: its title, its HTML description in a WebView and its first image, plus a
 * button that opens ProductGallery for the same promo. readExtras takes id and title from the
 * intent. database.loadPromo(id) then fills static fields on PromoDatabase, which showContent
 * reads, so loadPromo must run before showContent. The action bar and the gallery launch both use
 * the title from the intent.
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

import app.vacation.db.PromoDatabase;

@SuppressLint("SetJavaScriptEnabled")
public class PromoDetail extends Activity {

	public Context context;
	public ImageView imageView;
	public TextView textView;
	public WebView webView;
	public PromoDatabase database;
	public Button moreButton;
	public ScrollView scrollView;
	
	/**
	 * Stays "1" when the intent has no extras; with extras but no id key, readExtras sets it to
	 * null.
	 */
	public String id = "1";
	public String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		readExtras();

		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
		getActionBar().setTitle(MainActivity.titlePrefix + title);

		getActionBar().show();

		setContentView(R.layout.activity_promo_detail);
		initDatabase();
		// Runs before the views are wired, so the static fields are filled by the time showContent
		// reads them.
		database.loadPromo(id);

		scrollView = (ScrollView)findViewById(R.id.sv);
		imageView = (ImageView) findViewById(R.id.imageView_promo);
		textView = (TextView) findViewById(R.id.textView_promo);
		webView = (WebView) findViewById(R.id.WebView_promo);
		// JavaScript lets scripts in the description HTML run; the page opens in overview mode,
		// without zoom controls, at font size 18 and bypassing the WebView cache.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setDefaultFontSize(18);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); 

		moreButton = (Button)findViewById(R.id.button_morephoto);
		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
				// Type promo makes ProductGallery open PromoDatabase and read getPromoImages for
				// this id.
				Intent intent = new Intent(context, ProductGallery.class);
				intent.putExtra("txt_id", id);
				intent.putExtra("txt_type", "promo");
				intent.putExtra("txt_title", title);
				startActivity(intent);
				}catch(Exception e){
					
				}
			}
		});
		
		showContent();
	}
	
	
	public final void initDatabase(){
		database = new PromoDatabase(this);
		database.open();
	}
	
	public final void readExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			id = extras.getString("id");
			title = extras.getString("title");
		}
	}
	
	public final void showContent() {
		try {
			textView.setText(PromoDatabase.title);
			
			// The three-character sequence becomes "<li>". On API 29 and above, "&#39;" entities
			// are also replaced with "&rsquo;".
			String description = PromoDatabase.description.replace("\u00e2\u0080\u00a2", "<li>");
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
				description = description.replaceAll("&#39;", "&rsquo;");	
			}
			
			// The description is loaded as inline HTML declared as UTF-8.
			webView.loadData(description, "text/html; charset=utf-8", "UTF-8");
	
			// image1 holds base64 text; an empty string means no image, and the view keeps
			// whatever the layout gives it.
			if (!PromoDatabase.image1.equals("")) {
				byte[] bytes = Base64.decode(PromoDatabase.image1, Base64.DEFAULT);
				Bitmap decodedByte = BitmapFactory.decodeByteArray(bytes, 0,
						bytes.length);
				imageView.setImageBitmap(decodedByte);
			}
			
			// Posting defers the scroll until after pending layout, so the page is shown from the
			// top.
			scrollView.post(new Runnable() {
				public void run() {
					scrollView.smoothScrollTo(0, 0);
				}
			});
		} catch (Exception e) {
			
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}
}
