/*
 * Static helpers for the circle and photo tests, in two groups. The first group works on views: it
 * finds fragments, pull-to-refresh lists, rows, dialog items, toasts and text. The second group
 * sends form-encoded POSTs to the test server through StubServer and parses the JSON reply with
 * fastjson. api logs in again on every call to get a fresh token and appends that token to the
 * caller's pairs.
 */
package com.garsalix.edu.kindergartenv2.circle;


import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garsalix.edu.kindergartenv2.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;





import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import stubserver.Host;
import stubserver.StubServer;

/** Test helpers shared by the class-circle and photo tests: what a user sees and taps. */
final class Ui {
	static final String POST1 = "f2000000-0000-4000-8000-000000000001", POST2 = "f2000000-0000-4000-8000-000000000002",
			POST3 = "f2000000-0000-4000-8000-000000000003";

	/** Logs in and opens the Weibo tab. */
	static Activity feed(String phone) throws Exception {
		// Tab index 2 is the Weibo tab. The pump gives the feed time to load.
		Activity a = Host.login(phone, "123456");
		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		Host.pump(1500);
		return a;
	}



	@SuppressWarnings("unchecked")
	static <F> F frag(Activity a, Class<F> c) {
		return find(((FragmentActivity) a).getSupportFragmentManager(), c);
	}

	@SuppressWarnings("unchecked")
	private static <F> F find(FragmentManager fm, Class<F> c) {
		if (fm == null || fm.getFragments() == null) return null;
		for (Fragment f : fm.getFragments()) {
			if (f == null) continue;
			if (c.isInstance(f) && f.isAdded()) return (F) f;
			F r = find(f.getChildFragmentManager(), c);
			if (r != null) return r;
		}
		return null;
	}

	static PullToRefreshBase<?> pull(Fragment f) {
		// The fragment's pull-to-refresh view. list returns the ListView inside it.
		return (PullToRefreshBase<?>) f.getView().findViewById(R.id.id_pull_listview);
	}

	static ListView list(Fragment f) {
		return (ListView) pull(f).getRefreshableView();
	}

	/** The row whose item (adapter position) satisfies the content test, scrolled into view. */
	static View row(ListView lv, String content) {
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			Object it = ad.getItem(i);
			if (it != null && content(it).contains(content)) {
				// Scrolls the match into view, because getChildAt counts only visible children.
				// Returns null when no item contains the text.
				lv.setSelection(i);
				Host.pump(100);
				return lv.getChildAt(i - lv.getFirstVisiblePosition());
			}
		}
		return null;
	}

	/** Texts of the content field of every data row of the list, in order. */
	static List<String> contents(ListView lv) {
		List<String> r = new ArrayList<>();
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			Object it = ad.getItem(i);
			// Null adapter items are left out.
			if (it != null) r.add(content(it));
		}
		return r;
	}

	static String content(Object item) {
		try {
			// Reads getContent by reflection. Any failure, including a type without that method,
			// fails the test with an AssertionError.
			return String.valueOf(item.getClass().getMethod("getContent").invoke(item));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static String text(View v, int id) {
		return String.valueOf(((TextView) v.findViewById(id)).getText());
	}

	static boolean shown(View v, int id) {
		View x = v.findViewById(id);
		// False both for a missing view and for one that is INVISIBLE or GONE.
		return x != null && x.getVisibility() == View.VISIBLE;
	}

	/** Taps OK on the app's confirm dialog (its OK is the negative button). */
	static void confirm() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The pump lets the confirmed action run.
		Host.pump(1500);
	}

	/** Taps item `which` of the latest dialog's item list. */
	static void chooseItem(int which) {
		// Uses the first ListView found in the latest dialog's view tree, builds the item's view
		// and clicks it.
		ListView l = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		l.performItemClick(l.getAdapter().getView(which, null, l), which, which);
		Host.pump(300);
	}

	private static ListView listIn(View v) {
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView r = listIn(((ViewGroup) v).getChildAt(i));
				if (r != null) return r;
			}
		return null;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static View findText(View v, String s) {
		// An invisible view hides its whole subtree. Otherwise this returns the first TextView,
		// depth first, whose text contains s.
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(s)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = findText(((ViewGroup) v).getChildAt(i), s);
				if (r != null) return r;
			}
		return null;
	}

	// ---------------------------------------------------------------- the server, as another client

	/** Calls the stand-in web API as the given account; returns the JSON answer. */
	static JSONObject api(String phone, String action, String... kv) throws Exception {
		JSONObject login = post("User/Login", "loginName", phone, "pwd", "123456");
		String token = login.getJSONObject("UserInfo").getString("UserToken");
		// The token pair goes after the caller's pairs. For example, four kv entries give six,
		// with userToken at 4 and the token at 5.
		String[] all = new String[kv.length + 2];
		System.arraycopy(kv, 0, all, 0, kv.length);
		all[kv.length] = "userToken";
		all[kv.length + 1] = token;
		return post(action, all);
	}

	static JSONObject post(String action, String... kv) throws Exception {
		// Makes sure the server is running before the first request.
		StubServer.startOnce();
		StringBuilder b = new StringBuilder();
		// kv holds name and value pairs, so its length must be even. Only the values are
		// URL-encoded.
		for (int i = 0; i < kv.length; i += 2)
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(StubServer.baseUrl() + "/Api/" + action).openConnection();
		// Enabling output makes the request a POST carrying the form body.
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(b.toString().getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return JSON.parseObject(out.toString("UTF-8"));
		}
	}

	/** The posts (type 2 circle, 5 favourites) the account gets from the server. */
	static List<String> ids(String phone, int type) throws Exception {
		List<String> r = new ArrayList<>();
		for (Object o : api(phone, "MicroBlog/GetMicroBlogList", "type", "" + type, "pageIndex", "1", "pageSize", "100").getJSONArray("List"))
			r.add(((JSONObject) o).getString("ID"));
		return r;
	}

	static JSONObject blog(String phone, String id) throws Exception {
		// The replies of one post, first page of up to 100.
		return api(phone, "MicroBlog/GetMicroBlogReplyList", "id", id, "pageIndex", "1", "pageSize", "100");
	}
}
