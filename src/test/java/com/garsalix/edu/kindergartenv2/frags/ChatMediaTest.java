/*
 * Drives the chat's "more" panel for pictures and location against the stub server, with the
 * device's parts played by the test. jpeg writes a real 64x48 JPEG for the album or camera, and
 * DeviceGeocoder, registered by @Config, answers the address that deviceAt set. Each activity the
 * app starts for a result is either answered with receiveResult, or started with Host.start and
 * its result fed back. In both cases the recorded request must exist before the answer. Checks
 * cover the stored message, the uploaded bytes, the drawn bubble and the screen a tap opens.
 */
package com.garsalix.edu.kindergartenv2.frags;

import static com.garsalix.edu.kindergartenv2.frags.ChatKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONArray;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.act.ImageViewsAct;
import com.garsalix.edu.kindergartenv2.act.LocationAct;
import com.garsalix.edu.kindergartenv2.act.PhotoSelectAct;
import com.garsalix.edu.kindergartenv2.comm.Utils;

import java.io.File;
import java.lang.reflect.Field;

import stubserver.Host;

/** Chat: pictures (album, camera) and location. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatKit.DeviceGeocoder.class)
public class ChatMediaTest {

	/**
	 * stored lists oldest first, so the last element is the newest message of the group
	 * conversation.
	 */
	private static String lastStored(String group, String me) throws Exception {
		JSONArray s = stored(true, group, me);
		return s.getJSONObject(s.size() - 1).getString("allContent");
	}

	@Test
	public void albumPictureIsUploadedSentAndOpensInViewer() throws Exception {
		Activity a = login("13900000003");
		ChartPanlFrag c = openChat(a, "小一班");
		tap(c.getView().findViewById(R.id.id_btn_more));
		tap(c.getView().findViewById(R.id.id_ms_photo));
		// Tapping the photo item must have started a pick for a result; its intent is reused to
		// deliver the answer.
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The picture is written under the app's external files directory and handed back as a
		// file Uri, the way an album answers.
		File pic = jpeg(new File(a.getExternalFilesDir(null), "DCIM/album1.jpg"));
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		// The text goes out while the picture is still uploading, so the server may store either
		// one first.
		typeAndSend(c, "看这张"); // while the picture uploads
		pump(3000);
		JSONArray s = stored(true, C1, P3); // the two, in the order they reached the server
		// p is the picture's index: n - 1 if the newest stored message is type 3, otherwise n - 2;
		// the text is the other of the last two. For example, with n = 10 and the text last, p = 8
		// and the text is at 9.
		int n = s.size(), p = s.getJSONObject(n - 1).getIntValue("msgType") == 3 ? n - 1 : n - 2;
		assertEquals("看这张", s.getJSONObject(p == n - 1 ? n - 2 : n - 1).getString("allContent"));
		assertEquals(3, s.getJSONObject(p).getIntValue("msgType"));
		String key = s.getJSONObject(p).getString("allContent");
		// The stored content is a storage key: chat_, three two-digit path parts, then a file name
		// ending in .jpg.
		assertTrue(key, key.matches("chat_\\d\\d/\\d\\d/\\d\\d/[^/]+\\.jpg"));
		// The key is fetched from the chat file host, and the bytes must start with the JPEG
		// start-of-image marker FF D8.
		byte[] up = readAll(new java.net.URL(a.getString(R.string.host_qiniuchat) + key).openStream());
		assertEquals((byte) 0xFF, up[0]);
		assertEquals((byte) 0xD8, up[1]);
		View last = rows(c).get(rows(c).size() - 1);
		// The picture bubble is the last or second-to-last row, depending on which message was
		// drawn last.
		if (last.findViewById(R.id.myselfImage).getVisibility() != View.VISIBLE)
			last = rows(c).get(rows(c).size() - 2);
		assertEquals(View.VISIBLE, last.findViewById(R.id.myselfImage).getVisibility());
		tap(last.findViewById(R.id.myselfFrame));
		Intent viewer = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageViewsAct.class.getName(), viewer.getComponent().getClassName());
		// Tapping the picture opens the viewer with the stored key as its first image.
		assertEquals(key, viewer.getStringArrayListExtra("image_browse_extras").get(0));
	}

	@Test
	public void aPictureGivenWithoutAFilePathIsRefusedWithoutACrash() throws Exception {
		Activity a = login("13900000003");
		ChartPanlFrag c = openChat(a, "小一班");
		int before = stored(true, C1, P3).size();
		tap(c.getView().findViewById(R.id.id_btn_more));
		tap(c.getView().findViewById(R.id.id_ms_photo));
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		// a files app hands over a content Uri whose provider has no file path column
		Uri u = Utils.getFileUri(a, jpeg(Utils.getCameraPhotoFile()));
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(u));
		pump(1000);
		// The unreadable Uri ends in the action_fail toast, and nothing is stored on the server.
		assertEquals(a.getString(R.string.action_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(before, stored(true, C1, P3).size());
	}

	@Test
	public void cameraPictureIsSentFromPhotoSelect() throws Exception {
		Activity a = login("13900000003");
		ChartPanlFrag c = openChat(a, "小一班");
		tap(c.getView().findViewById(R.id.id_btn_more));
		tap(c.getView().findViewById(R.id.id_ms_camera));
		// The camera item opens PhotoSelectAct, which in turn asks the camera for a picture.
		Activity ps = started();
		assertTrue(ps instanceof PhotoSelectAct);
		ShadowActivity.IntentForResult cam = shadowOf(ps).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		// The path that PhotoSelectAct gave the camera is private, so it is read by reflection.
		Field f = PhotoSelectAct.class.getDeclaredField("tempPhotoFile");
		f.setAccessible(true);
		jpeg((File) f.get(ps)); // the camera writes its picture where the app asked
		// The camera answers without a data Intent, so the app has to find the picture at its own
		// file.
		shadowOf(ps).receiveResult(cam.intent, Activity.RESULT_OK, null);
		pump(3000);
		// After the upload and send, PhotoSelectAct has finished itself.
		assertTrue(ps.isFinishing());
		String key = lastStored(C1, P3);
		assertTrue(key, key.matches("chat_\\d\\d/\\d\\d/\\d\\d/[^/]+\\.jpg"));
	}

	@Test
	public void locationIsPickedSentAndShown() throws Exception {
		Activity a = login("13900000003");
		// The position is set before the location screen opens, so the screen finds both the fix
		// and the geocoder's address.
		deviceAt(39.981, 116.352, "北京市海淀区学院路100号");
		ChartPanlFrag c = openChat(a, "小一班");
		tap(c.getView().findViewById(R.id.id_btn_more));
		tap(c.getView().findViewById(R.id.id_ms_location));
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		// The requested screen is started by hand so that its result can be passed back to the
		// chat activity.
		Activity loc = Host.start(req.intent);
		pump(500);
		assertEquals(39.981, ((MapView) loc.findViewById(R.id.id_mapview)).getMap().center.latitude, 1e-9); // centred on the fix
		tap(loc.findViewById(R.id.btn_apptitle_ok));
		assertTrue(loc.isFinishing());
		// The location screen's result code and intent are forwarded as Android would on finish.
		shadowOf(a).receiveResult(req.intent, shadowOf(loc).getResultCode(), shadowOf(loc).getResultIntent());
		pump(2500);
		// The location is stored as "lat,lng,address" with the coordinates as given.
		assertEquals("39.981,116.352,北京市海淀区学院路100号", lastStored(C1, P3));
		View last = rows(c).get(rows(c).size() - 1);
		assertEquals("北京市海淀区学院路100号", text(last, R.id.myselfLocation));
		// Tapping the location bubble starts LocationAct, centred on the sent coordinates with the
		// address in its info window.
		tap(last.findViewById(R.id.myselfFrame));
		Activity shown = started();
		assertTrue(shown instanceof LocationAct);
		BaiduMap map = ((MapView) shown.findViewById(R.id.id_mapview)).getMap();
		assertEquals(39.981, map.center.latitude, 1e-9);
		assertEquals(116.352, map.center.longitude, 1e-9);
		assertEquals("北京市海淀区学院路100号", String.valueOf(((android.widget.TextView) map.infoWindow.view).getText()));
	}

	@Test
	public void locationOkIsRefusedUntilAnAddressIsKnown() throws Exception {
		Activity a = login("13900000003");
		// With a null address DeviceGeocoder returns an empty list, so the screen has a fix but no
		// address.
		deviceAt(39.981, 116.352, null);
		Activity loc = Host.start(new Intent(a, LocationAct.class));
		pump(500);
		tap(loc.findViewById(R.id.btn_apptitle_ok));
		// OK is refused with a "locating, please wait" toast, and the screen stays open.
		assertEquals("正在定位中，请稍后", ShadowToast.getTextOfLatestToast());
		assertFalse(loc.isFinishing());
	}
}
