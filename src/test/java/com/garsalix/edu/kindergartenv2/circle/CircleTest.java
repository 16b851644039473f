package com.garsalix.edu.kindergartenv2.circle;

import static com.garsalix.edu.kindergartenv2.circle.Ui.*;
import static org.junit.Assert.*;

import android.app.Activity;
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

import com.garsalix.edu.kindergartenv2.R;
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
		Activity a = feed("13900000001");
		WeiboListFrag f = frag(a, WeiboListFrag.class);
		assertEquals("班级圈", Host.title(a));
		ListView lv = list(f);
		List<String> c = contents(lv);
		assertTrue(c.indexOf("孩子回家说今天特别开心fx_002") < c.indexOf("今天小朋友们学习了折纸，作品都很棒！"));
		assertFalse(c.contains("大一班户外活动，小朋友们玩得真开心！")); // another class
		View r = row(lv, "学习了折纸");
		assertEquals("王丽", text(r, R.id.cls_gp_title));
		assertTrue(shown(r, R.id.cls_gp_role));
		assertEquals("小一班", text(r, R.id.cls_gp_className));
		assertEquals("北京", text(r, R.id.id_city));
		assertEquals("2024年05月06日", text(r, R.id.cls_gp_time));
		assertEquals(2, ((GridView) r.findViewById(R.id.gvImageList)).getAdapter().getCount());
		assertTrue(text(r, R.id.txtPraiseNames).contains("陈静"));
		assertTrue(text(r, R.id.cls_gp_reply_num).endsWith(" 评"));
		View mine = row(lv, "特别开心");
		assertEquals("我", text(mine, R.id.cls_gp_title));
		assertFalse(shown(mine, R.id.cls_gp_role));
		CharSequence t = ((TextView) mine.findViewById(R.id.cls_gp_detail)).getText();
		assertEquals(1, ((Spanned) t).getSpans(0, t.length(), ImageSpan.class).length); // the face as an image
	}

	@Test
	public void titleButtonSwitchesBetweenCircleAndFavourites() throws Exception {
		Activity a = feed("13900000001");
		WeiboListFrag f = frag(a, WeiboListFrag.class);
		View left = a.findViewById(R.id.id_navigation_icon);
		Host.tap(left);
		Host.pump(1500);
		assertEquals("我的收藏", Host.title(a));
		assertEquals(ids("13900000001", 5).size(), contents(list(f)).size());
		assertTrue(contents(list(f)).contains("今天小朋友们学习了折纸，作品都很棒！"));
		assertFalse(contents(list(f)).contains("孩子回家说今天特别开心fx_002"));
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
		Activity a = feed("13900000002");
		WeiboListFrag f = frag(a, WeiboListFrag.class);
		Host.tap(row(list(f), "大一班户外活动").findViewById(R.id.cls_gp_favor));
		Host.pump(1000);
		assertTrue(ids("13900000002", 5).contains(POST3));
		// in the favourites view an unfavoured post leaves the list
		Host.tap(a.findViewById(R.id.id_navigation_icon));
		Host.pump(1500);
		assertNotNull(row(list(f), "大一班户外活动"));
		Host.tap(row(list(f), "大一班户外活动").findViewById(R.id.cls_gp_favor));
		Host.pump(1000);
		assertNull(row(list(f), "大一班户外活动"));
		assertFalse(ids("13900000002", 5).contains(POST3));
		// from the detail header
		Host.tap(a.findViewById(R.id.id_navigation_icon));
		Host.pump(1500);
		WeiboReplyFrag d = open(a, f, "大一班户外活动");
		Host.tap(header(d).findViewById(R.id.cls_gp_favor));
		Host.pump(1500);
		assertTrue(ids("13900000002", 5).contains(POST3));
		Host.tap(header(d).findViewById(R.id.cls_gp_favor));
		Host.pump(1500);
		assertFalse(ids("13900000002", 5).contains(POST3));
	}

	@Test
	public void likeAndUnlikeUpdateCountAndNames() throws Exception {
		Activity a = feed("13900000003"); // 刘芳
		WeiboListFrag f = frag(a, WeiboListFrag.class);
		int before = blog("13900000003", POST1).getJSONObject("MicroBlog").getIntValue("MicroBlogPraiseCount");
		Host.tap(row(list(f), "学习了折纸").findViewById(R.id.cls_gp_like));
		Host.pump(1000);
		View r = row(list(f), "学习了折纸");
		assertEquals(String.valueOf(before + 1), text(r, R.id.cls_gp_like));
		assertTrue(text(r, R.id.txtPraiseNames).contains("刘芳"));
		Host.tap(r.findViewById(R.id.cls_gp_like));
		Host.pump(1500);
		r = row(list(f), "学习了折纸");
		assertEquals(String.valueOf(before), text(r, R.id.cls_gp_like));
		assertFalse(text(r, R.id.txtPraiseNames).contains("刘芳"));
		// the like names open the likers list
		Host.tap(r.findViewById(R.id.txtPraiseNames));
		Host.pump(1500);
		WeiboPraiseListFrag p = frag(a, WeiboPraiseListFrag.class);
		assertEquals("点赞列表", Host.title(a));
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
		assertEquals(String.valueOf(before), text(header(d), R.id.cls_gp_like));
	}

	static WeiboReplyFrag open(Activity a, WeiboListFrag f, String content) {
		row(list(f), content).performClick();
		Host.pump(1500);
		return frag(a, WeiboReplyFrag.class);
	}

	static View header(WeiboReplyFrag d) {
		ListView lv = list(d);
		lv.setSelection(0);
		Host.pump(100);
		for (int i = 0; i < lv.getChildCount(); i++)
			if (lv.getChildAt(i).findViewById(R.id.cls_gp_favor) != null) return lv.getChildAt(i);
		return null;
	}
}
