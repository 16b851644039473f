package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu route search SDK: a route from start to end, no road data between. */
public class DrivingRouteLine {
	public final LatLng start, end;

	DrivingRouteLine(LatLng start, LatLng end) {
		this.start = start;
		this.end = end;
	}
}
