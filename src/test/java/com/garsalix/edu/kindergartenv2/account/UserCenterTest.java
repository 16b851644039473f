/*
 * Drives the user-centre fragment under Robolectric: the header with name, age, birthday and
 * class, the parents bar, the list of the user's posts with their like and favourite buttons, and
 * the profile edit dialog. Static helpers open a profile (the logged-in user's own, or any user's
 * by id) and read post rows from the pull-to-refresh list while skipping its header and footer
 * views. The screen is compared with JSON returned for the matching User/ and MicroBlog/ endpoint
 * paths. Tests that change shared fixture data put it back in a finally block, and text made with
 * System.nanoTime is unique per run, so later lookups by content find only that run's data.
 */
package com.garsalix.edu.kindergartenv2.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garsalix.edu.kindergartenv2.HoloBaseActivity;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.frags.UserCenterFrag;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import stubserver.Host;

/** The user centre: header, posts and their buttons, profile editing. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	/**
	 * Student user ids from the fixtures. Going by the test comments, CHILD_CHEN is in the same
	 * class as the teacher account in the phone-masking test and CHILD_ZHANG is in another class,
	 * which is the difference that test relies on.
	 */
	static final String CHILD_ZHANG = "d1000000-0000-4000-8000-000000000001", CHILD_CHEN = "d1000000-0000-4000-8000-000000000003";

	/**
	 * Logs in with the shared fixture password, opens the user's own profile and returns only once
	 * the page has content, so callers can read the header and the rows at once.
	 */
	static Activity ownProfile(String phone) throws Exception {
		Activity a = Host.login(phone, "123456");
		SessionTest.openOwnProfile(a);
		assertTrue(Ui.frag(a) instanceof UserCenterFrag);
		// The lambda needs both a non-empty name label and at least one post row, because the
		// header and the list are filled separately.
		Ui.until(() -> Ui.text(a, R.id.id_user_name).length() > 0 && rows(a) > 0, 10000);
		return a;
	}

	/** Opens a user's profile as an avatar does. */
	static void profile(Activity a, String userId) {
		// The "_userid" key in the fragment arguments chooses whose profile the fragment shows.
		Bundle b = new Bundle();
		b.putString("_userid", userId);
		((HoloBaseActivity) a).getToastUtil().showFragment(UserCenterFrag.class, b);
		Host.pump(300);
		// The profile counts as ready once the parents bar has a child view, since that bar is
		// what the callers read next.
		Ui.until(() -> ((ViewGroup) a.findViewById(R.id.usercenter_pbar)).getChildCount() > 0, 10000);
	}

	/**
	 * The pull-to-refresh widget wraps a plain ListView, and only that inner view holds the
	 * adapter and the header and footer counts used below.
	 */
	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.id_pull_listview)).getRefreshableView();
	}

	/**
	 * Adapter count less header and footer views gives the number of post rows. For example, an
	 * adapter count of 23 with one header and one footer gives 21 posts.
	 */
	static int rows(Activity a) {
		ListView lv = list(a);
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/**
	 * Index i is 0-based over posts only, so row(a, 0) is the first post, not the header. A null
	 * convertView makes the adapter build a fresh view on each call, so callers fetch the row
	 * again after a tap to see updated state.
	 */
	static View row(Activity a, int i) {
		ListView lv = list(a);
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	static JSONObject info(String phone, String userId) throws Exception {
		// Returns the "UserInfo" object for userId, as seen by the account with this phone.
		return Ui.api("User/GetUserInfo", "userToken", Ui.token(phone, "123456"), "userId", userId).getJSONObject("UserInfo");
	}

	/**
	 * The type code is passed through unchanged. The page size of 100 keeps every post in these
	 * tests on a single page, so "Count" and the list can be compared with the UI.
	 */
	static JSONObject posts(String phone, String userId, int type) throws Exception {
		return Ui.api("MicroBlog/GetMicroBlogList", "userToken", Ui.token(phone, "123456"), "userId", userId, "type", "" + type,
				"pageIndex", "1", "pageSize", "100");
	}

	@Test
	public void parentsOwnProfileShowsTheChildTheParentsAndHisPosts() throws Exception {
		Activity a = ownProfile("13900000001");
		// Whole-year difference from the fixture birth year, with no month or day check, so the
		// header must show this number whether or not this year's birthday has passed.
		int age = Calendar.getInstance().get(Calendar.YEAR) - 2020;
		assertEquals("张小明  " + age + "岁", Ui.text(a, R.id.id_user_name));
		assertEquals("2020-03-15", Ui.text(a, R.id.id_user_birth));
		assertEquals("小一班", Ui.text(a, R.id.id_class_tel));
		ViewGroup parents = (ViewGroup) a.findViewById(R.id.usercenter_pbar);
		// A child profile lists two parents. Index 1 is the second parent, the account the edit
		// tests log in as.
		assertEquals(2, parents.getChildCount());
		View liu = parents.getChildAt(1);
		assertEquals("刘芳", ((TextView) liu.findViewById(R.id.id_name_father)).getText().toString());
		assertEquals("13900000003", ((TextView) liu.findViewById(R.id.id_phone_father)).getText().toString());
		// The row count must match the server's Count for the logged-in user's own id. LocalCookie
		// is read after login, so it holds that user.
		assertEquals(posts("13900000001", LocalCookie.getUserID(), 4).getIntValue("Count"), rows(a));
	}

	@Test
	public void parentPhonesShowInFullOnlyToTheChildsClass() throws Exception {
		Activity a = Host.login("13800000002", "123456"); // 李强, 大一班
		profile(a, CHILD_CHEN); // 陈小刚, 大一班
		View chen = ((ViewGroup) a.findViewById(R.id.usercenter_pbar)).getChildAt(0);
		// For a child in the viewer's class the number is shown in full and the call control is
		// visible.
		assertEquals("13900000002", ((TextView) chen.findViewById(R.id.id_phone_father)).getText().toString());
		assertTrue(chen.findViewById(R.id.id_tel_father).getVisibility() == View.VISIBLE);
		// Going back before opening the second profile is meant to leave the activity-wide lookups
		// by id below reaching the new profile's views rather than the first one's.
		a.onBackPressed();
		Host.pump(500);
		profile(a, CHILD_ZHANG); // 张小明, 小一班
		View zhang = ((ViewGroup) a.findViewById(R.id.usercenter_pbar)).getChildAt(0);
		// The expected text comes from StringUtil.hidePhoneNumber itself, so the test checks only
		// that masking is applied, not its format.
		assertEquals(StringUtil.hidePhoneNumber("13900000001"), ((TextView) zhang.findViewById(R.id.id_phone_father)).getText().toString());
		assertTrue(zhang.findViewById(R.id.id_tel_father).getVisibility() != View.VISIBLE);
	}

	@Test
	public void likeAndFavouriteFromARowAfterASecondPage() throws Exception {
		// Logs in through the endpoint rather than the UI to get a token and a user id for setup
		// and cleanup that do not depend on the UI session.
		JSONObject li = Ui.api("User/Login", "loginName", "13800000002", "pwd", "123456").getJSONObject("UserInfo");
		// The nanoTime tag makes this run's posts unique, so the cleanup deletes only them.
		String tk = li.getString("UserToken"), tag = "翻页" + System.nanoTime();
		for (int i = 0; i < 20; i++) // with his own, more than one page
			Ui.api("MicroBlog/CreateMicroBlog", "userToken", tk, "content", tag + i);
		// The finally block deletes the created posts even when an assertion fails.
		try {
			Activity a = ownProfile("13800000002");
			// Pulls for the next page. More than 20 rows can only appear once a second page has
			// loaded.
			com.garsalix.edu.kindergartenv2.circle.CircleTest.pullUp(Ui.frag(a));
			assertTrue(rows(a) > 20);
			String me = LocalCookie.getUserID();
			// Item 0 of the server list is taken as the same post as row 0, the newest post.
			JSONObject before = posts("13800000002", me, 4).getJSONArray("List").getJSONObject(0);
			int likes = before.getIntValue("MicroBlogPraiseCount");
			boolean liked = before.getBooleanValue("IsPraised"), faved = before.getBooleanValue("IsCollect");
			// Round 0 must flip both like and favourite, and round 1 taps again and must bring
			// both back to their starting state.
			for (int round = 0; round < 2; round++) {
				Host.tap(row(a, 0).findViewById(R.id.cls_gp_like));
				Host.tap(row(a, 0).findViewById(R.id.cls_gp_favor));
				Host.pump(2000);
				JSONObject now = posts("13800000002", me, 4).getJSONArray("List").getJSONObject(0);
				boolean flipped = round == 0;
				// With flipped true the expected value is the opposite of the start, otherwise it
				// is the start. For example, liked false expects true after round 0 and false
				// after round 1.
				assertEquals(liked != flipped, now.getBooleanValue("IsPraised"));
				assertEquals(faved != flipped, now.getBooleanValue("IsCollect"));
				int shown = now.getIntValue("MicroBlogPraiseCount");
				// The like label shows the count when it is above zero and a fixed word otherwise.
				// The row is built again here so it reflects the adapter's current data.
				assertEquals(shown > 0 ? "" + shown : "赞", ((TextView) row(a, 0).findViewById(R.id.cls_gp_like)).getText().toString());
				// Only in the flip round does the count move: +1 if the post was not liked before,
				// -1 if it was. For example, 3 likes and not liked gives 4.
				if (flipped)
					assertEquals(likes + (liked ? -1 : 1), shown);
			}
		} finally {
			// Cleanup matches by prefix because each post's content is the tag followed by its
			// loop index.
			for (Object o : posts("13800000002", li.getString("UserID"), 4).getJSONArray("List"))
				if (((JSONObject) o).getString("Content").startsWith(tag))
					Ui.api("MicroBlog/DeleteMicroBlog", "userToken", tk, "id", ((JSONObject) o).getString("ID"));
		}
	}

	/**
	 * Tapping panl_more opens the edit dialog. The returned Dialog is what the tests fill in and
	 * then pass to save.
	 */
	static Dialog edit(Activity a) {
		Host.tap(a.findViewById(R.id.panl_more));
		Host.pump(500);
		return Ui.dialog();
	}

	/**
	 * In this dialog the negative button is the one that saves, as the wait below confirms.
	 */
	static void save(Activity a, Dialog d, String signature) {
		((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Completion is detected only by the header showing the new signature. The value must
		// therefore differ from the current one, or the condition holds before the save has
		// finished.
		Ui.until(() -> Ui.text(a, R.id.txt_user_signature).equals(signature), 10000);
	}

	@Test
	public void teacherEditsNameAndSignature() throws Exception {
		Activity a = ownProfile("13800000002");
		// A fresh signature per run, so the save wait cannot be met by the old value.
		String sign = "t" + System.nanoTime();
		try {
			Dialog d = edit(a);
			assertEquals("李强", ((EditText) d.findViewById(R.id.id_user_name)).getText().toString());
			((EditText) d.findViewById(R.id.id_user_signature)).setText(sign);
			save(a, d, sign);
			assertEquals(sign, Ui.text(a, R.id.txt_user_signature));
			// The new value is checked in three places: the header, the server record and the
			// locally cached user.
			assertEquals(sign, info("13800000002", LocalCookie.getUserID()).getString("Signature"));
			assertEquals(sign, LocalCookie.getUser().getSignature());
			// the app is reclaimed while the dialog is open: it comes back on the main screen
			edit(a);
			assertEquals("阳光宝贝幼儿园", Host.title(Host.reclaim(a)));
		} finally {
			// Restores the empty signature and the fixture name, whatever the test changed.
			Ui.api("User/UpdateTeacherInfo", "userToken", Ui.token("13800000002", "123456"), "signature", "", "userName", "李强");
		}
	}

	@Test
	public void parentEditsTheChildsBirthdayAndSex() throws Exception {
		// On a parent's own profile the editable data is the child's, so this dialog edits the
		// child of this parent.
		Activity a = ownProfile("13900000003"); // 刘芳, 张小明's second parent
		// A snapshot taken before any edit, used both for the restore and to prove that the
		// birthday really changed.
		JSONObject child = info("13900000003", CHILD_ZHANG);
		try {
			Dialog d = edit(a);
			assertEquals("张小明", ((EditText) d.findViewById(R.id.id_user_name)).getText().toString());
			assertEquals("刘芳", ((EditText) d.findViewById(R.id.id_user_parent)).getText().toString());
			((TextView) d.findViewById(R.id.id_user_birthday)).setText("2020-04-16");
			Host.tap(d.findViewById(R.id.id_sex_fremale));
			((EditText) d.findViewById(R.id.id_user_signature)).setText("p-sign");
			save(a, d, "p-sign");
			assertEquals("2020-04-16", Ui.text(a, R.id.id_user_birth));
			assertEquals("p-sign", Ui.text(a, R.id.txt_user_signature));
			JSONObject now = info("13900000003", CHILD_ZHANG);
			assertEquals("2020-04-16", now.getString("Birthday"));
			// After tapping id_sex_fremale, the server's Sex value must be 2.
			assertEquals(2, now.getIntValue("Sex"));
			// Guards against a fixture whose birthday is already the new value, which would let
			// the test pass without any change.
			assertNotEquals(child.getString("Birthday"), now.getString("Birthday"));
		} finally {
			// Puts back the parent name, the child name and the original birthday and sex from the
			// snapshot.
			Ui.api("User/UpdateStudentInfo", "userToken", Ui.token("13900000003", "123456"), "signature", "", "parName", "刘芳",
					"stuId", CHILD_ZHANG, "stuBirthDay", child.getString("Birthday"), "stuSex", child.getString("Sex"), "stuName", "张小明");
		}
	}

	@Test
	public void parentSavesTheEditOnTheChildsOwnPageAndTheChildKeepsItsName() throws Exception {
		Activity a = Host.login("13900000003", "123456"); // 刘芳
		profile(a, CHILD_ZHANG);
		// The name label as shown before the edit, with any suffix it carries.
		String name = Ui.text(a, R.id.id_user_name);
		JSONObject child = info("13900000003", CHILD_ZHANG);
		try {
			Dialog d = edit(a);
			((EditText) d.findViewById(R.id.id_user_signature)).setText("c-sign");
			save(a, d, "c-sign");
			// The label is passed as the message so a failure shows what was displayed. Only its
			// prefix is checked because the label has more text after the child's name.
			assertTrue(name, name.startsWith("张小明"));
			// Saving from the child's own page must leave the header name unchanged.
			assertEquals(name, Ui.text(a, R.id.id_user_name));
		} finally {
			// This restore sends no names, only the signature, the birthday and the sex that the
			// dialog could have changed.
			Ui.api("User/UpdateStudentInfo", "userToken", Ui.token("13900000003", "123456"), "signature", "", "stuId", CHILD_ZHANG,
					"stuBirthDay", child.getString("Birthday"), "stuSex", child.getString("Sex"));
		}
	}
}
