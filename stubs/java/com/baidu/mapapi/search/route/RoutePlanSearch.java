package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

/**
 * Stand-in for the Baidu route search SDK: drivingSearch delivers, on the main thread, one
 * straight route line from the start to the end node to the listener set at the time of the search
 * (a search made just before destroy() still answers).
 */
public class RoutePlanSearch {
	private OnGetRoutePlanResultListener mListener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		mListener = listener;
	}

	public void drivingSearch(DrivingRoutePlanOption option) {
		final OnGetRoutePlanResultListener l = mListener;
		// 起点或终点没有位置时，结果里没有路线
		final DrivingRouteResult r = new DrivingRouteResult(option.from.location == null || option.to.location == null
				? Collections.<DrivingRouteLine>emptyList()
				: Collections.singletonList(new DrivingRouteLine(option.from.location, option.to.location)));
		if (l != null)
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					l.onGetDrivingRouteResult(r);
				}
			});
	}

	public void destroy() {
		mListener = null;
	}
}
