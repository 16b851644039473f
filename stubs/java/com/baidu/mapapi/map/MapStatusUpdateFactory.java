package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu map SDK. */
public class MapStatusUpdateFactory {
	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status.zoom, null);
	}

	public static MapStatusUpdate newLatLng(LatLng point) {
		return new MapStatusUpdate(null, point);
	}
}
