/*
 * Shows a Baidu map in one of two modes, chosen by the intent. Given "_x_point" and "_y_point", it
 * places a marker at that point with the "_map_name" text in a bubble. Otherwise it starts a
 * LocationClient, marks the first fix, and lets the title bar button return the current
 * coordinates and address to the caller. Location callbacks pass through MyLocationNotify into
 * findLocation, which stores the latest fix for onClick, and the lifecycle methods forward pause,
 * resume, destroy and state saving to the MapView.
 */
package com.garsalix.edu.kindergartenv2.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.garsalix.edu.kindergartenv2.HoloBaseActivity;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.util.AppUtil;
import com.garsalix.edu.kindergartenv2.util.LogUtil;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;

/**
 * 百度定位
 * 
 */
public class LocationAct extends HoloBaseActivity implements View.OnClickListener {
	private MapView mMapView;
	private BaiduMap mMapController;
	private TextView mAddInfo;
	private LocationClient mLocClient; // 百度定位客户端
	private InfoWindow mPop;
	private BDLocation locData = null;
	private MyLocationNotify myListener = new MyLocationNotify();

	private boolean isLocationClientStop = false;
	private boolean isFirstLoc = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview_title);
		setAppTitle(R.string.geog_location);
		LogUtil.i(getClass().getSimpleName() + " >>>>>>>>>>>>>>>>>>>>>>> in");
		mMapView = (MapView) findViewById(R.id.id_mapview);
		mMapController = mMapView.getMap();
		mMapController.setMyLocationEnabled(true);
		MapStatus.Builder mapBuilder = new MapStatus.Builder();
		mapBuilder.zoom(14.0f);
		mMapController.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapBuilder.build()));

		// The default centre comes from AppUtil and is used until a point from the intent or a
		// first fix replaces it.
		LatLng point = new LatLng(AppUtil.LocationX, AppUtil.LocationY);
		mAddInfo = new TextView(this);
		mAddInfo.setGravity(Gravity.CENTER);
		mAddInfo.setBackgroundResource(R.drawable.map_info_bubble);
		// The bubble has a fixed width of 100 pixels, and its height wraps the address or name
		// text.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT);
		mAddInfo.setLayoutParams(lp);

		Intent it = getIntent();
		if (it != null && it.hasExtra("_x_point")) {
			double xp = it.getDoubleExtra("_x_point", -1.0d);
			double yp = it.getDoubleExtra("_y_point", -1.0d);
			String name = it.getStringExtra("_map_name");
			// -1 is the default for a missing extra, so a marker is drawn only when both
			// coordinates were supplied. Otherwise the map just centres on the default point.
			if (xp != -1 && yp != -1) {
				point = new LatLng(xp, yp);
				BitmapDescriptor desp = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
				OverlayOptions option = new MarkerOptions().position(point).icon(desp);
				mMapController.addOverlay(option);
				mAddInfo.setText(name);
				mPop = new InfoWindow(mAddInfo, point, -100);
				mMapController.showInfoWindow(mPop);
			}
		} else {
			// The OK button is wired only in picking mode, so in display mode onClick is not
			// reached through it.
			mTitleBar.setOKBtnClickListener(this);
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			// GPS stays off and an address is requested, because onClick needs a non-empty
			// address. Coordinates use the bd09ll system.
			option.setOpenGps(false);
			option.setIsNeedAddress(true);
			option.setCoorType("bd09ll");
			mLocClient.setLocOption(option);
			mLocClient.start();
		}
		mMapController.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Set first so that findLocation ignores any callback arriving during teardown instead of
		// touching the map being destroyed.
		isLocationClientStop = true;
		// mLocClient exists only in picking mode.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mMapController.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	/**
	 * 地址定位监听
	 * 
	 * 
	 */
	public class MyLocationNotify extends BDAbstractLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			findLocation(location);
		}
	}

	@Override
	public void onClick(View v) {
		// Until a fix with a non-empty address arrives, the button only shows a "please wait"
		// toast and the screen stays open.
		if (locData == null || StringUtil.isEmpty(locData.getAddrStr())) {
			ToastUtil.showMessage("正在定位中，请稍后");
			return;
		}
		// The result is latitude, longitude and address joined by commas, for example
		// "31.2,121.5," followed by the address text, under the extra "_id".
		String text = locData.getLatitude() + "," + locData.getLongitude() + "," + locData.getAddrStr();
		Intent it = new Intent();
		it.putExtra("_id", text);
		setResult(RESULT_OK, it);
		finish();
	}

	/**
	 * Ignores null fixes and any fix after onDestroy. Every other fix is kept in locData, so
	 * onClick returns the most recent one.
	 */
	private void findLocation(BDLocation location) {
		if (location != null && !isLocationClientStop) {
			locData = location;
			LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
			mAddInfo.setText(location.getAddrStr());
			// The first fix adds the marker and bubble and centres the map on it. Later fixes
			// re-centre the map and update the bubble text, while the marker stays at the first
			// fix.
			if (isFirstLoc) {
				mAddInfo.setText(location.getAddrStr());
				mMapController.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
				BitmapDescriptor desp = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
				OverlayOptions option = new MarkerOptions().position(point).icon(desp);
				mMapController.addOverlay(option);
				mPop = new InfoWindow(mAddInfo, point, -100);
				mMapController.showInfoWindow(mPop);
			} else {
				mMapController.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
			}
			isFirstLoc = false;
		}
	}
}
