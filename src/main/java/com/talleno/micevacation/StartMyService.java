/*
 * Declares a started service with no work of its own: onBind returns null, so a bind request gets
 * no binder.
 */
package com.talleno.micevacation;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Plain started service that App starts on every process start. It binds to nothing.
 */
public class StartMyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
