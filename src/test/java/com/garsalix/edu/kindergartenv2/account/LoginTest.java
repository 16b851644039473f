/*
 * Drives the login screen through Host and the Ui helpers, checking the form's own refusals, a
 * wrong password, and a good login. loginScreen resets the stored login and the first-start state,
 * launches the app and follows it to the login fragment. send fills both fields, taps login and
 * pumps the looper so the server's answer can arrive before anything is read. The good login is
 * checked by its tab count, title and the account-dependent edit button, and the open-account page
 * by its heading. loginScreen and send are reused by PasswordTest.
 */
package com.garsalix.edu.kindergartenv2.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TabHost;

import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.frags.MainFrag;
import com.garsalix.edu.kindergartenv2.frags.loginFrag;
import com.garsalix.edu.kindergartenv2.frags.login_kaitongFrag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Host;

/** The login screen, what it refuses, and the open-account page. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Host.prepare runs first. The stored login is cleared so the start does not go straight to
	 * the tabs, and setFirstStart comes before launch; in StartTest, a launch after prepare
	 * without it shows the guide. follow waits up to 10 s for the next activity.
	 */
	static Activity loginScreen() throws Exception {
		Host.prepare();
		LocalCookie.ClearLoginInfo();
		LocalCookie.setFirstStart();
		Host.launch();
		return Host.follow(10000);
	}

	/**
	 * The 2 s pump after the tap lets a request that goes over the network be answered before
	 * callers read the toast or the stored user.
	 */
	static void send(Activity a, String phone, String pwd) {
		Ui.type(a, R.id.id_user_account, phone);
		Ui.type(a, R.id.id_user_passwd, pwd);
		Host.tap(a.findViewById(R.id.btn_login));
		Host.pump(2000);
	}

	@Test
	public void loginChecksTheFormThenShowsTheTabsWithTheSchoolName() throws Exception {
		Activity a = loginScreen();
		assertTrue(Ui.frag(a) instanceof loginFrag);
		assertTrue(Ui.shown(a, R.id.btn_apptitle_cancel));
		// Each row is phone, password and the expected toast: an empty phone, a 7-digit phone, and
		// an empty password.
		String[][] bad = { { "", "123456", a.getString(R.string.login_phone) },
				{ "1380000", "123456", a.getString(R.string.account_error) },
				{ "13800000001", "", a.getString(R.string.password_null) } };
		for (String[] b : bad) {
			send(a, b[0], b[1]);
			assertEquals(b[2], Ui.toast());
			// The login button staying enabled is the test's sign that no request went out for a
			// refused form.
			assertTrue("nothing was sent", a.findViewById(R.id.btn_login).isEnabled());
		}
		// A well-formed phone with the wrong password reaches the server; its refusal is toasted
		// and no user is stored.
		send(a, "13800000001", "654321");
		assertEquals("账号或密码错误", Ui.toast());
		assertNull(LocalCookie.getUser());

		send(a, "13800000001", "123456");
		assertEquals("13800000001", LocalCookie.getUser().getLoginName());
		assertTrue(Ui.frag(a) instanceof MainFrag);
		// Four tabs, matching the index range 0 to 3 that Ui.tab takes.
		assertEquals(4, ((TabHost) a.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount());
		assertEquals("阳光宝贝幼儿园", Host.title(a));
		// This account's login shows panl_more; noEditButtonWithoutANoticePower checks that
		// 13800000002 does not get it.
		assertTrue("notice power: edit button", Ui.shown(a, R.id.panl_more));
		assertFalse("no login Cancel on the tabs", Ui.shown(a, R.id.btn_apptitle_cancel));
	}

	@Test
	public void noEditButtonWithoutANoticePower() throws Exception {
		Activity a = Host.login("13800000002", "123456");
		assertTrue(Ui.frag(a) instanceof MainFrag);
		assertFalse(Ui.shown(a, R.id.panl_more));
	}

	/**
	 * Depth-first search that returns the first TextView in child order, or null. For a view that
	 * is neither a TextView nor a ViewGroup, the loop condition fails at once and null comes back.
	 */
	static android.view.View first(android.view.View v) {
		if (v instanceof android.widget.TextView)
			return v;
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			android.view.View t = first(((android.view.ViewGroup) v).getChildAt(i));
			if (t != null)
				return t;
		}
		return null;
	}

	@Test
	public void openAccountPageShowsItsText() throws Exception {
		Activity a = loginScreen();
		Host.tap(a.findViewById(R.id.btn_kaitong));
		assertTrue(Ui.frag(a) instanceof login_kaitongFrag);
		assertEquals(a.getString(R.string.login_kaitong), Host.title(a));
		android.view.ViewGroup page = (android.view.ViewGroup) Ui.frag(a).getView();
		assertTrue(page.isShown());
		// first(page) is the page's top text view in layout order, so this checks the page's
		// heading text.
		assertEquals("如何开通账号", String.valueOf(((android.widget.TextView) first(page)).getText()));
	}
}
