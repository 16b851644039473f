/*
 * Opens Settings from the More panel and checks its entries. The version label must match the
 * package's versionName, and the update check must toast. The guide and SMS intents are read from
 * Robolectric's record of started activities, and the install QR code is decoded back with ZXing.
 * The push switch must change the stored choice and MiPushClient's topics. NATIVE graphics mode
 * renders real pixels into the QR bitmap, which the decoder needs.
 */
package com.garsalix.edu.kindergartenv2.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.act.GuidAct;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.frags.InstallQRcode;
import com.garsalix.edu.kindergartenv2.frags.SettingFrag;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.Host;

/** Settings: version, update check, guide, install QR code, SMS invitation, push switch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	static Activity settings(String phone) throws Exception {
		Activity a = MorePanelTest.more(phone);
		Host.tap(a.findViewById(R.id.panl_more));
		Host.pump(500);
		assertTrue(Ui.frag(a) instanceof SettingFrag);
		// Drains the activities started so far, so each later nextStarted returns the one started
		// by the test's own tap.
		while (Ui.nextStarted() != null)
			;
		return a;
	}

	@Test
	public void settingsShowTheVersionAndOpenUpdateGuideQrCodeAndSms() throws Exception {
		Activity a = settings("13800000002");
		String ver = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName;
		assertEquals(ver, Ui.text(a, R.id.id_tv_version));

		Host.tap(a.findViewById(R.id.id_layout_softupdate));
		Host.pump(500);
		// The update check answers within the 500 ms pump with the up-to-date toast.
		assertEquals(a.getString(R.string.is_up_to_date), Ui.toast());

		Host.tap(a.findViewById(R.id.id_layout_Guid));
		assertEquals(GuidAct.class.getName(), Ui.nextStarted().getComponent().getClassName());

		Host.tap(a.findViewById(R.id.id_layout_sms));
		Intent sms = Ui.nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		// The invitation opens an empty smsto: address, and its body ends with the download link
		// from resources.
		assertTrue(sms.getStringExtra("sms_body").endsWith(a.getString(R.string.downloadUrl)));

		Host.tap(a.findViewById(R.id.id_layout_code));
		Host.pump(500);
		assertTrue(Ui.frag(a) instanceof InstallQRcode);
		Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.id_img_qrcode)).getDrawable()).getBitmap();
		// getPixels fills the ARGB array row by row, the layout RGBLuminanceSource expects; a 300
		// by 300 bitmap gives 90000 ints.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		String read = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		assertEquals(a.getString(R.string.downloadUrl), read);
	}

	@Test
	public void pushSwitchStoresTheChoiceAndResubscribes() throws Exception {
		Activity a = settings("13800000002");
		// The test looks the class topic up as the first owned class id with its dashes removed.
		String cls = LocalCookie.getUser().getOwnerClass().get(0).getClassID().replace("-", "");
		assertTrue(MiPushClient.topics.contains(cls));
		ToggleButton sw = (ToggleButton) a.findViewById(R.id.id_tb_pushswitch);
		assertTrue(sw.isChecked());
		Host.tap(sw);
		// Switching off clears the stored flag and drops the class topic, while the user's own
		// short-id topic stays subscribed.
		assertFalse(LocalCookie.isMsgCenterEnabled());
		assertFalse("class notices off", MiPushClient.topics.contains(cls));
		assertTrue(MiPushClient.topics.contains(LocalCookie.getShortUserID()));
		Host.tap(sw);
		assertTrue(LocalCookie.isMsgCenterEnabled());
		assertTrue(MiPushClient.topics.contains(cls));
	}
}
