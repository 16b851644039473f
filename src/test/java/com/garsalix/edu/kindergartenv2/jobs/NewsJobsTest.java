/*
 * Follows the news and web screens: from a subscription head on the notice list down through news
 * types to a news page, the to-do page offered after a teacher's login, WebviewAct started
 * directly, and links tapped inside a page. Pages are never really fetched. Each test checks the
 * URL the WebView was asked to load, with the user's id, token and student id appended, and plays
 * titles and link taps through the app's own chrome and web clients. head() and token() are the
 * shared steps of these tests.
 */
package com.garsalix.edu.kindergartenv2.jobs;

import static com.garsalix.edu.kindergartenv2.jobs.Jobs.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.act.WebviewAct;
import com.garsalix.edu.kindergartenv2.frags.NewsListFrag;
import com.garsalix.edu.kindergartenv2.frags.NewsTypeListFrag;
import com.garsalix.edu.kindergartenv2.frags.NoticeListFrag;
import com.garsalix.edu.kindergartenv2.frags.NoticeReplyListFrag;
import com.garsalix.edu.kindergartenv2.frags.WebViewFrag;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;

import stubserver.Host;
import stubserver.StubServer;

/** Jobs 5, 13 and 14: subscriptions and news, the to-do page, and the stand-alone web screen. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {
	/**
	 * The parent login's user id and student id, which the app appends to page URLs as userid= and
	 * studentid=.
	 */
	static final String ZHANG_ID = "b1000000-0000-4000-8000-000000000001", XIAOMING = "d1000000-0000-4000-8000-000000000001";

	@Test
	public void subscriptionTreeLeadsToNewsWhosePageTakesRepliesAndShares() throws Exception {
		Activity a = login(ZHANGWEI);
		// head() climbs from the title text to the tagged head row, so the tap goes to the row and
		// not just its label.
		Host.tap(head(frag(a, NoticeListFrag.class).getView(), "育儿课堂"));
		assertEquals("育儿课堂", Host.title(a));
		// 健康成长 has child types, so tapping it opens another type list, and 营养饮食 then opens the
		// news list.
		Host.tap(row(frag(a, NewsTypeListFrag.class).getView(), "健康成长"));
		assertEquals("健康成长", Host.title(a));
		View types = frag(a, NewsTypeListFrag.class).getView();
		assertTrue(rowTexts(types).contains("安全教育"));
		Host.tap(row(types, "营养饮食"));
		assertEquals("营养饮食", Host.title(a));
		Host.tap(row(frag(a, NewsListFrag.class).getView(), "春季幼儿饮食小贴士"));
		Host.pump(500);
		View page = frag(a, WebViewFrag.class).getView();
		// The whole URL is matched, with the id, user id, token and student id in this order.
		assertEquals(StubServer.baseUrl() + "/News/Details?id=e2000000-0000-4000-8000-000000000003&userid=" + ZHANG_ID
				+ "&userToken=" + token() + "&studentid=" + XIAOMING, url(page));
		pageTitle(page, "春季幼儿饮食小贴士");
		assertEquals("春季幼儿饮食小贴士", Host.title(a));

		TextView count = (TextView) page.findViewById(R.id.commit_txt_reply);
		assertEquals(View.VISIBLE, page.findViewById(R.id.CommitToolbar).getVisibility());
		// A fresh news page shows 0 replies; one reply sent from the bar raises it to 1.
		assertEquals("0", count.getText().toString());
		((TextView) page.findViewById(R.id.id_edt_content)).setText("学到了");
		Host.tap(page.findViewById(R.id.commit_btn_send));
		Host.pump(1000);
		assertEquals("1", count.getText().toString());

		assertEquals("分享", ok(a).getText().toString());
		Host.tap(ok(a));
		// Sharing starts a chooser; the wrapped intent's text keeps the page path and student id
		// but must leave out the token and user id.
		Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("/News/Details?id=e2000000-0000-4000-8000-000000000003") && text.contains("studentid=" + XIAOMING));
		assertFalse(text, text.contains(token()) || text.contains("userid="));

		Host.tap(page.findViewById(R.id.commit_btn_reply));
		Host.pump(1000);
		View replies = frag(a, NoticeReplyListFrag.class).getView();
		// In the reply list the user's own reply is titled 我.
		assertEquals("我", ((TextView) row(replies, "学到了").findViewById(R.id.id_title)).getText().toString());
	}

	/** The subscription head row above the notices that shows this title. */
	static View head(View list, String title) {
		View v = byText(list, title);
		// String.valueOf turns a null tag into "null", so untagged parents are passed over until a
		// tag starting with headView_ is found.
		while (!String.valueOf(v.getTag()).startsWith("headView_"))
			v = (View) v.getParent();
		return v;
	}

	static String token() {
		// Read after login, since LocalCookie then holds the logged-in user's token.
		return com.garsalix.edu.kindergartenv2.comm.LocalCookie.getUser().getUserToken();
	}

	@Test
	public void todoPromptAndTheMoreEntryOpenTheTodoPageWithRefresh() throws Exception {
		Activity a = login(WANGLI);
		// The to-do prompt appears some time after login, so the test pumps again before reading
		// the dialog.
		Host.pump(1500);
		// The count depends on data other tests leave, so only the shape of the message is
		// matched.
		assertTrue(NoticeJobsTest.shownMessage().matches("您有 \\d+ 个待办事项需要处理"));
		confirm();
		View page = frag(a, WebViewFrag.class).getView();
		// Confirming opens the to-do page at AppStore_Url with the teacher's id and token, and the
		// class id last.
		assertTrue(url(page), url(page).startsWith(HttpUrl.AppStore_Url + "?userid=a1000000-0000-4000-8000-000000000001&userToken="));
		assertTrue(url(page).endsWith("&classid=" + com.garsalix.edu.kindergartenv2.comm.LocalCookie.getClassId()));
		assertEquals("刷新", ok(a).getText().toString());
		// After going back, the More entry more_daydayup must open the same page with the same
		// refresh button.
		back(a);
		tab(a, "更多");
		Host.tap(a.findViewById(R.id.more_daydayup));
		assertTrue(url(frag(a, WebViewFrag.class).getView()).startsWith(HttpUrl.AppStore_Url + "?userid="));
		assertEquals("刷新", ok(a).getText().toString());
	}

	@Test
	public void webviewActShowsThePageUnderItsTitle() throws Exception {
		login(ZHANGWEI);
		String u = StubServer.baseUrl() + "/News/Details?id=e2000000-0000-4000-8000-000000000001";
		// Login comes first so user params exist to append; the activity gets its title and URL as
		// extras.
		Activity w = Host.start(new Intent(Intent.ACTION_VIEW).setClassName(org.robolectric.RuntimeEnvironment.getApplication().getPackageName(), WebviewAct.class.getName())
				.putExtra("_title", "园所简介").putExtra("_url", u));
		assertEquals("园所简介", Host.title(w));
		assertEquals(u + "&userid=" + ZHANG_ID + "&userToken=" + token() + "&studentid=" + XIAOMING, url(w.getWindow().getDecorView()));
		assertEquals("刷新", ok(w).getText().toString());
		// A title reported by the page replaces the one passed in the extra.
		pageTitle(w.getWindow().getDecorView(), "阳光宝贝幼儿园简介");
		assertEquals("阳光宝贝幼儿园简介", Host.title(w));
	}

	@Test
	public void aLinkInsideAPageGetsTheUserParamsExitReplacesShareAndTelDials() throws Exception {
		Activity a = login(ZHANGWEI);
		Host.tap(head(frag(a, NoticeListFrag.class).getView(), "园所资讯"));
		Host.tap(row(frag(a, NewsTypeListFrag.class).getView(), "园所动态"));
		Host.tap(row(frag(a, NewsListFrag.class).getView(), "春季运动会圆满举行"));
		View page = frag(a, WebViewFrag.class).getView();
		// loaded() puts each requested URL into history; with only the first page there the button
		// reads 分享, and once a followed link has loaded too it reads 退出.
		loaded(page);
		assertEquals("分享", ok(a).getText().toString());
		String next = StubServer.baseUrl() + "/News/Details?id=e2000000-0000-4000-8000-000000000001";
		// true means the app took the link over and loaded it itself, with the user's params
		// appended.
		assertTrue(link(page, next));
		assertEquals(next + "&userid=" + ZHANG_ID + "&userToken=" + token() + "&studentid=" + XIAOMING, url(page));
		loaded(page);
		pageTitle(page, "园所简介");
		assertEquals("退出", ok(a).getText().toString());
		// a link to another site opens as it is, without the user's id and token
		assertFalse(link(page, "https://www.example.org/a?b=1"));
		assertFalse(url(page).contains("example.org"));
		// A tel: link is taken over as well and turned into an ACTION_VIEW intent with the same
		// data.
		assertTrue(link(page, "tel:010-62345678"));
		Intent dial = started();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:010-62345678", dial.getDataString());
		// 退出 leaves the web page and returns to the news list.
		Host.tap(ok(a));
		frag(a, NewsListFrag.class);
	}
}
