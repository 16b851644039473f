/*
 * Sets up process-wide services when the app starts and exposes them through a static singleton.
 * Each process publishes the instance, reads the debug flag and overlays the Huawei AGConnect
 * config from a bundled asset. Only the main process then builds the photo upload controller,
 * starts a one-shot Baidu location fix, resets the xmToken cookie and, on non-Huawei phones,
 * registers Xiaomi push. Other code reaches a lazily built ten-thread pool and a map of failed
 * upload threads through getInstance(), and onTerminate releases all three. The location listener
 * writes its result to static fields.
 */
package com.garsalix.edu.kindergartenv2;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.config.LazyInputStream;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.comm.PhotoUploadController;
import com.garsalix.edu.kindergartenv2.service.MyThreadFactory;
import com.garsalix.edu.kindergartenv2.service.UploadBBsThread;
import com.garsalix.edu.kindergartenv2.util.AppUtil;
import com.garsalix.edu.kindergartenv2.util.LogUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.holoeverywhere.app.Application;

public class ShareApp extends Application {

	/**
	 * Assigned first in onCreate, so getInstance() returns null before onCreate runs.
	 */
	private static volatile ShareApp mInstance;//通过volatile关键字来确保多线程之间变量的可见性
	
	public PhotoUploadController mPhotoController;
	private ExecutorService mMultiThreadExecutor;
	final static float EXECUTOR_POOL_SIZE_PER_CORE = 5;
	
	/**
	 * Null until the first AddFailList call and set back to null by onTerminate, so callers of
	 * getUpfailList must handle null.
	 */
	private Map<Integer, UploadBBsThread> upfailList = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		mInstance = this;
		LogUtil.isDebug = this.getResources().getBoolean(R.bool.isDebug);

        LogUtil.e("ShareApp >>>>>>>>>>>>>>>>>>>>>>> isDebug=" + LogUtil.isDebug);

		// Any exception is caught and logged here, so one failing step skips the steps after it
		// without crashing the app.
		try {
			//hms
			AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(mInstance);
			// The overlay reads agconnect-services.json from assets; if opening fails it supplies
			// null instead of throwing.
			config.overlayWith(new LazyInputStream(mInstance) {
				public InputStream get(Context context) {
					try {
						return context.getAssets().open("agconnect-services.json");
					} catch (IOException e) {
						return null;
					}
				}
			});

			//子进程中不要初始化
			if (!shouldInit()) {
				// Returning here leaves mPhotoController null in secondary processes, so
				// getPhotoUploadController() returns null there.
				return;
			}
			mPhotoController = new PhotoUploadController(ShareApp.this);
			// 百度地图
			initBaiduDituManager();

			//Cookie
			LocalCookie.setCookie("xmToken", "");

			//华为手机不初始化小米推送服务
			if (!AppUtil.isHuaweiPhone()) {
				MiPushClient.registerPush(this, mInstance.getString(R.string.XiaoMi_AppId), mInstance.getString(R.string.XiaoMi_AppKey));
			}
		} catch (Exception e) {
			LogUtil.e("ShareApp >>>>>>>>>>>>>>>>>>>>>>>", "Exception", e);
		}

	}

	//设置子进程不初始化
	private boolean shouldInit() {
		// Returns true only if a running process has this pid and its name equals the package
		// name, which Android gives the main process by default; if nothing matches it returns
		// false.
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == android.os.Process.myPid() && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}
	
	public PhotoUploadController getPhotoUploadController(){
		return mPhotoController;
	}
	
	public int getSmallestScreenDimension() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Taking the minimum makes the result independent of orientation: 1080x1920 and 1920x1080
		// both give 1080.
		return Math.min(display.getHeight(), display.getWidth());
	}
	
	public ExecutorService getMultiThreadPool() {
		// Builds a new pool on first use and again after onTerminate has shut the old one down.
		if(mMultiThreadExecutor == null || mMultiThreadExecutor.isShutdown())
			mMultiThreadExecutor = Executors.newFixedThreadPool(10,
					new MyThreadFactory());
		return mMultiThreadExecutor;
	}
	
	public static ShareApp getInstance() {
		return mInstance;
	}
	

	@Override
	public void onTerminate() {
		
		if (mPhotoController != null){
			mPhotoController.reset();
			mPhotoController = null;
		}
		
		if(upfailList!=null){
			// Each stored thread gets clearAll() before the map is emptied and dropped.
			for(int key : upfailList.keySet()){
				upfailList.get(key).clearAll();
			}
			upfailList.clear();
			upfailList = null;
		}
		
		if(mMultiThreadExecutor != null){
			mMultiThreadExecutor.shutdown();
			mMultiThreadExecutor = null;
		}
		
		super.onTerminate();
	}
	
	public static void PullListView_AddSound(PullToRefreshListView mListView){
	}
	
	
	////////////////////////////////////////////////////////////////百度地图//////////////////////////////
	public static String m_city;
	private static LocationClient mLocationClient;
	/**
	 * The client is static, so the client and its listener are created once per process; start()
	 * runs on every call.
	 */
	private void initBaiduDituManager() {
		SDKInitializer.initialize(this);
		SDKInitializer.setCoordType(CoordType.BD09LL);
		if(mLocationClient==null) {
			mLocationClient = new LocationClient(this);
			LocationClientOption locatopt = new LocationClientOption();
			// GPS is off, coordinates come back as bd09ll, and address data is requested so that
			// getCity() has a value.
			locatopt.setOpenGps(false);
			locatopt.setCoorType("bd09ll");
			locatopt.setIsNeedAddress(true);
			mLocationClient.setLocOption(locatopt);
			mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					// After the first non-null fix it records the city, latitude and longitude,
					// then stops the client, giving one reading per start().
					if(location!=null){
						m_city = location.getCity();//获取城市
						AppUtil.LocationX = location.getLatitude();
						AppUtil.LocationY = location.getLongitude();
						//定位一次后停止
						mLocationClient.stop();
					}
				}
			});
		}
		if(mLocationClient!=null) {
			mLocationClient.start();
		}
	}
	///////////////////////////////////////////////////////////////
	
	//////////////////////////////////////////////////////////////////////////////////
	////////失败重试列表
	public Map<Integer, UploadBBsThread> getUpfailList() {
		return upfailList;
	}
	
	@SuppressLint("UseSparseArrays")
	public void AddFailList(Integer MsgID, UploadBBsThread upThread){
		if(upfailList==null){
			upfailList = new HashMap<Integer, UploadBBsThread>();
		}
		upfailList.put(MsgID, upThread);
		
	}
}//End Class
