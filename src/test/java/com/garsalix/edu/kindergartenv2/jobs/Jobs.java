package com.garsalix.edu.kindergartenv2.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import com.garsalix.edu.kindergartenv2.R;

import stubserver.Host;
import stubserver.StubServer;

/** Shared steps of the job tests: the user's start, finding what the screen shows, and asking the stand-in server what it stored. */
final class Jobs {
	static final String WANGLI = "13800000001", LIQIANG = "13800000002", ZHANGWEI = "13900000001", LIUFANG = "13900000003", CHENJING = "13900000002";

	/** Launcher → login as the user → main tabs (notice tab shown). */
	static Activity login(String phone) throws Exception {
		Activity a = Host.login(phone, "123456");
		Host.pump(1500);
		return a;
	}

	/** Taps the tab with this title. */
	static void tab(Activity a, String title) {
		TabHost th = (TabHost) a.findViewById(android.R.id.tabhost);
		for (int i = 0; i < th.getTabWidget().getTabCount(); i++)
			if (texts(th.getTabWidget().getChildTabViewAt(i)).contains(title))
				Host.tap(th.getTabWidget().getChildTabViewAt(i));
		Host.pump(500);
	}

	/** The fragment of this class that is on screen (searched through child managers too). */
	@SuppressWarnings("unchecked")
	static <F extends Fragment> F frag(Activity a, Class<F> c) {
		F f = find(((FragmentActivity) a).getSupportFragmentManager().getFragments(), c);
		if (f == null)
			throw new AssertionError("no " + c.getSimpleName() + " on screen; shown: " + top(a));
		return f;
	}

	@SuppressWarnings("unchecked")
	private static <F extends Fragment> F find(List<Fragment> fs, Class<F> c) {
		for (Fragment f : fs) {
			if (f == null || !f.isAdded())
				continue;
			if (f.getClass() == c && f.isVisible())
				return (F) f;
			F g = find(f.getChildFragmentManager().getFragments(), c);
			if (g != null)
				return g;
		}
		return null;
	}

	/** The fragment shown in the main content. */
	static Fragment top(Activity a) {
		return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	static void back(Activity a) {
		Host.tap(a.findViewById(R.id.id_navigation_icon));
		Host.pump(500);
	}

	/** The visible texts under v, in layout order. */
	static List<String> texts(View v) {
		List<String> r = new ArrayList<>();
		collect(v, r, null);
		return r;
	}

	static List<TextView> views(View v) {
		List<TextView> r = new ArrayList<>();
		collect(v, null, r);
		return r;
	}

	private static void collect(View v, List<String> s, List<TextView> t) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			if (s != null)
				s.add(((TextView) v).getText().toString());
			if (t != null)
				t.add((TextView) v);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), s, t);
	}

	/** The visible text view showing exactly this text. */
	static TextView byText(View root, String text) {
		for (TextView t : views(root))
			if (t.getText().toString().equals(text))
				return t;
		throw new AssertionError("no \"" + text + "\" in " + texts(root));
	}

	/** The nearest enclosing view of v that holds a view with this id. */
	static View around(View v, int id) {
		while (v.findViewById(id) == null)
			v = (View) v.getParent();
		return v;
	}

	/** Every row of the list under root (headers too), as the adapter draws it when scrolled to. */
	static List<View> rows(View root) {
		ListView l = list(root);
		List<View> r = new ArrayList<>();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			r.add(l.getAdapter().getView(i, null, l));
		return r;
	}

	static List<String> rowTexts(View root) {
		List<String> r = new ArrayList<>();
		for (View v : rows(root))
			r.addAll(texts(v));
		return r;
	}

	/** The row on screen (laid out in the list) holding this text. */
	static View shown(View root, String text) {
		ListView l = list(root);
		for (int i = 0; i < l.getChildCount(); i++)
			if (texts(l.getChildAt(i)).contains(text))
				return l.getChildAt(i);
		throw new AssertionError("no row \"" + text + "\" on screen in " + texts(l));
	}

	/** The list row holding this text. */
	static View row(View root, String text) {
		for (View v : rows(root))
			if (texts(v).contains(text))
				return v;
		throw new AssertionError("no row \"" + text + "\" in " + rowTexts(root));
	}

	/** The rows a list draws, laid out as on screen. */
	static ListView list(View root) {
		if (root instanceof ListView)
			return (ListView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				ListView l = list(((ViewGroup) root).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	/** The list under root is pulled down from its top, or up from its end (which the widget allows only in Mode.BOTH). */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void pull(View root, boolean down) {
		PullToRefreshBase p = (PullToRefreshBase) list(root).getParent();
		PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) field(p, "mListener");
		if (down)
			l.onPullDownToRefresh(p);
		else if (field(p, "mMode") == PullToRefreshBase.Mode.BOTH)
			l.onPullUpToRefresh(p);
		Host.pump(1500);
	}

	static Object field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (ReflectiveOperationException e) {
			}
		throw new AssertionError("no field " + name);
	}

	static TextView ok(Activity a) {
		return (TextView) a.findViewById(R.id.btn_apptitle_ok);
	}

	/** The framework WebView the X5 stand-in holds. */
	static android.webkit.WebView web(View root) {
		if (root instanceof android.webkit.WebView)
			return (android.webkit.WebView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				android.webkit.WebView w = web(((ViewGroup) root).getChildAt(i));
				if (w != null)
					return w;
			}
		return null;
	}

	static String url(View root) {
		return shadowOf(web(root)).getLastLoadedUrl();
	}

	/** The page last asked for has loaded: it goes into the web view's history, as a fetched page does. */
	static void loaded(View root) {
		shadowOf(web(root)).pushEntryToHistory(url(root));
	}

	/** The page's title arrives through the app's own chrome client. */
	static void pageTitle(View root, String title) {
		android.webkit.WebView w = web(root);
		shadowOf(w).getWebChromeClient().onReceivedTitle(w, title);
		Host.pump(300);
	}

	/** A link tapped inside the page goes through the app's own web client. */
	static boolean link(View root, String url) {
		android.webkit.WebView w = web(root);
		boolean r = shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
		Host.pump(300);
		return r;
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Picks the item with this title from the popup menu shown last. */
	static void pick(String title) throws Exception {
		Menu m = ShadowPopupMenu.getLatestPopupMenu().getMenu();
		for (int i = 0; i < m.size(); i++)
			if (m.getItem(i).getTitle().toString().equals(title)) {
				m.getClass().getMethod("performItemAction", MenuItem.class, int.class).invoke(m, m.getItem(i), 0);
				Host.pump(1500);
				return;
			}
		throw new AssertionError("no menu item " + title);
	}

	/** Taps OK on the app's confirm dialog. */
	static void confirm() {
		AlertDialog d = dialog();
		if (d == null || !d.isShowing())
			throw new AssertionError("no confirm dialog");
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.pump(1500);
	}

	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Asks the stand-in server as this user (its own login) what it stores. */
	static JSONObject api(String phone, String path, String... kv) throws Exception {
		JSONObject l = post("/Api/User/Login", "loginName", phone, "pwd", "123456");
		String[] p = new String[kv.length + 2];
		System.arraycopy(kv, 0, p, 0, kv.length);
		p[kv.length] = "userToken";
		p[kv.length + 1] = l.getJSONObject("UserInfo").getString("UserToken");
		return post("/Api/" + path, p);
	}

	static JSONObject post(String path, String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			b.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(StubServer.baseUrl() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(b.toString().getBytes("UTF-8"));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
		}
		return JSON.parseObject(out.toString("UTF-8"));
	}

	private Jobs() {
	}
}
