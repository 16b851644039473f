/*
 * Shows a destination point from intent extras on a Baidu map, with a marker and a name bubble,
 * then starts the location client. The first position fix starts a driving route search from the
 * device to that point, and the first returned route line is drawn. The isLocationClientStop flag
 * is set by onPause and onDestroy and cleared by onResume; it gates both location callbacks and
 * route results, while isFirstLoc limits the search to one request. The waiting dialog opened in
 * onCreate closes when the route result arrives, and MapView lifecycle calls follow the activity's
 * own.
 */
package com.garsalix.edu.kindergartenv2.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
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
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.garsalix.edu.kindergartenv2.HoloBaseActivity;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.util.LogUtil;
import com.garsalix.edu.kindergartenv2.util.StringUtil;

import java.util.List;

public class MapViewAct extends HoloBaseActivity {
	private LocationClient mLocClient;
	private MyLocationNotify myListener = new MyLocationNotify();
	private BaiduMap mMapController;
	private MapView mMapView;

	private TextView mAddInfo;
	private InfoWindow mPop;
	private String mCompanyName;
	private LatLng mPoint;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getToastUtil().showWaitingDialog();
		setContentView(R.layout.mapview_title);
		Intent intent =this.getIntent();
		if (null != intent){
			if(intent.hasExtra("_map_name")){
				mCompanyName =intent.getStringExtra("_map_name");
			}
			if(intent.hasExtra("_x_point") && intent.hasExtra("_y_point")){
				String xx = intent.getStringExtra("_x_point");
				String yy = intent.getStringExtra("_y_point");

				double x = Double.parseDouble(xx);
				double y = Double.parseDouble(yy);
				// LatLng takes latitude first, so "_y_point" is read as latitude and "_x_point" as
				// longitude; "116.4" and "39.9" give LatLng(39.9, 116.4).
				mPoint = new LatLng(y, x);
			}
		}
		LogUtil.i(getClass().getSimpleName()+" >>>>>>>>>>>>>>>>>>>>>>> in");
		setAppTitle(R.string.geog_location);
		mMapView = (MapView) findViewById(R.id.id_mapview);
		mMapController = mMapView.getMap();
		mMapController.setMyLocationEnabled(true);
		//设置缩放级别
		MapStatus.Builder builder = new MapStatus.Builder();
		// Zoom 14 is applied first; without a point the map keeps its default centre until the
		// first location fix moves it.
		builder.zoom(14);
		mMapController.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
		if(mPoint!=null){
			mAddInfo = new TextView(this); 
			mAddInfo.setGravity(Gravity.CENTER);
			mAddInfo.setBackgroundResource(R.drawable.map_info_bubble);
			
			// A missing or empty name falls back to the app name, so the bubble is never blank.
			if (StringUtil.isEmpty(mCompanyName))
				mCompanyName =  getString(R.string.app_name);
			mAddInfo.setText(mCompanyName);
			// The bubble width is fixed at 100 pixels, and its height follows the text.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT);
			mAddInfo.setLayoutParams(params);

			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
			OverlayOptions option = new MarkerOptions().position(mPoint).icon(bitmap);
			mMapController.addOverlay(option);//在地图上添加Marker
			
			//创建InfoWindow展示位置名称
			mPop = new InfoWindow(mAddInfo, mPoint, -100);
			mMapController.showInfoWindow(mPop);
			mMapController.setMapStatus(MapStatusUpdateFactory.newLatLng(mPoint));
		}

		mLocClient = new LocationClient(this);//调用LocationClient的构造函数来创建LocationClient类
		mLocClient.registerLocationListener(myListener);//注册监听函数
		LocationClientOption option = new LocationClientOption();
		// With GPS off, fixes come only from the client's other positioning sources.
		option.setOpenGps(false);
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度，默认值gcj02
		mLocClient.setLocOption(option);
		// start() begins delivering fixes asynchronously to myListener, which acts only once the
		// map and mPoint are set up.
		mLocClient.start();
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {

			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
			}

			@Override
			public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
			}

			@Override
			public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {
			}

			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

				// The waiting dialog closes on every result. Results arriving while paused are
				// dropped, and only the first route line is drawn.
				getToastUtil().dismissWaitingDialog();
				if (!isLocationClientStop && drivingRouteResult!=null){
					List<DrivingRouteLine> lines = drivingRouteResult.getRouteLines();
					if (lines != null && lines.size() > 0) {
						DrivingRouteOverlay overlay = new DrivingRouteOverlay(mMapController);
						overlay.setData(lines.get(0));
						overlay.addToMap();
					}
				}
			}

			@Override
			public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {
			}

			@Override
			public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
			}
		});
	}
	RoutePlanSearch mSearch = null;
	/**
	 * The start node is the device fix and the end node is the destination; the result comes back
	 * later through the listener registered in onCreate.
	 */
	private void doSearchAction(LatLng point) {
		PlanNode stNode = PlanNode.withLocation(point);
		PlanNode enNode = PlanNode.withLocation(mPoint);
		mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
	}
	@Override
	public void onPause() {
		// Only the flag stops callbacks while paused, because the location client keeps running
		// until onDestroy.
		isLocationClientStop=true;
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		isLocationClientStop=false;
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// The flag is set first so that any late location or route callback returns before the map
		// is torn down.
		isLocationClientStop=true;
		if (mLocClient != null) {
			mLocClient.stop();
		}
		// Released here, not after the search: the route result arrives later.
		mSearch.destroy();
		mMapController.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// MapView keeps its own state, so it must be saved along with the activity's.
		mMapView.onSaveInstanceState(outState);
	}

	boolean isLocationClientStop=false;
	/**
	 * Cleared after the first fix, whether or not a route is later found.
	 */
	boolean isFirstLoc=true;
	public class MyLocationNotify extends BDAbstractLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || isLocationClientStop)
				return;
			LatLng point=new LatLng(location.getLatitude(),
					location.getLongitude());
			// Every fix recentres the map on the device, moving the view away from the destination
			// marker.
			mMapController.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
			if(isFirstLoc)
				doSearchAction(point);
			isFirstLoc=false;
		}
	}
}
