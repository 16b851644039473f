package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Stand-in for Huawei AGConnect: one config for the app; getString("a/b") reads key b of object
 * a in the JSON given to overlayWith (null when missing or unreadable).
 */
public class AGConnectServicesConfig {
	private static AGConnectServicesConfig sInstance;
	private LazyInputStream mInput;
	private JSONObject mJson;

	public static synchronized AGConnectServicesConfig fromContext(Context context) {
		if (sInstance == null)
			sInstance = new AGConnectServicesConfig();
		return sInstance;
	}

	public synchronized void overlayWith(LazyInputStream input) {
		mInput = input;
		mJson = null;
	}

	public synchronized String getString(String path) {
		if (mJson == null && mInput != null) {
			try {
				InputStream in = mInput.get(mInput.context);
				Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
				mJson = new JSONObject(s.next());
				s.close();
			} catch (Exception e) {
				// 没有或读不了配置
			}
		}
		Object o = mJson;
		for (String key : path.split("/"))
			o = o instanceof JSONObject ? ((JSONObject) o).opt(key) : null;
		return o == null ? null : o.toString();
	}
}
