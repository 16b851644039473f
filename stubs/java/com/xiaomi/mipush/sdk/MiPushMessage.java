package com.xiaomi.mipush.sdk;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Xiaomi push SDK: a push message, known only by its extras. */
public class MiPushMessage {
	private final Map<String, String> mExtra = new HashMap<String, String>();

	public Map<String, String> getExtra() {
		return mExtra;
	}

	@Override
	public String toString() {
		return "extra=" + mExtra;
	}
}
