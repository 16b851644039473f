/*
 * Robolectric tests that drive the contacts screens through the shared ChatKit helpers (login,
 * tab, tap, pump, frag, rows) against the stub server Host. A parent account opens class contacts
 * from the Message tab through openContacts, and the first test checks row order, the role badge,
 * the letter-bar jump, search, and where each kind of tap leads. A teacher account opens the
 * teacher directory from More and dials a number. A parent sees no directory entry, and the roster
 * header opens the class family page. Every test logs in afresh and pumps the looper after each
 * navigating tap, so that loads and fragment transactions finish before anything is asserted.
 */
package com.garsalix.edu.kindergartenv2.frags;

import static com.garsalix.edu.kindergartenv2.frags.ChatKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.act.MainTabsAct;
import com.garsalix.edu.kindergartenv2.view.AlphabetScrollBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Host;

/** Class contacts, teacher directory, class roster. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/**
	 * Collects the title text of each list row in display order; rows without an id_title view are
	 * skipped, so only person rows are counted.
	 */
	private static List<String> names(ContactsFrag f) {
		List<String> out = new ArrayList<String>();
		for (View r : rows(f))
			if (r.findViewById(R.id.id_title) != null)
				out.add(text(r, R.id.id_title));
		return out;
	}

	/**
	 * Needs a logged-in activity; the 1500 ms pump lets the contacts load before the fragment is
	 * looked up.
	 */
	private static ContactsFrag openContacts(Activity a) {
		tab(a, R.string.message);
		tap(a.findViewById(R.id.panl_more));
		pump(1500);
		return frag(a, ContactsFrag.class);
	}

	@Test
	public void classContactsSortedWithBadgeLetterBarSearchAndOpenChat() throws Exception {
		Activity a = login("13900000001");
		ContactsFrag f = openContacts(a);
		assertEquals("通讯录", Host.title(a));
		// Exact order is asserted, so any change to how the list is sorted breaks this line.
		assertEquals(Arrays.asList("陈静", "刘芳", "王丽", "张伟"), names(f));
		View wang = row(f, R.id.id_title, "王丽");
		// One person's role badge is visible while another's is GONE, so the badge follows the
		// person and not the row layout.
		assertEquals(View.VISIBLE, wang.findViewById(R.id.cls_gp_role).getVisibility());
		assertEquals(View.GONE, row(f, R.id.id_title, "刘芳").findViewById(R.id.cls_gp_role).getVisibility());
		// the letter bar: touching W brings 王丽 to the top
		AlphabetScrollBar bar = (AlphabetScrollBar) f.getView().findViewById(R.id.alphabetscrollbar);
		// The bar is given a 20 by 270 pixel frame before the touch, so the touch at x 5, y 235
		// falls inside its bounds.
		bar.layout(0, 0, 20, 270);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 23 * 10 + 5, 0));
		ListView lv = (ListView) list(f);
		assertEquals("W", String.valueOf(((android.widget.TextView) f.getView().findViewById(R.id.pb_letter_notice)).getText()));
		// The list is measured and laid out at 480 by 150 before its selection is read; the
		// adapter item at the selected position must be the person under the touched letter.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 150);
		Object top = lv.getAdapter().getItem(lv.getSelectedItemPosition());
		assertEquals("王丽", ((cn.dorneza.all.model.PersonBean) top).getUserName());
		// search by name, then by phone
		EditText search = (EditText) f.getView().findViewById(R.id.pb_search_edit);
		search.setText("刘");
		assertEquals(Arrays.asList("刘芳"), names(f));
		// A phone prefix keeps three of the four people, so search also matches phone numbers; the
		// empty text afterwards restores the full list for the taps below.
		search.setText("1390000000");
		assertEquals(Arrays.asList("陈静", "刘芳", "张伟"), names(f));
		search.setText("");
		// own row opens own profile, a photo opens that profile, another's row opens the chat
		tap(row(f, R.id.id_title, "张伟"));
		// P1 is the logged-in account's own id, so tapping one's own row opens the profile screen
		// rather than a chat.
		assertEquals(P1, frag(a, UserCenterFrag.class).getArguments().getString("_userid"));
		// Back plus a 500 ms pump pops the profile, so the next row lookup runs on the contacts
		// list again.
		a.onBackPressed();
		pump(500);
		// The photo inside the row is tapped, not the row, and it opens that person's profile with
		// the T1 id instead of the chat.
		tap(row(f, R.id.id_title, "王丽").findViewById(R.id.id_user_photo));
		assertEquals(T1, frag(a, UserCenterFrag.class).getArguments().getString("_userid"));
		a.onBackPressed();
		pump(500);
		tap(row(f, R.id.id_title, "陈静"));
		pump(1000);
		// The chat screen takes the other person's name as its title.
		assertEquals("陈静", Host.title(a));
		assertNotNull(frag(a, ChartPanlFrag.class));
	}

	@Test
	public void teacherDirectoryListsSchoolTeachersAndDials() throws Exception {
		Activity a = login("13800000002");
		tab(a, R.string.more);
		tap(frag(a, MoreFrag.class).getView().findViewById(R.id.more_txl));
		pump(1500);
		ContactsFrag f = frag(a, ContactsFrag.class);
		assertEquals("教师通讯录", Host.title(a));
		// The directory holds only the two school teachers.
		assertEquals(Arrays.asList("李强", "王丽"), names(f));
		tap(row(f, R.id.id_title, "王丽"));
		// The dial intent is taken from the application's queue of started activities and must
		// carry a tel: URI.
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("tel:13800000001", call.getDataString());
		// a notification tapped over the directory, then back: the Message tab's contacts still open
		((MainTabsAct) a).onNewIntent(new Intent(a, MainTabsAct.class).setData(Uri.parse("jypush:{\"mt\":1,\"p\":\"e2000000-0000-4000-8000-000000000004\"}")));
		pump(1500);
		a.onBackPressed();
		pump(500);
		assertNotNull(openContacts(a));
	}

	@Test
	public void parentsSeeNoTeacherDirectory() throws Exception {
		Activity a = login("13900000001");
		tab(a, R.string.more);
		// assertNotEquals allows the entry to be either GONE or INVISIBLE.
		assertNotEquals(View.VISIBLE, frag(a, MoreFrag.class).getView().findViewById(R.id.more_txl).getVisibility());
	}

	@Test
	public void classRosterShowsTeacherPagesWithDotsAndStudents() throws Exception {
		Activity a = login("13900000001");
		ContactsFrag c = openContacts(a);
		ListView lv = (ListView) list(c);
		View head = null;
		// Header views come first in the adapter, so positions below getHeaderViewsCount are
		// headers; if none holds the roster label, head stays null and the tap fails.
		for (int i = 0; i < lv.getHeaderViewsCount(); i++) {
			View h = lv.getAdapter().getView(i, null, lv);
			if (texts(h).contains("班级同学录"))
				head = h;
		}
		tap(head);
		pump(1500);
		ClassFamilyFrag f = frag(a, ClassFamilyFrag.class);
		assertEquals("小一班", Host.title(a));
		ViewGroup pager = (ViewGroup) f.getView().findViewById(R.id.id_slide_view);
		pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 480, 200);
		// One indicator dot means the teachers fit on a single pager page.
		assertEquals(1, ((ViewGroup) f.getView().findViewById(R.id.image_circle)).getChildCount());
		View page = pager.getChildAt(0);
		assertEquals("王丽", text(page, R.id.cls_family_teacher_name1));
		List<String> kids = new ArrayList<String>();
		for (View r : rows(f))
			kids.add(text(r, R.id.grid_item_name));
		// Student names are read in grid order.
		assertEquals(Arrays.asList("张小明", "陈小红"), kids);
		tap(rows(f).get(1));
		// Tapping the second student opens the profile with that student's id.
		assertEquals("d1000000-0000-4000-8000-000000000002", frag(a, UserCenterFrag.class).getArguments().getString("_userid"));
		a.onBackPressed();
		pump(500);
		// A teacher item on the pager page opens the T1 profile.
		tap(page.findViewById(R.id.cls_family_teacher_item1));
		assertEquals(T1, frag(a, UserCenterFrag.class).getArguments().getString("_userid"));
	}
}
