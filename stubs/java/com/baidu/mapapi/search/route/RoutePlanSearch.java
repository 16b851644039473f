package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

/**
 * Stand-in for the Baidu route search SDK: drivingSearch delivers, on the main thread, one
 * straight route line from the start to the end node to the listener; destroy() releases the
 * search, so a result still on its way is not delivered.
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
		// 起点或终点没有位置时，结果里没有路线
		final DrivingRouteResult r = new DrivingRouteResult(option.from.location == null || option.to.location == null
				? Collections.<DrivingRouteLine>emptyList()
				: Collections.singletonList(new DrivingRouteLine(option.from.location, option.to.location)));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null)
					mListener.onGetDrivingRouteResult(r);
			}
		});
	}

	public void destroy() {
		mListener = null;
	}
}
