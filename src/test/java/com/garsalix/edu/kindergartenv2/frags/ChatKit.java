package com.garsalix.edu.kindergartenv2.frags;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.view.BadgeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.RuntimeEnvironment;


import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Locale;
import javax.imageio.ImageIO;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import stubserver.Host;
import stubserver.StubServer;

/** Shared steps of the chat, contacts, push and map tests: tabs, screens, rows as the user sees them. */
class ChatKit {
	static final String T1 = "a1000000-0000-4000-8000-000000000001", T2 = "a1000000-0000-4000-8000-000000000002";
	static final String P1 = "b1000000-0000-4000-8000-000000000001", P2 = "b1000000-0000-4000-8000-000000000002",
			P3 = "b1000000-0000-4000-8000-000000000003";
	static final String C1 = "c1000000-0000-4000-8000-000000000001", C2 = "c1000000-0000-4000-8000-000000000002";

	static Activity login(String phone) throws Exception {
		// the device plays whatever audio file the app gives it (two seconds)
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		Activity a = Host.login(phone, "123456");
		pump(1500);
		return a;
	}

	/** Runs the looper for about ms while the network answers. */
	static void pump(long ms) {
		Host.pump(ms);
	}

	static void tap(View v) {
		v.performClick();
		pump(500);
	}


	static void set(Class<?> c, String name, Object v) throws Exception {
		Field fd = c.getDeclaredField(name);
		fd.setAccessible(true);
		fd.set(null, v);
	}

	/** Another device sends a chat message: the message server stores it (returns its msgId). */
	static String peerSends(String from, String fromName, String to, String toName, boolean group, int type, String content) throws Exception {
		return JSON.parseObject(post("/msg/sendMsg", "stuID=" + from + "&userName=" + enc(fromName) + "&userType=2&recvID=" + to + "&recvName=" + enc(toName)
				+ "&isMucMsg=" + group + "&msgType=" + type + "&allContent=" + enc(content))).getString("MsgId");
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	static String post(String path, String form) throws Exception {
		StubServer.startOnce();
		HttpURLConnection c = (HttpURLConnection) new URL(StubServer.baseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		return new String(readAll(c.getInputStream()), "UTF-8");
	}

	/** What the message server holds for a conversation (oldest first). */
	static JSONArray stored(boolean group, String uid1, String uid2) throws Exception {
		String body = post("/msg/msgList", "isGroup=" + (group ? 1 : 0) + "&isNew=1&limit=100&uid1=" + uid1 + "&uid2=" + uid2);
		return JSON.parseObject(body).getJSONArray("List");
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		return out.toByteArray();
	}

	/** Taps the main tab with the given title. */
	static void tab(Activity a, int title) {
		TabHost th = (TabHost) a.findViewById(android.R.id.tabhost);
		for (int i = 0; i < th.getTabWidget().getTabCount(); i++) {
			TextView b = (TextView) th.getTabWidget().getChildTabViewAt(i).findViewById(R.id.munu_btn);
			if (a.getString(title).contentEquals(b.getText())) {
				tap(th.getTabWidget().getChildTabViewAt(i));
				pump(1500);
				return;
			}
		}
		throw new AssertionError("no tab " + a.getString(title));
	}

	static View tabButton(Activity a, int title) {
		TabHost th = (TabHost) a.findViewById(android.R.id.tabhost);
		for (int i = 0; i < th.getTabWidget().getTabCount(); i++) {
			TextView b = (TextView) th.getTabWidget().getChildTabViewAt(i).findViewById(R.id.munu_btn);
			if (a.getString(title).contentEquals(b.getText()))
				return b;
		}
		return null;
	}

	/** The number the tab's badge shows, or null when it shows none. */
	static String badge(Activity a, int title) {
		ViewGroup frame = (ViewGroup) tabButton(a, title).getParent();
		View b = frame.getChildAt(frame.getChildCount() - 1);
		return b instanceof BadgeView && b.getVisibility() == View.VISIBLE ? String.valueOf(((TextView) b).getText()) : null;
	}

	/** Opens a conversation from the Message tab as the user does. */
	static ChartPanlFrag openChat(Activity a, String name) {
		tab(a, R.string.message);
		View r = row(frag(a, ChatListFrag.class), R.id.title, name);
		tap(r);
		pump(1500);
		return frag(a, ChartPanlFrag.class);
	}

	/** The text of each bubble (own: "me:", other: "name:", label rows as they are). */
	static List<String> bubbles(ChartPanlFrag c) {
		List<String> out = new ArrayList<String>();
		for (View r : rows(c)) {
			String mine = text(r, R.id.myselfContent), other = text(r, R.id.replyContent);
			out.add(r.findViewById(R.id.myself).getVisibility() == View.VISIBLE ? "me:" + texts(r.findViewById(R.id.myself))
					: r.findViewById(R.id.replyer).getVisibility() == View.VISIBLE ? "other:" + texts(r.findViewById(R.id.replyer))
							: "label:" + text(r, R.id.id_msg_time));
		}
		return out;
	}

	/** Types text into the chat bar and taps send. */
	static void typeAndSend(ChartPanlFrag c, String s) {
		((EditText) c.getView().findViewById(R.id.id_edt_content)).append(s);
		c.getView().findViewById(R.id.id_btn_send).performClick();
	}

	/**
	 * Holds the record button for ms, sliding up by slide px before release. The device's part: while
	 * the app's MediaRecorder records, the microphone's sound lands in the file it named.
	 */
	static void holdToRecord(ChartPanlFrag c, long ms, float slide) throws Exception {
		View send = c.getView().findViewById(R.id.id_btn_send);
		send.performClick();
		View rec = c.getView().findViewById(R.id.id_btn_voice);
		rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		Field f = rec.getClass().getDeclaredField("recorder");
		f.setAccessible(true);
		MediaRecorder mr = (MediaRecorder) f.get(rec);
		if (mr != null) {
			FileOutputStream out = new FileOutputStream(shadowOf(mr).getOutputPath());
			out.write("#!AMR\n".getBytes("ISO-8859-1"));
			out.write(new byte[320 + (int) (ms / 20)]);
			out.close();
		}
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;)
			Host.pump(100); // the finger is held for ms of clock time
		rec.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, 10, 100 - slide, 0));
		Host.pump(100);
	}


	/** A real JPEG file (the camera's or album's picture). */
	static File jpeg(File f) throws Exception {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 48; y++)
				img.setRGB(x, y, (x * 4) << 16 | (y * 5) << 8 | 0x40);
		f.getParentFile().mkdirs();
		ImageIO.write(img, "jpg", f);
		return f;
	}

	/** The device knows where it is: a last known location, and the address the geocoder gives for it. */
	static void deviceAt(double lat, double lng, String address) {
		Application app = RuntimeEnvironment.getApplication();
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		DeviceGeocoder.address = address;
	}

	/** The device's geocoder: knows the address of the place set by deviceAt (none when null). */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		static String address;

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			List<Address> l = new ArrayList<Address>();
			if (address != null) {
				Address ad = new Address(Locale.CHINA);
				ad.setAddressLine(0, address);
				ad.setLocality("北京市");
				ad.setLatitude(lat);
				ad.setLongitude(lng);
				l.add(ad);
			}
			return l;
		}
	}

	/** Starts the activity the app asked for (as Android does) and returns it. */
	static Activity started() throws Exception {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", i);
		Activity x = Host.start(i);
		pump(500);
		return x;
	}

	/** The message server cannot be reached while r runs (its requests fail), then answers again. */
	static void serverUnreachable(Runnable r) throws Exception {
		StubServer.answer("/msg/", x -> {
			x.sendResponseHeaders(503, -1);
			x.close();
		});
		try {
			r.run();
		} finally {
			StubServer.answer("/msg/", null);
		}
	}

	/** Long-presses a bubble's content and picks the item of the action list that follows. */
	static void longPressAndPick(View bubble, String item) {
		bubble.performLongClick();
		Host.pump(200);
		android.app.AlertDialog d = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter ad = d.getListView().getAdapter();
		for (int i = 0; i < ad.getCount(); i++)
			if (item.equals(String.valueOf(ad.getItem(i)))) {
				shadowOf(d).clickOnItem(i);
				pump(1500);
				return;
			}
		throw new AssertionError("no item " + item);
	}

	static List<String> items(View bubble) {
		bubble.performLongClick();
		Host.pump(200);
		android.app.AlertDialog d = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter ad = d.getListView().getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++)
			out.add(String.valueOf(ad.getItem(i)));
		d.dismiss();
		return out;
	}

	static View lastRow(Fragment f) {
		List<View> r = rows(f);
		return r.get(r.size() - 1);
	}

	/** The push service delivers a payload to the app, as the vendor receivers do. */
	static void push(Object payload) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("cn.dorneza.push").setPackage(app.getPackageName()).putExtra("cn.dorneza.push.Data", JSON.toJSONString(payload)));
		pump(1500);
	}

	/** The chat push the server's message makes (mt 4, the stored message as msgEntity). */
	static JSONObject chatPush(JSONObject stored) {
		JSONObject p = new JSONObject();
		p.put("mt", 4);
		p.put("p", stored.getString("msgId"));
		p.put("u", stored.getString("stuID").replace("-", ""));
		p.put("allContent", stored.getString("userName") + ":" + stored.getString("allContent"));
		p.put("msgEntity", stored);
		return p;
	}

	/** The resumed, visible fragment of that class (the newest one). */
	@SuppressWarnings("unchecked")
	static <F extends Fragment> F frag(Activity a, Class<F> c) {
		List<Fragment> all = new ArrayList<Fragment>();
		collect(((FragmentActivity) a).getSupportFragmentManager().getFragments(), all);
		F found = null;
		for (Fragment f : all)
			if (c.isInstance(f) && f.isAdded() && f.getView() != null)
				found = (F) f;
		return found;
	}

	private static void collect(List<Fragment> l, List<Fragment> out) {
		if (l == null)
			return;
		for (Fragment f : l) {
			if (f == null)
				continue;
			out.add(f);
			if (f.isAdded())
				collect(f.getChildFragmentManager().getFragments(), out);
		}
	}

	static AbsListView list(Fragment f) {
		View v = f.getView().findViewById(R.id.id_pull_listview);
		if (v instanceof PullToRefreshBase)
			return (AbsListView) ((PullToRefreshBase<?>) v).getRefreshableView();
		return (AbsListView) v;
	}

	/** Each row of the list drawn as the list draws it. */
	static List<View> rows(Fragment f) {
		AbsListView lv = list(f);
		ListAdapter ad = lv.getAdapter();
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < ad.getCount(); i++) {
			if (ad.getItemViewType(i) == android.widget.AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER)
				continue;
			View v = ad.getView(i, null, lv);
			v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
			v.layout(0, 0, 480, v.getMeasuredHeight());
			out.add(v);
		}
		return out;
	}

	static String text(View row, int id) {
		View v = row.findViewById(id);
		return v instanceof TextView && v.isShown() || v instanceof TextView && v.getVisibility() == View.VISIBLE
				? String.valueOf(((TextView) v).getText()) : null;
	}

	/** The row whose text view id shows text containing s. */
	static View row(Fragment f, int id, String s) {
		for (View r : rows(f)) {
			String t = text(r, id);
			if (t != null && t.contains(s))
				return r;
		}
		return null;
	}

	/** All texts visible in a view tree, joined. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		gather(v, sb);
		return sb.toString();
	}

	private static void gather(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				gather(((ViewGroup) v).getChildAt(i), sb);
	}
}
