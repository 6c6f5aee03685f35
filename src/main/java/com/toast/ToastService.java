/*
 * Each start shows the game's toast text for the long duration, then stops the service for that
 * start id. Binding is refused, and a killed service is not restarted.
 */
package com.toast;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.melsaDex.Snake.mangolee.ru.R;

/**
 * Shows the game's toast once started, then stops.
 */
public class ToastService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Toast.makeText(this, R.string.toast_text, Toast.LENGTH_LONG).show();
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
