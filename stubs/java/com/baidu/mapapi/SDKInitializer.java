package com.baidu.mapapi;

import android.content.Context;

/** Stand-in for the Baidu map SDK: nothing to initialise. */
public class SDKInitializer {
	public static void initialize(Context context) {
	}

	public static void setCoordType(CoordType type) {
	}
}
