/*
 * Covers the chat screen itself: the newest page of history, older pages on pull-down, sending
 * text with a face, and hold-to-record voice. It also covers refused recordings, a conversation
 * with oneself, and sending after visiting a profile. Messages are seeded on the stub server with
 * peerSends, the screen is read through ChatKit's rows and bubbles, and results are checked
 * against what the server stores. One test swaps in DeviceRecorder, a MediaRecorder shadow whose
 * prepare, start and stop fail the way a busy or silent device does.
 */
package com.garsalix.edu.kindergartenv2.frags;

import static com.garsalix.edu.kindergartenv2.frags.ChatKit.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garsalix.edu.kindergartenv2.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import stubserver.Host;

/** Chat: open, history, send. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Test
	public void openChatShowsNewestPageThenOlderOnPullDown() throws Exception {
		// The senders alternate: odd numbers come from T2 (the logged-in teacher) and even numbers
		// from P2. So number 25, the newest, is the user's own message and 24 is the peer's.
		for (int i = 1; i <= 25; i++)
			if (i % 2 == 0)
				peerSends(P2, "陈静", T2, "李强", false, 1, "家长消息" + i);
			else
				peerSends(T2, "李强", P2, "陈静", false, 1, "老师消息" + i);
		Activity a = login("13800000002");
		ChartPanlFrag c = openChat(a, "陈静");
		assertEquals("陈静", Host.title(a));
		List<String> b = bubbles(c);
		// Opening shows only the newest 20 of the 25 messages.
		assertEquals(20, b.size());
		// a time label heads the page; the next messages, minutes apart, have none
		assertTrue(text(rows(c).get(0), R.id.id_msg_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(View.GONE, rows(c).get(1).findViewById(R.id.id_msg_time).getVisibility());
		// Own bubbles start with "me:", followed by the visible texts of the row's own side.
		assertTrue(b.get(b.size() - 1), b.get(b.size() - 1).startsWith("me:") && b.get(b.size() - 1).contains("老师消息25"));
		// A peer bubble reads "other:", then the sender name, then the other visible texts, each
		// ending in '|'.
		assertTrue(b.get(b.size() - 2), b.get(b.size() - 2).startsWith("other:陈静|") && b.get(b.size() - 2).contains("家长消息24"));
		((PullToRefreshListView) c.getView().findViewById(R.id.id_pull_listview)).setRefreshing(true);
		pump(1500);
		b = bubbles(c);
		// The pull-down loads the remaining 5, so the oldest message comes first.
		assertEquals(25, b.size());
		assertTrue(b.get(0), b.get(0).contains("老师消息1|"));
	}

	@Test
	public void sendTextWithFaceShowsSendingThenSentAndPeerSeesIt() throws Exception {
		Activity a = login("13900000001");
		ChartPanlFrag c = openChat(a, "王丽");
		View face = c.getView().findViewById(R.id.id_btn_face);
		tap(face);
		android.view.ViewGroup vp = (android.view.ViewGroup) c.getView().findViewById(R.id.id_face_viewpager);
		// The face pager is measured and laid out by hand so that its page grids exist as
		// children; the last child is used.
		vp.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		vp.layout(0, 0, 480, 300);
		android.widget.GridView g = (android.widget.GridView) vp.getChildAt(vp.getChildCount() - 1);
		// Picking grid position 1 puts the face code fx_001 ahead of the typed words.
		g.performItemClick(null, 1, 1);
		typeAndSend(c, "早上好");
		// Idling the looper without pump runs only queued work, so the bubble is caught while
		// still in the 发送中 (sending) state.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // shown before the send reaches the service
		List<String> b = bubbles(c);
		assertTrue(b.toString(), b.get(b.size() - 1).contains("发送中") && b.get(b.size() - 1).contains("fx_001早上好"));
		pump(2000);
		b = bubbles(c);
		assertTrue(b.toString(), b.get(b.size() - 1).contains("fx_001早上好") && !b.get(b.size() - 1).contains("发送中"));
		JSONArray s = stored(false, T1, P1);
		JSONObject last = s.getJSONObject(s.size() - 1);
		assertEquals("fx_001早上好", last.getString("allContent"));
		// The stored sender is P1, the id of the logged-in account 13900000001.
		assertEquals(P1, last.getString("stuID"));
		// the peer's conversation list (what the server answers her) leads with it
		JSONObject peer = com.alibaba.fastjson.JSON.parseObject(post("/msg/convList", "pageIndex=1&pageSize=20&userId=" + T1)).getJSONArray("List").getJSONObject(0);
		// The peer's newest conversation entry is this very message, matched by msgId.
		assertEquals(last.getString("msgId"), peer.getString("msgId"));
	}

	@Test
	public void holdToRecordSendsVoiceUploadedAsChatKeyAndPlaysIt() throws Exception {
		Activity a = login("13900000002");
		ChartPanlFrag c = openChat(a, "小一班");
		// A 2100 ms hold with no slide is long enough to be sent.
		holdToRecord(c, 2100, 0);
		pump(2500);
		JSONArray s = stored(true, C1, P2);
		String content = s.getJSONObject(s.size() - 1).getString("allContent");
		// Voice content is a number, a comma and a storage key ending in .amr; for this hold the
		// number is 2, which the bubble shows as 2''.
		assertTrue(content, content.matches("2,chat_\\d\\d/\\d\\d/\\d\\d/[^/]+\\.amr"));
		// substring(2) drops the leading "2," to leave the key. The uploaded file must keep the
		// "#!AMR" header that holdToRecord wrote.
		byte[] up = readAll(new java.net.URL(a.getString(R.string.host_qiniuchat) + content.substring(2)).openStream());
		assertTrue(new String(up, "ISO-8859-1").startsWith("#!AMR"));
		View last = rows(c).get(rows(c).size() - 1);
		assertEquals("2''", text(last, R.id.myselfTime));
		tap(last.findViewById(R.id.myselfFrame));
		// Tapping the voice bubble starts playback; login made the media player shadow report 2000
		// ms for any file.
		assertTrue(com.garsalix.edu.kindergartenv2.util.PlayVoice.getInstance().isPlaying());
	}

	@Test
	public void tooShortOrSlidUpRecordingIsNotSent() throws Exception {
		Activity a = login("13900000002");
		ChartPanlFrag c = openChat(a, "小一班");
		int before = stored(true, C1, P2).size();
		// A 1000 ms hold is refused as too short, and a 2100 ms hold with a 120 px slide up is
		// cancelled.
		holdToRecord(c, 1000, 0);
		assertEquals(a.getString(R.string.time_too_short), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		holdToRecord(c, 2100, 120);
		assertEquals("录音已经取消！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		pump(1000);
		// Neither recording reaches the server.
		assertEquals(before, stored(true, C1, P2).size());
	}

	@Test
	public void aNoteToOneselfInTheListOpensNoChatButAMessage() throws Exception {
		// Sender and receiver are both P1, which gives that account a conversation with itself.
		peerSends(P1, "张伟", P1, "张伟", false, 1, "给自己的备忘");
		Activity a = login("13900000001");
		tab(a, R.string.message);
		tap(row(frag(a, ChatListFrag.class), R.id.title, "张伟"));
		pump(1000);
		// Tapping that row shows the data_null toast instead of opening a chat.
		assertTrue(ShadowToast.showedToast(a.getString(R.string.data_null)));
	}

	@Test
	@Config(shadows = DeviceRecorder.class)
	public void aBusyMicrophoneOrAQuickTapSendsNothing() throws Exception {
		Activity a = login("13900000002");
		ChartPanlFrag c = openChat(a, "小一班");
		int before = stored(true, C1, P2).size();
		// While busy is set, prepare throws, so nothing is recorded and even a 2100 ms hold ends
		// with the too-short toast.
		DeviceRecorder.busy = true;
		holdToRecord(c, 2100, 0);
		assertEquals(a.getString(R.string.time_too_short), ShadowToast.getTextOfLatestToast());
		DeviceRecorder.busy = false;
		// The reset clears earlier toasts, so the next check sees only what the quick tap
		// produced.
		ShadowToast.reset();
		View rec = c.getView().findViewById(R.id.id_btn_voice);
		// Down and up are 50 ms apart, a tap far shorter than any accepted recording.
		rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		rec.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 100, 0));
		assertEquals(a.getString(R.string.time_too_short), ShadowToast.getTextOfLatestToast());
		pump(1000);
		assertEquals(before, stored(true, C1, P2).size());
	}

	/** The device's recorder: prepare fails while the microphone is busy, start needs a prepared one, stop fails if nothing was captured. */
	@Implements(MediaRecorder.class)
	public static class DeviceRecorder extends ShadowMediaRecorder {
		/**
		 * This static flag is shared by every DeviceRecorder; the test sets it and then clears it.
		 */
		static boolean busy;

		@Implementation
		protected void prepare() {
			// fail throws the checked IOException even though this method declares none.
			if (busy)
				DeviceRecorder.<RuntimeException>fail(new java.io.IOException("prepare failed."));
			super.prepare();
		}

		@Implementation
		protected void start() {
			// Starting a recorder that is not prepared throws, as a real recorder does.
			if (getState() != STATE_PREPARED)
				throw new IllegalStateException();
			super.start();
		}

		@Implementation
		protected void stop() {
			// stop throws when the output file is empty; holdToRecord only fills that file when it
			// finds the recorder.
			if (new java.io.File(getOutputPath()).length() == 0)
				throw new RuntimeException("stop failed.");
			super.stop();
		}

		/**
		 * T is inferred as RuntimeException at the call site and erased here, so the cast checks
		 * nothing and the checked exception passes through unchanged.
		 */
		@SuppressWarnings("unchecked")
		static <T extends Throwable> void fail(Throwable t) throws T {
			throw (T) t;
		}
	}

	@Test
	public void sendResultsStillArriveAfterVisitingAProfile() throws Exception {
		Activity a = login("13900000003");
		ChartPanlFrag c = openChat(a, "小一班");
		// Row 0 here is another member's message, and tapping its avatar opens UserCenterFrag.
		tap(rows(c).get(0).findViewById(R.id.replyerLogo));
		pump(1000);
		assertNotNull(frag(a, UserCenterFrag.class));
		a.onBackPressed();
		pump(1000);
		// The chat fragment is looked up again after the back press; the send must still finish,
		// with no 发送中 label left on the bubble.
		c = frag(a, ChartPanlFrag.class);
		typeAndSend(c, "看完资料回来");
		pump(2000);
		List<String> b = bubbles(c);
		assertTrue(b.toString(), b.get(b.size() - 1).contains("看完资料回来") && !b.get(b.size() - 1).contains("发送中"));
	}
}
