/*
 * Tests the More tab, index 3, after a login through Host. It checks the panel's name, avatar and
 * class, and switching a teacher's class or a parent's child through a popup menu. It also checks
 * that every entry opens its fragment and returns with back, then logout, and the two-press exit
 * on the root screen. The switches and the logout change state on the server. So the class and
 * child tests put the default class or student back through Ui.api in finally blocks, keeping the
 * seed data the same for later tests.
 */
package com.garsalix.edu.kindergartenv2.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.frags.ContactUsFrag;
import com.garsalix.edu.kindergartenv2.frags.ContactsFrag;
import com.garsalix.edu.kindergartenv2.frags.DownloadFrag;
import com.garsalix.edu.kindergartenv2.frags.FoodListFrag;
import com.garsalix.edu.kindergartenv2.frags.LeaveListFrag;
import com.garsalix.edu.kindergartenv2.frags.MainFrag;
import com.garsalix.edu.kindergartenv2.frags.ScheduleFrag;
import com.garsalix.edu.kindergartenv2.frags.SchoolIntroFrag;
import com.garsalix.edu.kindergartenv2.frags.SettingFrag;
import com.garsalix.edu.kindergartenv2.frags.UserCenterFrag;
import com.garsalix.edu.kindergartenv2.frags.WebViewFrag;
import com.garsalix.edu.kindergartenv2.frags.loginFrag;
import com.garsalix.edu.kindergartenv2.service.MessageService;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Host;

/** The More tab: the user panel, class and child switching, its entries, logout; and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class MorePanelTest {

	/**
	 * Every account used here logs in with the seed password 123456; the tab is chosen after the
	 * login so callers start on the More panel.
	 */
	static Activity more(String phone) throws Exception {
		Activity a = Host.login(phone, "123456");
		Ui.tab(a, 3);
		return a;
	}

	@Test
	public void teacherSeesHerPanelSwitchesClassAndOpensEveryEntry() throws Exception {
		Activity a = more("13800000001");
		assertEquals("王丽", Ui.text(a, R.id.more_user_name));
		assertNotNull(((ImageView) a.findViewById(R.id.more_user_head)).getDrawable());
		// other is whichever of the two classes is not current, so the switch works whatever the
		// default is. id is kept for the restore in finally.
		String cls = Ui.text(a, R.id.more_user_class), other = cls.equals("小一班") ? "中一班" : "小一班", id = LocalCookie.getClassId();
		try {
			Host.tap(a.findViewById(R.id.more_user_qiehuan));
			Ui.pick(other);
			assertEquals(other, Ui.text(a, R.id.more_user_class));
			assertEquals(other, LocalCookie.getClassName());
		} finally {
			// Runs even when an assert fails, setting the default class back on the server with a
			// token fetched directly for this account.
			Ui.api("User/ChangeDefaultClass", "userToken", Ui.token("13800000001", "123456"), "classID", id);
		}

		// Each row pairs a view id on the More panel with the exact fragment class a tap on it
		// must show; panl_more leads to settings.
		Object[][] entries = { { R.id.more_user_head, UserCenterFrag.class }, { R.id.more_p01, ScheduleFrag.class },
				{ R.id.more_txl, ContactsFrag.class }, { R.id.more_p02, DownloadFrag.class },
				{ R.id.more_p03, FoodListFrag.class }, { R.id.more_leave, LeaveListFrag.class },
				{ R.id.more_p04, SchoolIntroFrag.class }, { R.id.more_p05, ContactUsFrag.class },
				{ R.id.more_daydayup, WebViewFrag.class }, { R.id.panl_more, SettingFrag.class } };
		for (Object[] e : entries) {
			// Reselecting the More tab each round makes every tap start from the panel, whatever
			// tab the previous back press left showing.
			Ui.tab(a, 3);
			Host.tap(a.findViewById((Integer) e[0]));
			Host.pump(1000);
			// An exact class comparison, so a subclass of the expected fragment would fail.
			assertEquals(e[1], Ui.frag(a).getClass());
			a.onBackPressed();
			Host.pump(1000);
			assertTrue(Ui.frag(a) instanceof MainFrag);
		}
	}

	@Test
	public void parentSwitchesChildAndTheClassFollows() throws Exception {
		Activity a = more("13900000002");
		assertFalse("no teacher directory", Ui.shown(a, R.id.more_txl));
		String cls = Ui.text(a, R.id.more_user_class);
		// Picks the child in the class that is not shown now, so next is the class the panel must
		// show after the switch.
		String child = cls.equals("大一班") ? "陈小红" : "陈小刚", next = cls.equals("大一班") ? "小一班" : "大一班";
		// Kept so the finally block can restore this parent's default student on the server.
		String stu = LocalCookie.getUser().getDefaultStuID();
		try {
			Host.tap(a.findViewById(R.id.more_user_qiehuan));
			Ui.pick(child);
			assertEquals(next, Ui.text(a, R.id.more_user_class));
			assertEquals(child, LocalCookie.getUser().getDefaultStudent().getUserName());
		} finally {
			Ui.api("User/ChangeDefaultStudent", "userToken", Ui.token("13900000002", "123456"), "stuID", stu);
		}
	}

	@Test
	public void logoutReturnsToLoginDropsTheTokenAndClosesTheMessageService() throws Exception {
		Activity a = more("13900000001");
		Intent toService = new Intent(MessageService.MESSAGE_RECEIVER_ACTION);
		// Before logout the message service has a receiver registered for its action; the same
		// check after logout shows the service was destroyed.
		assertFalse(shadowOf(a.getApplication()).getReceiversForIntent(toService).isEmpty());
		String token = LocalCookie.getUser().getUserToken(), id = LocalCookie.getUserID();
		// After login, MiPushClient's account is the user id; the logout must set it back to null.
		assertEquals(id, MiPushClient.userAccount);
		Host.tap(a.findViewById(R.id.more_logout_btn));
		Ui.confirm();
		assertTrue(Ui.frag(a) instanceof loginFrag);
		assertNull(LocalCookie.getUser());
		// Asks the server directly with the old token; IsOverTime true shows the server no longer
		// accepts it.
		JSONObject r = Ui.api("User/GetUserInfo", "userToken", token, "userId", id);
		assertTrue("token dropped", r.getBooleanValue("IsOverTime"));
		assertNull(MiPushClient.userAccount);
		assertTrue("service destroyed", shadowOf(a.getApplication()).getReceiversForIntent(toService).isEmpty());
	}

	@Test
	public void backOnTheRootScreenWarnsThenExitsWithinTwoAndAHalfSeconds() throws Exception {
		Activity a = Host.login("13800000002", "123456");
		String warn = a.getString(R.string.press_again_exit);
		// The first back on the root screen only toasts the warning.
		a.onBackPressed();
		assertEquals(warn, Ui.toast());
		// 2.7 s of real time is past the 2.5 s window, so the next back counts as a first press
		// again and only warns.
		Thread.sleep(2700);
		a.onBackPressed();
		assertFalse("a slow second back warns again", a.isFinishing());
		// This back comes at once after the previous one, inside the window, so the activity
		// finishes.
		a.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle(); // the exit broadcast; the process end 200 ms later is not run
		assertTrue(a.isFinishing());
	}
}
