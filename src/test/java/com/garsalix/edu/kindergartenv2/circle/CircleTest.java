/*
 * Robolectric tests of the class circle: the feed tab and its badge, the switch to favourites,
 * likes and the likers list, the post detail with replies and sub-replies, delete with
 * confirmation, faces in the comment bar and the image viewer. Most tests first create data
 * through api(...) with MicroBlog endpoints, using nanoTime tags so each run's content is unique
 * and can be found by content. They then tap through the UI and compare it with JSON read back for
 * the same post or list. Helpers at the end simulate gestures (pull-up paging, a two-finger
 * pinch), open a post's detail and find its header row. pullUp is public because the user-centre
 * test uses it too.
 */
package com.garsalix.edu.kindergartenv2.circle;

import static com.garsalix.edu.kindergartenv2.circle.Ui.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.alibaba.fastjson.JSONObject;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.act.MainTabsAct;
import com.garsalix.edu.kindergartenv2.frags.UserCenterFrag;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garsalix.edu.kindergartenv2.frags.WeiboListFrag;
import com.garsalix.edu.kindergartenv2.frags.WeiboPraiseListFrag;
import com.garsalix.edu.kindergartenv2.frags.WeiboReplyFrag;

import java.util.List;

import stubserver.Host;

/** The class circle (Weibo tab): feed, favourites, likes, post detail, replies, deletes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleTest {

	@Test
	public void feedShowsTheCircleNewestFirst() throws Exception {
		// A fresh post to a class published by another account gives the viewer at least one new
		// item at login, which is what raises the badge.
		api("13800000001", "MicroBlog/CreateMicroBlog", "content", "新帖" + System.nanoTime(), "publishType", "3",
				"publishValue", "c1000000-0000-4000-8000-000000000001");
		Activity a = Host.login("13900000001", "123456");
		Host.pump(1500);
		// new posts badge the Weibo tab until it is opened
		List<View> badges = new java.util.ArrayList<>();
		// Tab index 2 is the circle tab. Only the badges visible under it are collected.
		badges(((android.widget.TabHost) a.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2), badges);
		assertEquals(1, badges.size());
		assertTrue(Integer.parseInt(String.valueOf(((TextView) badges.get(0)).getText())) >= 1);
		((android.widget.TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		Host.pump(1500);
		assertNotEquals(View.VISIBLE, badges.get(0).getVisibility());
		WeiboListFrag f = frag(a, WeiboListFrag.class);
		assertEquals("班级圈", Host.title(a));
		ListView lv = list(f);
		List<String> c = contents(lv);
		// Newest first: the later fixture post must come before the earlier one.
		assertTrue(c.indexOf("孩子回家说今天特别开心fx_002") < c.indexOf("今天小朋友们学习了折纸，作品都很棒！"));
		assertFalse(c.contains("大一班户外活动，小朋友们玩得真开心！")); // another class
		View r = row(lv, "学习了折纸");
		assertEquals("王丽", text(r, R.id.cls_gp_title));
		assertTrue(shown(r, R.id.cls_gp_role));
		assertEquals("小一班", text(r, R.id.cls_gp_className));
		assertEquals("北京", text(r, R.id.id_city));
		// The time label is a formatted date, not a relative time.
		assertEquals("2024年05月06日", text(r, R.id.cls_gp_time));
		// The grid adapter holds one cell per image of the post, here two.
		assertEquals(2, ((GridView) r.findViewById(R.id.gvImageList)).getAdapter().getCount());
		assertTrue(text(r, R.id.txtPraiseNames).contains("陈静"));
		// The reply count label ends with a fixed suffix after a space.
		assertTrue(text(r, R.id.cls_gp_reply_num).endsWith(" 评"));
		View mine = row(lv, "特别开心");
		// The viewer's own posts show a fixed label in place of the author name and hide the role
		// badge.
		assertEquals("我", text(mine, R.id.cls_gp_title));
		assertFalse(shown(mine, R.id.cls_gp_role));
		CharSequence t = ((TextView) mine.findViewById(R.id.cls_gp_detail)).getText();
		assertEquals(1, ((Spanned) t).getSpans(0, t.length(), ImageSpan.class).length); // the face as an image
	}

	@Test
	public void titleButtonSwitchesBetweenCircleAndFavourites() throws Exception {
		Activity a = feed("13900000001");
		WeiboListFrag f = frag(a, WeiboListFrag.class);
		// The same navigation icon switches to favourites and back again.
		View left = a.findViewById(R.id.id_navigation_icon);
		Host.tap(left);
		Host.pump(1500);
		assertEquals("我的收藏", Host.title(a));
		// The favourites view must have exactly as many rows as ids returned for type 5.
		assertEquals(ids("13900000001", 5).size(), contents(list(f)).size());
		assertTrue(contents(list(f)).contains("今天小朋友们学习了折纸，作品都很棒！"));
		assertFalse(contents(list(f)).contains("孩子回家说今天特别开心fx_002"));
		// The toggle must stay enabled after each switch, so it can be tapped again.
		assertTrue(left.isEnabled());
		Host.tap(left);
		Host.pump(1500);
		assertEquals("班级圈", Host.title(a));
		assertTrue(contents(list(f)).contains("孩子回家说今天特别开心fx_002"));
		assertTrue(left.isEnabled());
	}

	@Test
	public void favouriteFromRowAndHeaderAndLeaveFavourites() throws Exception {
		// 陈静 sees 小一班 and 大一班
		String tag = "收藏" + System.nanoTime();
		// Per the comment above, the viewer sees both classes, so a post to CLASS3 appears in the
		// viewer's feed.
		api("13800000002", "MicroBlog/CreateMicroBlog", "content", tag, "publishType", "3", "publishValue", CLASS3);
		String post = blogId("13800000002", tag);
		Activity a = feed("13900000002");
		WeiboListFrag f = frag(a, WeiboListFrag.class);
		Host.tap(row(list(f), tag).findViewById(R.id.cls_gp_favor));
		Host.pump(1000);
		// The favourite must be stored on the server, not only shown on the row.
		assertTrue(ids("13900000002", 5).contains(post));
		// in the favourites view an unfavoured post leaves the list
		Host.tap(a.findViewById(R.id.id_navigation_icon));
		Host.pump(1500);
		assertNotNull(row(list(f), tag));
		Host.tap(row(list(f), tag).findViewById(R.id.cls_gp_favor));
		Host.pump(1000);
		// Unfavouring inside the favourites view removes the row right away.
		assertNull(row(list(f), tag));
		assertFalse(ids("13900000002", 5).contains(post));
		// from the detail header
		Host.tap(a.findViewById(R.id.id_navigation_icon));
		Host.pump(1500);
		WeiboReplyFrag d = open(a, f, tag);
		// The header's favourite button toggles on the first tap and off on the second, each
		// checked on the server.
		Host.tap(header(d).findViewById(R.id.cls_gp_favor));
		Host.pump(1500);
		assertTrue(ids("13900000002", 5).contains(post));
		Host.tap(header(d).findViewById(R.id.cls_gp_favor));
		Host.pump(1500);
		assertFalse(ids("13900000002", 5).contains(post));
		// the favourites view, last shown with the post seconds ago, is loaded again
		a.onBackPressed();
		Host.pump(500);
		Host.tap(a.findViewById(R.id.id_navigation_icon));
		Host.pump(1500);
		assertEquals("我的收藏", Host.title(a));
		assertNull(row(list(f), tag));
	}

	@Test
	public void likeAndUnlikeUpdateCountAndNames() throws Exception {
		Activity a = feed("13900000003"); // 刘芳
		WeiboListFrag f = frag(a, WeiboListFrag.class);
		// The server count is the baseline, so the test holds whatever likes other runs left.
		int before = blog("13900000003", POST1).getJSONObject("MicroBlog").getIntValue("MicroBlogPraiseCount");
		Host.tap(row(list(f), "学习了折纸").findViewById(R.id.cls_gp_like));
		Host.pump(1000);
		View r = row(list(f), "学习了折纸");
		// The label shows the new count and the liker names include the viewer.
		assertEquals(String.valueOf(before + 1), text(r, R.id.cls_gp_like));
		assertTrue(text(r, R.id.txtPraiseNames).contains("刘芳"));
		Host.tap(r.findViewById(R.id.cls_gp_like));
		Host.pump(1500);
		r = row(list(f), "学习了折纸");
		// Unliking restores both the count and the names.
		assertEquals(String.valueOf(before), text(r, R.id.cls_gp_like));
		assertFalse(text(r, R.id.txtPraiseNames).contains("刘芳"));
		// the like names open the likers list
		Host.tap(r.findViewById(R.id.txtPraiseNames));
		Host.pump(1500);
		WeiboPraiseListFrag p = frag(a, WeiboPraiseListFrag.class);
		assertEquals("点赞列表", Host.title(a));
		// The likers list still shows the fixture liker and no longer shows the viewer.
		assertNotNull(findText(list(p), "陈静"));
		assertNull(findText(list(p), "刘芳"));
		// from the detail header
		Host.tap(a.findViewById(R.id.id_navigation_icon));
		Host.pump(800);
		WeiboReplyFrag d = open(a, frag(a, WeiboListFrag.class), "学习了折纸");
		Host.tap(header(d).findViewById(R.id.cls_gp_like));
		Host.pump(1500);
		assertEquals(String.valueOf(before + 1), text(header(d), R.id.cls_gp_like));
		Host.tap(header(d).findViewById(R.id.cls_gp_like));
		Host.pump(1500);
		// The header like button moves the count the same way as the row did.
		assertEquals(String.valueOf(before), text(header(d), R.id.cls_gp_like));
	}

	@Test
	public void postDetailFromRowWithRepliesPaging() throws Exception {
		// a post of 李强's with 21 replies: two pages of the thread
		String tag = "分页" + System.nanoTime();
		api("13800000002", "MicroBlog/CreateMicroBlog", "content", tag, "publishType", "3", "publishValue", CLASS3);
		String id = blogId("13800000002", tag);
		// 21 replies is one more than a page of 20, so the thread needs a second page.
		for (int i = 1; i <= 21; i++)
			api("13800000002", "MicroBlog/ReplyTopic", "id", id, "content", "回复" + i);
		// 20 newer posts push the tagged post off the feed's first page.
		for (int i = 1; i <= 20; i++)
			api("13800000002", "MicroBlog/CreateMicroBlog", "content", "页" + i, "publishType", "3", "publishValue", CLASS3);
		// the feed pages by pull-up too
		Activity a = feed("13800000002");
		WeiboListFrag f = frag(a, WeiboListFrag.class);
		// The first feed page holds 20 posts and the tagged post is not among them.
		assertEquals(20, contents(list(f)).size());
		assertFalse(contents(list(f)).contains(tag));
		// Only after the pull-up can the tagged post be opened.
		pullUp(f);
		assertTrue(contents(list(f)).size() > 20);
		WeiboReplyFrag d = open(a, f, tag);
		assertEquals("详情", Host.title(a));
		assertEquals(tag, text(header(d), R.id.cls_gp_detail));
		assertEquals("21 评", text(header(d), R.id.cls_gp_reply_num));
		// Replies are newest first: the first page starts at the 21st reply.
		assertEquals(20, contents(list(d)).size());
		assertEquals("回复21", contents(list(d)).get(0));
		pullUp(d);
		// The second page adds the oldest reply at index 20.
		assertEquals(21, contents(list(d)).size());
		assertEquals("回复1", contents(list(d)).get(20));

	}

	@Test
	public void postDetailFromUserCentreAndFromPush() throws Exception {
		// from the user centre: the author's photo, then the post
		Activity a = feed("13900000001");
		// Tapping the author's avatar opens that user's centre, and one of its rows opens the same
		// post.
		Host.tap(row(list(frag(a, WeiboListFrag.class)), "学习了折纸").findViewById(R.id.cls_gp_logo));
		Host.pump(1500);
		UserCenterFrag u = frag(a, UserCenterFrag.class);
		row(list(u), "学习了折纸").performClick();
		Host.pump(1500);
		WeiboReplyFrag d = frag(a, WeiboReplyFrag.class);
		assertEquals("今天小朋友们学习了折纸，作品都很棒！", text(header(d), R.id.cls_gp_detail));
		// Two backs leave the detail and then the user centre, so the push below is handled from
		// the main tabs.
		d.onBackPressed();
		Host.pump(500);
		u.onBackPressed();
		Host.pump(500);
		// from a push (mt=2) tapped in the notification bar
		Intent push = new Intent(Intent.ACTION_VIEW, Uri.parse("jypush:{\"mt\":2,\"p\":\"" + POST1 + "\"}"));
		((MainTabsAct) a).onNewIntent(push);
		Host.pump(2000);
		d = frag(a, WeiboReplyFrag.class);
		assertEquals("今天小朋友们学习了折纸，作品都很棒！", text(header(d), R.id.cls_gp_detail));
		View r = row(list(d), "折得真好");
		assertEquals("陈静", text(r, R.id.cls_gp_title));
		// A sub-reply reads as the writer, a colon, @ the target, a colon, then the text.
		assertNotNull(findText(r.findViewById(R.id.subReply_panl), "王丽:@陈静:谢谢家长支持"));
	}

	@Test
	public void replyAndReplyToReplyReloadTheThreadAndTheFeedCount() throws Exception {
		Activity a = feed("13900000003"); // 刘芳
		WeiboListFrag f = frag(a, WeiboListFrag.class);
		WeiboReplyFrag d = open(a, f, "学习了折纸");
		String mine = "真不错" + System.nanoTime();
		// A plain reply is listed with the "me" label as author.
		send(d, mine);
		assertEquals("我", text(row(list(d), mine), R.id.cls_gp_title));
		// @Ta on 陈静's reply
		Host.tap(row(list(d), "折得真好").findViewById(R.id.cls_gp_follow));
		EditText edt = (EditText) d.getView().findViewById(R.id.id_edt_content);
		assertEquals("@陈静:", String.valueOf(edt.getHint()));
		String sub = "同意" + System.nanoTime();
		send(d, sub);
		// The sub-reply shows as the viewer's name, a colon, then the text.
		assertNotNull(findText(row(list(d), "折得真好").findViewById(R.id.subReply_panl), "刘芳:" + sub));
		// tapping a sub-reply answers under the same reply
		Host.tap(findText(row(list(d), "折得真好").findViewById(R.id.subReply_panl), "王丽:"));
		assertEquals("@王丽:", String.valueOf(edt.getHint()));
		String sub2 = "谢谢王老师" + System.nanoTime();
		send(d, sub2);
		// All three texts must be in the server's thread for the post.
		String thread = blog("13900000003", POST1).toJSONString();
		assertTrue(thread.contains(mine) && thread.contains(sub) && thread.contains(sub2));
		// the feed's count follows
		d.onBackPressed();
		Host.pump(2000);
		// The feed's count label must match the server's Count after returning to the feed.
		int count = blog("13900000003", POST1).getIntValue("Count");
		assertEquals(count + " 评", text(row(list(frag(a, WeiboListFrag.class)), "学习了折纸"), R.id.cls_gp_reply_num));
	}

	@Test
	public void deleteMyPostReplyAndSubReplyAfterConfirmOnly() throws Exception {
		String tag = "删除" + System.nanoTime(), other = "李强的评论" + System.nanoTime();
		String his = "李强的帖子" + System.nanoTime();
		// The viewer's own post, which is deleted at the end.
		api("13900000002", "MicroBlog/CreateMicroBlog", "content", tag, "publishType", "3", "publishValue", CLASS3);
		api("13800000002", "MicroBlog/CreateMicroBlog", "content", his, "publishType", "3", "publishValue", CLASS3);
		// Another account's post with a reply and a sub-reply, none of them deletable by the
		// viewer.
		String post = blogId("13800000002", his);
		api("13800000002", "MicroBlog/ReplyTopic", "id", post, "content", other);
		// The sub-reply goes to the reply's ReplyId, found by its content.
		api("13800000002", "MicroBlog/ReplyToReply", "id", replyId(post, other), "content", "李强的子回复");
		Activity a = feed("13900000002"); // 陈静
		// others' post, reply and sub-reply offer no delete
		WeiboReplyFrag d = open(a, frag(a, WeiboListFrag.class), his);
		// There is no delete button on another user's post.
		assertFalse(shown(header(d), R.id.cls_gp_delete));
		View r = row(list(d), other);
		// On others' replies the follow button only offers to answer.
		assertEquals("@Ta", text(r, R.id.cls_gp_follow));
		// performLongClick returns false when no listener handles it, so others' sub-replies offer
		// no delete menu.
		assertFalse(findText(r.findViewById(R.id.subReply_panl), "李强的子回复").performLongClick());
		// my sub-reply: long press, confirm
		Host.tap(r.findViewById(R.id.cls_gp_follow));
		String sub = "回李强" + System.nanoTime();
		send(d, sub);
		// A long press on the viewer's own sub-reply is handled and leads to the confirmation.
		assertTrue(findText(row(list(d), other).findViewById(R.id.subReply_panl), sub).performLongClick());
		confirm();
		// The sub-reply is gone from the server and from the reply's panel.
		assertFalse(blog("13900000002", post).toJSONString().contains(sub));
		assertNull(findText(row(list(d), other).findViewById(R.id.subReply_panl), sub));
		// my reply: 删除, confirm
		String mine = "我的评论" + System.nanoTime();
		send(d, mine);
		r = row(list(d), mine);
		// On the viewer's own reply the same follow button turns into a delete button.
		assertEquals("删除", text(r, R.id.cls_gp_follow));
		Host.tap(r.findViewById(R.id.cls_gp_follow));
		confirm();
		assertNull(row(list(d), mine));
		assertFalse(blog("13900000002", post).toJSONString().contains(mine));
		// my post: delete, confirm, back to the refreshed feed
		d.onBackPressed();
		Host.pump(800);
		d = open(a, frag(a, WeiboListFrag.class), tag);
		// Only the viewer's own post shows the delete button in the header.
		assertTrue(shown(header(d), R.id.cls_gp_delete));
		Host.tap(header(d).findViewById(R.id.cls_gp_delete));
		confirm();
		// Deleting the post returns to the feed, drops it from the list and removes it from the
		// server.
		assertEquals("班级圈", Host.title(a));
		assertFalse(contents(list(frag(a, WeiboListFrag.class))).contains(tag));
		assertNull(blogId("13900000002", tag));
	}

	@Test
	public void facesInTheCommentBarInsertAndDelete() throws Exception {
		Activity a = feed("13900000003"); // 刘芳
		WeiboReplyFrag d = open(a, frag(a, WeiboListFrag.class), "特别开心");
		// The face button makes the face pager's container visible.
		Host.tap(d.getView().findViewById(R.id.id_btn_face));
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) d.getView().findViewById(R.id.id_face_viewpager);
		assertEquals(View.VISIBLE, ((View) pager.getParent()).getVisibility());
		GridView page = null; // the first page of faces
		// Searches the pager's child views for the page whose first cell is the first face, rather
		// than trusting child order.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (((java.util.Map<?, ?>) ((GridView) pager.getChildAt(i)).getAdapter().getItem(0)).get("image")
					.equals(com.garsalix.edu.kindergartenv2.view.ChatToolBar.imageIds[0]))
				page = (GridView) pager.getChildAt(i);
		EditText edt = (EditText) d.getView().findViewById(R.id.id_edt_content);
		// The cursor is placed after the first character, so faces are inserted at the cursor.
		edt.setText("好");
		edt.setSelection(1);
		page.performItemClick(null, 5, 5);
		page.performItemClick(null, 7, 7);
		// Cells 5 and 7 insert their text codes, and each code is shown as an ImageSpan.
		assertEquals("好fx_005fx_007", edt.getText().toString());
		assertEquals(2, edt.getText().getSpans(0, edt.length(), ImageSpan.class).length);
		// With the cursor at the end, the delete cell removes only the last face.
		edt.setSelection(edt.length());
		page.performItemClick(null, 20, 20); // the delete cell removes one face
		assertEquals("好fx_005", edt.getText().toString());
		Host.tap(d.getView().findViewById(R.id.commit_btn_send));
		Host.pump(1500);
		// The sent text keeps the face as its text code, both on the server and in the shown
		// reply.
		assertTrue(blog("13900000003", POST2).toJSONString().contains("好fx_005"));
		CharSequence shown = ((TextView) row(list(d), "好fx_005").findViewById(R.id.cls_gp_detail)).getText();
		assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
	}

	@Test
	public void imageViewerOpensAtTheTappedImageSwipesZoomsAndSaves() throws Exception {
		Activity a = feed("13900000001");
		GridView g = (GridView) row(list(frag(a, WeiboListFrag.class)), "学习了折纸").findViewById(R.id.gvImageList);
		// The second image is tapped, and the viewer that opens must report position 2 of 2.
		Host.tap(g.getChildAt(1));
		Activity v = Host.follow(3000);
		assertEquals("查看图片(2/2)", Host.title(v));
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) v.findViewById(R.id.id_img_viewpagers);
		pager.setCurrentItem(pager.getCurrentItem() + 1); // swipe on past the last: the first again
		Host.pump(500);
		assertEquals("查看图片(1/2)", Host.title(v));
		// the big version from the file store (not the placeholder shown while it loads)
		android.widget.ImageView img = null;
		// Polls for up to 10 seconds for the image view tagged with the current position to hold
		// the loaded drawable, matched by its class name.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Host.pump(200)) {
			img = (android.widget.ImageView) pager.findViewWithTag("myview" + pager.getCurrentItem());
			if (img != null && img.getDrawable() != null && img.getDrawable().getClass().getSimpleName().equals("PicassoDrawable")) break;
		}
		assertNotNull(img.getDrawable());
		// The image matrix is read before and after the pinch. A larger X scale means the image
		// zoomed in.
		float[] m0 = new float[9], m1 = new float[9];
		img.getImageMatrix().getValues(m0);
		pinch(img);
		img.getImageMatrix().getValues(m1);
		assertTrue(m1[android.graphics.Matrix.MSCALE_X] > m0[android.graphics.Matrix.MSCALE_X]);
		// save writes a JPEG and reports it
		Host.tap(v.findViewById(R.id.btn_apptitle_ok));
		assertEquals("操作成功", toast());
		java.io.File[] saved = new java.io.File(com.garsalix.edu.kindergartenv2.util.AppUtil.getSdCardFloder("WXFavorites")).listFiles();
		assertTrue(saved.length > 0);
		byte[] b = java.nio.file.Files.readAllBytes(saved[0].toPath());
		// JPEG files start with the bytes FF D8.
		assertTrue(b.length > 100 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8); // a JPEG
	}

	/**
	 * Collects only visible BadgeViews but looks inside every group, whether visible or not.
	 */
	static void badges(View v, List<View> out) {
		if (v instanceof com.garsalix.edu.kindergartenv2.view.BadgeView && v.getVisibility() == View.VISIBLE) out.add(v);
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				badges(((android.view.ViewGroup) v).getChildAt(i), out);
	}

	/** Two fingers moving apart on the view. */
	static void pinch(View v) {
		// All events share one down time. Each step is 20 ms apart.
		long t = SystemClock.uptimeMillis();
		float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		pp[0].id = 0;
		pp[1].id = 1;
		pp[0].toolType = pp[1].toolType = MotionEvent.TOOL_TYPE_FINGER;
		// The first finger goes down 20 px left of the centre.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 20, cy, 0));
		for (int i = 0; i <= 10; i++) {
			// The gap grows by 15 px per step, from 20 to 170 px on each side, so the fingers move
			// from 40 to 340 px apart.
			float d = 20 + i * 15;
			MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			pc[0].x = cx - d;
			pc[1].x = cx + d;
			pc[0].y = pc[1].y = cy;
			pc[0].pressure = pc[1].pressure = pc[0].size = pc[1].size = 1;
			// Step 0 sends the second finger's down event with pointer index 1 shifted into the
			// action. The later steps are moves of both pointers.
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		Host.pump(100);
	}

	/**
	 * The class id used as publishValue with publishType 3.
	 */
	static final String CLASS3 = "c1000000-0000-4000-8000-000000000003";

	/**
	 * Looks up an exact content match in the first 100 items of the type 2 list and returns its
	 * "ID", or null if there is none. The delete test relies on the null.
	 */
	static String blogId(String phone, String content) throws Exception {
		for (Object o : api(phone, "MicroBlog/GetMicroBlogList", "type", "2", "pageIndex", "1", "pageSize", "100").getJSONArray("List"))
			if (content.equals(((JSONObject) o).getString("Content"))) return ((JSONObject) o).getString("ID");
		return null;
	}

	/**
	 * Reads the post's thread as the account whose replies are searched, and returns the "ReplyId"
	 * field, not "ID".
	 */
	static String replyId(String post, String content) throws Exception {
		for (Object o : blog("13800000002", post).getJSONArray("List"))
			if (content.equals(((JSONObject) o).getString("Content"))) return ((JSONObject) o).getString("ReplyId");
		return null;
	}

	/**
	 * Fills the comment box, taps send and pauses so the refreshed thread is in place before
	 * callers read it.
	 */
	static void send(WeiboReplyFrag d, String text) {
		((EditText) d.getView().findViewById(R.id.id_edt_content)).setText(text);
		Host.tap(d.getView().findViewById(R.id.commit_btn_send));
		Host.pump(1500);
	}

	/** Scrolls to the end of the list and drags it up as a user pulls for the next page. */
	public static void pullUp(android.support.v4.app.Fragment f) {
		// The drag goes to the pull-to-refresh wrapper, because it handles the pull gesture.
		PullToRefreshBase<?> p = pull(f);
		// The list must be scrolled to its last item, since a pull-up only starts at the end of
		// the list.
		list(f).setSelection(list(f).getCount() - 1);
		Host.pump(200);
		long t = SystemClock.uptimeMillis();
		// An upward drag from 80% to 20% of the height over 100 ms.
		int x = p.getWidth() / 2, h = p.getHeight();
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h * 0.8f, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, h * 0.5f, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, h * 0.2f, 0));
		Host.pump(1500);
	}

	/**
	 * Clicks the feed row with this content and returns the detail fragment it opens.
	 */
	static WeiboReplyFrag open(Activity a, WeiboListFrag f, String content) {
		row(list(f), content).performClick();
		Host.pump(1500);
		return frag(a, WeiboReplyFrag.class);
	}

	/**
	 * Scrolls to the top, then returns the first visible child with a favourite button, which is
	 * the post header. Returns null if none is found.
	 */
	static View header(WeiboReplyFrag d) {
		ListView lv = list(d);
		lv.setSelection(0);
		Host.pump(100);
		for (int i = 0; i < lv.getChildCount(); i++)
			if (lv.getChildAt(i).findViewById(R.id.cls_gp_favor) != null) return lv.getChildAt(i);
		return null;
	}
}
