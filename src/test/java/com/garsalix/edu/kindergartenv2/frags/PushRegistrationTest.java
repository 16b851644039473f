/*
 * Tests that read MiPushClient's static topics set and userAccount field through login, the
 * Settings push switch, logout, and a second login in the same process. Login subscribes the
 * company topic, the user topic and the class topics. Turning the switch off drops only the class
 * topics. Logout clears the account and every topic. The second test checks that messages still
 * send after an account change.
 */
package com.garsalix.edu.kindergartenv2.frags;

import static com.garsalix.edu.kindergartenv2.frags.ChatKit.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.alibaba.fastjson.JSONArray;
import com.garsalix.edu.kindergartenv2.R;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Arrays;
import java.util.List;

import stubserver.Host;

/** Push registration: topics at login, the Settings push switch, logout. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
	/**
	 * Company topic id, already without hyphens, as topics are registered.
	 */
	private static final String COMPANY = "c0000000000040008000000000000001";

	/**
	 * Topics use ids with hyphens removed; "a-b-c" becomes "abc".
	 */
	private static String t(String id) {
		return id.replace("-", "");
	}

	/**
	 * Confirms logout with the dialog's negative button, then pumps so the login screen appears.
	 */
	private static void logout(Activity a) {
		tab(a, R.string.more);
		tap(frag(a, MoreFrag.class).getView().findViewById(R.id.more_logout_btn));
		((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		pump(1500);
	}

	@Test
	public void loginSubscribesTopicsSwitchDropsClassesLogoutUnsubscribes() throws Exception {
		// The static topic set is cleared first so that only this test's subscriptions are
		// counted.
		MiPushClient.topics.clear();
		Activity a = login("13800000001");
		// The company topic, the teacher's own topic and the topics of both of that teacher's
		// classes.
		List<String> all = Arrays.asList(COMPANY, t(T1), t(C1), t(C2));
		assertTrue(MiPushClient.topics.toString(), MiPushClient.topics.containsAll(all));
		// The account alias keeps the hyphenated id, unlike the topics.
		assertEquals(T1, MiPushClient.userAccount);
		tab(a, R.string.more);
		tap(a.findViewById(R.id.panl_more));
		ToggleButton sw = (ToggleButton) frag(a, SettingFrag.class).getView().findViewById(R.id.id_tb_pushswitch);
		assertTrue(sw.isChecked());
		// Switching off removes the class topics and keeps the company and user topics; switching
		// on again restores all four.
		tap(sw);
		assertTrue(MiPushClient.topics.containsAll(Arrays.asList(COMPANY, t(T1))));
		assertFalse(MiPushClient.topics.contains(t(C1)) || MiPushClient.topics.contains(t(C2)));
		tap(sw);
		assertTrue(MiPushClient.topics.containsAll(all));
		a.onBackPressed();
		pump(500);
		logout(a);
		// After logout there is no account and no topic at all.
		assertNull(MiPushClient.userAccount);
		assertTrue(MiPushClient.topics.toString(), MiPushClient.topics.isEmpty());
		// The login form is showing again.
		assertNotNull(a.findViewById(R.id.id_user_account));
		// the next account in the same process
		Host.typeLogin(a, "13900000003", "123456");
		pump(1500);
		assertEquals(P3, MiPushClient.userAccount);
		// The new parent account gets its own topics, and none of the previous teacher's topics
		// remain.
		assertTrue(MiPushClient.topics.toString(), MiPushClient.topics.containsAll(Arrays.asList(COMPANY, t(P3))));
		assertFalse(MiPushClient.topics.contains(t(T1)) || MiPushClient.topics.contains(t(C2)));
	}

	@Test
	public void afterLogoutANewLoginStillSendsMessages() throws Exception {
		Activity a = login("13900000002");
		logout(a);
		Host.typeLogin(a, "13900000001", "123456");
		pump(1500);
		ChartPanlFrag c = openChat(a, "小一班");
		typeAndSend(c, "换个账号再发");
		pump(2000);
		// The last bubble must no longer show the sending state.
		assertFalse(bubbles(c).get(bubbles(c).size() - 1).contains("发送中"));
		// The server's stored class messages must end with the text just sent.
		JSONArray s = stored(true, C1, P1);
		assertEquals("换个账号再发", s.getJSONObject(s.size() - 1).getString("allContent"));
	}
}
