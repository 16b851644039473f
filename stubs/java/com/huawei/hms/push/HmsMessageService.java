package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Huawei HMS push: the string extra "data" of an intent that starts the service
 * (action com.huawei.push.action.MESSAGING_EVENT) reaches onMessageReceived as a RemoteMessage.
 */
public class HmsMessageService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra("data"))
			onMessageReceived(new RemoteMessage(intent.getStringExtra("data")));
		return START_NOT_STICKY;
	}

	public void onNewToken(String token) {
	}

	public void onMessageReceived(RemoteMessage message) {
	}
}
