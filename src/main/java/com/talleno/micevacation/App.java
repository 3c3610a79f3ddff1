/*
 * On process start, after the multidex application setup, launches StartMyService so it runs
 * before any activity opens.
 */
package com.talleno.micevacation;

import android.content.Intent;

import androidx.multidex.MultiDexApplication;

public class App extends  MultiDexApplication {
	
	@Override
	public void onCreate() {
		super.onCreate();
		startService(new Intent(this, StartMyService.class));		
	}

}
