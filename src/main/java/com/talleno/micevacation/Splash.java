/*
 * Shows a splash layout for one second and then replaces itself with Tutorial_Main. The delay is a
 * Runnable posted to a main-thread Handler. scheduleNavigation removes any pending post before
 * posting, so at most one navigation is queued, and onDestroy removes it as well.
 */
package com.talleno.micevacation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class Splash extends Activity {

	public Context context;
	/**
	 * Stays empty without extras; otherwise it takes the link extra, which may be null.
	 */
	public String link = "";
	public Handler handler = new Handler();
	public Runnable navigateRunnable = new Runnable() {

		@Override
		public void run() {
			// Finishing before starting the next screen removes the splash from the back stack, so
			// Back from the tutorial does not return here.
			finish();
			Intent intent = new Intent(context, Tutorial_Main.class);
			startActivity(intent);
		}
	};

	public final void scheduleNavigation(int milliSeconds){
		handler.removeCallbacks(navigateRunnable);
		handler.postDelayed(navigateRunnable, milliSeconds);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		setContentView(R.layout.activity_splash);

		readExtras();
		scheduleDefaultDelay();
	}

	public void readExtras(){
		Bundle extra = getIntent().getExtras();
		if (extra != null)
			link = extra.getString("link");
	}

	public void scheduleDefaultDelay(){
		scheduleNavigation(1000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Left with Back during the delay, the splash opens nothing.
		handler.removeCallbacks(navigateRunnable);
	}
}
