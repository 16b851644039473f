/*
 * Tests the head photo and family background of the user centre end to end. The test taps the
 * image, then plays the camera (and, for the head photo, the cropper) itself: it writes a
 * solid-colour JPEG to the file the photo activity expects and sends RESULT_OK back. It then
 * checks the stored path on the server, the cached user and the pixels shown in the header. NATIVE
 * graphics mode gives real JPEG encoding and real pixel reads for the colour checks. The original
 * paths are written back in a finally block.
 */
package com.garsalix.edu.kindergartenv2.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.act.PhotoSelectAct;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import stubserver.Host;

/** The user centre's own head photo (camera, then crop) and family background (camera, no crop). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserPhotoTest {

	/**
	 * Writes a 120×120 image of one colour as JPEG at quality 95, replacing any file at that path.
	 */
	static void jpeg(File f, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 95, o);
		}
	}

	/** In PhotoSelectAct: picks the camera, acts as the camera (and as the cropper) with a plain colour. */
	static void takePhoto(int color, boolean crop) throws Exception {
		// The activity started by the tap on the header image must be PhotoSelectAct.
		Activity p = Host.follow(5000);
		assertTrue(p instanceof PhotoSelectAct);
		// The option list is found by walking the dialog's view tree, not by id.
		ListView items = list(Ui.dialog().getWindow().getDecorView());
		items.performItemClick(null, 1, 1); // 拍照
		Host.pump(300);
		// The intent the activity started for a result must be a camera capture.
		ShadowActivity.IntentForResult cam = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		// Reflection reads the private tempPhotoFile to learn where the "camera" must write.
		// Renaming that field breaks this test.
		Field f = PhotoSelectAct.class.getDeclaredField("tempPhotoFile");
		f.setAccessible(true);
		jpeg((File) f.get(p), color);
		// The result Intent carries no data, so the photo can reach the activity only through the
		// file written above.
		shadowOf(p).receiveResult(cam.intent, Activity.RESULT_OK, new Intent());
		Host.pump(500);
		// Only the head photo goes through a crop step. The background is used as taken.
		if (crop) {
			ShadowActivity.IntentForResult c = shadowOf(p).getNextStartedActivityForResult();
			assertEquals("com.android.camera.action.CROP", c.intent.getAction());
			// The crop output path is taken from EXTRA_OUTPUT in the crop intent, and the same
			// colour is written there.
			jpeg(new File(((Uri) c.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), color);
			shadowOf(p).receiveResult(c.intent, Activity.RESULT_OK, new Intent());
		}
		// The flow counts as done when PhotoSelectAct is finishing.
		assertTrue(Ui.until(() -> p.isFinishing(), 10000));
	}

	/**
	 * Depth-first, pre-order search that returns the first ListView found, or null when there is
	 * none.
	 */
	static ListView list(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = list(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	/**
	 * Colour at the centre pixel of the shown bitmap. A drawable that is not a BitmapDrawable,
	 * including null, gives 0.
	 */
	static int centre(ImageView v) {
		Drawable d = v.getDrawable();
		if (!(d instanceof BitmapDrawable))
			return 0;
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/**
	 * Each RGB channel must lie within 39 of the wanted colour, which absorbs JPEG loss. Alpha is
	 * ignored. For example, (10,5,230) against blue (0,0,255) gives differences 10, 5 and 25, so
	 * it passes. The 0 from centre() compares as black.
	 */
	static boolean near(int c, int want) {
		return Math.abs(Color.red(c) - Color.red(want)) < 40 && Math.abs(Color.green(c) - Color.green(want)) < 40
				&& Math.abs(Color.blue(c) - Color.blue(want)) < 40;
	}

	@Test
	public void ownHeadPhotoAndFamilyBackgroundAreUploadedStoredAndShown() throws Exception {
		Activity a = UserCenterTest.ownProfile("13800000002");
		String me = LocalCookie.getUserID();
		// A snapshot of the paths before the change, kept for the inequality check and for the
		// restore.
		JSONObject before = UserCenterTest.info("13800000002", me);
		try {
			Host.tap(a.findViewById(R.id.id_user_img));
			takePhoto(Color.BLUE, true);
			// Waits until the header image actually shows the new colour before the server is
			// read.
			Ui.until(() -> near(centre((ImageView) a.findViewById(R.id.id_user_img)), Color.BLUE), 10000);
			JSONObject now = UserCenterTest.info("13800000002", me);
			// The stored path must carry the prefix of an uploaded file and must differ from the
			// old path.
			assertTrue(now.getString("SmallPhotoPath").startsWith("qiniu_"));
			assertNotEquals(before.getString("SmallPhotoPath"), now.getString("SmallPhotoPath"));
			// The cached user must hold the same path as the server.
			assertEquals(now.getString("SmallPhotoPath"), LocalCookie.getUser().getSmallPhotoPath());
			assertTrue("header shows the new photo", near(centre((ImageView) a.findViewById(R.id.id_user_img)), Color.BLUE));

			Host.tap(a.findViewById(R.id.id_user_bg));
			// The background flow has no crop step.
			takePhoto(Color.RED, false);
			Ui.until(() -> near(centre((ImageView) a.findViewById(R.id.id_user_bg)), Color.RED), 10000);
			// The background path is stored in the "ProfilePhoto" field.
			String bg = UserCenterTest.info("13800000002", me).getString("ProfilePhoto");
			assertTrue(bg.startsWith("qiniu_"));
			assertTrue("header shows the new background", near(centre((ImageView) a.findViewById(R.id.id_user_bg)), Color.RED));
		} finally {
			String t = Ui.token("13800000002", "123456");
			Ui.api("User/UpdateUserHeaderImg", "userToken", t, "userId", me, "headerImgPath", before.getString("SmallPhotoPath"));
			// A null background path is sent as an empty string.
			Ui.api("User/UpdateFamilyInfo", "userToken", t, "familyImgPath", String.valueOf(before.getString("ProfilePhoto") == null ? "" : before.getString("ProfilePhoto")));
		}
	}
}
