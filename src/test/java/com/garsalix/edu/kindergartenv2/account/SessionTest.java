/*
 * Checks what the app does when StubServer marks the session token expired. It either logs in
 * again silently with the stored password and replays the requests, or goes back to login with the
 * server's message in a dialog when the stored password is refused. A third test checks that
 * post_WithCache keeps separate cached answers for page 1 and page 2 of a list. openOwnProfile,
 * also used by PasswordTest, first clears AqClient's cache and re-login flag through
 * Ui.noReLoginRunning so state from earlier tests in the same JVM does not interfere.
 */
package com.garsalix.edu.kindergartenv2.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import cn.dorneza.all.model.IListEntity;
import cn.dorneza.all.model.LoginInfo_New;
import cn.dorneza.all.model.WeiboBean;

import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.frags.UserCenterFrag;
import com.garsalix.edu.kindergartenv2.frags.loginFrag;
import com.garsalix.edu.kindergartenv2.http.AqClient;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.http.IAqCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stubserver.Host;
import stubserver.StubServer;

/** An expired session: silent re-login and replay, or back to the login screen; and the list cache. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	/**
	 * The 3 s pump after tapping the avatar lets the profile's requests, and any re-login they set
	 * off, run.
	 */
	static void openOwnProfile(Activity a) throws Exception {
		Ui.noReLoginRunning();
		Ui.tab(a, 3);
		Host.tap(a.findViewById(R.id.more_user_head));
		Host.pump(3000);
	}

	/**
	 * Opens the More tab and lets its requests answer, then the session expires and the user opens
	 * the profile (its header and post requests both come back expired; the one that comes while
	 * the re-login runs waits for it and is replayed too).
	 */
	static void expireThenOpenOwnProfile(Activity a, String token) throws Exception {
		Ui.tab(a, 3);
		// A condition that never holds turns until into a plain 2 s pump, letting the More tab's
		// requests finish before the token expires.
		Ui.until(() -> false, 2000);
		StubServer.expireToken(token);
		openOwnProfile(a);
	}

	@Test
	public void expiredSessionIsRenewedSilentlyAndTheRequestReplayed() throws Exception {
		Activity a = Host.login("13900000001", "123456");
		String token = LocalCookie.getUser().getUserToken();
		// A slow re-login: the profile's second expired answer comes while it runs.
		StubServer.answer("/Api/User/ReLogin", x -> new Thread(() -> {
			try {
				Thread.sleep(1500);
				StubServer.own().handle(x);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start());
		try {
			expireThenOpenOwnProfile(a, token);
			assertTrue(Ui.frag(a) instanceof UserCenterFrag);
			Ui.until(() -> Ui.text(a, R.id.id_user_name).length() > 0 && UserCenterTest.rows(a) > 0, 10000);
		} finally {
			// Removes the override even when the profile never loads, so later tests get the
			// normal ReLogin.
			StubServer.answer("/Api/User/ReLogin", null);
		}
		String name = ((TextView) a.findViewById(R.id.id_user_name)).getText().toString();
		assertTrue(name, name.startsWith("张小明"));
		assertTrue(UserCenterTest.rows(a) > 0);
		// A token different from the one before expiry shows the re-login ran.
		assertNotEquals(token, LocalCookie.getUser().getUserToken());
	}

	@Test
	public void refusedReLoginReturnsToTheLoginScreenWithTheMessage() throws Exception {
		Activity a = Host.login("13900000003", "123456");
		LoginInfo_New info = LocalCookie.getLoginInfo();
		// Changes only the stored password, so after the expiry the server refuses the re-login.
		info.getUserInfo().setPwd("not-the-password");
		LocalCookie.saveLoginInfo(info);
		expireThenOpenOwnProfile(a, info.getUserInfo().getUserToken());
		Ui.until(() -> Ui.frag(a) instanceof loginFrag, 10000);
		assertTrue(Ui.frag(a) instanceof loginFrag);
		// The refusal is shown as the message of the latest alert dialog, not as a toast.
		assertEquals("账号或密码错误", shadowOf(Ui.dialog()).getMessage());
		assertEquals(null, LocalCookie.getUser());
	}

	@Test
	public void pageTwoOfAListIsNotServedPageOnesCachedAnswer() throws Exception {
		Activity a = Host.login("13800000001", "123456");
		// Indexed by page number, so slot 0 stays unused.
		final String[] first = new String[3];
		for (int page : new int[] { 1, 2 }) {
			final int p = page;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userId", LocalCookie.getUserID());
			params.put("type", 2);
			params.put("pageIndex", page);
			// With pageSize 1 each page holds a single item, whose id identifies that page's
			// answer.
			params.put("pageSize", 1);
			AqClient.with(a).post_WithCache(HttpUrl.new_getMicroBlogList, params, new IAqCallBack<IListEntity<WeiboBean>>() {
				public void onHttpStarted() {
				}

				public void onHttpSuccess(IListEntity<WeiboBean> r) {
					first[p] = r.getList().get(0).getID();
				}

				public void onHttpFailure(Exception e) {
				}
			});
			// The 2 s pump lets the callback store the id before the assert on that page.
			Host.pump(2000);
			assertNotNull(first[page]);
		}
		// Had page 2 been served page 1's cached answer, both slots would hold the same id.
		assertNotEquals(first[1], first[2]);
	}
}
