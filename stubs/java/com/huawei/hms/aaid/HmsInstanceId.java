package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** Stand-in for Huawei HMS (no push server): getToken makes a token once and keeps it in the "hms" preferences. */
public class HmsInstanceId {
	private final Context mContext;

	private HmsInstanceId(Context context) {
		mContext = context;
	}

	public static HmsInstanceId getInstance(Context context) {
		return new HmsInstanceId(context);
	}

	public String getToken(String appId, String scope) {
		SharedPreferences sp = mContext.getSharedPreferences("hms", Context.MODE_PRIVATE);
		String token = sp.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("token", token).commit();
		}
		return token;
	}
}
