package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.route.DrivingRouteLine;

/** Stand-in for the Baidu overlayutil helper: addToMap adds this route (getData) to the map's overlays. */
public class DrivingRouteOverlay implements OverlayOptions {
	private final BaiduMap mMap;
	private DrivingRouteLine mLine;

	public DrivingRouteOverlay(BaiduMap map) {
		mMap = map;
	}

	public void setData(DrivingRouteLine line) {
		mLine = line;
	}

	public DrivingRouteLine getData() {
		return mLine;
	}

	public void addToMap() {
		mMap.addOverlay(this);
	}
}
