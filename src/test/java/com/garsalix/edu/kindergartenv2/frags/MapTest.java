/*
 * Robolectric tests of the school map screen, opened from More, then Contact us, then the address,
 * with ChatKit.DeviceGeocoder as a shadow. The tests read BaiduMap's overlays list and infoWindow
 * field directly. deviceAt sets a device location before the map opens: with a location, the last
 * overlay is a driving route from the device to the school; without one, only the school marker is
 * drawn. The third test checks that a route result arriving after onPause is not drawn but still
 * closes the waiting dialog.
 */
package com.garsalix.edu.kindergartenv2.frags;

import static com.garsalix.edu.kindergartenv2.frags.ChatKit.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.baidu.location.LocationClient;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.act.MapViewAct;

/** School map and route (Contact us → address). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatKit.DeviceGeocoder.class)
public class MapTest {

	/**
	 * started() returns the activity the address tap launched, which must be MapViewAct; the 500
	 * ms pump lets it place its first overlay.
	 */
	private static Activity openSchoolMap(Activity a) throws Exception {
		tab(a, R.string.more);
		tap(frag(a, MoreFrag.class).getView().findViewById(R.id.more_p05));
		pump(1500);
		tap(frag(a, ContactUsFrag.class).getView().findViewById(R.id.id_lay_addr));
		Activity m = started();
		assertTrue(m instanceof MapViewAct);
		pump(500);
		return m;
	}

	private static BaiduMap map(Activity m) {
		return ((MapView) m.findViewById(R.id.id_mapview)).getMap();
	}

	@Test
	public void schoolMapShowsMarkerBubbleAndRouteFromHere() throws Exception {
		Activity a = login("13900000001");
		deviceAt(39.990, 116.300, "北京市海淀区中关村");
		BaiduMap map = map(openSchoolMap(a));
		// The marker is the first overlay and the route the last, so the test does not depend on
		// how many overlays lie between them.
		MarkerOptions marker = (MarkerOptions) map.overlays.get(0);
		// A 1e-9 tolerance means the coordinates must match exactly.
		assertEquals(39.981, marker.position.latitude, 1e-9);
		assertEquals(116.352, marker.position.longitude, 1e-9);
		assertEquals("北京市海淀区学院路100号", String.valueOf(((TextView) map.infoWindow.view).getText()));
		DrivingRouteOverlay route = (DrivingRouteOverlay) map.overlays.get(map.overlays.size() - 1);
		assertEquals(39.990, route.getData().start.latitude, 1e-9);
		assertEquals(116.300, route.getData().start.longitude, 1e-9);
		assertEquals(39.981, route.getData().end.latitude, 1e-9);
	}

	@Test
	public void withoutALocationThereIsNoRoute() throws Exception {
		Activity a = login("13900000001");
		BaiduMap map = map(openSchoolMap(a));
		// With no deviceAt call, the school marker is the only overlay.
		assertEquals(1, map.overlays.size());
		assertTrue(map.overlays.get(0) instanceof MarkerOptions);
	}

	@Test
	public void aRouteArrivingWhilePausedIsNotDrawnButClosesTheWaitingDialog() throws Exception {
		Activity a = login("13900000001");
		Activity m = openSchoolMap(a);
		// The waiting dialog is already showing when the map screen opens.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		deviceAt(39.990, 116.300, "北京市海淀区中关村");
		((LocationClient) ReflectionHelpers.getField(m, "mLocClient")).start();
		// Running exactly one main-looper task delivers the location, so the route search starts
		// but its result has not yet been handled.
		shadowOf(Looper.getMainLooper()).runOneTask(); // the fix: the route search starts
		((MapViewAct) m).onPause(); // the user leaves before the route arrives
		// The route result arrives during this pump, while the screen is paused.
		pump(1000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The route result came in while the screen was paused, so the school marker stays the
		// only overlay.
		assertEquals(1, map(m).overlays.size());
	}
}
