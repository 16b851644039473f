/*
 * Drives the leave-request screens from the More tab through the shared Jobs steps, then checks
 * the result both on screen and in what StubServer returns through api(). The teacher test moves
 * one request through sign and then audit. After each confirm it filters the list again, so the
 * rows it reads reflect the new status. The parent test opens the same request and checks that its
 * detail offers 分享 instead of 签收, and that the pending-sign filter never lists it. Each test
 * starts with a fresh login.
 */
package com.garsalix.edu.kindergartenv2.jobs;

import static com.garsalix.edu.kindergartenv2.jobs.Jobs.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.frags.LeaveDetailFrag;
import com.garsalix.edu.kindergartenv2.frags.LeaveListFrag;

import stubserver.Host;
import stubserver.StubServer;

/** Job 6: leave requests from More, with their filter, sign and audit. */
@RunWith(RobolectricTestRunner.class)
public class LeaveJobsTest {
	/**
	 * Server id of the request the teacher signs; the detail page URL must carry it right after
	 * the Details path.
	 */
	static final String XIAOMING_LEAVE = "f4000000-0000-4000-8000-000000000001";

	/** More → 请假条. */
	static View leaves(Activity a) {
		// The More tab has to be showing before its leave entry is looked up and tapped.
		tab(a, "更多");
		Host.tap(a.findViewById(R.id.more_leave));
		Host.pump(1000);
		return frag(a, LeaveListFrag.class).getView();
	}

	/** 筛选 → the filter with this title. */
	static View filter(Activity a, String title) throws Exception {
		// On this screen the title-bar OK button is the 筛选 button; tapping it opens the popup menu
		// that pick() then searches.
		Host.tap(ok(a));
		pick(title);
		// The screen title changes to the chosen filter, which shows that the pick took effect
		// before the list is read again.
		assertEquals(title, Host.title(a));
		return frag(a, LeaveListFrag.class).getView();
	}

	@Test
	public void teacherSignsThenAuditsALeaveAndTheListShowsTheNewStatus() throws Exception {
		Activity a = login(WANGLI);
		View list = leaves(a);
		assertEquals("请假条", Host.title(a));
		assertEquals("筛选", ok(a).getText().toString());
		list = filter(a, "待签收");
		View r = row(list, "感冒发烧，在家休息");
		assertEquals("签收[待签收]", ((TextView) r.findViewById(R.id.txtSignStatus)).getText().toString());
		assertEquals("病假请假2.0天", ((TextView) r.findViewById(R.id.txtDayCount)).getText().toString());
		assertFalse("大一班 is not hers to sign", rowTexts(list).contains("回老家探亲"));
		Host.tap(r);
		Host.pump(500);
		View page = frag(a, LeaveDetailFrag.class).getView();
		// Only the prefix up to userid= is fixed, because the user id and token that follow depend
		// on the login.
		assertTrue(url(page).startsWith(StubServer.baseUrl() + "/LeaveRequst/Details?id=" + XIAOMING_LEAVE + "&userid="));
		// The sign button is checked only after a page title has arrived through the app's chrome
		// client, as it would for a loaded page.
		pageTitle(page, "张小明的请假条");
		assertEquals("签收", ok(a).getText().toString());
		Host.tap(ok(a));
		assertEquals("您确定要签收吗?", NoticeJobsTest.shownMessage());
		confirm();
		// After the confirm the list fragment is on screen again, and the signed request has left
		// the pending-sign filter.
		list = frag(a, LeaveListFrag.class).getView();
		assertFalse(rowTexts(list).contains("感冒发烧，在家休息"));

		list = filter(a, "待审核");
		r = row(list, "感冒发烧，在家休息");
		// The sign status now carries a sign time after 已签收, so only its start is compared.
		assertTrue(((TextView) r.findViewById(R.id.txtSignStatus)).getText().toString().startsWith("签收[已签收 "));
		Host.tap(r);
		Host.pump(500);
		assertEquals("审核", ok(a).getText().toString());
		Host.tap(ok(a));
		confirm();
		list = filter(a, "全部");
		r = row(list, "感冒发烧，在家休息");
		assertTrue(((TextView) r.findViewById(R.id.txtAuditStatus)).getText().toString().startsWith("审核[已批准 "));
		// Reads the stored request as the parent login, so the check does not depend on the app's
		// own state; both statuses must be 3 after the two confirms.
		JSONObject s = api(ZHANGWEI, "LeaveRequst/GetRequestList", "type", "1").getJSONArray("List").getJSONObject(0);
		assertEquals(3, s.getIntValue("SignStatus"));
		assertEquals(3, s.getIntValue("AuditStatus"));
	}

	@Test
	public void parentSeesOwnRequestsAndItsPageOffersNoSign() throws Exception {
		Activity a = login(ZHANGWEI);
		View list = leaves(a);
		assertTrue(rowTexts(list).contains("感冒发烧，在家休息"));
		assertFalse("陈静's request", rowTexts(list).contains("外出旅游"));
		Host.tap(row(list, "感冒发烧，在家休息"));
		Host.pump(500);
		frag(a, LeaveDetailFrag.class);
		assertEquals("分享", ok(a).getText().toString());
		back(a);
		assertFalse("parents sign nothing", rowTexts(filter(a, "待签收")).contains("感冒发烧，在家休息"));
	}
}
