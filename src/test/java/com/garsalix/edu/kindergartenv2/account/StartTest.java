/*
 * Covers the app start from a launch through Host: the first-run guide shown once, and a returning
 * user's way to the tabs. A saved login is renewed at start only when the last call is old. The
 * server addresses come from the start's config.json answer, and a store written with the older
 * LoginInfo type must not stop the start. Host.follow returns the next started activity, waiting
 * up to the given milliseconds. The test that moves the server addresses sets HttpUrl back in
 * finally, since HttpUrl holds them statically.
 */
package com.garsalix.edu.kindergartenv2.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.dorneza.all.model.LoginInfo;

import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.act.GuidAct;
import com.garsalix.edu.kindergartenv2.act.MainTabsAct;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.frags.MainFrag;
import com.garsalix.edu.kindergartenv2.frags.loginFrag;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Host;
import stubserver.StubServer;

/** The start: splash, first-run guide, and the returning user's way to the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartShowsTheGuideOnceThenTheMainScreen() throws Exception {
		Host.prepare();
		// Without setFirstStart after prepare, the start shows the guide.
		Activity splash = Host.launch();
		Activity g = Host.follow(10000);
		assertTrue(g instanceof GuidAct);
		Host.pump(3000);
		// After a further 3 s no other activity has been started, so the splash moved on only
		// once.
		assertNull("the splash moves on once", Ui.nextStarted());
		assertTrue(splash.isFinishing());

		ViewPager pager = (ViewPager) g.findViewById(R.id.id_guidePages);
		assertEquals(4, pager.getAdapter().getCount());
		View enter = g.findViewById(R.id.id_btn_in);
		// The guide has 4 pages, 0 to 3; the enter button stays hidden on page 2 and shows only on
		// the last.
		pager.setCurrentItem(2);
		Host.pump(300);
		assertFalse(enter.isShown());
		pager.setCurrentItem(3);
		Host.pump(300);
		assertTrue(enter.isShown());
		Host.tap(enter);
		Activity m = Host.follow(5000);
		assertTrue(m instanceof MainTabsAct);
		assertTrue(g.isFinishing());
		// Leaving the guide clears the first-start flag, so the next start skips it.
		assertFalse(LocalCookie.getFirstStart());
	}

	@Test
	public void returningUserIsReloggedWhenIdleAndGoesStraightToTheTabs() throws Exception {
		Host.login("13900000002", "123456");
		String token = LocalCookie.getUser().getUserToken();

		// the last call was 11 minutes ago: the start logs in again and gets a new token
		LocalCookie.saveObject(System.currentTimeMillis() - 11 * 60 * 1000L, "LastPostTime");
		LocalCookie.ClearLoginInfo();
		Host.launch();
		Activity a = Host.follow(10000);
		assertTrue(a instanceof MainTabsAct);
		Host.pump(1000);
		assertTrue(Ui.frag(a) instanceof MainFrag);
		// The title shown on the tabs is the company name from the saved login info.
		assertEquals(LocalCookie.getLoginInfo().getCompanyName(), Host.title(a));
		String newer = LocalCookie.getUser().getUserToken();
		assertNotEquals(token, newer);

		// a recent call: no re-login
		LocalCookie.ClearLoginInfo();
		Host.launch();
		assertTrue(Host.follow(10000) instanceof MainTabsAct);
		Host.pump(1000);
		assertEquals(newer, LocalCookie.getUser().getUserToken());
	}

	@Test
	public void theServerAddressTheStartFetchesIsTheOneTheAppCalls() throws Exception {
		Host.prepare();
		String moved = StubServer.baseUrl().replace("127.0.0.1", "localhost");
		StubServer.answer("/config.json", x -> {
			byte[] b = ("{\"WebServerUrl\":\"" + moved + "\",\"MsgServerUrl\":\"" + moved + "/msg/\"}").getBytes("UTF-8");
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		try {
			LocalCookie.setFirstStart();
			Host.launch();
			Activity a = Host.follow(10000);
			Host.typeLogin(a, "13900000002", "123456");
			assertTrue(Ui.frag(a) instanceof MainFrag);
			assertTrue(HttpUrl.new_user_login, HttpUrl.new_user_login.startsWith(moved + "/"));
			assertTrue(HttpUrl.chat_SendMsg, HttpUrl.chat_SendMsg.startsWith(moved + "/msg/"));
		} finally {
			StubServer.answer("/config.json", null);
			// Puts both static addresses back on the server's own base, even when the test fails,
			// so later tests call it.
			HttpUrl.setWebServerUrl(StubServer.baseUrl());
			HttpUrl.setMsgServerUrl(StubServer.baseUrl() + "/msg/");
		}
	}

	@Test
	public void aStoreFromTheOldVersionStillStarts() throws Exception {
		Host.prepare();
		LocalCookie.setFirstStart();
		// Writes an empty old-type LoginInfo under user.ini for the first read to move over.
		LocalCookie.saveObject(new LoginInfo(), "user.ini");
		LocalCookie.ClearLoginInfo();
		LocalCookie.getLoginInfo(); // moves the old store over, as any first read does
		Host.launch();
		Activity a = Host.follow(10000);
		assertNotNull(a);
		// The empty old record does not count as a login, so the start lands on the login screen.
		assertTrue(Ui.frag(a) instanceof loginFrag);
	}
}
