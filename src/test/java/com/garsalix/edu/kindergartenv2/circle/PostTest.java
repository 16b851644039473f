/*
 * Robolectric tests that post topics and notices through the app's screens and then check the
 * result by asking the server directly, as another client, through Ui.api and Ui.post. Content and
 * titles carry a nanoTime suffix, so stored and notice match only this run's post. notification
 * finds a shown notification by the end of its title. cameraPhoto answers the capture request with
 * a JPEG written by Host.
 */
package com.garsalix.edu.kindergartenv2.circle;

import static com.garsalix.edu.kindergartenv2.circle.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

import com.alibaba.fastjson.JSONObject;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.act.NewTopicAct;
import com.garsalix.edu.kindergartenv2.frags.WeiboListFrag;

import java.io.File;

import stubserver.Host;

/** Posting topics and notices: text, photos through the upload service to the file store. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostTest {

	@Test
	public void postATopicWithPhotosToAChosenClass() throws Exception {
		Activity a = feed("13800000001"); // 王丽: 小一班 and 中一班
		Host.tap(a.findViewById(R.id.panl_more));
		Activity t = Host.follow(3000);
		assertTrue(t instanceof NewTopicAct);
		Host.tap(t.findViewById(R.id.topic_fanwei_txt));
		// The popup lists the account's classes, two here.
		android.widget.PopupMenu pm = ShadowPopupMenu.getLatestPopupMenu();
		assertEquals(2, pm.getMenu().size());
		Object item = pm.getMenu().getItem(1);
		// Calls the menu item's public invoke method by reflection, which acts as the tap.
		item.getClass().getMethod("invoke").invoke(item); // the user taps the second class
		Host.pump(200);
		assertEquals("中一班", text(t.getWindow().getDecorView(), R.id.topic_fanwei_txt));
		String content = "新话题" + System.nanoTime();
		((EditText) t.findViewById(R.id.topic_content)).setText(content);
		cameraPhoto(t, Color.RED);
		cameraPhoto(t, Color.BLUE);
		GridView g = (GridView) t.findViewById(R.id.image_grid);
		assertEquals(3, g.getAdapter().getCount()); // two photos and the add cell
		// The same button that opened the form sends the post. The long pump covers the upload.
		Host.tap(t.findViewById(R.id.panl_more));
		Host.pump(5000);
		assertTrue(t.isFinishing());
		JSONObject post = stored("13800000001", content);
		assertNotNull(post);
		// The id the server holds for the second class, the one chosen above.
		assertEquals("c1000000-0000-4000-8000-000000000002", post.getString("ClassID"));
		// One image key for each of the two photos.
		assertEquals(2, post.getJSONArray("SmallImgPath").size());
		for (Object k : post.getJSONArray("SmallImgPath")) // JPEGs in the file store under their Qiniu keys
			assertTrue(k.toString().startsWith("qiniu_") && isJpeg(k.toString()));
		// the feed shows it with its images
		View r = row(list(frag(a, WeiboListFrag.class)), content);
		// The feed row's image grid shows both photos.
		assertEquals(2, ((GridView) r.findViewById(R.id.gvImageList)).getAdapter().getCount());
	}

	@Test
	public void noTopicButtonWithoutWeiboPower() throws Exception {
		Activity a = feed("13800000002"); // 李强
		// The button may be either INVISIBLE or GONE. The test only requires that it is not
		// VISIBLE.
		assertNotEquals(View.VISIBLE, a.findViewById(R.id.panl_more).getVisibility());
	}

	@Test
	public void firstTopicAfterLoginGoesToTheClassShownAndNeedsText() throws Exception {
		Activity a = feed("13800000001");
		Host.tap(a.findViewById(R.id.panl_more));
		Activity t = Host.follow(3000);
		// Without a choice, the form shows the account's first class.
		assertEquals("小一班", text(t.getWindow().getDecorView(), R.id.topic_fanwei_txt));
		Host.tap(t.findViewById(R.id.panl_more));
		// Empty content is refused with a toast, and nothing is sent.
		assertEquals("请输入内容", toast());
		String content = "默认班级" + System.nanoTime();
		((EditText) t.findViewById(R.id.topic_content)).setText(content);
		Host.tap(t.findViewById(R.id.panl_more));
		// the finished notification shows for 2 s while the app goes on, then goes
		String title = a.getString(R.string.shareing), ok = a.getString(R.string.action_success);
		android.app.Notification n = null;
		// Up to 300 pumps of 100 ms, or 30 s, waiting for the notification's text to equal the
		// success string.
		for (int i = 0; i < 300 && (n == null || !ok.contentEquals(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT))); i++) {
			Host.pump(100);
			n = notification(a, title);
		}
		assertNotNull(n);
		// 2.5 s is longer than the 2 s display, so the notification must be gone by now.
		Host.pump(2500);
		assertNull(notification(a, title));
		assertEquals("c1000000-0000-4000-8000-000000000001", stored("13800000001", content).getString("ClassID"));
		assertEquals(0, stored("13800000001", content).getJSONArray("SmallImgPath").size());
	}

	@Test
	public void postANoticeToAllTeachersWithReceiptAndReplies() throws Exception {
		// This login lands on the notice tab, whose title bar carries the edit button.
		Activity a = Host.login("13800000001", "123456"); // the notice tab, main title's edit button
		Host.tap(a.findViewById(R.id.panl_more));
		Activity t = Host.follow(3000);
		String title = "教师通知" + System.nanoTime();
		((EditText) t.findViewById(R.id.topic_title)).setText("三十个字以上的标题三十个字以上的标题三十个字以上的标题三十个字以上的标题");
		((EditText) t.findViewById(R.id.topic_content)).setText("下午三点开会");
		Host.tap(t.findViewById(R.id.panl_more));
		// The long title is refused before anything is sent.
		assertEquals("标题不能超过30个字", toast());
		((EditText) t.findViewById(R.id.topic_title)).setText(title);
		((android.widget.CheckBox) t.findViewById(R.id.id_chk1)).setChecked(true);
		((android.widget.CheckBox) t.findViewById(R.id.id_talkabout)).setChecked(true);
		// the scope dialog; the device turns while it is open: the form stays, the dialog closes
		Host.tap(t.findViewById(R.id.topic_fanwei_txt));
		// rotate returns the recreated activity, so t must be reassigned before any further
		// lookup.
		t = Host.rotate(t);
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		assertEquals(title, text(t.getWindow().getDecorView(), R.id.topic_title));
		Host.tap(t.findViewById(R.id.topic_fanwei_txt));
		android.app.Dialog scope = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, scope.findViewById(R.id.panle_group).getVisibility());
		Host.tap(scope.findViewById(R.id.rdo_teacher));
		((android.app.AlertDialog) scope).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.pump(300);
		assertEquals("全校教师", text(t.getWindow().getDecorView(), R.id.topic_fanwei_txt));
		Host.tap(t.findViewById(R.id.panl_more));
		confirm(); // 确定发布通知到全校教师?
		Host.pump(5000);
		// Another teacher account sees the notice, with the receipt and reply flags from the two
		// checkboxes.
		JSONObject n = notice("13800000002", title); // 李强, a teacher
		assertNotNull(n);
		assertTrue(n.getBooleanValue("IsNeedReceipt") && n.getBooleanValue("AllowReply"));
		assertNull(notice("13900000001", title)); // 张伟, a parent
		// the teacher's own notice list shows it
		com.garsalix.edu.kindergartenv2.frags.NoticeListFrag nl = frag(a, com.garsalix.edu.kindergartenv2.frags.NoticeListFrag.class);
		assertNotNull(findText(list(nl), title));
	}

	@Test
	public void retryAFailedUploadFromItsNotification() throws Exception {
		Activity a = feed("13900000001"); // 张伟, a parent with the class Weibo power
		Host.tap(a.findViewById(R.id.panl_more));
		Activity t = Host.follow(3000);
		String content = "重试" + System.nanoTime();
		((EditText) t.findViewById(R.id.topic_content)).setText(content);
		File photo = cameraPhoto(t, Color.GREEN);
		// the photo's file is gone while the upload runs: three tries fail
		File away = new File(photo.getPath() + ".away");
		assertTrue(photo.renameTo(away));
		Host.tap(t.findViewById(R.id.panl_more));
		Host.pump(5000);
		android.app.Notification failed = null;
		// Polls for up to 20 s of wall-clock time, pumping 200 ms per round.
		for (long end = System.currentTimeMillis() + 20000; failed == null && System.currentTimeMillis() < end; Host.pump(200))
			failed = notification(a, "发送失败，点击重试");
		assertNotNull(failed);
		// Nothing reaches the server while the upload is failing.
		assertNull(stored("13900000001", content));
		// back again; the user taps the notification: the parked upload resumes and the post arrives
		assertTrue(away.renameTo(photo));
		// Sending the notification's PendingIntent does what a tap on it does.
		failed.contentIntent.send();
		Host.pump(5000);
		JSONObject post = stored("13900000001", content);
		assertNotNull(post);
		assertEquals(1, post.getJSONArray("SmallImgPath").size());
	}

	/**
	 * Returns the first notification whose title ends with titleEnd, or null. A missing title
	 * becomes the text "null".
	 */
	static android.app.Notification notification(Activity a, String titleEnd) {
		android.app.NotificationManager nm = (android.app.NotificationManager) a.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		for (android.app.Notification n : shadowOf(nm).getAllNotifications())
			if (String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)).endsWith(titleEnd)) return n;
		return null;
	}

	/**
	 * Searches the first 100 notices visible to the account for an exact title match.
	 */
	static JSONObject notice(String phone, String title) throws Exception {
		for (Object o : api(phone, "BroadCast/GetBroadCastList", "pageIndex", "1", "pageSize", "100").getJSONArray("List"))
			if (title.equals(((JSONObject) o).getString("Title"))) return (JSONObject) o;
		return null;
	}

	/**
	 * Logs in once to get the account's UserID, then scans the first 100 type-4 posts for that
	 * user for an exact content match.
	 */
	static JSONObject stored(String phone, String content) throws Exception {
		JSONObject me = post("User/Login", "loginName", phone, "pwd", "123456").getJSONObject("UserInfo");
		for (Object o : api(phone, "MicroBlog/GetMicroBlogList", "type", "4", "userId", me.getString("UserID"), "pageIndex", "1", "pageSize", "100")
				.getJSONArray("List"))
			if (content.equals(((JSONObject) o).getString("Content"))) return (JSONObject) o;
		return null;
	}

	/**
	 * Fetches the stored object by its key and checks the first two bytes against FF D8, the JPEG
	 * start-of-image marker. The second byte is read only if the first one matches.
	 */
	static boolean isJpeg(String key) throws Exception {
		try (java.io.InputStream in = new java.net.URL(stubserver.StubServer.baseUrl() + "/qiniu/" + key).openStream()) {
			return in.read() == 0xFF && in.read() == 0xD8;
		}
	}

	/** Tap the add cell, choose the camera and answer as the camera app does with a JPEG. */
	public static File cameraPhoto(Activity t, int color) throws Exception {
		GridView g = (GridView) t.findViewById(R.id.image_grid);
		// The last adapter position is always the add cell.
		int add = g.getAdapter().getCount() - 1;
		g.performItemClick(g.getAdapter().getView(add, null, g), add, add);
		Activity p = Host.follow(3000);
		chooseItem(1); // 拍照
		Intent cam = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		// Host writes the picture at the output Uri the app put into the intent.
		File f = Host.cameraWrites((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT), color);
		// A null result intent, so the app has to rely on the output Uri it supplied.
		shadowOf(p).receiveResult(cam, Activity.RESULT_OK, null);
		Host.pump(500);
		return f;
	}
}
