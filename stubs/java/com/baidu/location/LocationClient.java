package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK: start() reports, once and on the main thread, the newest
 * last known location of the framework's LocationManager (nothing when there is none), with
 * city and address from android.location.Geocoder when asked for and known.
 */
public class LocationClient {
	private final Context mContext;
	private final List<BDAbstractLocationListener> mListeners = new ArrayList<BDAbstractLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	public LocationClient(Context context) {
		mContext = context;
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDAbstractLocationListener listener) {
		mListeners.add(listener);
	}

	public void start() {
		mStarted = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				BDLocation loc = mStarted ? locate() : null;
				if (loc != null)
					for (BDAbstractLocationListener l : mListeners)
						l.onReceiveLocation(loc);
			}
		});
	}

	public void stop() {
		mStarted = false;
	}

	/**
	 * Unlike the Baidu SDK, which locates through its own service, this stub only reads the
	 * framework's last known fixes and returns their coordinates unconverted.
	 */
	private BDLocation locate() {
		Location best = null;
		try {
			LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			for (String p : lm.getAllProviders()) {
				Location l = lm.getLastKnownLocation(p);
				if (l != null && (best == null || l.getTime() > best.getTime()))
					best = l;
			}
		} catch (SecurityException e) {
			// 没有定位权限
		}
		if (best == null)
			return null;
		BDLocation loc = new BDLocation();
		loc.lat = best.getLatitude();
		loc.lng = best.getLongitude();
		if (mOption.needAddress && Geocoder.isPresent()) {
			try {
				List<Address> list = new Geocoder(mContext).getFromLocation(loc.lat, loc.lng, 1);
				if (list != null && !list.isEmpty()) {
					loc.city = list.get(0).getLocality();
					loc.addr = list.get(0).getAddressLine(0);
				}
			} catch (IOException e) {
				// 地址未知
			}
		}
		return loc;
	}
}
