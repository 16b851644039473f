/*
 * Robolectric tests that drive the photo flow through the app's own screens and check what each
 * screen shows. newTopic opens the new-topic form. openPicker and cameraPhoto tap the form grid's
 * last cell, which is the add cell, and pick a source from the dialog that follows. album fills
 * the static ROWS list with real JPEG files and registers Media, so the picker's media-store
 * queries read those rows. lastActivity is set by openPicker and read by the test right after it.
 * The WebView test gives the page's chrome client a fixed Params and checks that its callback gets
 * a file Uri.
 */
package com.garsalix.edu.kindergartenv2.circle;

import static com.garsalix.edu.kindergartenv2.circle.PostTest.*;
import static com.garsalix.edu.kindergartenv2.circle.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.ShareApp;
import com.garsalix.edu.kindergartenv2.act.ImageViewsAct;
import com.garsalix.edu.kindergartenv2.act.PhotoSelectAct;
import com.garsalix.edu.kindergartenv2.comm.PhotoUpload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.Host;

/** Picking photos (album, camera), previewing and deleting a chosen one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

	@Test
	public void pickFromTheAlbumByBucketAndFromTheCameraRotatedPerExif() throws Exception {
		// newTopic resets the shared photo upload controller before opening the form, which the
		// grid counts below rely on.
		Activity t = newTopic();
		// Rows 0 and 1 get bucket id "101" and row 2 gets "202", so three files exist in total.
		album(2, 1); // two in 相机, one in 截图
		openPicker(t, 0); // 从相册选择
		PhotoSelectAct p = (PhotoSelectAct) lastActivity;
		Spinner sp = (Spinner) p.findViewById(R.id.sp_buckets);
		assertEquals(3, sp.getAdapter().getCount()); // 所有照片, 相机, 截图
		GridView g = (GridView) p.findViewById(R.id.gv_photos);
		assertEquals(3, g.getAdapter().getCount());
		// Position 1 is the first bucket. Media.query keeps only rows whose bucket id equals the
		// selection argument, which leaves 2 of the 3. The pump lets the grid reload.
		sp.setSelection(1);
		Host.pump(500);
		assertEquals(2, g.getAdapter().getCount());
		Host.tap(cell(g, 0));
		assertEquals("已选择1张", Host.title(p));
		Host.tap(cell(g, 1));
		assertEquals("已选择2张", Host.title(p));
		Host.tap(p.findViewById(R.id.btn_apptitle_ok));
		assertTrue(p.isFinishing());
		GridView chosen = (GridView) t.findViewById(R.id.image_grid);
		assertEquals(3, chosen.getAdapter().getCount()); // two photos and the add cell
		// the camera: a picture taken sideways (EXIF 90°) is stored upright
		File f = cameraPhoto(t, Color.YELLOW, ExifInterface.ORIENTATION_ROTATE_90);
		// The camera adds a fourth cell: three photos plus the add cell.
		assertEquals(4, chosen.getAdapter().getCount());
		BitmapFactory.Options o = new BitmapFactory.Options();
		// With inJustDecodeBounds set, only the dimensions are read from the file and no pixels
		// are decoded.
		o.inJustDecodeBounds = true;
		try (FileInputStream in = new FileInputStream(f)) {
			BitmapFactory.decodeStream(in, null, o);
		}
		// The stored image is expected to be 48 wide and 64 high, portrait, once the 90° EXIF tag
		// has been applied.
		assertEquals(48, o.outWidth);
		assertEquals(64, o.outHeight);
		// Positions 0 and 1 hold the album photos, so position 2 is the camera photo, and its path
		// must be the file the camera wrote.
		assertEquals(f.getPath(), ((PhotoUpload) chosen.getAdapter().getItem(2)).getOriginalFilePath());
	}

	@Test
	public void ninePhotosAtMostThenPreviewAndDeleteOne() throws Exception {
		Activity t = newTopic();
		// Ten photos, all in bucket "101", which is one more than the limit.
		album(10, 0);
		openPicker(t, 0);
		PhotoSelectAct p = (PhotoSelectAct) lastActivity;
		GridView g = (GridView) p.findViewById(R.id.gv_photos);
		// Taps 1 to 9 select, and the tenth is refused with the limit toast, so the title stays at
		// 9.
		for (int i = 0; i < 10; i++)
			Host.tap(cell(g, i));
		assertEquals("最多只能选择9张图片", toast());
		assertEquals("已选择9张", Host.title(p));
		Host.tap(p.findViewById(R.id.btn_apptitle_ok));
		GridView chosen = (GridView) t.findViewById(R.id.image_grid);
		// Nine photos plus the add cell.
		assertEquals(10, chosen.getAdapter().getCount());
		// the add cell refuses a tenth
		while (shadowOf(t).getNextStartedActivity() != null)
			;
		// Position 9 is the add cell once nine photos fill positions 0 to 8.
		tapCell(chosen, 9);
		assertEquals("最多只能选择9张图片", toast());
		assertNull(shadowOf(t).getNextStartedActivity());
		// a chosen photo opens the viewer in delete mode; deleting removes it from the grid
		String third = ((PhotoUpload) chosen.getAdapter().getItem(2)).getOriginalFilePath();
		tapCell(chosen, 2);
		// The viewer is started for a result, and Robolectric does not launch it, so it is built
		// from the recorded intent.
		android.content.Intent i = shadowOf(t).getNextStartedActivityForResult().intent;
		ImageViewsAct v = Robolectric.buildActivity(ImageViewsAct.class, i).setup().get();
		// Position 2 is the third of nine photos, which gives 3/9.
		assertEquals("查看图片(3/9)", Host.title(v));
		assertEquals("删除", String.valueOf(((android.widget.TextView) v.findViewById(R.id.btn_apptitle_ok)).getText()));
		Host.tap(v.findViewById(R.id.btn_apptitle_ok));
		// Eight photos plus the add cell remain.
		assertEquals(9, chosen.getAdapter().getCount());
		for (int k = 0; k < 8; k++)
			assertNotEquals(third, ((PhotoUpload) chosen.getAdapter().getItem(k)).getOriginalFilePath());
	}

	@Test
	public void aPageFileInputGetsTheCameraPictureOrTheChosenFile() throws Exception {
		Activity a = feed("13900000001");
		// a news page, opened from its push
		((com.garsalix.edu.kindergartenv2.act.MainTabsAct) a).onNewIntent(new android.content.Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse("jypush:{\"mt\":1,\"p\":\"e2000000-0000-4000-8000-000000000005\"}")));
		Host.pump(1500);
		// The page's WebView is found by searching the window's view tree for a visible one.
		android.webkit.WebView page = webViewIn(a.getWindow().getDecorView());
		android.webkit.WebChromeClient engine = shadowOf(page).getWebChromeClient();
		// the page's <input type=file accept=image/*>: the camera
		final Uri[][] got = new Uri[1][];
		engine.onShowFileChooser(page, v -> got[0] = v, new Params());
		Activity v = Host.follow(3000);
		assertTrue(v instanceof com.garsalix.edu.kindergartenv2.act.VideoSelectAct);
		chooseItem(1); // 拍照
		android.content.Intent cam = shadowOf(v).getNextStartedActivityForResult().intent;
		// The camera result carries no data, so the app must use the output Uri it put into the
		// capture intent.
		File f = Host.cameraWrites((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT), Color.CYAN);
		shadowOf(v).receiveResult(cam, Activity.RESULT_OK, null);
		Host.pump(300);
		assertEquals(Uri.fromFile(f), got[0][0]);
		assertTrue(v.isFinishing());
		// again: a file from the file chooser
		album(1, 0);
		engine.onShowFileChooser(page, x -> got[0] = x, new Params());
		v = Host.follow(3000);
		chooseItem(0); // 从相册选择
		android.content.Intent pick = shadowOf(v).getNextStartedActivityForResult().intent;
		assertEquals(android.content.Intent.ACTION_CHOOSER, pick.getAction());
		assertEquals("image/*", ((android.content.Intent) pick.getParcelableExtra(android.content.Intent.EXTRA_INTENT)).getType());
		// The answer is a content Uri ending in row 0's id. It has four path segments, so
		// Media.query returns just that row.
		shadowOf(v).receiveResult(pick, Activity.RESULT_OK, new android.content.Intent().setData(
				ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, (Long) ROWS.get(0)[0])));
		Host.pump(300);
		// The app turns the content Uri into the row's DATA column, index 3, which is the file
		// path.
		assertEquals(Uri.fromFile(new File((String) ROWS.get(0)[3])), got[0][0]);
	}

	/**
	 * FileChooserParams fixed as a single-file open of image types with capture off. Title,
	 * filename hint and intent are null.
	 */
	static class Params extends android.webkit.WebChromeClient.FileChooserParams {
		public int getMode() {
			return MODE_OPEN;
		}

		public String[] getAcceptTypes() {
			return new String[] { "image/*" };
		}

		public boolean isCaptureEnabled() {
			return false;
		}

		public CharSequence getTitle() {
			return null;
		}

		public String getFilenameHint() {
			return null;
		}

		public android.content.Intent createIntent() {
			return null;
		}
	}

	/**
	 * Depth-first search for the first WebView that is visible and also shown, which means all its
	 * ancestors are visible too. Returns null when none is found.
	 */
	static android.webkit.WebView webViewIn(View v) {
		if (v instanceof android.webkit.WebView && v.getVisibility() == View.VISIBLE && v.isShown()) return (android.webkit.WebView) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.webkit.WebView r = webViewIn(((android.view.ViewGroup) v).getChildAt(i));
				if (r != null) return r;
			}
		return null;
	}

	/**
	 * The activity started by the add-cell tap in openPicker. Tests cast it to the photo picker.
	 */
	static Activity lastActivity;

	/**
	 * Logs in through feed, resets the upload controller, taps the form button and returns the
	 * activity that tap started.
	 */
	static Activity newTopic() throws Exception {
		Activity a = feed("13900000001");
		ShareApp.getInstance().getPhotoUploadController().reset();
		Host.tap(a.findViewById(R.id.panl_more));
		return Host.follow(3000);
	}

	/**
	 * source is the dialog's item index: 0 for the album and 1 for the camera. The final pump lets
	 * the picker load the album.
	 */
	static void openPicker(Activity t, int source) throws Exception {
		GridView g = (GridView) t.findViewById(R.id.image_grid);
		tapCell(g, g.getAdapter().getCount() - 1);
		lastActivity = Host.follow(3000);
		chooseItem(source);
		Host.pump(1500);
	}

	/**
	 * Builds a fresh view for position i and clicks through the grid, which works even when i is
	 * off screen. The position is also passed as the id.
	 */
	static void tapCell(GridView g, int i) {
		g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
		Host.pump(300);
	}

	/**
	 * Scrolls i into view first, because getChildAt counts only visible children. For example,
	 * first visible 4 and i 6 give child 2.
	 */
	static View cell(GridView g, int i) {
		g.setSelection(i);
		Host.pump(100);
		return g.getChildAt(i - g.getFirstVisiblePosition());
	}

	/**
	 * Works like PostTest.cameraPhoto, but writes an EXIF orientation into the file before the
	 * result returns, so the app sees the tag when it handles the photo.
	 */
	static File cameraPhoto(Activity t, int color, int exif) throws Exception {
		GridView g = (GridView) t.findViewById(R.id.image_grid);
		tapCell(g, g.getAdapter().getCount() - 1);
		Activity p = Host.follow(3000);
		chooseItem(1); // 拍照
		android.content.Intent cam = shadowOf(p).getNextStartedActivityForResult().intent;
		File f = Host.cameraWrites((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT), color);
		ExifInterface e = new ExifInterface(f.getPath());
		e.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exif));
		e.saveAttributes();
		shadowOf(p).receiveResult(cam, Activity.RESULT_OK, null);
		Host.pump(500);
		return f;
	}

	// ---------------------------------------------------------------- the device's photo album

	static final List<Object[]> ROWS = new ArrayList<>();
	/**
	 * Seeded from nanoTime modulo 1,000,000 times 100 and raised by one per photo, so file names
	 * IMG_<id>.jpg differ between album calls.
	 */
	static long nextId = System.nanoTime() % 1000000 * 100;

	/** Puts real JPEG files into the device's media store: n1 in bucket 相机, n2 in 截图. */
	static void album(int n1, int n2) throws Exception {
		// Only this call's photos are visible to Media.query.
		ROWS.clear();
		File dir = new File(com.garsalix.edu.kindergartenv2.util.AppUtil.getAppContext().getFilesDir(), "DCIM");
		dir.mkdirs();
		for (int i = 0; i < n1 + n2; i++) {
			long id = ++nextId;
			File f = new File(dir, "IMG_" + id + ".jpg");
			Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			// The red channel steps by 20 per photo, so each file differs.
			b.eraseColor(Color.rgb(i * 20, 100, 200));
			try (FileOutputStream o = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.JPEG, 90, o);
			}
			boolean cam = i < n1;
			// The row layout follows Media.COLS: id, bucket id, bucket name, path and date added.
			// Dates go 1000, 999 and so on, which makes the first photo the newest.
			ROWS.add(new Object[] { id, cam ? "101" : "202", cam ? "相机" : "截图", f.getPath(), 1000 - i });
		}
		// Registers Media under the "media" authority, the one MediaStore image URIs use.
		Robolectric.setupContentProvider(Media.class, "media");
	}

	/**
	 * Answers image queries from ROWS. Insert returns null, and delete and update change nothing
	 * and return 0.
	 */
	public static class Media extends ContentProvider {
		static final String[] COLS = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED };

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// A null projection means all of COLS.
			String[] cols = projection != null ? projection : COLS;
			MatrixCursor c = new MatrixCursor(cols);
			// A URI with more than three path segments ends in a row id and selects that row only.
			// Otherwise the value is -1 and all rows pass.
			long one = uri.getPathSegments().size() > 3 ? ContentUris.parseId(uri) : -1;
			for (Object[] r : ROWS) {
				if (one >= 0 && (Long) r[0] != one) continue;
				// Any selection that mentions the bucket id is matched against args[0] only, and
				// every other selection text is ignored.
				if (selection != null && selection.contains(MediaStore.Images.Media.BUCKET_ID) && !r[1].equals(args[0])) continue;
				Object[] out = new Object[cols.length];
				for (int i = 0; i < cols.length; i++)
					out[i] = r[java.util.Arrays.asList(COLS).indexOf(cols[i])];
				c.addRow(out);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as JPEG.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
