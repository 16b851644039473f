package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK: an icon, kept as its drawable resource id. */
public class BitmapDescriptor {
	public final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
