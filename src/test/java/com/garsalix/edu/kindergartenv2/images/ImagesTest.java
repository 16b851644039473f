package com.garsalix.edu.kindergartenv2.images;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.act.ImageViewsAct;
import com.garsalix.edu.kindergartenv2.act.NewTopicAct;
import com.garsalix.edu.kindergartenv2.frags.WebViewFrag;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.Host;

import com.garsalix.edu.kindergartenv2.circle.PostTest;

/** Photos and images: preview/delete a chosen photo, the image viewer, faces, a web page's file input. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {

	@Test
	public void tappingAChosenPhotoPreviewsItAndDeleteRemovesItFromTheGrid() throws Exception {
		Activity t = newTopic();
		PostTest.cameraPhoto(t, Color.RED);
		PostTest.cameraPhoto(t, Color.BLUE);
		GridView g = (GridView) t.findViewById(R.id.image_grid);
		ArrayList<String> chosen = paths((NewTopicAct) t);
		assertEquals(2, chosen.size());
		// opened without an index, the viewer starts on the first photo
		assertEquals("查看图片(1/2)", Host.title(Host.start(new Intent(t, ImageViewsAct.class).putStringArrayListExtra("image_browse_extras", chosen))));
		g.performItemClick(g.getAdapter().getView(1, null, g), 1, 1); // the second photo
		Activity v = Host.follow(3000);
		assertTrue(v instanceof ImageViewsAct);
		assertEquals("查看图片(2/2)", Host.title(v));
		// back to the first photo, and the device turns: the viewer stays on it
		((ViewPager) v.findViewById(R.id.id_img_viewpagers)).setCurrentItem(1, false);
		v = Host.rotate(v);
		assertEquals("查看图片(1/2)", Host.title(v));
		((ViewPager) v.findViewById(R.id.id_img_viewpagers)).setCurrentItem(2, false);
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
	public void aPageFileInputTakesACameraPhotoOrGetsNothingOnCancel() throws Exception {
		Activity a = Host.login("13900000002", "123456");
		android.webkit.WebView w = foodPage(a);
		List<Uri[]> got = fileInput(w, "");
		Activity s = Host.follow(3000);
		chooseItem(1); // 拍照
		Intent cam = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		// the device turns while the camera app is open: the screen comes back without its dialog
		android.app.Dialog chooser = ShadowDialog.getLatestDialog();
		s = Host.rotate(s);
		assertSame(chooser, ShadowDialog.getLatestDialog());
		File f = Host.cameraWrites((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT), Color.GREEN);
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
		// the camera refused: the local file choice opens, and the chosen file answers the page
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CAMERA);
		got = fileInput(w, "");
		s = Host.follow(3000);
		Activity p = Host.follow(3000);
		p.onRequestPermissionsResult(1, new String[] { android.Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_DENIED });
		Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
		shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		Host.pump(300);
		assertArrayEquals(new Uri[] { Uri.fromFile(f) }, got.get(0));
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

}
