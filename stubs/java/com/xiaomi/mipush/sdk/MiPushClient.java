package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Xiaomi push SDK (no push server): registerPush makes a registration id once
 * (kept in the "mipush" preferences) and sends the register result to the app's
 * PushMessageReceiver as a broadcast within the package (action com.xiaomi.mipush.RECEIVE_MESSAGE).
 * Topics and account are only kept here, in the static fields a run can read.
 */
public class MiPushClient {
	public static final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());
	public static String userAccount;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
	}

	public static void registerPush(Context context, String appId, String appKey) {
		if (getRegId(context) == null)
			prefs(context).edit().putString("regId", UUID.randomUUID().toString()).commit();
		context.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(context.getPackageName())
				.putExtra("command", "register").putExtra("resultCode", 0L));
	}

	public static String getRegId(Context context) {
		return prefs(context).getString("regId", null);
	}

	public static void setUserAccount(Context context, String account, String category) {
		userAccount = account;
	}

	public static void unsetUserAccount(Context context, String account, String category) {
		userAccount = null;
	}

	public static void subscribe(Context context, String topic, String category) {
		topics.add(topic);
	}

	public static void unsubscribe(Context context, String topic, String category) {
		topics.remove(topic);
	}

	public static void clearNotification(Context context, int notifyId) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifyId);
	}
}
