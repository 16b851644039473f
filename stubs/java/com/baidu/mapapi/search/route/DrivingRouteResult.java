package com.baidu.mapapi.search.route;

import java.util.List;

/** Stand-in for the Baidu route search SDK. */
public class DrivingRouteResult {
	private final List<DrivingRouteLine> mLines;

	DrivingRouteResult(List<DrivingRouteLine> lines) {
		mLines = lines;
	}

	public List<DrivingRouteLine> getRouteLines() {
		return mLines;
	}
}
