package com.garsalix.edu.kindergartenv2.images;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.androidquery.util.AQUtility;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.act.ImageViewsAct;
import com.garsalix.edu.kindergartenv2.act.NewTopicAct;
import com.garsalix.edu.kindergartenv2.act.VideoSelectAct;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.frags.WebViewFrag;
import com.garsalix.edu.kindergartenv2.frags.WeiboListFrag;
import com.garsalix.edu.kindergartenv2.frags.WeiboReplyFrag;
import com.garsalix.edu.kindergartenv2.util.AppUtil;
import com.garsalix.edu.kindergartenv2.view.ChatToolBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.Host;

/** Photos and images: preview/delete a chosen photo, the image viewer, faces, a web page's file input. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {

	@Test
	public void tappingAChosenPhotoPreviewsItAndDeleteRemovesItFromTheGrid() throws Exception {
		Activity t = newTopic();
		cameraPhoto(t, Color.RED);
		cameraPhoto(t, Color.BLUE);
		GridView g = (GridView) t.findViewById(R.id.image_grid);
		ArrayList<String> chosen = paths((NewTopicAct) t);
		assertEquals(2, chosen.size());
		g.performItemClick(g.getAdapter().getView(1, null, g), 1, 1); // the second photo
		Activity v = Host.follow(3000);
		assertTrue(v instanceof ImageViewsAct);
		assertEquals("查看图片(2/2)", Host.title(v));
		ImageView shown = shownImage((ViewPager) v.findViewById(R.id.id_img_viewpagers));
		int px = ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(5, 5);
		assertTrue("the blue photo is shown", Color.blue(px) > 200 && Color.red(px) < 50);
		TextView del = (TextView) v.findViewById(R.id.btn_apptitle_ok);
		assertEquals("删除", del.getText().toString());
		Host.tap(del);
		assertEquals("查看图片(1/1)", Host.title(v));
		v.onBackPressed();
		back(t, v);
		assertEquals(2, g.getAdapter().getCount()); // the red photo and the add cell
		assertEquals(chosen.subList(0, 1), paths((NewTopicAct) t));
		// deleting the last photo closes the viewer and leaves only the add cell
		g.performItemClick(g.getAdapter().getView(0, null, g), 0, 0);
		v = Host.follow(3000);
		assertEquals("查看图片(1/1)", Host.title(v));
		Host.tap(v.findViewById(R.id.btn_apptitle_ok));
		assertTrue(v.isFinishing());
		back(t, v);
		assertEquals(1, g.getAdapter().getCount());
		assertTrue(paths((NewTopicAct) t).isEmpty());
	}

	@Test
	public void aPageFileInputOpensTheChooserAndGetsThePickedUriBack() throws Exception {
		Activity a = Host.login("13900000001", "123456");
		android.webkit.WebView w = foodPage(a);
		List<Uri[]> got = fileInput(w, "image/*");
		Activity s = Host.follow(3000);
		assertTrue(s instanceof VideoSelectAct);
		chooseItem(0); // 本地文件
		Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
		Intent inner = pick.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, inner.getAction());
		assertEquals("image/*", inner.getType());
		Uri doc = Uri.parse("content://com.android.providers.media.documents/document/image%3A42");
		shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(doc));
		Host.pump(300);
		assertTrue(s.isFinishing());
		assertEquals(1, got.size());
		assertArrayEquals(new Uri[] { doc }, got.get(0));
	}

	@Test
	public void aPageFileInputTakesACameraPhotoOrGetsNothingOnCancel() throws Exception {
		Activity a = Host.login("13900000002", "123456");
		android.webkit.WebView w = foodPage(a);
		List<Uri[]> got = fileInput(w, "");
		Activity s = Host.follow(3000);
		chooseItem(1); // 拍照
		Intent cam = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		File f = writeJpeg((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT), Color.GREEN);
		shadowOf(s).receiveResult(cam, Activity.RESULT_OK, null);
		Host.pump(300);
		assertArrayEquals(new Uri[] { Uri.fromFile(f) }, got.get(0));
		assertEquals("image/jpeg", mime(f));
		// a second file input, cancelled: the page is answered with nothing
		got = fileInput(w, "");
		s = Host.follow(3000);
		chooseItem(2);
		assertTrue(s.isFinishing());
		assertEquals(1, got.size());
		assertNull(got.get(0));
	}

	@Test
	public void anImageGridOpensTheViewerAtTheTappedImageThatSwipesZoomsAndSaves() throws Exception {
		Activity a = weibo("13900000003"); // 刘芳
		FragmentManager fm = ((FragmentActivity) a).getSupportFragmentManager();
		row(list(frag(fm, WeiboListFrag.class)), "学习了折纸").performClick(); // the post, with its two images
		Host.pump(1500);
		View header = row(list(frag(fm, WeiboReplyFrag.class)), "学习了折纸");
		GridView g = (GridView) header.findViewById(R.id.gvImageList);
		assertEquals(2, g.getAdapter().getCount());
		Host.tap(g.getChildAt(1));
		Activity v = Host.follow(3000);
		assertTrue(v instanceof ImageViewsAct);
		assertEquals("查看图片(2/2)", Host.title(v));
		ViewPager pager = (ViewPager) v.findViewById(R.id.id_img_viewpagers);
		pager.setCurrentItem(pager.getCurrentItem() - 1); // swipe back to the first
		Host.pump(500);
		assertEquals("查看图片(1/2)", Host.title(v));
		ImageView img = shownImage(pager);
		assertNotNull("the big version arrives from the file store", img.getDrawable());
		float[] m0 = new float[9], m1 = new float[9];
		img.getImageMatrix().getValues(m0);
		pinch(img);
		img.getImageMatrix().getValues(m1);
		assertTrue(m1[Matrix.MSCALE_X] > m0[Matrix.MSCALE_X]);
		TextView save = (TextView) v.findViewById(R.id.btn_apptitle_ok);
		assertEquals("保存", save.getText().toString());
		File dir = new File(AppUtil.getSdCardFloder("WXFavorites"));
		File[] before = dir.listFiles();
		Host.tap(save);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		File[] after = dir.listFiles();
		assertEquals((before == null ? 0 : before.length) + 1, after.length);
		for (File f : after)
			assertEquals("image/jpeg", mime(f));
	}

	@Test
	public void facesGoIntoTheCommentBarAsImagesAndTheDeleteKeyRemovesOne() throws Exception {
		Activity a = weibo("13900000002"); // 陈静
		FragmentManager fm = ((FragmentActivity) a).getSupportFragmentManager();
		row(list(frag(fm, WeiboListFrag.class)), "特别开心").performClick();
		Host.pump(1500);
		View d = ((Fragment) frag(fm, WeiboReplyFrag.class)).getView();
		ViewPager pager = (ViewPager) d.findViewById(R.id.id_face_viewpager);
		assertNotEquals(View.VISIBLE, d.findViewById(R.id.id_biaoqing_bar).getVisibility());
		Host.tap(d.findViewById(R.id.id_btn_face));
		assertEquals(View.VISIBLE, d.findViewById(R.id.id_biaoqing_bar).getVisibility());
		assertEquals(5, pager.getAdapter().getCount());
		EditText edt = (EditText) d.findViewById(R.id.id_edt_content);
		edt.setText("好");
		edt.setSelection(1);
		GridView page = facePage(pager, 0);
		page.performItemClick(null, 3, 3);
		pager.setCurrentItem(1, false);
		Host.pump(200);
		facePage(pager, 1).performItemClick(null, 3, 3); // face 21 + 3
		assertEquals("好fx_003fx_024", edt.getText().toString());
		ImageSpan[] spans = edt.getText().getSpans(0, edt.length(), ImageSpan.class);
		assertEquals(2, spans.length);
		int s0 = edt.getText().getSpanStart(spans[0]), s1 = edt.getText().getSpanStart(spans[1]);
		assertEquals(8, s0 + s1); // each face image covers its own token: at 1 and 7
		assertTrue(shownSend(d));
		edt.setSelection(edt.length());
		page.performItemClick(null, 20, 20); // the delete key removes the whole face before the cursor
		assertEquals("好fx_003", edt.getText().toString());
		page.performItemClick(null, 20, 20);
		page.performItemClick(null, 20, 20); // then a plain character
		assertEquals("", edt.getText().toString());
		page.performItemClick(null, 20, 20); // nothing left: nothing happens
		assertEquals("", edt.getText().toString());
		Host.tap(d.findViewById(R.id.id_btn_face));
		assertNotEquals(View.VISIBLE, d.findViewById(R.id.id_biaoqing_bar).getVisibility());
	}

	// ---------------------------------------------------------------- helpers


	/** Logs in as 王丽 (Weibo power) and opens the new-topic screen from the Weibo tab. */
	static Activity newTopic() throws Exception {
		Activity a = Host.login("13800000001", "123456");
		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		Host.pump(1500);
		Host.tap(a.findViewById(R.id.panl_more));
		return Host.follow(3000);
	}


	static ArrayList<String> paths(NewTopicAct t) {
		ArrayList<String> r = new ArrayList<>();
		for (Object p : t.photoPaths)
			if (p != null && ((com.garsalix.edu.kindergartenv2.comm.PhotoUpload) p).getOriginalPhotoUri() != null)
				r.add(((com.garsalix.edu.kindergartenv2.comm.PhotoUpload) p).getOriginalFilePath());
		return r;
	}

	/** The viewer has closed: Android hands its result back to the screen that opened it. */
	static void back(Activity t, Activity v) {
		assertTrue(v.isFinishing());
		shadowOf(t).receiveResult(v.getIntent(), shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
		Host.pump(300);
	}

	/** Tap the add cell, choose the camera and answer as the camera app does with a JPEG. */
	static void cameraPhoto(Activity t, int color) throws Exception {
		GridView g = (GridView) t.findViewById(R.id.image_grid);
		int add = g.getAdapter().getCount() - 1;
		g.performItemClick(g.getAdapter().getView(add, null, g), add, add);
		Activity p = Host.follow(3000);
		chooseItem(1); // 拍照
		Intent cam = shadowOf(p).getNextStartedActivityForResult().intent;
		writeJpeg((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT), color);
		shadowOf(p).receiveResult(cam, Activity.RESULT_OK, null);
		Host.pump(500);
	}

	/** The camera app writes the file the app's FileProvider Uri names. */
	static File writeJpeg(Uri uri, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = new File(LocalCookie.getStoragePathPhoto(), uri.getLastPathSegment());
		try (OutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		return f;
	}

	static String mime(File f) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), o);
		return o.outMimeType;
	}

	/** Taps item `which` of the latest dialog's item list. */
	static void chooseItem(int which) {
		ListView l = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		l.performItemClick(l.getAdapter().getView(which, null, l), which, which);
		Host.pump(300);
	}

	@SuppressWarnings("unchecked")
	static <V> V find(View v, Class<V> c) {
		if (c.isInstance(v)) return (V) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				V r = find(((ViewGroup) v).getChildAt(i), c);
				if (r != null) return r;
			}
		return null;
	}

	@SuppressWarnings("unchecked")
	static <F> F frag(FragmentManager fm, Class<F> c) {
		if (fm == null || fm.getFragments() == null) return null;
		for (Fragment f : fm.getFragments()) {
			if (f == null) continue;
			if (c.isInstance(f) && f.isAdded()) return (F) f;
			F r = frag(f.getChildFragmentManager(), c);
			if (r != null) return r;
		}
		return null;
	}

	/** More → 每周食谱 → a cookbook: a web page of the app, in the framework WebView the X5 stand-in holds. */
	static android.webkit.WebView foodPage(Activity a) throws Exception {
		TabHost th = (TabHost) a.findViewById(android.R.id.tabhost);
		th.setCurrentTab(th.getTabWidget().getTabCount() - 1);
		Host.pump(800);
		Host.tap(a.findViewById(R.id.more_p03));
		Host.pump(1500);
		FragmentManager fm = ((FragmentActivity) a).getSupportFragmentManager();
		View list = ((Fragment) frag(fm, com.garsalix.edu.kindergartenv2.frags.FoodListFrag.class)).getView();
		ListView lv = find(list, ListView.class);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View r = lv.getAdapter().getView(i, null, lv);
			TextView tv = find(r, TextView.class);
			if (tv != null && tv.getText().toString().contains("5月第1周食谱")) Host.tap(r);
		}
		Host.pump(1500);
		return find(frag(fm, WebViewFrag.class).getView(), android.webkit.WebView.class);
	}

	/** The user taps the page's file input: the web engine asks the page's chrome client for files. */
	static List<Uri[]> fileInput(android.webkit.WebView w, final String accept) {
		final List<Uri[]> got = new ArrayList<>();
		shadowOf(w).getWebChromeClient().onShowFileChooser(w, new android.webkit.ValueCallback<Uri[]>() {
			@Override
			public void onReceiveValue(Uri[] v) {
				got.add(v);
			}
		}, new WebChromeClient.FileChooserParams() {
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[] { accept }; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return null; }
		});
		Host.pump(300);
		return got;
	}
	/** The image of the viewer's current page, once loaded. */
	static ImageView shownImage(ViewPager pager) {
		ImageView img = null;
		for (int i = 0; i < 50 && (img == null || img.getDrawable() == null); i++) {
			Host.pump(200);
			img = (ImageView) pager.findViewWithTag("myview" + pager.getCurrentItem());
		}
		return img;
	}

	/** Page n of the face pager: the grid whose first face is face n * 21. */
	static GridView facePage(ViewPager pager, int n) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView g = (GridView) pager.getChildAt(i);
			if (((java.util.Map<?, ?>) g.getAdapter().getItem(0)).get("image").equals(ChatToolBar.imageIds[n * 21])) return g;
		}
		throw new AssertionError("face page " + n + " not shown");
	}

	static boolean shownSend(View d) {
		return d.findViewById(R.id.commit_btn_send).getVisibility() == View.VISIBLE;
	}

	static Activity weibo(String phone) throws Exception {
		Activity a = Host.login(phone, "123456");
		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		Host.pump(1500);
		return a;
	}

	static ListView list(Object f) {
		return (ListView) ((PullToRefreshBase<?>) ((Fragment) f).getView().findViewById(R.id.id_pull_listview)).getRefreshableView();
	}

	/** The row of the list holding this text, scrolled into view. */
	static View row(ListView lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View r = lv.getAdapter().getView(i, null, lv);
			if (has(r, text)) {
				lv.setSelection(i);
				Host.pump(100);
				return lv.getChildAt(i - lv.getFirstVisiblePosition());
			}
		}
		throw new AssertionError("no row " + text);
	}

	static boolean has(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (has(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	/** Two fingers spread apart on the view. */
	static void pinch(View v) {
		long t = SystemClock.uptimeMillis();
		float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		pp[0].id = 0;
		pp[1].id = 1;
		pp[0].toolType = pp[1].toolType = MotionEvent.TOOL_TYPE_FINGER;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 20, cy, 0));
		for (int i = 0; i <= 10; i++) {
			float d = 20 + i * 15;
			MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			pc[0].x = cx - d;
			pc[1].x = cx + d;
			pc[0].y = pc[1].y = cy;
			pc[0].pressure = pc[1].pressure = pc[0].size = pc[1].size = 1;
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		Host.pump(100);
	}
}
