/*
 * Tests the notice tab: the list's order, day headings and subscription heads, unread marks and
 * the tab badge, a notice's detail with its images and attachment, and receipts and replies. Each
 * test logs in fresh through Jobs and reads state both from the views and from StubServer through
 * api(). Other tests add notices and replies to the same server, so counts and page sizes are
 * worked out at run time. Two tests put records into local storage after Host.prepare() and before
 * login, so the app finds them when it starts. shownMessage() is also called from LeaveJobsTest
 * and NewsJobsTest.
 */
package com.garsalix.edu.kindergartenv2.jobs;

import static com.garsalix.edu.kindergartenv2.jobs.Jobs.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.dorneza.all.model.DownloadBean;
import cn.dorneza.all.model.NewsTypeBean;

import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.data.DownloadInfo_Notice;
import com.garsalix.edu.kindergartenv2.act.ImageViewsAct;
import com.garsalix.edu.kindergartenv2.frags.NoticeDetailFrag;
import com.garsalix.edu.kindergartenv2.frags.NoticeListFrag;
import com.garsalix.edu.kindergartenv2.frags.NoticeNotReceiptListFrag;
import com.garsalix.edu.kindergartenv2.frags.NoticeReceiptListFrag;
import com.garsalix.edu.kindergartenv2.frags.NoticeReplyListFrag;
import com.garsalix.edu.kindergartenv2.view.BadgeView;

import stubserver.Host;

/** Jobs 1-4: the notice list, a notice's detail, receipts and replies. */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {
	/**
	 * Server ids of two seed notices; MEETING is the one passed to the api checks below.
	 */
	static final String HOLIDAY = "f1000000-0000-4000-8000-000000000001", MEETING = "f1000000-0000-4000-8000-000000000002";

	/** From the notice tab, opens the notice with this title. */
	static View open(Activity a, String title) {
		// The pump after the tap lets the detail finish loading before its fragment is looked up.
		Host.tap(row(frag(a, NoticeListFrag.class).getView(), title));
		Host.pump(1500);
		return frag(a, NoticeDetailFrag.class).getView();
	}

	/**
	 * Declaring shown here hides Jobs.shown inside this class, so a list-row lookup by text would
	 * have to be written as Jobs.shown.
	 */
	static String shown(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Types into the reply bar under root and taps send. */
	static void send(View root, String text) {
		((TextView) root.findViewById(R.id.id_edt_content)).setText(text);
		// Sends and pumps once; callers read the new count or row right after.
		Host.tap(root.findViewById(R.id.commit_btn_send));
		Host.pump(1500);
	}

	@Test
	public void noticeListShowsNewestFirstByDayWithHeadsAndTheSubscriptionRows() throws Exception {
		Activity a = login(CHENJING);
		List<String> t = rowTexts(frag(a, NoticeListFrag.class).getView());
		// All four notices are located in one flattened list of row texts, heads and day headings
		// included.
		int i1 = t.indexOf("家委会工作会议"), i2 = t.indexOf("大一班春游通知"), i3 = t.indexOf("小一班家长会通知"), i4 = t.indexOf("五一放假通知");
		// Both subscription heads come above the newest notice, 园所资讯 first.
		assertTrue(t.toString(), t.indexOf("园所资讯") >= 0 && t.indexOf("园所资讯") < t.indexOf("育儿课堂") && t.indexOf("育儿课堂") < i1);
		// The notices are listed newest first.
		assertTrue(t.toString(), i1 < i2 && i2 < i3 && i3 < i4);
		assertFalse("teachers' notice is not for parents", t.contains("教师例会"));
		// Day headings are rows of their own: the first heading found must sit between the first
		// two notices, and the oldest notice's heading directly before it.
		int d = t.indexOf("2024年05月08日");
		assertTrue(t.toString(), i1 < d && d < i2 && t.indexOf("2024年04月28日") == i4 - 1);
		// The extra pump gives a to-do prompt time to appear, had one been due.
		Host.pump(1500);
		assertTrue("a parent has no to-do", dialog() == null || !dialog().isShowing());
	}

	@Test
	public void aNewNoticeIsUnreadWithATabBadgeUntilOpened() throws Exception {
		// A notice is published through the API as another login before this teacher logs in, so
		// it is unread when the list first loads.
		JSONObject r = api(WANGLI, "BroadCast/NewCreateBroadCast", "publishType", "4", "publishValue", "", "title", "今晚加班",
				"content", "请各位老师留下布置教室", "isNeedReceipt", "0", "isAllowReply", "0");
		assertTrue(r.toString(), r.getBooleanValue("State"));
		Activity a = login(LIQIANG);
		View list = frag(a, NoticeListFrag.class).getView();
		// n_head_img_tag is the unread mark on a notice row.
		assertEquals(View.VISIBLE, row(list, "今晚加班").findViewById(R.id.n_head_img_tag).getVisibility());
		assertEquals(View.GONE, row(list, "教师例会").findViewById(R.id.n_head_img_tag).getVisibility());
		BadgeView badge = badge(a);
		int unread = 0; // other tests may have left this teacher notices of their own, unread too
		ListView l = list(list);
		// Only data rows are counted: with 2 headers, 10 adapter items and 1 footer, subList(2, 9)
		// yields 7 rows.
		for (View v : rows(list).subList(l.getHeaderViewsCount(), l.getAdapter().getCount() - l.getFooterViewsCount()))
			if (v.findViewById(R.id.n_head_img_tag).getVisibility() == View.VISIBLE)
				unread++;
		// The tab badge must show exactly that number of unread rows.
		assertEquals(String.valueOf(unread), badge.getText().toString());
		Host.tap(row(list, "今晚加班"));
		Host.pump(1500);
		View d = frag(a, NoticeDetailFrag.class).getView();
		assertEquals("今晚加班", shown(d, R.id.n_detail_title));
		assertEquals("no reply bar", View.GONE, d.findViewById(R.id.CommitToolbar).getVisibility());
		// A notice without receipt keeps the receipt badge panl_more hidden.
		assertNotEquals("no receipt badge", View.VISIBLE, a.findViewById(R.id.panl_more).getVisibility());
		assertNotEquals(View.VISIBLE, badge.getVisibility());
		back(a);
		// Back in the list, the opened notice has lost its unread mark.
		assertEquals(View.GONE, row(frag(a, NoticeListFrag.class).getView(), "今晚加班").findViewById(R.id.n_head_img_tag).getVisibility());
	}

	static BadgeView badge(Activity a) {
		TabHost th = (TabHost) a.findViewById(android.R.id.tabhost);
		// views() yields only visible text views with text, so an empty or hidden badge counts as
		// missing here.
		for (TextView t : views(th.getTabWidget()))
			if (t instanceof BadgeView)
				return (BadgeView) t;
		throw new AssertionError("no badge on the tabs: " + texts(th.getTabWidget()));
	}

	@Test
	public void noticeDetailShowsSenderTypeFacesAndImagesThatOpenTheViewer() throws Exception {
		Activity a = login(ZHANGWEI);
		View v = open(a, "小一班家长会通知");
		assertEquals("小一班家长会通知", shown(v, R.id.n_detail_title));
		// The sender is compared with the name the server returns, not with a fixed string.
		assertEquals(api(ZHANGWEI, "BroadCast/GetBroadCastDetails", "id", MEETING).getString("CreaterName"), shown(v, R.id.n_detail_person));
		assertEquals("2024-05-06 12:00:00", shown(v, R.id.n_detail_time));
		assertEquals("班级通知", shown(v, R.id.n_detail_type));
		CharSequence c = ((TextView) v.findViewById(R.id.n_detail_content)).getText();
		assertTrue(c.toString().startsWith("本周六上午9点"));
		// The content is a Spanned with exactly one ImageSpan inside the text.
		assertEquals(1, ((Spanned) c).getSpans(0, c.length(), ImageSpan.class).length);
		GridView g = (GridView) v.findViewById(R.id.n_detail_gvImg);
		assertEquals(1, g.getAdapter().getCount());
		// The grid cell the adapter builds is clicked directly; it must start ImageViewsAct with
		// the picture path in image_browse_extras.
		g.getAdapter().getView(0, null, g).performClick();
		Intent i = started();
		assertEquals(ImageViewsAct.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getStringArrayListExtra("image_browse_extras").contains("qiniu_seed/pic.png"));
	}

	@Test
	public void noticeAttachmentDownloadsWithProgressThenOpensAsText() throws Exception {
		Activity a = login(ZHANGWEI);
		View v = open(a, "五一放假通知");
		// around() climbs from the file name to the nearest view holding a progress bar, which is
		// this attachment's own row.
		View file = around(byText(v, "放假安排.txt"), R.id.id_progress_bar);
		TextView btn = (TextView) file.findViewById(R.id.id_download);
		ProgressBar bar = (ProgressBar) file.findViewById(R.id.id_progress_bar);
		assertEquals("下载", btn.getText().toString());
		Host.tap(btn);
		for (int i = 0; i < 30 && !"查看".contentEquals(btn.getText()); i++)
			Host.pump(200);
		assertEquals("查看", btn.getText().toString());
		assertEquals(100, bar.getProgress());
		Host.tap(btn);
		Intent i = started();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("text/plain", i.getType());
		// The file opens from a path ending in holiday.txt, not under the name shown in the row.
		assertTrue(i.getData().getPath().endsWith("holiday.txt"));
	}

	@Test
	public void receiptIsAskedAfterFiveSecondsAndTheListsShowWhoReceipted() throws Exception {
		Activity a = login(LIUFANG);
		open(a, "小一班家长会通知");
		TextView count = (TextView) a.findViewById(R.id.txtMore_text);
		assertEquals("0", count.getText().toString());
		// Pumps past five seconds so the delayed receipt question has appeared.
		Host.pump(5500);
		assertEquals(a.getString(R.string.notice_receipt), shownMessage());
		confirm();
		// Confirming the receipt raises the receipt count from 0 to 1.
		assertEquals("1", count.getText().toString());
		JSONObject r = api(LIUFANG, "BroadCast/GetReceiptList", "id", MEETING);
		assertEquals("张小明", r.getJSONArray("List").getJSONObject(0).getString("StudentName"));
		Host.tap(a.findViewById(R.id.panl_more));
		Host.pump(1500);
		View list = frag(a, NoticeReceiptListFrag.class).getView();
		// The title reads receipted over total, 1 of 2 here.
		assertEquals("已签收(1/2)", Host.title(a));
		assertTrue(rowTexts(list).contains("张小明"));
		// The OK button leads from the receipted list to the not-receipted one.
		assertEquals("未签收", ok(a).getText().toString());
		Host.tap(ok(a));
		Host.pump(1500);
		List<String> not = rowTexts(frag(a, NoticeNotReceiptListFrag.class).getView());
		assertEquals("未签收(1/2)", Host.title(a));
		assertTrue(not.contains("陈小红") && !not.contains("张小明"));
	}

	static String shownMessage() {
		android.app.AlertDialog d = dialog();
		// Fails unless the latest AlertDialog exists and is showing, then returns its message
		// text.
		assertTrue("no dialog", d != null && d.isShowing());
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void replyFromTheDetailCountsUpAndTheReplyListShowsItAsMine() throws Exception {
		Activity a = login(ZHANGWEI);
		View v = open(a, "小一班家长会通知");
		TextView count = (TextView) v.findViewById(R.id.commit_txt_reply);
		// The count is read first because other tests reply to the same notice; only the rise by
		// one is checked.
		int n = Integer.parseInt(count.getText().toString());
		send(v, "好的，一定到");
		assertEquals(String.valueOf(n + 1), count.getText().toString());
		Host.tap(v.findViewById(R.id.commit_btn_reply));
		Host.pump(1500);
		View list = frag(a, NoticeReplyListFrag.class).getView();
		View mine = row(list, "好的，一定到");
		assertEquals("我", shown(mine, R.id.id_title));
		// A reply from someone else keeps that person's title instead of 我.
		assertNotEquals("我", shown(row(list, "收到，准时参加。"), R.id.id_title));
		// send() finds the reply bar by id under any root, so it works from the reply list as
		// well.
		send(list, "再补充一句");
		assertEquals("我", shown(row(frag(a, NoticeReplyListFrag.class).getView(), "再补充一句"), R.id.id_title));
		assertTrue(api(ZHANGWEI, "BroadCast/GetBroadCastReplyList", "id", MEETING).toString().contains("再补充一句"));
	}

	@Test
	public void pullUpLoadsTheNextPageWhileRowsRemainAndKeepsTheDayGroups() throws Exception {
		Activity a = login(CHENJING);
		NoticeListFrag f = frag(a, NoticeListFrag.class);
		// The page size lives in HoloBaseFragment's private mPageSize and is set on this fragment
		// by reflection before any pull.
		java.lang.reflect.Field size = com.garsalix.edu.kindergartenv2.HoloBaseFragment.class.getDeclaredField("mPageSize");
		size.setAccessible(true);
		// notices that other tests published come before the seed's newest two: pages that much longer
		com.alibaba.fastjson.JSONArray all = api(CHENJING, "BroadCast/GetBroadCastList", "pageIndex", "1", "pageSize", "100").getJSONArray("List");
		// newer counts the notices ahead of the seed's newest; with newer = 3 the page size is 5,
		// which holds those three and the seed's newest two.
		int newer = 0;
		while (!"家委会工作会议".equals(all.getJSONObject(newer).getString("Title")))
			newer++;
		size.setInt(f, 2 + newer);
		// Pulling down reloads the first page at that size, so the second seed notice is present
		// and the third is not.
		pull(f.getView(), true);
		List<String> t = rowTexts(f.getView());
		assertTrue(t.toString(), t.contains("大一班春游通知") && !t.contains("小一班家长会通知"));
		// Pulling up appends the next page, and the day heading stays directly above the notice it
		// belongs to after the merge.
		pull(f.getView(), false);
		t = rowTexts(f.getView());
		assertTrue(t.toString(), t.contains("五一放假通知") && t.indexOf("2024年05月06日") == t.indexOf("小一班家长会通知") - 1);
		// Once every row is loaded, another pull up leaves the rows exactly as they were.
		pull(f.getView(), false);
		assertEquals(t, rowTexts(f.getView()));
	}

	@Test
	public void storedProgressOfAnAttachmentIsShownAgainInTheDetail() throws Exception {
		DownloadBean part = new DownloadBean();
		part.setFilePath("qiniu_seed/files/trip.txt");
		part.setFileName("春游须知.txt");
		part.setSize(200);
		part.setDown(50);
		Host.prepare(); // the record goes into this run's storage, not an earlier test's
		// A record of 50 out of 200 downloaded is stored, so the detail's bar must show 50 × 100 /
		// 200 = 25.
		DownloadInfo_Notice.getInstance().startDownload(part);
		try {
			Activity a = login(CHENJING);
			View v = open(a, "大一班春游通知");
			View file = around(byText(v, "春游须知.txt"), R.id.id_progress_bar);
			assertEquals(25, ((ProgressBar) file.findViewById(R.id.id_progress_bar)).getProgress());
		} finally {
			// The record is removed even when the check fails, so later tests start without it.
			DownloadInfo_Notice.getInstance().deleteDownload(part.getFilePath());
		}
	}

	@Test
	public void aSubscriptionStoredBeforeItHadNewsShowsItsNewsAsNew() throws Exception {
		Host.prepare();
		NewsTypeBean none = new NewsTypeBean(); // the first subscription, stored while it had no news
		none.IsRead = 1;
		// The list is saved under LastNewsLst before login, so the app compares fresh news against
		// it on start.
		LocalCookie.saveObjectExt(new java.util.ArrayList<>(java.util.Arrays.asList(none)), "LastNewsLst");
		Activity a = login(ZHANGWEI);
		Host.pump(1000);
		View head = row(frag(a, NoticeListFrag.class).getView(), "园所资讯");
		// The first subscription head shows the unread mark, because its news is new compared with
		// the stored entry.
		assertEquals(View.VISIBLE, head.findViewById(R.id.n_head_img_tag).getVisibility());
	}

	@Test
	public void anAnsweredSchoolNoticeAsksNoReceiptAndItsBadgeOpensOnlyTheReceivedList() throws Exception {
		Activity a = login(ZHANGWEI);
		open(a, "五一放假通知");
		// An already-receipted notice must not ask for a receipt, even after five seconds.
		Host.pump(5500);
		assertTrue(dialog() == null || !dialog().isShowing());
		Host.tap(a.findViewById(R.id.panl_more));
		Host.pump(1500);
		assertTrue(rowTexts(frag(a, NoticeReceiptListFrag.class).getView()).contains("张小明"));
		assertTrue(Host.title(a).startsWith("已签收(1/"));
		// The OK button stays hidden, so the not-receipted list cannot be reached from here.
		assertNotEquals(View.VISIBLE, ok(a).getVisibility());
		assertTrue(dialog() == null || !dialog().isShowing());
	}

	@Test
	public void theReceiptBadgeAsksAtOnceAndOpensTheReceivedList() throws Exception {
		Activity a = login(CHENJING);
		open(a, "家委会工作会议");
		Host.tap(a.findViewById(R.id.panl_more));
		Host.pump(1000);
		// Tapping the badge asks for the receipt at once, and the title still reads 0 of 2 before
		// the confirm.
		assertEquals(a.getString(R.string.notice_receipt), shownMessage());
		assertEquals("已签收(0/2)", Host.title(a));
		confirm();
		JSONObject r = api(CHENJING, "BroadCast/GetReceiptList", "id", "f1000000-0000-4000-8000-000000000005");
		// After the confirm the server counts one receipt for this notice.
		assertEquals(1, r.getIntValue("Count"));
	}
}
