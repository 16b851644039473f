/*
 * Push routing tests: payload builds a JSON object with the kind "mt", the target id "p", the user
 * "u" and the content; jypush wraps it as a jypush: URI, and tapNotification hands the intent to
 * the running MainTabsAct through onNewIntent. The first test maps each kind to the screen it
 * opens. The second creates server data, then pushes while the app runs and checks that only the
 * matching tab reloads. The third checks that a push echoing the user's own chat message only
 * clears its notification.
 */
package com.garsalix.edu.kindergartenv2.frags;

import static com.garsalix.edu.kindergartenv2.frags.ChatKit.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.act.MainTabsAct;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.view.BadgeView;

import cn.dorneza.all.model.PushMsgBean;

import stubserver.Host;

/** Push routing: a push of each kind while running, and tapping its notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * The "u" field is always the T1 id without hyphens, whichever account is logged in.
	 */
	private static JSONObject payload(int mt, String p) {
		JSONObject o = new JSONObject();
		o.put("mt", mt);
		o.put("p", p);
		o.put("u", T1.replace("-", ""));
		o.put("allContent", "新消息");
		return o;
	}

	/** Tapping the vendor notification: MainTabsAct (singleTask, running) gets the new intent. */
	private static void tapNotification(Activity a, Intent i) {
		((MainTabsAct) a).onNewIntent(i);
		// The pump lets the routed screen's fragment transaction finish before it is looked up.
		pump(1500);
	}

	private static Intent jypush(Activity a, JSONObject p) {
		return new Intent(a, MainTabsAct.class).setData(Uri.parse("jypush:" + p.toJSONString()));
	}

	@Test
	public void tappingNotificationOpensItsScreen() throws Exception {
		Activity a = login("13900000002");
		String news = "e2000000-0000-4000-8000-000000000004";
		// Kind 1 opens the news detail web page with the id appended to the URL.
		tapNotification(a, jypush(a, payload(1, news)));
		assertEquals(HttpUrl.new_getNewsDetail + "?id=" + news, frag(a, WebViewFrag.class).getArguments().getString("_url"));
		// Kind 2 opens the microblog reply screen and kind 3 the notice detail screen, each given
		// the pushed id.
		tapNotification(a, jypush(a, payload(2, "f2000000-0000-4000-8000-000000000002")));
		assertEquals("f2000000-0000-4000-8000-000000000002", frag(a, WeiboReplyFrag.class).getArguments().getString("_id"));
		tapNotification(a, jypush(a, payload(3, "f1000000-0000-4000-8000-000000000004")));
		assertEquals("f1000000-0000-4000-8000-000000000004", frag(a, NoticeDetailFrag.class).getArguments().getString("_id"));
		peerSends(P1, "张伟", P2, "陈静", false, 1, "陈小刚今天很棒"); // a pair whose history the chat paging test does not count
		// The last stored message between the two parents becomes the chat push.
		JSONArray s = stored(false, P1, P2);
		// The chat push is round-tripped through fastjson into a PushMsgBean carried as the
		// "msgEntity" extra, the path for a chat notification; it opens the chat titled with the
		// sender.
		tapNotification(a, new Intent(a, MainTabsAct.class).putExtra("msgEntity",
				JSON.parseObject(chatPush(s.getJSONObject(s.size() - 1)).toJSONString(), PushMsgBean.class)));
		assertNotNull(frag(a, ChartPanlFrag.class));
		assertEquals("张伟", Host.title(a));
		// Kind 7 with an empty id opens the app-store page.
		tapNotification(a, jypush(a, payload(7, "")));
		assertEquals(HttpUrl.AppStore_Url, frag(a, WebViewFrag.class).getArguments().getString("_url"));
	}

	@Test
	public void pushWhileRunningReloadsItsTab() throws Exception {
		Activity a = login("13900000002");
		// A teacher token is got by calling the stub server's login API directly, so the data can
		// be created as another user.
		String tok = JSON.parseObject(post("/Api/User/Login", "loginName=13800000001&pwd=123456")).getJSONObject("UserInfo").getString("UserToken");
		// The nanoTime suffix makes the title unique, so an item from an earlier run cannot
		// satisfy the checks.
		String title = "推送通知" + System.nanoTime() % 100000;
		post("/Api/BroadCast/NewCreateBroadCast", "userToken=" + tok + "&title=" + enc(title) + "&content=x&publishType=3&publishValue=" + C1);
		post("/Api/MicroBlog/CreateMicroBlog", "userToken=" + tok + "&content=" + enc(title + "圈") + "&publishType=3&publishValue=" + C1);
		// The notice was created but nothing reloaded the list yet.
		assertFalse(all(frag(a, NoticeListFrag.class)).contains(title));
		// this one comes through the Xiaomi stand-in (intent_uri "jypush:…")
		a.sendBroadcast(new Intent("com.xiaomi.mipush.MESSAGE_ARRIVED").setPackage(a.getPackageName()).putExtra("payload", payload(3, "x").toJSONString()));
		// Kind 3 arrives through the message-arrived broadcast and reloads the notice list only.
		pump(1500);
		assertTrue(all(frag(a, NoticeListFrag.class)).contains(title));
		assertFalse(all(frag(a, WeiboListFrag.class)).contains(title + "圈"));
		// Kind 2, pushed through the helper, reloads the microblog list.
		push(payload(2, "x"));
		assertTrue(all(frag(a, WeiboListFrag.class)).contains(title + "圈"));
		push(payload(6, ""));
		// Kind 6 shows a badge, expected as the last child of the More entry's parent row.
		ViewGroup more = (ViewGroup) frag(a, MoreFrag.class).getView().findViewById(R.id.more_daydayup).getParent();
		View b = more.getChildAt(more.getChildCount() - 1);
		assertTrue(b instanceof BadgeView && b.getVisibility() == View.VISIBLE);
	}

	/**
	 * Joins the texts of every row of the fragment's list into one string, for contains checks.
	 */
	private static String all(android.support.v4.app.Fragment f) {
		StringBuilder sb = new StringBuilder();
		for (View r : rows(f))
			sb.append(texts(r));
		return sb.toString();
	}

	@Test
	public void ownEchoOnlyClearsItsNotification() throws Exception {
		Activity a = login("13800000001");
		android.app.NotificationManager nm = (android.app.NotificationManager) a.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// Notification id 4 is posted first, so its removal by the push can be observed.
		nm.notify(4, new android.app.Notification());
		// The message is sent from T1, the account that is logged in, so the push echoes the
		// user's own message.
		peerSends(T1, "王丽", T2, "李强", false, 1, "自己发的");
		JSONArray s = stored(false, T1, T2);
		String before = badge(a, R.string.message);
		push(chatPush(s.getJSONObject(s.size() - 1)));
		assertNull(org.robolectric.Shadows.shadowOf(nm).getNotification(4));
		// The Message tab badge text is unchanged by the own echo.
		assertEquals(before, badge(a, R.string.message));
	}
}
