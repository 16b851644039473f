/*
 * Checks the More tab's screens: food menu, schedule, school intro, contact us, feedback and
 * download centre. Each test logs in fresh, taps through, and reads back list rows, the URL a
 * WebView was asked to load, started intents and files on disk. The download tests poll the row's
 * button text with short pumps until it changes. Two tests hold StubServer.lock() so the server
 * cannot answer while they look at the screen's state in between. One test replaces a file's
 * server response through StubServer.answer and resets it in a finally block.
 */
package com.garsalix.edu.kindergartenv2.jobs;

import static com.garsalix.edu.kindergartenv2.jobs.Jobs.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dorneza.all.model.ContactUsBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.act.MapViewAct;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.frags.ContactUsFrag;
import com.garsalix.edu.kindergartenv2.frags.DownloadFrag;
import com.garsalix.edu.kindergartenv2.frags.FeedbackListFrag;
import com.garsalix.edu.kindergartenv2.frags.FoodListFrag;
import com.garsalix.edu.kindergartenv2.frags.ScheduleFrag;
import com.garsalix.edu.kindergartenv2.frags.SchoolIntroFrag;
import com.garsalix.edu.kindergartenv2.frags.WebViewFrag;
import com.garsalix.edu.kindergartenv2.util.FileUtils;

import stubserver.Host;
import stubserver.StubServer;

/** Jobs 7-12: food menu, schedule, school intro, contact us, feedback and the download centre. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

	/** More → the entry with this id. */
	static void more(Activity a, int id) {
		// The More tab is shown first; the pump after the tap lets the opened fragment finish its
		// first load before callers read it.
		tab(a, "更多");
		Host.tap(a.findViewById(id));
		Host.pump(1500);
	}

	/**
	 * The id must belong to a TextView under v, or the cast fails.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void foodMenuListsCookbooksNewestFirstAndOpensOne() throws Exception {
		Activity a = login(ZHANGWEI);
		more(a, R.id.more_p03);
		assertEquals("每周食谱", Host.title(a));
		View list = frag(a, FoodListFrag.class).getView();
		List<String> t = rowTexts(list);
		// Newest first is checked by index in the flattened row texts: the second week must be
		// present and come before the first week. A missing first week gives -1, which fails the
		// comparison.
		assertTrue(t.toString(), t.indexOf("5月第2周食谱") >= 0 && t.indexOf("5月第2周食谱") < t.indexOf("5月第1周食谱"));
		Host.tap(row(list, "5月第1周食谱"));
		// The cookbook id and the logged-in user's id are fixed; the URL is compared only up to
		// the token.
		assertTrue(url(frag(a, WebViewFrag.class).getView()).startsWith(StubServer.baseUrl()
				+ "/CookBook/Details?id=f3000000-0000-4000-8000-000000000001&userid=b1000000-0000-4000-8000-000000000001&userToken="));
	}

	@Test
	public void scheduleShowsTheClassCoursesAndSwitchesTheType() throws Exception {
		Activity a = login(WANGLI);
		more(a, R.id.more_p01);
		View page = frag(a, ScheduleFrag.class).getView();
		// The class id is read from LocalCookie after login, so the expected URL follows whatever
		// class the login stored.
		String cls = LocalCookie.getClassId(), base = StubServer.baseUrl() + "/Course/Details?classId=" + cls;
		// typeCode=1 is the schedule type loaded at first; the message argument prints the actual
		// URL on failure.
		assertTrue(url(page), url(page).startsWith(base + "&typeCode=1&userid="));
		assertTrue(url(page).endsWith("&classid=" + cls));
		pageTitle(page, "小一班 本周课程");
		assertEquals("小一班 本周课程", Host.title(a));
		assertEquals("切换", ok(a).getText().toString());
		Host.tap(ok(a));
		// Choosing 兴趣课程 from the switch menu reloads the same WebView, so url(page) now returns
		// the newer load with typeCode=2.
		pick("兴趣课程");
		assertTrue(url(page), url(page).startsWith(base + "&typeCode=2&userid="));
	}

	@Test
	public void schoolIntroShowsItemsWithPicturesAndOpensOne() throws Exception {
		Activity a = login(ZHANGWEI);
		more(a, R.id.more_p04);
		View list = frag(a, SchoolIntroFrag.class).getView();
		View r = row(list, "园所简介");
		assertNotNull(r.findViewById(R.id.id_iv_school_pic));
		Host.tap(r);
		assertTrue(url(frag(a, WebViewFrag.class).getView()).startsWith(StubServer.baseUrl()
				+ "/News/Details?id=e2000000-0000-4000-8000-000000000001&userid="));
	}

	@Test
	public void contactUsShowsTheSchoolCachesItAndDialsMailsAndMaps() throws Exception {
		Activity a = login(ZHANGWEI);
		more(a, R.id.more_p05);
		View v = frag(a, ContactUsFrag.class).getView();
		assertEquals("阳光宝贝幼儿园", text(v, R.id.id_kindergarten_name));
		assertEquals("010-62345678", text(v, R.id.id_kindergarten_tel));
		assertEquals("office@sunbaby.example", text(v, R.id.id_kindergarten_email));
		assertEquals("北京市海淀区学院路100号", text(v, R.id.id_kindergarten_addr));
		// The fetched school info is also cached under the key SchoolInfo.ini, the same key the
		// cached-school test below writes before opening this screen.
		assertEquals("阳光宝贝幼儿园", ((ContactUsBean) LocalCookie.getObject("SchoolInfo.ini", null)).getCompanyName());
		Host.tap(v.findViewById(R.id.id_lay_tel));
		// started() takes the next started activity intent off the queue, so each tap is followed
		// by exactly one read, in order.
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-62345678", dial.getDataString());
		Host.tap(v.findViewById(R.id.id_lay_email));
		// The email tap starts a chooser, and the real mail intent is wrapped in its EXTRA_INTENT.
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("office@sunbaby.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		Host.tap(v.findViewById(R.id.id_lay_addr));
		Intent map = started();
		assertEquals(MapViewAct.class.getName(), map.getComponent().getClassName());
		// The coordinates travel as string extras, so they are compared as text.
		assertEquals("116.352", map.getStringExtra("_x_point"));
		assertEquals("39.981", map.getStringExtra("_y_point"));
		// Starting the map activity from the captured intent checks that it opens under its own
		// title.
		assertEquals("地理位置", Host.title(Host.start(map)));
	}

	@Test
	public void feedbackShowsOwnWithRepliesAndNewFeedbackGoesOnTop() throws Exception {
		Activity a = login(ZHANGWEI);
		tab(a, "更多");
		// Feedback is reached through panl_more and then id_layout_tickling instead of more(),
		// with one pump after both taps.
		Host.tap(a.findViewById(R.id.panl_more));
		Host.tap(a.findViewById(R.id.id_layout_tickling));
		Host.pump(1500);
		View list = frag(a, FeedbackListFrag.class).getView();
		View r = row(list, "希望增加户外活动时间。");
		// A user's own feedback row is titled with the user name from LocalCookie, and the admin
		// reply is shown with its prefix.
		assertEquals(LocalCookie.getUser().getUserName(), text(r, R.id.id_title));
		assertEquals("管理员回复 :感谢建议，我们会多安排户外活动。", text(r, R.id.id_replyContent));
		((TextView) list.findViewById(R.id.id_edt_content)).setText("请增加午睡时间");
		Host.tap(list.findViewById(R.id.commit_btn_send));
		Host.pump(1500);
		// The fragment is looked up again after sending; rows() rebuilds every row from the
		// adapter, headers included.
		List<View> rows = rows(frag(a, FeedbackListFrag.class).getView());
		// The first row that has an id_content view must be the new feedback, with its reply view
		// gone; header rows lack that view and are passed over.
		for (View x : rows)
			if (x.findViewById(R.id.id_content) != null) {
				assertEquals("请增加午睡时间", text(x, R.id.id_content));
				assertEquals(View.GONE, x.findViewById(R.id.id_replyContent).getVisibility());
				break;
			}
	}

	@Test
	public void downloadCentreDownloadsViewsAndDeletesAClassFile() throws Exception {
		Activity a = login(ZHANGWEI);
		more(a, R.id.more_p02);
		View list = frag(a, DownloadFrag.class).getView();
		List<String> t = rowTexts(list);
		// The photo must be listed before 作息时间表.txt, and 春游须知.txt must be absent from this user's
		// list.
		assertTrue(t.toString(), t.indexOf("class photo.png") >= 0 && t.indexOf("class photo.png") < t.indexOf("作息时间表.txt"));
		assertFalse(t.contains("春游须知.txt"));
		View r = row(list, "class photo.png");
		TextView btn = (TextView) r.findViewById(R.id.id_download);
		assertEquals("下载", btn.getText().toString());
		Host.tap(btn);
		// Polls up to 30 times with a pump of 200 each, and stops as soon as the button reads 查看;
		// the assertion after the loop reports a download that never finished.
		for (int i = 0; i < 30 && !"查看".contentEquals(btn.getText()); i++)
			Host.pump(200);
		assertEquals("查看", btn.getText().toString());
		assertEquals(100, ((ProgressBar) r.findViewById(R.id.id_progress_bar)).getProgress());
		// getLocalPath derives the local file from the file name; its existence shows the download
		// was written to disk.
		File f = new File(LocalCookie.getLocalPath("class photo.png"));
		assertTrue(f.exists());
		Host.tap(btn);
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
		// A long click needs a row that is laid out in the list, so shown() is used here instead
		// of row(), whose views the adapter builds off screen.
		shown(list, "class photo.png").performLongClick();
		Host.pump(300);
		confirm();
		assertFalse(f.exists());
		// After the delete is confirmed the fragment is looked up again, and its row must offer 下载
		// once more.
		assertEquals("下载", ((TextView) row(frag(a, DownloadFrag.class).getView(), "class photo.png").findViewById(R.id.id_download)).getText().toString());
	}

	@Test
	public void aDownloadTappedAgainIsCancelledAndLeavesNoFile() throws Exception {
		Activity a = login(ZHANGWEI);
		more(a, R.id.more_p02);
		View r = row(frag(a, DownloadFrag.class).getView(), "作息时间表.txt");
		TextView btn = (TextView) r.findViewById(R.id.id_download);
		ProgressBar bar = (ProgressBar) r.findViewById(R.id.id_progress_bar);
		// the server answers only once the second tap is in
		synchronized (StubServer.lock()) {
			// Inside the lock the first click starts the download: the bar shows and the button
			// reads the platform cancel text. The second click then cancels before the server can
			// answer.
			btn.performClick();
			assertEquals(View.VISIBLE, bar.getVisibility());
			assertEquals(a.getString(android.R.string.cancel), btn.getText().toString());
			btn.performClick();
		}
		// The lock is released before this pump, so the held reply can go out while the cancelled
		// download winds down.
		Host.pump(1500);
		assertEquals("下载", btn.getText().toString());
		assertEquals(View.GONE, bar.getVisibility());
		// The file listed as 作息时间表.txt is stored locally as schedule.txt, and no such file may
		// remain.
		assertFalse(new File(LocalCookie.getLocalPath("schedule.txt")).exists());
	}

	@Test
	public void aCutOffDownloadOffersDownloadAgainAndOneWithoutALengthIsKept() throws Exception {
		Activity a = login(ZHANGWEI);
		more(a, R.id.more_p02);
		TextView btn = (TextView) row(frag(a, DownloadFrag.class).getView(), "作息时间表.txt").findViewById(R.id.id_download);
		File f = new File(LocalCookie.getLocalPath("schedule.txt"));
		// The body is 12 bytes in UTF-8 (6 for "08:00 " and 3 for each of the two Chinese
		// characters), so the first pass declares 24 and sends only half.
		byte[] b = "08:00 入园".getBytes("UTF-8");
		String path = "/qiniu/qiniu_seed/files/schedule.txt";
		try {
			for (long length : new long[] { b.length * 2, 0 }) { // cut off halfway, then sent without a length
				StubServer.answer(path, x -> {
					x.sendResponseHeaders(200, length);
					x.getResponseBody().write(b);
					x.close();
				});
				Host.tap(btn);
				// Waits only while the button still reads cancel, that is while the download runs,
				// for at most 30 pumps.
				for (int i = 0; i < 30 && a.getString(android.R.string.cancel).contentEquals(btn.getText()); i++)
					Host.pump(200);
				// A cut-off download returns the button to 下载 and leaves no file; one sent without
				// a length is kept and offers 查看.
				assertEquals(length == 0 ? "查看" : "下载", btn.getText().toString());
				assertEquals(length == 0, f.exists());
			}
		} finally {
			// The override and the file are both dropped even when an assertion fails, so later
			// tests see neither.
			StubServer.answer(path, null);
			f.delete();
		}
	}

	@Test
	public void contactUsShowsTheCachedSchoolBeforeTheServerAnswers() throws Exception {
		Activity a = login(ZHANGWEI);
		ContactUsBean old = new ContactUsBean();
		old.setCompanyName("阳光宝贝幼儿园（旧）");
		old.setPhone("010-1");
		// An older school record is saved under the same key the screen caches to, before the
		// screen is opened.
		LocalCookie.saveObject(old, "SchoolInfo.ini");
		View v;
		// While the lock is held the server's reply is kept back, so anything shown inside this
		// block can only have come from the cache.
		synchronized (StubServer.lock()) {
			more(a, R.id.more_p05);
			v = frag(a, ContactUsFrag.class).getView();
			assertEquals("阳光宝贝幼儿园（旧）", text(v, R.id.id_kindergarten_name));
			assertEquals("010-1", text(v, R.id.id_kindergarten_tel));
		}
		Host.pump(1500);
		// Once the reply arrives, the fresh name replaces the cached one.
		assertEquals("阳光宝贝幼儿园", text(v, R.id.id_kindergarten_name));
	}

	@Test
	public void anM4aFileCountsAsAudio() {
		// An m4a file must get the same type code as mp3; the upper-case name checks that the
		// extension match ignores case.
		assertEquals(FileUtils.getFileType("qiniu_seed/files/song.mp3"), FileUtils.getFileType("qiniu_seed/files/儿歌.m4a"));
		assertEquals(4, FileUtils.getFileType("qiniu_seed/files/SONG.M4A"));
	}
}
