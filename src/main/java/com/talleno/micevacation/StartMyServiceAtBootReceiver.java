/*
 * Broadcast receiver whose onReceive does nothing with the context or intent it gets.
 */
package com.talleno.micevacation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartMyServiceAtBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
