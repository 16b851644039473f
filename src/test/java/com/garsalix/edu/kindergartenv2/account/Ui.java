package com.garsalix.edu.kindergartenv2.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.util.AQUtility;
import com.alibaba.fastjson.JSONObject;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.http.AqClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import stubserver.Host;
import stubserver.StubServer;

/** What the account, start and More tests share: finding what the user sees and acting on it. */
class Ui {


	/**
	 * Forgets what earlier tests left in this JVM: AqClient's "re-login running" flag (in a real
	 * process that re-login always ends) and answers cached for 30 s, so this test's requests
	 * reach the server.
	 */
	static void noReLoginRunning() throws Exception {
		File[] cached = AQUtility.getCacheDir(RuntimeEnvironment.getApplication()).listFiles();
		for (int i = 0; cached != null && i < cached.length; i++)
			cached[i].delete();
		Field f = AqClient.class.getDeclaredField("isRelogin");
		f.setAccessible(true);
		f.set(null, false);
	}

	/** Runs the looper until cond holds (the network answers in real time), at most ms of real time. */
	static boolean until(java.util.function.BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean() && System.currentTimeMillis() < end)
			Host.pump(100);
		return cond.getAsBoolean();
	}

	/** Taps a popup menu's entry by its title. */
	static void pick(String title) throws Exception {
		Menu m = ShadowPopupMenu.getLatestPopupMenu().getMenu();
		for (int i = 0; i < m.size(); i++)
			if (m.getItem(i).getTitle().toString().startsWith(title))
				m.getItem(i).getClass().getMethod("invoke").invoke(m.getItem(i));
		Host.pump(2000);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Fragment frag(Activity a) {
		return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps OK on the app's confirm dialog (ToastUtil.Confirm puts OK on the negative button). */
	static void confirm() {
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.pump(2000);
	}

	/** Taps the given main tab (0 notices .. 3 more). */
	static void tab(Activity a, int i) {
		((TabHost) a.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(i).performClick();
		Host.pump(1000);
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static boolean shown(Activity a, int id) {
		View v = a.findViewById(id);
		return v != null && v.isShown();
	}

	/** Calls the stand-in server directly (to check or restore what it stored). */
	static JSONObject api(String path, String... kv) throws Exception {
		StubServer.startOnce();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(StubServer.baseUrl() + "/Api/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream o = c.getOutputStream()) {
			o.write(b.toString().getBytes("UTF-8"));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(out);
		}
		return JSON.parseObject(out.toString("UTF-8"));
	}

	/** A server token for the account, or null when the password is refused. */
	static String token(String phone, String pwd) throws Exception {
		JSONObject r = api("User/Login", "loginName", phone, "pwd", pwd);
		return r.getBooleanValue("State") ? r.getJSONObject("UserInfo").getString("UserToken") : null;
	}

	/** Puts the account's password back to newPwd, given its current one. */
	static void setPwd(String phone, String cur, String newPwd) throws Exception {
		api("User/UpdatePassWord", "userToken", token(phone, cur), "oldPwd", cur, "newPwd", newPwd);
	}
}
