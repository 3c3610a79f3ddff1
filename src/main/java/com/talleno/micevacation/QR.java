/*
 * Scans QR codes with the back camera and shows the decoded text. The scanner starts hidden.
 * Tapping the result image or the tap label shows the scanner and hides the result views, and each
 * read in onQRCodeRead writes the text and swaps the views back. The camera starts in onResume and
 * stops in onPause, so it runs only while this screen is in front.
 */
package com.talleno.micevacation;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

public class QR extends Activity implements QRCodeReaderView.OnQRCodeReadListener{

	public Context context;
	public QRCodeReaderView scanner;
	public TextView resultText, tapText;
	public ImageView resultImage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
		getActionBar().setTitle(MainActivity.titlePrefix + "QR SCANNER");

		getActionBar().show();

		setContentView(R.layout.activity_qr);

		scanner = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
		scanner.setOnQRCodeReadListener(this);
		scanner.setBackCamera();
		// Hidden at start, so the first view shows the image and the tap prompt.
		scanner.setVisibility(View.GONE);
		
		resultImage = (ImageView) findViewById(R.id.imageView_qr);
		// This listener uses resultText and tapText, which are assigned below; a click can only
		// arrive after onCreate returns, so both are set by then.
		resultImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scanner.setVisibility(View.VISIBLE);
				
				resultImage.setVisibility(View.INVISIBLE);
				resultText.setVisibility(View.INVISIBLE);
				tapText.setVisibility(View.INVISIBLE);
			}
		});
		
		resultText = (TextView) findViewById(R.id.textView_result);
		resultText.setText("");
		
		tapText = (TextView)findViewById(R.id.textView_tap);
		// Same action as tapping the image: show the scanner and hide the three result views.
		tapText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				scanner.setVisibility(View.VISIBLE);
				
				resultImage.setVisibility(View.INVISIBLE);
				resultText.setVisibility(View.INVISIBLE);
				tapText.setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	public void onQRCodeRead(String text, PointF[] points) {
		resultText.setText(text);
		scanner.setVisibility(View.GONE);
		
		resultImage.setVisibility(View.VISIBLE);
		resultText.setVisibility(View.VISIBLE);
		tapText.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first after onCreate, even while the scanner view is
		// hidden.
		scanner.startCamera();
	}

	@Override
	public void onPause() {
		super.onPause();
		scanner.stopCamera();
	}
}
