/*
 * Shows one itinerary detail: a date-and-time line, a title, an HTML description from
 * ItineraryDatabase, and an image loaded by Glide from the URL passed in the intent.
 * database.loadItinerary sets detailTime, detailDesc and detailTitle, which loadDetail and the
 * button read. When the image arrives, its bitmap is compressed to JPEG bytes and kept, and the
 * more-photos button opens ProductImage with those bytes only after that.
 */
package com.talleno.micevacation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

import app.vacation.db.ItineraryDatabase;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

@SuppressLint("SetJavaScriptEnabled") 
public class ItineraryDetail extends Activity {

	public Context context;

	public ItineraryDatabase database;
	public ImageView imageView;
	public TextView dateText;
	public TextView titleText;
	public TextView timeText;
	public WebView webView;
	public ScrollView scrollView;
	public Button moreButton;

	public String itineraryId = "1";
	public String itineraryTitle;
	public String itineraryDate;
	public String imageUrl;
	/**
	 * Stays null until Glide delivers the bitmap, so the button does nothing when tapped before
	 * then.
	 */
	public byte[] imageBytes = null;

	/**
	 * Encodes the bitmap as JPEG at quality 90 into memory. JPEG has no alpha channel, so
	 * transparent pixels are not kept.
	 */
	public static byte[] compressBitmap(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
		return bos.toByteArray();
	}

	public final void initDatabase() {
		database = new ItineraryDatabase(this);
		database.open();
	}

	/**
	 * Reads the id, title, date and image extras. The id defaults to "1" when there are no extras,
	 * and a missing key becomes null.
	 */
	public final void readExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			itineraryId = extras.getString("id");
			itineraryTitle = extras.getString("title");
			itineraryDate = extras.getString("date");
			imageUrl = extras.getString("image");
		}
	}

	public final void loadDetail() {
		try {
			// Sets detailTime, detailDesc and detailTitle on the database instance, which the
			// lines below read.
			database.loadItinerary(itineraryId);

			// Shows the raw stored time, while timeText is switched to 12-hour form further down.
			dateText.setText(itineraryDate + " " + database.detailTime);
			titleText.setText(itineraryTitle);
			timeText.setText(database.detailTime);

			// A fixed character sequence in the stored text is replaced with "<li>" tags. On Q and
			// later, &#39; is then replaced by &rsquo;.
			String htmlString = database.detailDesc.replace("\u00e2\u0080\u00a2", "<li>");
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
				htmlString = htmlString.replaceAll("&#39;", "&rsquo;"); 

			}

			webView.loadData(htmlString, "text/html; charset=utf-8", "UTF-8");

			// Delayed by 500 ms so the scroll to the top happens after the WebView content has had
			// time to lay out.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollView.smoothScrollTo(0, 0);
				}
			}, 500);

			// Disk caching is off, the memory cache is skipped, and every call gets a random
			// signature, so each load fetches the URL fresh. SIZE_ORIGINAL keeps the full
			// resolution.
			Glide.with(context)
					.load(imageUrl)
					.asBitmap()
					.placeholder(R.drawable.placeholder)
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.skipMemoryCache(true)
					.signature(
							new StringSignature(UUID.randomUUID().toString()))
					.into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL,
							Target.SIZE_ORIGINAL) {
						@Override
						public void onResourceReady(Bitmap bitmap,
								GlideAnimation<? super Bitmap> anim) {
							// Runs on the main thread, so the JPEG compression runs there too.
							imageView.setImageBitmap(bitmap);
							imageBytes = compressBitmap(bitmap);
						}
					});
			
			// Show the time in 12-hour format
			if (!database.detailTime.equals("")) {
				// For example, "14:05" parses and is formatted as "02:05 PM" in Locale.US. If
				// parsing fails, dt stays null, format throws, and the outer catch leaves timeText
				// with the raw time.
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
		       Date dt = null;
				try {
					dt = sdf.parse(database.detailTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
		        sdf.applyPattern("hh:mm aa");
		        timeText.setText(sdf.format(dt));
			}			
		} catch (Exception e) {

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
		getActionBar().setIcon(
				new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
		getActionBar().setTitle(MainActivity.titlePrefix + itineraryTitle);
		getActionBar().show();
		// Window features were requested above, before this call, as Android requires.
		setContentView(R.layout.activity_itinerary_detail);

		initDatabase();

		scrollView = (ScrollView) findViewById(R.id.sv);
		imageView = (ImageView) findViewById(R.id.imageView_itinerary);
		dateText = (TextView) findViewById(R.id.textView_title);
		titleText = (TextView) findViewById(R.id.textView_itinerary);
		timeText = (TextView) findViewById(R.id.textView_time);
		webView = (WebView) findViewById(R.id.WebView_itinerary);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setDefaultFontSize(18);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		moreButton = (Button) findViewById(R.id.button_morephoto);
		moreButton.setOnClickListener(new View.OnClickListener() {
			// Passes the compressed bytes as "tempValues" and the stored detail title as "title".
			public void onClick(View v) {
				try {
					if (imageBytes != null) {
						Intent intent = new Intent(context,
								ProductImage.class);
						intent.putExtra("tempValues", imageBytes);
						intent.putExtra("title", database.detailTitle);
						startActivity(intent);
					}
				} catch (Exception e) {

				}
			}
		});

		// Runs last, after the database is open and every view is found.
		loadDetail();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		// Every item is reported as handled, so none reach the superclass.
		return true;
	}
}
