package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Xiaomi push SDK: turns the intents it receives into its callbacks.
 * Extra "command" (with long "resultCode"): onReceiveRegisterResult. Extra "payload" (the push
 * JSON): a MiPushMessage whose extra intent_uri is "jypush:" + payload, given to
 * onNotificationMessageArrived for action com.xiaomi.mipush.MESSAGE_ARRIVED, else to
 * onNotificationMessageClicked when boolean extra "clicked" is set, else to
 * onReceivePassThroughMessage.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String command = intent.getStringExtra("command");
		String payload = intent.getStringExtra("payload");
		if (command != null) {
			onReceiveRegisterResult(context, new MiPushCommandMessage(command, intent.getLongExtra("resultCode", 0)));
		} else if (payload != null) {
			MiPushMessage m = new MiPushMessage();
			m.getExtra().put("intent_uri", "jypush:" + payload);
			if ("com.xiaomi.mipush.MESSAGE_ARRIVED".equals(intent.getAction()))
				onNotificationMessageArrived(context, m);
			else if (intent.getBooleanExtra("clicked", false))
				onNotificationMessageClicked(context, m);
			else
				onReceivePassThroughMessage(context, m);
		}
	}

	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
	}

	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}
}
