/*
 * Checks what a long press on a chat bubble offers and what each choice does, through ChatKit's
 * shared steps against the stub server. The first test sends a text, copies it to the clipboard
 * and recalls it. It then checks the local recall label, the stored message type and the peer's
 * conversation list. The second test sends two group messages while every /msg/ request gets a 503
 * answer, then reopens the chat. It checks that the failed messages sort after the history, that
 * one can be deleted and that the other can be resent.
 */
package com.garsalix.edu.kindergartenv2.frags;

import static com.garsalix.edu.kindergartenv2.frags.ChatKit.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garsalix.edu.kindergartenv2.R;

import java.util.Arrays;

import stubserver.Host;

/** Chat message actions (long press) and failed messages. */
@RunWith(RobolectricTestRunner.class)
public class ChatActionsTest {

	@Test
	public void longPressCopiesAndRecallsOwnMessage() throws Exception {
		// The message is stored before login so that the conversation with 李强 already exists in
		// the Message tab list that openChat taps.
		peerSends(T2, "李强", P3, "刘芳", false, 1, "明天几点接孩子？");
		Activity a = login("13900000003");
		ChartPanlFrag c = openChat(a, "李强");
		typeAndSend(c, "下午四点");
		// The pump gives the send time to reach the stub server, so the bubble counts as sent and
		// offers recall and copy.
		pump(2000);
		View mine = lastRow(c).findViewById(R.id.myselfContent);
		// The lists are compared element by element, so the order of the items matters.
		assertEquals(Arrays.asList("撤回", "复制"), items(mine));
		longPressAndPick(mine, "复制");
		ClipboardManager cb = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("下午四点", String.valueOf(cb.getPrimaryClip().getItemAt(0).getText()));
		// rows builds fresh views with getView on each call, so the row is fetched again after the
		// copy rather than reusing mine.
		longPressAndPick(lastRow(c).findViewById(R.id.myselfContent), "撤回");
		assertEquals("我撤回了一条消息", text(lastRow(c), R.id.id_msg_time));
		// On the server the recalled message stays in the conversation as its last entry, with
		// msgType 100.
		JSONArray s = stored(false, T2, P3);
		assertEquals(100, s.getJSONObject(s.size() - 1).getIntValue("msgType"));
		// This reads the first entry of page 1 (size 20) of the peer T2's conversation list. It is
		// expected to show the recall notice with the sender's name.
		JSONObject peer = JSON.parseObject(post("/msg/convList", "pageIndex=1&pageSize=20&userId=" + T2)).getJSONArray("List").getJSONObject(0);
		assertEquals("刘芳撤回了一条消息", peer.getString("allContent"));
		// only text can be copied; another's message offers nothing else
		assertEquals(Arrays.asList("复制"), items(rows(c).get(rows(c).size() - 2).findViewById(R.id.replyContent)));
	}

	@Test
	public void failedGroupMessageStaysLastAndCanBeResentOrDeleted() throws Exception {
		Activity a = login("13900000003");
		final ChartPanlFrag c = openChat(a, "小一班");
		int before = stored(true, C1, P3).size();
		// Both sends fail while r runs, and the /msg/ handler is removed in a finally block even
		// if r throws.
		serverUnreachable(() -> {
			typeAndSend(c, "第一条失败");
			pump(1500);
			typeAndSend(c, "第二条失败");
			pump(1500);
		});
		// A failed send leaves the send-state view visible but empty, unlike the 发送中 text of a
		// pending send.
		View sendType = lastRow(c).findViewById(R.id.myselfSendType);
		assertEquals(View.VISIBLE, sendType.getVisibility());
		assertEquals("", String.valueOf(((android.widget.TextView) sendType).getText()));
		// back to the list and into the chat again: the failed ones come after the history
		Host.pump(100);
		a.onBackPressed();
		pump(500);
		ChartPanlFrag c2 = openChat(a, "小一班");
		java.util.List<String> b = bubbles(c2);
		// The two failed messages must be the last two bubbles, in the order they were sent.
		assertTrue(b.toString(), b.get(b.size() - 2).contains("第一条失败") && b.get(b.size() - 1).contains("第二条失败"));
		// A failed message offers delete and resend before copy, and no recall.
		assertEquals(Arrays.asList("删除", "重新发送", "复制"), items(lastRow(c2).findViewById(R.id.myselfContent)));
		// The first failed message is deleted first, so the last row is still the second failed
		// message when resend is picked.
		longPressAndPick(rows(c2).get(rows(c2).size() - 2).findViewById(R.id.myselfContent), "删除");
		longPressAndPick(lastRow(c2).findViewById(R.id.myselfContent), "重新发送");
		pump(1500);
		JSONArray s = stored(true, C1, P3);
		// Only the resent message reaches the server, so the count is exactly one more than the
		// snapshot taken before the failures.
		assertEquals(before + 1, s.size());
		assertEquals("第二条失败", s.getJSONObject(s.size() - 1).getString("allContent"));
		b = bubbles(c2);
		assertFalse(b.toString(), b.toString().contains("第一条失败"));
		// After a successful resend, the send-state view is hidden.
		assertEquals(View.GONE, lastRow(c2).findViewById(R.id.myselfSendType).getVisibility());
	}
}
