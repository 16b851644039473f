/*
 * Checks how a chat push (mt 4, built by chatPush from a message the stub server stored) reaches
 * the app. With the conversation open, the message is appended at once, and the list shows it
 * after going back. From another screen, the Message tab badge grows by one and the list shows the
 * sender's line.
 */
package com.garsalix.edu.kindergartenv2.frags;

import static com.garsalix.edu.kindergartenv2.frags.ChatKit.*;
import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.alibaba.fastjson.JSONArray;
import com.garsalix.edu.kindergartenv2.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/** Incoming chat messages (push mt 4). */
@RunWith(RobolectricTestRunner.class)
public class ChatIncomingTest {

	@Test
	public void incomingMessageJoinsOpenChatAtOnceAndMarksListForRefresh() throws Exception {
		// The 22 messages exceed a page of 20, so the pull-down loads the older ones and more than
		// 20 bubbles are shown.
		for (int i = 1; i <= 22; i++)
			peerSends(P1, "张伟", T2, "李强", false, 1, "旧消息" + i);
		Activity a = login("13800000002");
		ChartPanlFrag c = openChat(a, "张伟");
		((PullToRefreshListView) c.getView().findViewById(R.id.id_pull_listview)).setRefreshing(true);
		pump(1500);
		int shown = bubbles(c).size();
		assertTrue(shown > 20);
		peerSends(P1, "张伟", T2, "李强", false, 1, "新消息到了");
		JSONArray s = stored(false, T2, P1);
		// push already pumps for 1500 ms, so the new bubble is expected last straight after.
		push(chatPush(s.getJSONObject(s.size() - 1)));
		List<String> b = bubbles(c);
		assertTrue(b.toString(), b.get(b.size() - 1).contains("新消息到了"));
		a.onBackPressed();
		pump(1500);
		// The row's preview is the pushed allContent: the sender name, a colon, then the text.
		assertEquals("张伟:新消息到了", text(row(frag(a, ChatListFrag.class), R.id.title, "张伟"), R.id.content));
	}

	@Test
	public void chatPushInAnotherScreenReloadsMessageTabWithBadge() throws Exception {
		Activity a = login("13800000001");
		pump(1000);
		// A hidden badge reads as null and counts as 0, so in that case "1" is expected after the
		// push.
		int before = badge(a, R.string.message) == null ? 0 : Integer.parseInt(badge(a, R.string.message));
		peerSends(P3, "刘芳", T1, "王丽", false, 1, "王老师您好");
		JSONArray s = stored(false, T1, P3);
		pump(2000);
		push(chatPush(s.getJSONObject(s.size() - 1)));
		assertEquals(String.valueOf(before + 1), badge(a, R.string.message));
		tab(a, R.string.message);
		assertEquals("刘芳:王老师您好", text(row(frag(a, ChatListFrag.class), R.id.title, "刘芳"), R.id.content));
	}
}
