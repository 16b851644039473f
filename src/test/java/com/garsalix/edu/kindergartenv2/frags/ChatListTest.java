/*
 * Checks the Message tab's conversation list as drawn rows: each row's preview, its unread marker
 * id_logo_tag, and that a tap opens the chat. Previews are compared with what the stub server
 * stores. Voice, picture and location messages get bracketed labels, and a recalled message shows
 * the recall notice. The last test logs out and back in as another account, then checks one row's
 * unread marker.
 */
package com.garsalix.edu.kindergartenv2.frags;

import static com.garsalix.edu.kindergartenv2.frags.ChatKit.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.garsalix.edu.kindergartenv2.R;

import stubserver.Host;

/** Conversation list (Message tab). */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

	@Test
	public void messageTabShowsLatestUnreadBadgeAndOpensChat() throws Exception {
		// The message is stored before login, so it is unread when the list first loads; that is
		// what the badge check relies on.
		peerSends(P2, "陈静", T1, "王丽", false, 1, "明天请假一天");
		Activity a = login("13800000001");
		assertNotNull("tab badge", badge(a, R.string.message));
		tab(a, R.string.message);
		ChatListFrag f = frag(a, ChatListFrag.class);
		View chen = row(f, R.id.title, "陈静");
		assertEquals("陈静:明天请假一天", text(chen, R.id.content));
		assertEquals(View.VISIBLE, chen.findViewById(R.id.id_logo_tag).getVisibility());
		// This takes the newest stored message of the 小一班 group for this account, since stored
		// lists oldest first.
		JSONObject g = stored(true, C1, T1).getJSONObject(stored(true, C1, T1).size() - 1);
		// The array is indexed by msgType: 1 shows the text itself, 2 voice, 3 picture, 4
		// location; index 0 is unused. For example, msgType 3 expects "userName:[图片]".
		String[] kinds = { "", g.getString("allContent"), "[语音]", "[图片]", "[地理位置]" };
		assertEquals(g.getString("userName") + ":" + kinds[g.getIntValue("msgType")], text(row(f, R.id.title, "小一班"), R.id.content));
		// No stored message exists for 中一班 here, so its row shows the greeting text and no unread
		// marker.
		assertEquals("小伙伴们都在这里！", text(row(f, R.id.title, "中一班"), R.id.content));
		assertEquals(View.GONE, row(f, R.id.title, "中一班").findViewById(R.id.id_logo_tag).getVisibility());
		tap(chen);
		pump(1000);
		assertEquals("陈静", Host.title(a));
		assertTrue(bubbles(frag(a, ChartPanlFrag.class)).toString().contains("明天请假一天"));
	}

	@Test
	public void latestOfEachKindIsLabelled() throws Exception {
		// These contents are raw stored forms that the list must not show: voice as a number, a
		// comma and a key; a picture as a key; a location as "lat,lng,address".
		peerSends(P1, "张伟", P3, "刘芳", false, 2, "3,chat_24/05/01/voice.amr");
		peerSends(P2, "陈静", P3, "刘芳", false, 3, "chat_24/05/01/pic.jpg");
		peerSends(T2, "李强", P3, "刘芳", false, 4, "39.98,116.35,学院路100号");
		String id = peerSends(T1, "王丽", P3, "刘芳", false, 1, "发错了");
		// The text is recalled on the server, so 王丽's row must show the recall notice instead of
		// "发错了".
		post("/msg/deleteMsg", "isMucMsg=false&allContent=" + enc("王丽撤回了一条消息") + "&msgId=" + id);
		Activity a = login("13900000003");
		tab(a, R.string.message);
		ChatListFrag f = frag(a, ChatListFrag.class);
		assertEquals("张伟:[语音]", text(row(f, R.id.title, "张伟"), R.id.content));
		assertEquals("陈静:[图片]", text(row(f, R.id.title, "陈静"), R.id.content));
		assertEquals("李强:[地理位置]", text(row(f, R.id.title, "李强"), R.id.content));
		assertEquals("王丽撤回了一条消息", text(row(f, R.id.title, "王丽"), R.id.content));
	}

	@Test
	public void ownLastMessageIsReadAfterAnotherAccountLoggedOut() throws Exception {
		// The message is sent as P3 (刘芳), the account that 13900000003 logs into later. Its own
		// last message must then not be marked unread, even though another account used the app
		// first.
		peerSends(P3, "刘芳", T1, "王丽", false, 1, "换号前发的");
		Activity a = login("13900000001");
		tab(a, R.string.more);
		tap(frag(a, MoreFrag.class).getView().findViewById(R.id.more_logout_btn));
		((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		pump(1500);
		Host.typeLogin(a, "13900000003", "123456");
		tab(a, R.string.message);
		assertEquals(View.GONE, row(frag(a, ChatListFrag.class), R.id.title, "王丽").findViewById(R.id.id_logo_tag).getVisibility());
	}
}
