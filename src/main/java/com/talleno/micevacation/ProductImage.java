/*
 * Shows one image full screen in a zoomable TouchImageView. readIntent decodes JPEG bytes from the
 * tempValues extra into a Bitmap and reads the title before the action bar uses it.
 * showImageDelayed then puts the Bitmap into the view half a second after onCreate.
 */
package com.talleno.micevacation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

public class ProductImage extends Activity{

	public TouchImageView imageView;
	public Context context;
	public ImageButton shareButton;
	
	public String title;
	public Bitmap image;
	public Bitmap blankBitmap = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		
		readIntent();
		
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
		getActionBar().setTitle(MainActivity.titlePrefix + title);

		getActionBar().show();

		setContentView(R.layout.activity_product_image);
		
		imageView = (TouchImageView) findViewById(R.id.imageView_view);
		shareButton = (ImageButton) findViewById(R.id.ImageButton_share); 
		// Sharing is not offered on this screen, so the button is hidden.
		shareButton.setVisibility(View.INVISIBLE);
		
		showImageDelayed();
	}

	public void readIntent(){
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// An absent title becomes an empty string rather than null.
			title = extras.getString("title", "");
			byte[] data = getIntent().getByteArrayExtra("tempValues");
			// decodeByteArray returns null when the bytes are not a decodable image.
			image = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		
	}
	
	public void showImageDelayed(){
		Handler handler = new Handler();
		// The Handler is created on the main thread, so the runnable runs on the UI thread 500 ms
		// later; any exception from setImageBitmap is swallowed.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try{
					imageView.setImageBitmap(image);
				}catch(Exception e){
					
				}
			}
		},500);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}
}
